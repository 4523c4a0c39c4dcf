/*
 * Produces ARGB bitmaps in two stages. read() stores each image descriptor together with the
 * graphic control values that came before it. getNextFrame() decompresses frames only as far as
 * the pointer. The canvas, savedCanvas, lastDecoded and the LZW tables persist between calls, so
 * stepping forward decodes only the new frames, while stepping back (as when advance wraps to 0)
 * rebuilds from a blank canvas. The filename and show-size values are only stored and returned.
 */
package com.garleto.garleto.gifview;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) held in memory. read() parses the blocks and keeps each frame's LZW
 * data offset; getNextFrame() decodes frames in order on demand, composing them on one canvas by
 * their disposal methods. The frame pointer starts before the first frame, so advance() must run
 * once before the first getNextFrame().
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * LZW codes are at most 12 bits wide, which gives 4096 table entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;
	/** Delays of 0 or 10 ms are shown as 100 ms, the way browsers treat them. */
	private static final int DEFAULT_DELAY = 100;

	/**
	 * Per-image values: position and size on the logical screen, the disposal, delay and
	 * transparency set by the preceding control block, an optional local colour table, and the
	 * offset of the LZW minimum-code-size byte in data.
	 */
	private static class GifFrame {
		int ix, iy, iw, ih;
		boolean interlace;
		boolean transparency;
		int transIndex;
		int dispose;
		int delay;
		int[] lct;
		int dataOffset;
	}

	private String m_filename;
	private int m_showWidth;
	private int m_showHeight;

	private byte[] data;
	private int pos;
	private int status = STATUS_OK;
	private int width;
	private int height;
	private int[] gct;
	private List<GifFrame> frames = new ArrayList<GifFrame>();
	/**
	 * -1 means no frame is selected yet; getNextFrame treats that as frame 0.
	 */
	private int framePointer = -1;

	// Composition state of getNextFrame
	private int[] canvas;
	private int[] savedCanvas;
	/**
	 * Index of the last frame composed into canvas, or -1 when the canvas is blank.
	 */
	private int lastDecoded = -1;
	private byte[] pixels;
	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;

	public GifDecoder(String filename, int showWidth, int showHeight) {
		m_filename = filename;
		m_showWidth = showWidth;
		m_showHeight = showHeight;
	}

	public String GetFilename() {
		return m_filename;
	}

	public int GetShowWidth() {
		return m_showWidth;
	}

	public int GetShowHeight() {
		return m_showHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * Parses the whole file. Returns STATUS_OK, STATUS_FORMAT_ERROR (no frame could be read) or
	 * STATUS_OPEN_ERROR (no data).
	 */
	public synchronized int read(byte[] bytes) {
		// Reset before the length check so that a failed read leaves no frames from an earlier
		// call.
		frames.clear();
		framePointer = -1;
		lastDecoded = -1;
		// 13 bytes is the 6-byte signature and version plus the 7-byte logical screen descriptor
		// that readHeader reads.
		if (bytes == null || bytes.length < 13) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		data = bytes;
		pos = 0;
		status = STATUS_OK;
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A truncated file keeps the frames read so far.
		}
		// Reports a format error only when the header was accepted but no usable frame was found.
		if (frames.size() == 0 && status == STATUS_OK) {
			status = STATUS_FORMAT_ERROR;
		}
		return status;
	}

	public synchronized void advance() {
		if (frames.size() > 0) {
			// Wraps around: with 3 frames the pointer goes -1, 0, 1, 2, 0.
			framePointer = (framePointer + 1) % frames.size();
		}
	}

	/** Delay in ms of the frame the pointer is on, 0 when there is none. */
	public synchronized int getNextDelay() {
		if (frames.size() == 0 || framePointer < 0) {
			return 0;
		}
		return frames.get(framePointer).delay;
	}

	/** A new bitmap of the whole image as it looks at the current frame; null on no frames. */
	public synchronized Bitmap getNextFrame() {
		if (frames.size() == 0) {
			return null;
		}
		int target = framePointer < 0 ? 0 : framePointer;
		// Disposal cannot be undone, so moving backwards starts over; with lastDecoded 2 and
		// target 0, a new blank canvas is made and only frame 0 is drawn.
		if (canvas == null || target < lastDecoded) {
			canvas = new int[width * height];
			lastDecoded = -1;
		}
		// Before each frame is drawn, the frame before it is disposed by its own method, which
		// composes every frame up to the target in order.
		while (lastDecoded < target) {
			if (lastDecoded >= 0) {
				disposeFrame(frames.get(lastDecoded));
			}
			lastDecoded++;
			drawFrame(frames.get(lastDecoded));
		}
		// Bitmap.createBitmap copies the pixel array, so later decoding does not change a bitmap
		// already returned.
		return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
	}

	private void disposeFrame(GifFrame prev) {
		// Method 2 clears the previous frame's rectangle, clipped to the screen, to transparent 0;
		// method 3 restores the snapshot; any other method leaves the pixels as they are.
		if (prev.dispose == 2) {
			for (int y = prev.iy; y < prev.iy + prev.ih && y < height; y++) {
				int line = y * width;
				for (int x = prev.ix; x < prev.ix + prev.iw && x < width; x++) {
					canvas[line + x] = 0;
				}
			}
		} else if (prev.dispose == 3 && savedCanvas != null) {
			System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
		}
	}

	private void drawFrame(GifFrame frame) {
		// The snapshot is taken before this frame is drawn, so disposing it with method 3 brings
		// back the screen as it was.
		if (frame.dispose == 3) {
			if (savedCanvas == null) {
				savedCanvas = new int[canvas.length];
			}
			System.arraycopy(canvas, 0, savedCanvas, 0, canvas.length);
		}
		int[] act = frame.lct != null ? frame.lct : gct;
		// With neither a local nor a global colour table, the frame is not drawn and the canvas is
		// unchanged.
		if (act == null) {
			return;
		}
		decodePixels(frame);
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frame.ih; i++) {
			int line = i;
			if (frame.interlace) {
				while (iline >= frame.ih && pass < 4) {
					pass++;
					if (pass == 2) {
						iline = 4;
					} else if (pass == 3) {
						iline = 2;
						inc = 4;
					} else if (pass == 4) {
						iline = 1;
						inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = frame.iy + line;
			if (line >= frame.ih || y >= height) {
				continue;
			}
			// src is the row in decode order; dst is the screen line it maps to.
			int src = i * frame.iw;
			int dst = y * width;
			for (int x = 0; x < frame.iw; x++) {
				int px = frame.ix + x;
				int index = pixels[src + x] & 0xff;
				// A transparent index or a column past the screen edge leaves the canvas pixel
				// underneath; an index past the table is also skipped.
				if (px >= width || (frame.transparency && index == frame.transIndex)) {
					continue;
				}
				if (index < act.length) {
					canvas[dst + px] = act[index];
				}
			}
		}
	}

	/** LZW decode of one frame's image data into pixels (colour indices, row by row). */
	private void decodePixels(GifFrame frame) {
		// The pixel buffer is reused and grows only when a frame needs more than it holds.
		int total = frame.iw * frame.ih;
		if (pixels == null || pixels.length < total) {
			pixels = new byte[total];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}
		int p = frame.dataOffset;
		int minCodeSize = data[p++] & 0xff;
		// A minimum code size outside 1..11 fills the frame with colour 0.
		if (minCodeSize < 1 || minCodeSize > 11) {
			java.util.Arrays.fill(pixels, 0, total, (byte) 0);
			return;
		}
		// For example, minCodeSize 8 gives clear 256, end 257, first free entry 258, and 9-bit
		// codes.
		int clear = 1 << minCodeSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int oldCode = -1;
		int first = 0;
		int datum = 0;
		int bits = 0;
		int blockLeft = 0;
		int n = 0;
		boolean end = false;
		while (n < total && !end) {
			// Codes are packed least-significant bit first across sub-blocks, each sub-block
			// starting with its length byte; a zero length or the end of data stops decoding.
			while (bits < codeSize) {
				if (blockLeft == 0) {
					if (p >= data.length) {
						end = true;
						break;
					}
					blockLeft = data[p++] & 0xff;
					if (blockLeft == 0) {
						end = true;
						break;
					}
				}
				if (p >= data.length) {
					end = true;
					break;
				}
				datum |= (data[p++] & 0xff) << bits;
				bits += 8;
				blockLeft--;
			}
			if (end) {
				break;
			}
			int code = datum & codeMask;
			datum >>>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			// A code above the next free entry cannot be valid, so decoding stops and the rest of
			// the frame becomes colour 0.
			if (code == endOfInfo || code > available) {
				break;
			}
			// The first code after a clear must be a literal; it is output directly and seeds
			// oldCode.
			if (oldCode == -1) {
				if (code >= clear) {
					break;
				}
				pixels[n++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int sp = 0;
			// The code names the entry about to be added, so its string is the previous string
			// plus that string's first character.
			if (code == available) {
				pixelStack[sp++] = (byte) first;
				code = oldCode;
			}
			// The prefix chain yields characters last to first; they are pushed onto a stack and
			// popped in order below.
			while (code >= clear) {
				pixelStack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			pixelStack[sp++] = (byte) first;
			if (available < MAX_STACK_SIZE) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The width grows when available reaches the next power of two, e.g. mask 511 and
				// available 512 give 10-bit codes with mask 1023; growth stops at 12 bits.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
			}
			oldCode = inCode;
			// Output stops at total even when the stack still holds characters.
			while (sp > 0 && n < total) {
				pixels[n++] = pixelStack[--sp];
			}
		}
		// Missing data is shown as colour 0.
		for (int i = n; i < total; i++) {
			pixels[i] = 0;
		}
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		int lo = readByte();
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int ncolors) {
		// The table always has 256 entries, so any 8-bit index is in range; unused entries stay 0,
		// which is transparent.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void skipBlocks() {
		int size;
		// Sub-blocks form a chain of length bytes ending with 0; pos can pass data.length when the
		// chain runs off the end.
		do {
			size = readByte();
			pos += size;
		} while (size > 0 && pos < data.length);
	}

	private void readHeader() {
		if (data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// Skips the signature and the version; the version is not checked.
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // background colour index: disposal clears to transparent
		readByte(); // pixel aspect ratio
		if (width <= 0 || height <= 0) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if ((packed & 0x80) != 0) {
			// The table size is 2 shifted by the low 3 bits: 0 gives 2 colours and 7 gives 256.
			gct = readColorTable(2 << (packed & 7));
		}
	}

	private void readContents() {
		int dispose = 0;
		// Graphic control values apply to the next image only and are reset after each image
		// descriptor.
		int delay = DEFAULT_DELAY;
		boolean transparency = false;
		int transIndex = 0;
		while (pos < data.length) {
			int code = readByte();
			if (code == 0x2C) {
				GifFrame frame = new GifFrame();
				frame.ix = readShort();
				frame.iy = readShort();
				frame.iw = readShort();
				frame.ih = readShort();
				int packed = readByte();
				frame.interlace = (packed & 0x40) != 0;
				if ((packed & 0x80) != 0) {
					frame.lct = readColorTable(2 << (packed & 7));
				}
				frame.dispose = dispose;
				frame.delay = delay;
				frame.transparency = transparency;
				frame.transIndex = transIndex;
				// Only the offset is stored; the LZW data is decoded later by decodePixels.
				frame.dataOffset = pos;
				pos++; // LZW minimum code size
				skipBlocks();
				// A sub-block chain that runs past the end drops this frame and ends parsing.
				if (pos > data.length) {
					return;
				}
				// A descriptor of zero width or height is not stored, but it still uses up the
				// pending control values.
				if (frame.iw > 0 && frame.ih > 0) {
					frames.add(frame);
				}
				dispose = 0;
				delay = DEFAULT_DELAY;
				transparency = false;
				transIndex = 0;
			} else if (code == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					readByte(); // block size, 4
					int packed = readByte();
					// Disposal comes from bits 2–4 and the transparency flag from bit 0; the delay
					// is stored in hundredths of a second, so 5 gives 50 ms.
					dispose = (packed & 0x1c) >> 2;
					transparency = (packed & 1) != 0;
					int d = readShort() * 10;
					delay = d < 20 ? DEFAULT_DELAY : d;
					transIndex = readByte();
					readByte(); // block terminator
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) {
				// The trailer block ends parsing even when bytes remain after it.
				return;
			} else if (code != 0) {
				// Unknown block: keep what was read.
				return;
			}
		}
	}
}
