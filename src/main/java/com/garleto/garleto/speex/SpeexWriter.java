/*
 * Writes a recording's encoded packets to a file on its own thread. putData queues copies, and run
 * appends each one to a DataWriter, polling every 20 ms while the queue is empty. The constructor
 * deletes and reopens the file. setRecording(true) must come before the thread starts, since run
 * stops once recording is off and the queue is empty, then closes the file and reports the byte
 * count to the listener.
 */
package com.garleto.garleto.speex;

import com.garleto.garleto.interf.Interface_RecordVoice;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件写入
 */
public class SpeexWriter implements Runnable
{
	public static int write_packageSize = 1024;
	private final Object mutex = new Object();
	private DataWriter dataWriter = new DataWriter();

	class processedData
	{
		private int size;
		private byte[] processed = new byte[write_packageSize];
	}

	public SpeexWriter(String fileName, Interface_RecordVoice curFinishListener)
	{
		finish_listener = curFinishListener;
		write_list = Collections.synchronizedList(new LinkedList<processedData>());
		dataWriter.init(fileName);
	}

	private volatile boolean recording;
	private List<processedData> write_list;
	private processedData pData;
	Interface_RecordVoice finish_listener = null;

	public void run()
	{
		while (isRecording() || write_list.size() > 0)
		{
			if (write_list.size() > 0)
			{
				pData = write_list.remove(0);
				dataWriter.writeBuffer(pData.processed, pData.size);
			}
			else
			{
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/* 录音完成关闭文件 */
		int recordLength = dataWriter.getBufferSize();
		
		// Closing writes the buffered bytes and resets the count to zero, so the length is read
		// just before it.
		dataWriter.closeVoiceFile();
		
		/* 通知UI录音完成 */
		finish_listener.Interface_FinishRecording(recordLength); 
	}

	public void putData(byte[] audio, int len)
	{
		processedData data = new processedData();
		data.size = len;
		// len must not exceed write_packageSize, the fixed capacity of each queued packet.
		System.arraycopy(audio, 0, data.processed, 0, len);
		write_list.add(data);
	}

	public void setRecording(boolean isRecording)
	{
		synchronized (mutex)
		{
			this.recording = isRecording;

			if (this.recording)
			{
				mutex.notify();
			}
		}
	}

	public boolean isRecording()
	{
		synchronized (mutex)
		{
			return recording;
		}
	}

}
