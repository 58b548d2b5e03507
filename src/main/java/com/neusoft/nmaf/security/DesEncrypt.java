/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as single-line Base64. Both directions build a fresh cipher from the key string on
 * each call. Any failure becomes a null result with a printed stack trace.
 */
package com.neusoft.nmaf.security;

import android.content.Context;
import android.util.Base64;

import com.neusoft.nmaf.utils.CommonUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密：密钥取key的UTF-8字节(前8字节有效)，DES/ECB/PKCS5Padding，密文为Base64文本
 */
public class DesEncrypt {

	private static final String CHARSET = "UTF-8";

	/** 加密，失败时返回null */
	public static String encodeStr(String key, String str) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(str.getBytes(CHARSET));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密，内容不是该密钥加密的文本时返回null */
	public static String decodeStr(String key, String str) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(str, Base64.NO_WRAP));
			return new String(data, CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 本应用本地数据使用的密钥，由应用包名得出 */
	public static String getEncryptSecurityKey(Context context) {
		// The MD5 here is 32 hex characters, and DESKeySpec reads only the first 8 bytes, so those
		// 8 characters form the key.
		return CommonUtils.string2MD5(context.getPackageName());
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(CHARSET)));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}
}
