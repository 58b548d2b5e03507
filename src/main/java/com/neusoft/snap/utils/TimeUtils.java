/*
 * Formats and parses time strings with SimpleDateFormat in the default locale. A new formatter is
 * created on every call, so no formatter instance is shared between threads.
 */
package com.neusoft.snap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，按 format 格式化 */
	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateTimeStr(Date date) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(date);
	}

	/** 毫秒时间戳按 format 格式化 */
	public static String longToString(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	/** 按 format 解析的毫秒时间戳，解析失败为 0 */
	public static long stringToLong(String time, String format) {
		try {
			// Only ParseException is caught. Its result of 0 is also the epoch's timestamp, so
			// stringToLong("bad", DATE_TIME_FORMAT) returns 0.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
