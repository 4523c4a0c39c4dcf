package com.garleto.garleto.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.garleto.garleto.interf.Interface_RecordVoice;

/**
 * 录音
 * Captures 8000 Hz mono 16-bit audio in 160-sample frames and hands them to a SpeexEncoder, which
 * writes the file through SpeexWriter. One object serves many recordings: each run() takes the
 * next setRecording(true) and records until setRecording(false).
 */
public class SpeexRecorder implements Runnable
{
	private static final int		SAMPLE_RATE			= 8000;
	/** Samples per speex frame, 20 ms. */
	private static final int		FRAME_SIZE			= 160;
	private static final int		FRAME_MS			= 20;
	/** The highest mic level posted to the handler. */
	private static final int		MAX_LEVEL			= 13;
	private static final double		LEVEL_RANGE_DB		= 60.0;
	/** A level is posted every this many frames. */
	private static final int		LEVEL_FRAMES		= 5;
	/**
	 * SpeexWriter's DataWriter holds at most 65565 encoded bytes, about 2340 frames of 28 bytes,
	 * so a recording stops by itself after 40 seconds.
	 */
	private static final int		MAX_FRAMES			= 2000;

	private final Object			mutex				= new Object();
	private String					fileName			= null;
	private Interface_RecordVoice	finish_listener		= null;
	private Handler					levelHandler		= null;
	private boolean				isRecording			= false;
	private int						startCount			= 0;
	private int						takenCount			= 0;

	public SpeexRecorder(String fileName, Interface_RecordVoice curFinishListener, Handler micLevelHandler)
	{
		this.fileName = fileName;
		this.finish_listener = curFinishListener;
		this.levelHandler = micLevelHandler;
	}

	public void run()
	{
		int session;
		synchronized (mutex)
		{
			// Wait for a setRecording(true) that no other run() has taken yet.
			while (startCount == takenCount)
			{
				try
				{
					mutex.wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
			takenCount = startCount;
			session = startCount;
		}

		final long[] frames = new long[1];
		SpeexEncoder encoder = new SpeexEncoder(fileName, new Interface_RecordVoice()
		{
			// The writer reports a byte count from its own thread; the listener gets the length
			// in ms on the main thread, since it updates the UI.
			public void Interface_FinishRecording(long recordLength)
			{
				final long timeLen = frames[0] * FRAME_MS;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						if (finish_listener != null)
						{
							finish_listener.Interface_FinishRecording(timeLen);
						}
					}
				});
			}
		});
		Thread encodeThread = new Thread(encoder);
		encoder.setRecording(true);
		encodeThread.start();

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		AudioRecord recorder = null;
		try
		{
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize < FRAME_SIZE * 2 * 10)
			{
				bufferSize = FRAME_SIZE * 2 * 10;
			}
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
				recorder.startRecording();
				short[] frame = new short[FRAME_SIZE];
				int peak = 0;
				long begin = System.nanoTime() / 1000000;
				while (isSessionRecording(session) && frames[0] < MAX_FRAMES)
				{
					int got = 0;
					while (got < FRAME_SIZE)
					{
						int n = recorder.read(frame, got, FRAME_SIZE - got);
						if (n <= 0)
						{
							break;
						}
						got += n;
					}
					if (got < FRAME_SIZE)
					{
						break;
					}
					encoder.putData(frame, FRAME_SIZE);
					frames[0]++;

					for (int i = 0; i < FRAME_SIZE; i++)
					{
						int v = Math.abs((int) frame[i]);
						if (v > peak)
						{
							peak = v;
						}
					}
					if (frames[0] % LEVEL_FRAMES == 0)
					{
						postLevel(peak);
						peak = 0;
					}

					// A source that returns faster than real time is paced to it.
					long ahead = frames[0] * FRAME_MS - (System.nanoTime() / 1000000 - begin);
					if (ahead > 0)
					{
						Thread.sleep(ahead);
					}
				}
				recorder.stop();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (recorder != null)
			{
				recorder.release();
			}
		}

		postLevel(0);

		// Let the encoder take every queued frame before it is told to stop.
		while (encoder.m_list.size() > 0 && encodeThread.isAlive())
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		encoder.setRecording(false);
	}

	/**
	 * Level 0..MAX_LEVEL from the loudest sample, sent as msg.what. The steps are even in dB
	 * over the top 60 dB below full scale.
	 */
	private void postLevel(int peak)
	{
		if (levelHandler == null)
		{
			return;
		}
		int level = 0;
		if (peak > 0)
		{
			double db = 20 * Math.log10(peak / 32768.0);
			level = (int) ((db + LEVEL_RANGE_DB) * (MAX_LEVEL + 1) / LEVEL_RANGE_DB);
		}
		if (level < 0)
		{
			level = 0;
		}
		if (level > MAX_LEVEL)
		{
			level = MAX_LEVEL;
		}
		levelHandler.sendEmptyMessage(level);
	}

	private boolean isSessionRecording(int session)
	{
		synchronized (mutex)
		{
			return isRecording && session == startCount;
		}
	}

	public void setRecording(boolean isRecording)
	{
		synchronized (mutex)
		{
			this.isRecording = isRecording;
			if (isRecording)
			{
				startCount++;
				mutex.notifyAll();
			}
		}
	}

}
