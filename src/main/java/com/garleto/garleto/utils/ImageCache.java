package com.garleto.garleto.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.garleto.garleto.gifview.GifDecoder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of chat pictures keyed by file name: decoded bitmaps in an LruCache sized
 * to an eighth of the VM heap, and read GIF decoders in a small map that drops the least
 * recently used one. Both may be used from any thread.
 */
public class ImageCache {

	private static final int MAX_GIF_COUNT = 20;

	private static ImageCache instance = null;

	private final LruCache<String, Bitmap> bitmaps;
	private final Map<String, GifDecoder> gifs;

	private ImageCache() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		bitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		gifs = new LinkedHashMap<String, GifDecoder>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, GifDecoder> eldest) {
				return size() > MAX_GIF_COUNT;
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	public Bitmap get(String key) {
		if (key == null) return null;
		return bitmaps.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) return;
		bitmaps.put(key, bitmap);
	}

	public GifDecoder get_gif(String key) {
		if (key == null) return null;
		synchronized (gifs) {
			return gifs.get(key);
		}
	}

	public void put_gif(String key, GifDecoder decoder) {
		if (key == null || decoder == null) return;
		synchronized (gifs) {
			gifs.put(key, decoder);
		}
	}
}
