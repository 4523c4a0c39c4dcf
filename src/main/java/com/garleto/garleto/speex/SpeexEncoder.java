/*
 * Runs as the encoding thread of a recording. Callers queue raw sample blocks with putData, and
 * run encodes each block through the shared Speex library and hands the bytes to a SpeexWriter
 * running on its own thread. After setRecording(false) the loop still drains the queue, then tells
 * the writer to stop. The writer reports the final byte count back through
 * Interface_FinishRecording, which is passed on to the listener given to the constructor.
 */
package com.garleto.garleto.speex;

import com.garleto.garleto.App;
import com.garleto.garleto.interf.Interface_RecordVoice;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 编码
 */
public class SpeexEncoder implements Runnable, Interface_RecordVoice
{
	/**
	 * Capacity of each queued sample block and of the encoded output array, so putData's readSize
	 * must not exceed it.
	 */
	public static int					encoder_packagesize = 1024;
	private final Object				mutex				= new Object();
	private String						fileName			= null;
	class ReadData
	{
		private int									size;
		private short[]								ready				= new short[encoder_packagesize];
	}

	// 录制标识
	private volatile boolean									isRecording;
	private byte[]												processedData		= new byte[encoder_packagesize];
	List<ReadData>												m_list				= null;
	Interface_RecordVoice										finish_listener		= null;

	// 构造函数
	public SpeexEncoder(String fileName, Interface_RecordVoice curFinishListener)
	{
		this.finish_listener = curFinishListener;
		this.fileName = fileName;
		m_list = Collections.synchronizedList(new LinkedList<ReadData>());
	}

	public void run()
	{
		SpeexWriter awt = new SpeexWriter(this.fileName, this);
		Thread writeThread = new Thread(awt);
		// The flag is set before the writer thread starts because its loop ends at once when
		// recording is off and its queue is empty, closing the file before any data arrives.
		awt.setRecording(true);
		
		/* writeThread转入后台运行， 这时process转入isRecording 直到录制结束*/
		writeThread.start();

		// 设置线程的优先级
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Blocks queued before setRecording(false) are still encoded before the loop ends.
		while (isRecording() || m_list.size() > 0)
		{	
			if (m_list.size() == 0)
			{
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				continue;
			}
			
			int encodeSize = 0;
			
			if (m_list.size() > 0)
			{
				synchronized (mutex)
				{
					ReadData readData = m_list.remove(0);
					
					/* 开始编码 */
					encodeSize = App.getInstance().speexLib.encode(readData.ready, 0, processedData, readData.size);
				}
				
				if (encodeSize > 0)
				{
					/* 编码完成分帧写入文件 */
					awt.putData(processedData, encodeSize);
					processedData = new byte[encoder_packagesize];

				}
			}
		}
		
		/*
		 * 结束写入线程时不直接调用writeThread.stop()，以免丢失尚未写入文件的数据，
		 * 而是通过setRecording(false)让写入线程写完剩余数据后自行结束。
		 */
		awt.setRecording(false);
	}

	/**
	 * 把录制的语音转入缓存列表
	 * @param readData 录制的音频
	 * @param readSize 录制的采样数
	 */
	public void putData(short[] readData, int readSize)
	{
		ReadData data = new ReadData();
		
		synchronized (mutex)
		{
			data.size = readSize;
			System.arraycopy(readData, 0, data.ready, 0, readSize);
			m_list.add(data);
		}
	}

	public void setRecording(boolean isRecording)
	{
		synchronized (mutex)
		{
			this.isRecording = isRecording;
		}
	}

	public boolean isRecording()
	{
		synchronized (mutex)
		{
			return isRecording;
		}
	}

	/**
	 * Called back by the SpeexWriter created in run once the file is closed, forwarding its byte
	 * count.
	 */
	public void Interface_FinishRecording(long recordLength)
	{
		finish_listener.Interface_FinishRecording(recordLength);
		
	}
}
