/*
 * Turns Chinese text into toneless lowercase pinyin, either full syllables or initials, one
 * character at a time; characters with no pinyin are kept as they are.
 */
package com.neusoft.snap.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），用于联系人排序与索引字母；非汉字原样保留
 */
public class ChineseToPinyin {

	/**
	 * Shared format configured once in the static block and used by every conversion.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so a syllable such as lü comes out as "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 全拼，如 "张三" -> "zhangsan" */
	public static String getPingYin(String src) {
		StringBuilder sb = new StringBuilder();
		// Null input gives an empty string.
		if (src == null) {
			return "";
		}
		for (char c : src.toCharArray()) {
			String[] pinyin = toPinyin(c);
			// A character with several readings uses the first one listed; characters without a
			// reading give null and are appended unchanged.
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/** 每个字拼音的首字母，如 "张三" -> "zs" */
	public static String getPinYinHeadChar(String src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (char c : src.toCharArray()) {
			String[] pinyin = toPinyin(c);
			// Only the first letter of the first reading is taken.
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return sb.toString();
	}

	private static String[] toPinyin(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The checked format exception is rethrown unchecked so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
