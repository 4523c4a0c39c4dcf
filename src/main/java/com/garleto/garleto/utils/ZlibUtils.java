package com.garleto.garleto.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib streams (RFC 1950: 2-byte header, deflate data, Adler-32) as the server and CppLib use.
 * Only the stream itself: the u32 raw-length prefix of the downloaded blobs is skipped by the
 * callers before decompress, and the chat payload of 1101 has no prefix.
 */
public class ZlibUtils {

	/**
	 * Compresses the whole array. An empty input gives a valid empty stream.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data == null ? new byte[0] : data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data == null ? 16 : data.length / 2 + 64);
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Decompresses one zlib stream; bytes after its end are ignored. A null, truncated or
	 * corrupt input gives an empty array, never an exception.
	 */
	public static byte[] decompress(byte[] data) {
		if (data == null || data.length == 0) return new byte[0];
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					return new byte[0];
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			return new byte[0];
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
