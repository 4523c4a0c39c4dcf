package com.garleto.garleto.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.garleto.garleto.R;
import com.garleto.garleto.gifview.GifDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 91 emoji faces and their text codes. A code is "/" followed by two lowercase latin letters
 * (faces 0..60, expressions and gestures) or by one Chinese character (faces 61..90, things).
 * The code is what a message carries; EmojiText turns it back into the face.
 */
public class EmojiData {
	/** Side of an emoji in a text line, in dp (the same size the input box uses). */
	private static final float EMOJI_SIZE_DP = 27.0f;

	/** R.drawable.f000..f090, then f100, the delete key, last. */
	private static final int[] FACE_IDS = {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007,
			R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
			R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
			R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031,
			R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039,
			R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047,
			R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055,
			R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063,
			R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071,
			R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077, R.drawable.f078, R.drawable.f079,
			R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083, R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087,
			R.drawable.f088, R.drawable.f089, R.drawable.f090,
			R.drawable.f100
	};

	/** FACE_CODES[i] is the text of FACE_IDS[i]. */
	private static final String[] FACE_CODES = {
			"/sm", "/gr", "/lg", "/wk", "/tg", "/bl", "/cr", "/sd", "/ag", "/sp",
			"/sh", "/co", "/ks", "/ly", "/sl", "/yw", "/sk", "/sw", "/cf", "/th",
			"/dz", "/sc", "/sy", "/bo", "/ht", "/pt", "/ey", "/sn", "/gg", "/hm",
			"/wh", "/sx", "/nv", "/ps", "/rl", "/dr", "/zp", "/sr", "/tk", "/bz",
			"/hy", "/tr", "/st", "/ok", "/gd", "/bd", "/cp", "/wv", "/by", "/hs",
			"/vi", "/fs", "/pr", "/pn", "/ys", "/no", "/hg", "/kn", "/sa", "/hi",
			"/bw", "/花", "/心", "/碎", "/日", "/月", "/星", "/雨", "/雪", "/茶",
			"/酒", "/饭", "/糕", "/礼", "/球", "/猪", "/猫", "/狗", "/炸", "/刀",
			"/钱", "/灯", "/歌", "/电", "/信", "/车", "/船", "/家", "/书", "/钟",
			"/药"
	};

	private Map<String, Integer> m_codeToResID = new HashMap<String, Integer>();
	private Map<Integer, String> m_resIDToCode = new HashMap<Integer, String>();
	/** Decoded frames per face, kept as a prototype drawable that is never shown itself. */
	private Map<Integer, EmojiGifObj> m_gifCache = new HashMap<Integer, EmojiGifObj>();

	public EmojiData() {
		for (int i = 0; i < FACE_CODES.length; i++) {
			m_codeToResID.put(FACE_CODES[i], FACE_IDS[i]);
			m_resIDToCode.put(FACE_IDS[i], FACE_CODES[i]);
		}
	}

	public int[] getFaceIds() {
		return FACE_IDS;
	}

	/** The code of a face, "" for the delete key or an unknown id. */
	public String GetFaceTextByResID(int resid) {
		String code = m_resIDToCode.get(resid);
		return code != null ? code : "";
	}

	/** The face of a code, 0 when the text is no code. */
	public int GetFaceResIDByName(String name) {
		Integer resid = m_codeToResID.get(name);
		return resid != null ? resid : 0;
	}

	/**
	 * code is the len characters of a message starting at pos. Returns the node covering them
	 * (end inclusive) when they are a face code, else null.
	 */
	public EmojiNode FindFacePos(String code, int pos, int len) {
		if (code == null || code.length() != len) {
			return null;
		}
		Integer resid = m_codeToResID.get(code);
		if (resid == null) {
			return null;
		}
		return new EmojiNode(pos, pos + len - 1, resid);
	}

	/**
	 * A new animated drawable of the face, sized for a text line and bound to tv. The GIF is
	 * decoded once per face; later drawables share its frame bitmaps. Runs on worker threads.
	 */
	public EmojiTextDrawable ParseEmojiDrawable(Context context, TextView tv, int resid) {
		EmojiTextDrawable prototype = getPrototype(context, resid);
		Resources res = context.getResources();
		EmojiTextDrawable drawable = new EmojiTextDrawable();
		for (int i = 0; i < prototype.getNumberOfFrames(); i++) {
			Bitmap bitmap = ((BitmapDrawable) prototype.getFrame(i)).getBitmap();
			drawable.addFrame(new BitmapDrawable(res, bitmap), prototype.getDuration(i));
		}
		int size = (int) (EMOJI_SIZE_DP * res.getDisplayMetrics().density + 0.5f);
		drawable.setBounds(0, 0, size, size);
		drawable.SetTextView(tv);
		return drawable;
	}

	private EmojiTextDrawable getPrototype(Context context, int resid) {
		synchronized (m_gifCache) {
			EmojiGifObj obj = m_gifCache.get(resid);
			if (obj != null) {
				return obj.getGifTextDrawableList().get(0);
			}
		}
		Resources res = context.getResources();
		EmojiTextDrawable prototype = new EmojiTextDrawable();
		byte[] bytes = EmojiOpener.readAll(res.openRawResource(resid));
		GifDecoder decoder = new GifDecoder(null, 0, 0);
		decoder.read(bytes);
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			prototype.addFrame(new BitmapDrawable(res, frame), decoder.getNextDelay());
		}
		if (prototype.getNumberOfFrames() == 0) {
			// Not a GIF: one still frame.
			EmojiOpener opener = new EmojiOpener();
			opener.read(res.openRawResource(resid));
			if (opener.getImage() != null) {
				prototype.addFrame(new BitmapDrawable(res, opener.getImage()), 1000);
			}
		}
		List<EmojiTextDrawable> list = new ArrayList<EmojiTextDrawable>();
		list.add(prototype);
		synchronized (m_gifCache) {
			m_gifCache.put(resid, new EmojiGifObj(String.valueOf(resid), list));
		}
		return prototype;
	}
}
