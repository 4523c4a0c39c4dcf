/*
 * Buffers encoded bytes in memory and writes them to a file in a single call on close. init
 * deletes and opens the file first; closeVoiceFile writes the buffered bytes, resets the count and
 * closes the stream.
 */
package com.garleto.garleto.speex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class DataWriter
{
	private byte[] dataBuffer = new byte[65565];
	private int dataBufferPtr = 0;
	private OutputStream out;
	
	public int getBufferSize()
	{
		return dataBufferPtr;
	}

	public DataWriter()
	{
	}

	public void init(String fileName)
	{
		try
		{
            File file = new File(fileName);
            file.delete();
			out = new FileOutputStream(file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}	
	}
	
	public void writeBuffer(byte[] buffer, int size)
	{
		if (size <= 0)
		{
			return;
		}
		// Appends at the current count; the total across all calls must stay within the 65565-byte
		// array or arraycopy throws.
		System.arraycopy(buffer, 0, dataBuffer, dataBufferPtr, size);
		dataBufferPtr += size;		
	}		
	

	public void closeVoiceFile()
	{
		try
		{
			out.write(dataBuffer, 0, dataBufferPtr);
			dataBufferPtr = 0;
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
	}
}
