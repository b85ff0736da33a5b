/*
 * Converts text character by character to Hanyu Pinyin with pinyin4j, in lowercase without tones
 * and with ü written as v. For characters with several readings it takes the first one. getPinYin
 * is the full-spelling case of getPinYinEx, which can also shorten each syllable to its first
 * letter and drop characters that have no pinyin. All calls share one lazily built output format.
 */
package com.lorrazo.ba.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音(用于由中文字段名得到资源名，如 "起始港" 得 "qishigang"，以及索引首字母)。
 * 非汉字字符原样保留。
 */
public class HanziToPinyin {

	private static HanyuPinyinOutputFormat outFormat;

	/**
	 * The method is synchronized so that concurrent first calls build the shared format only once.
	 */
	private static synchronized HanyuPinyinOutputFormat getFormat() {
		if (outFormat == null) {
			outFormat = new HanyuPinyinOutputFormat();
			outFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			outFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			outFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		}
		return outFormat;
	}

	/** 全拼，非汉字原样保留；null 返回 null */
	public static String getPinYin(String src) {
		return getPinYinEx(src, false, true);
	}

	/**
	 * @param firstLetterOnly 每个汉字只取拼音首字母
	 * @param keepOther 保留非汉字字符(否则丢弃)
	 */
	public static String getPinYinEx(String src, boolean firstLetterOnly, boolean keepOther) {
		if (src == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String py = null;
			// Characters below 0x3400 skip the lookup; those characters, and any the library
			// rejects or cannot convert, are kept or dropped according to keepOther.
			if (c >= 0x3400) {
				try {
					String[] pys = PinyinHelper.toHanyuPinyinStringArray(c, getFormat());
					if (pys != null && pys.length > 0)
						py = pys[0];
				} catch (Exception e) {
					py = null;
				}
			}
			if (py != null && py.length() > 0)
				sb.append(firstLetterOnly ? py.substring(0, 1) : py);
			else if (keepOther)
				sb.append(c);
		}
		return sb.toString();
	}
}
