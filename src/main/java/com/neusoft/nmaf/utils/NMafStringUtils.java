/*
 * Static, stateless string helpers that take null as an ordinary input. They cover emptiness and
 * equality tests, literal (non-regex) splitting and quoted joining, number parsing that falls back
 * instead of throwing, and display formatting for byte counts and timestamps. split builds on
 * spliterStr, and several helpers reuse isEmpty.
 */
package com.neusoft.nmaf.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 字符串工具
 */
public class NMafStringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 为空时返回默认值 */
	public static String emptyUseDefault(String str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}

	/** 两者都为null时也相等 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static boolean equalsInnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

	public static boolean startWith(String str, String prefix) {
		return str != null && prefix != null && str.startsWith(prefix);
	}

	public static boolean startWithIgnoreCase(String str, String prefix) {
		return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** 按分隔符(非正则)拆分，null或空串得到空数组 */
	public static String[] split(String str, String separator) {
		List<String> list = spliterStr(str, separator);
		return list.toArray(new String[list.size()]);
	}

	/** 按分隔符(非正则)拆分为列表，null或空串得到空列表 */
	public static List<String> spliterStr(String str, String separator) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(str)) {
			return list;
		}
		int start = 0;
		int index;
		// The separator is matched as plain text, and the rest after the last match is always
		// added, so "a,,b" split on "," gives [a, , b] and "a," gives [a, ].
		while ((index = str.indexOf(separator, start)) >= 0) {
			list.add(str.substring(start, index));
			start = index + separator.length();
		}
		list.add(str.substring(start));
		return list;
	}

	/**
	 * 用separator连接各项，每项前后加上quote，如mergeStr([a,b], ",", "'")得到'a','b'
	 */
	public static String mergeStr(Collection<String> strs, String separator, String quote) {
		StringBuilder sb = new StringBuilder();
		if (strs == null) {
			return sb.toString();
		}
		for (String str : strs) {
			// The separator goes before each item except the first, and StringBuilder writes a
			// null item as the text null.
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(quote).append(str).append(quote);
		}
		return sb.toString();
	}

	/** 无法解析时返回0 */
	public static long toLong(String str) {
		try {
			// Any failure, including a null str, yields 0: " 42 " gives 42 after trimming, while
			// "4.2" or a value outside the long range gives 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/** 无法解析时返回默认值 */
	public static double toDouble(String str, double defaultValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** 字节数显示为B、KB、MB、GB */
	public static String formatFileSize(long size) {
		// A pattern-built DecimalFormat uses the default locale's symbols. Sizes under 1024 keep
		// whole bytes, such as 1023B, while 1536 gives 1536/1024 = 1.50KB.
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"格式的时间显示为：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"；
	 * 无法解析时原样返回
	 */
	public static String friendly_time(String time) {
		if (time == null) {
			return null;
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar today = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm").format(date);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Yesterday is checked first, against a calendar moved back one day, so a time on the
		// previous year's last day still reads as yesterday on the year's first day.
		if (target.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& target.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + hm;
		}
		if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			// Within the current year a difference of 0 shows only the time, and a difference
			// other than 0 or 1, including a future day (negative), shows month and day.
			int days = today.get(Calendar.DAY_OF_YEAR) - target.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return hm;
			} else if (days == 1) {
				return "昨天 " + hm;
			}
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
