package com.garleto.garleto.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garleto.garleto.gifview.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an emoji image and keeps its first frame. GIF data goes through GifDecoder; any other
 * format is left to BitmapFactory.
 */
public class EmojiOpener {
	private Bitmap image = null;

	public EmojiOpener() {
	}

	/**
	 * Reads the whole stream and closes it. Returns GifDecoder.STATUS_OK when a picture was
	 * decoded.
	 */
	public int read(InputStream is) {
		image = null;
		byte[] bytes = readAll(is);
		if (bytes == null) {
			return GifDecoder.STATUS_OPEN_ERROR;
		}
		if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
			GifDecoder decoder = new GifDecoder(null, 0, 0);
			int status = decoder.read(bytes);
			if (decoder.getFrameCount() > 0) {
				decoder.advance();
				image = decoder.getNextFrame();
			}
			return status;
		}
		image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return image != null ? GifDecoder.STATUS_OK : GifDecoder.STATUS_FORMAT_ERROR;
	}

	public Bitmap getImage() {
		return image;
	}

	static byte[] readAll(InputStream is) {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return out.toByteArray();
	}
}
