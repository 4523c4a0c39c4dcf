/*
 * Plays one Speex file on a background thread and reports its end through a Handler. startPlay
 * runs the decoder's decode loop on a new thread. Exactly one message is sent whether decode
 * returns, throws, or is skipped because the decoder failed to build, so Interface_FinishPlaying
 * runs once per play.
 */
package com.garleto.garleto.speex;

import android.os.Handler;
import android.os.Message;

import com.garleto.garleto.interf.Interface_PlayVoice;

import java.io.File;

public class SpeexPlayer
{
	private String								fileName			= null;
	private SpeexDecoder						speexdec			= null;
	private Interface_PlayVoice					playVoiceNotifier;
	private Handler								handler;
	private Thread								th;
	private RecordPlayThread					rpt;

	class RecordPlayThread extends Thread
	{
		public void run()
		{
			boolean errorHappened = false;
			try
			{
				if (speexdec != null)
				{
					speexdec.decode();
				}
			}
			catch (Exception t)
			{
				errorHappened = true;
				handler.sendMessage(new Message());
			}

			/* 没有异常抛出，就说明这次播放结束 */
			if (!errorHappened)
			{
				handler.sendMessage(new Message());
			}
		}
	};

	public SpeexPlayer(String fileName, Interface_PlayVoice playVoiceNotifier)
	{
		/* 接受解码结束的消息 */
		ReceiveMessageToUI();
		
		this.fileName = fileName;
		this.playVoiceNotifier = playVoiceNotifier;
		
		try
		{
			/* 创建Speex解码器的实例 */
			speexdec = new SpeexDecoder(new File(this.fileName));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void startPlay()
	{
		rpt = new RecordPlayThread();
		th = new Thread(rpt);
		th.start();
	}

	public void stopPlay()
	{	
		th.interrupt();
		rpt.interrupt();
	}

	/*
	 * 通过Handler完成与UI进行数据交互
	 */
	private void ReceiveMessageToUI()
	{
		// The no-argument Handler binds to the Looper of the constructing thread, so the player
		// must be created on a thread that has one.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				/* 通知语音播放结束 */
				playVoiceNotifier.Interface_FinishPlaying();
			}
		};
	}
}
