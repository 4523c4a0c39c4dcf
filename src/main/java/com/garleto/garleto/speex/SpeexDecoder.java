package com.garleto.garleto.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.garleto.garleto.App;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;

public class SpeexDecoder
{
	/* 每帧解码输出的采样数 */
	public static int packagesize = 160; 
	private boolean paused = false;
	private File srcPath = null;
	private AudioTrack track;

	public SpeexDecoder(File path) throws Exception
	{
		this.srcPath = path;
		initializeAndroidAudio(8000);
	}

	/*
	 * 创建以流模式播放的AudioTrack（单声道、16位PCM），缓冲区使用最小缓冲区大小。
	 */
	private void initializeAndroidAudio(int sampleRate) throws Exception
	{
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, 
				AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		
		// getMinBufferSize returns a negative error code for an unsupported format, and the track
		// cannot be built then.
		if (minBufferSize < 0)
		{
			throw new Exception("Failed to get minimum buffer size: " + Integer.toString(minBufferSize));
		}
		
		/* get a music AudioTrack */
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 
				sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 
				minBufferSize,
				AudioTrack.MODE_STREAM);
	}

	public synchronized void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public synchronized boolean isPaused()
	{
		return this.paused;
	}

	/**
	 * 解码语音
	 * @throws Exception
	 */
	public void decode() throws Exception
	{
		byte[] encodedByte = new byte[768];
		/*
		 * 第二个参数r：以只读的方式打开文件。
		 */
		RandomAccessFile randomAccessFile = new RandomAccessFile(this.srcPath, "r");
		try
		{
			/* 读到文件末尾后再次读取会抛出EOFException，以此结束播放 */
			while (true)
			{
				if (Thread.interrupted())
				{
					randomAccessFile.close();
					
					track.stop();
					return;
				}
				// While paused, the track is stopped and the thread polls every 100 ms. An
				// interrupt during the sleep throws and leaves through finally.
				while (isPaused())
				{
					track.stop();
					
					Thread.sleep(100);
				}
				
				// Only whole 28-byte records are counted. For example, a 2800-byte file gives 100
				// records of packagesize samples each. A file with none has nothing to play.
				int packageNum = (int) (randomAccessFile.length() / 28);
				if (packageNum == 0)
				{
					break;
				}
				
				/* 开始解码 */
				for (int i = 0; i < packageNum; i++)
				{
					if (Thread.interrupted())
					{
						randomAccessFile.close();
						
						track.stop();
						return;
					}
					while (isPaused())
					{
						track.stop();
						
						Thread.sleep(100);
					}
					randomAccessFile.readFully(encodedByte, 0, 28);
					short[] decodedData = new short[packagesize];

					/* 开始解码 */
					int decodeLen = App.getInstance().speexLib.decode(encodedByte, decodedData, 28);
				
					if (decodeLen > 0)
					{
						
						/*
						 * 播放解码后的音频 write {short[] audioData, int offsetInShorts,
						 * int sizeInShorts}
						 */
						track.write(decodedData, 0, decodeLen);
						// play follows every write so that a track stopped by a pause resumes with
						// the next frame.
						track.play();
					}
				}
			}
		}
		catch (EOFException e)
		{
			randomAccessFile.close();
		}
		finally
		{
			// The track is released and the file closed on every exit, so a decoder instance plays
			// only once.
			randomAccessFile.close();
			track.stop();
			track.release();
		}
	}
}
