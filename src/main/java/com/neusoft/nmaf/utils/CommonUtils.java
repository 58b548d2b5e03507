/*
 * Small string helpers: placeholder replacement, random strings, list joining, size and date
 * formatting, and MD5 hex digests.
 */
package com.neusoft.nmaf.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 通用工具
 */
public class CommonUtils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * SecureRandom is thread-safe, so one shared instance serves all callers.
	 */
	private static final Random RANDOM = new SecureRandom();

	/** 把模板中的{key}替换为params中对应的值 */
	public static String replaceStr(String template, Map<String, String> params) {
		if (template == null || params == null) {
			return template;
		}
		String result = template;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Example: "/u/{id}" with id=7 gives "/u/7". Every occurrence is replaced and a null
			// value becomes "null". A value that itself holds a {key} may be replaced again by a
			// later entry, depending on map order.
			result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return result;
	}

	/** 由小写字母和数字组成的随机串 */
	public static String getRandomStr(int length) {
		// A length of 0 gives ""; a negative length makes the StringBuilder constructor throw.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/** 以","连接 */
	public static String List2String(List<String> list) {
		return NMafStringUtils.mergeStr(list, ",", "");
	}

	/** 字节数显示为B、KB、MB、GB */
	public static String getDataSize(long size) {
		return NMafStringUtils.formatFileSize(size);
	}

	public static String long2DateStringByFormat(long time, String format) {
		// A new formatter for each call avoids sharing SimpleDateFormat, which is not thread-safe;
		// the default locale and time zone apply.
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/** 32位小写十六进制MD5，按UTF-8编码 */
	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps the byte unsigned and %02x keeps the leading zero: byte -1 gives
				// "ff" and byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown as unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
