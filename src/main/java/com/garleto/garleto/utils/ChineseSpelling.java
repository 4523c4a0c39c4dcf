package com.garleto.garleto.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Chinese characters to lower-case pinyin for the contact and disk searches, e.g. "张三a" gives
 * "zhangsana" from getSelling and "zsa" from getFirstSpells. Other characters pass through,
 * lower-cased; a character with several readings uses the first one.
 */
public class ChineseSpelling {

	private static ChineseSpelling instance = null;

	private final HanyuPinyinOutputFormat format;

	private ChineseSpelling() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized ChineseSpelling getInstance() {
		if (instance == null)
			instance = new ChineseSpelling();
		return instance;
	}

	/**
	 * Full pinyin of every character, joined without spaces.
	 */
	public String getSelling(String text) {
		return convert(text, false);
	}

	/**
	 * The first letter of each character's pinyin.
	 */
	public String getFirstSpells(String text) {
		return convert(text, true);
	}

	private String convert(String text, boolean firstOnly) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = null;
			if (c > 0x7F) {
				try {
					String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (all != null && all.length > 0 && all[0] != null && all[0].length() > 0)
						py = all[0];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					py = null;
				}
			}
			if (py == null)
				sb.append(String.valueOf(c).toLowerCase(Locale.US));
			else
				sb.append(firstOnly ? py.substring(0, 1) : py);
		}
		return sb.toString();
	}
}
