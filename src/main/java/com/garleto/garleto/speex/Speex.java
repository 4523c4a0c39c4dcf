package com.garleto.garleto.speex;

/**
 * Simply speex encoder/decoder library
 */
public class Speex
{

	// constants

	/** default compression level */
	private static final int	   DEFAULT_COMPRESSION = 6;

	// public methods
	public void init()
	{
		load();
		
		open(DEFAULT_COMPRESSION);
	}
	
	/**
	 * Load speex library
	 * 
	 */
	private void load()
	{
		try
		{
			// A failed load is only logged, so the native methods below then throw when they are
			// first called.
			System.loadLibrary("speex");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public native int open(int compression);

	public native int decode(byte encoded[], short lin[], int size);

	public native int encode(short lin[], int offset, byte encoded[], int size);

	public native int getFrameSize();

	public native void close();

}
