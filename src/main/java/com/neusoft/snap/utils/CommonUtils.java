/*
 * Formats byte counts for display and produces hex MD5 digests of UTF-8 strings.
 */
package com.neusoft.snap.utils;

import java.security.MessageDigest;

/**
 * 文件大小与签名
 */
public class CommonUtils {

	/** 字节数转为带单位的大小 */
	public static String getDataSize(long size) {
		// The formatting itself is done by Utils.bytes2kb.
		return Utils.bytes2kb(size);
	}

	/** 32 位小写 MD5 */
	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so each byte gives two hex
				// digits, e.g. -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null str also ends up here, since its NullPointerException is caught and wrapped.
			throw new IllegalStateException(e);
		}
	}
}
