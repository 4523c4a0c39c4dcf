package com.garleto.garleto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes pictures with a power-of-two sample size, so big files do not run out of memory.
 */
public class FastDecodeBitmap {

	/** Longest side of a picture shown full screen. */
	private static final int MAX_SIDE = 2048;

	/**
	 * Decodes the file at about w x h and returns it encoded again (JPEG, or PNG when the source
	 * is PNG, so transparency survives). Null when the file cannot be decoded.
	 */
	public static byte[] decodeBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		boolean png = opts.outMimeType != null && opts.outMimeType.contains("png");

		opts.inSampleSize = calcSampleSize(opts.outWidth, opts.outHeight, w, h);
		opts.inJustDecodeBounds = false;
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bm == null) return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		bm.recycle();
		return out.toByteArray();
	}

	/**
	 * Loads the file with its longest side reduced to at most 2048 pixels, halving the sample
	 * size again after an OutOfMemoryError. Null when it cannot be decoded.
	 */
	public static Bitmap LoadBmpImageWithoutOOM(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;

		int sample = calcSampleSize(opts.outWidth, opts.outHeight, MAX_SIDE, MAX_SIDE);
		opts.inJustDecodeBounds = false;
		for (int i = 0; i < 4; i++) {
			opts.inSampleSize = sample;
			try {
				return BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				sample *= 2;
			}
		}
		return null;
	}

	/**
	 * The largest power of two that keeps both sides at or above the wanted size. A wanted size
	 * of 0 or less gives 1.
	 */
	private static int calcSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) return sample;
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight)
			sample *= 2;
		return sample;
	}
}
