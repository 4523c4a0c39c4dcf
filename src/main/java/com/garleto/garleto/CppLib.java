/*
 * Loads the CppLib native library on first use and declares its native entry points.
 */
package com.garleto.garleto;

import android.os.Handler;

public class CppLib {
	static {
		System.loadLibrary("CppLib");
	}

	//Ndk
	public native int initCppLayout();
	public native String calcFileHash(String filename);
	private Handler handler = new Handler();
}
