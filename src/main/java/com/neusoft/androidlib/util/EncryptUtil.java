/*
 * Encrypts and decrypts strings with AES in CBC mode under one key per device and app, built from
 * SHA-256 of ANDROID_ID plus the package name. A shared instance holds the key. encrypt puts a
 * fresh random IV in front of the ciphertext and Base64-encodes both, and decrypt splits them
 * apart again.
 */
package com.neusoft.androidlib.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密：AES/CBC，密钥由本机ANDROID_ID与包名生成，密文为Base64(IV+密文)
 */
public class EncryptUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static EncryptUtil instance;
    private final SecretKeySpec key;

    private EncryptUtil(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((androidId + context.getPackageName()).getBytes(UTF_8));
            // The 32-byte digest is cut to its first 16 bytes, which gives an AES-128 key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized EncryptUtil getInstance(Context context) {
        if (instance == null) {
            // Keeping only the application context means the shared instance does not hold on to
            // an activity.
            instance = new EncryptUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 加密，失败返回空串
     */
    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call makes equal plaintexts encrypt to different outputs.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
            // The layout is 16 IV bytes, then the ciphertext. A 5-byte plaintext pads to 16 bytes,
            // giving 32 bytes in all and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密，不是本类加密的内容或失败时返回空串
     */
    public String decrypt(String cipherText) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV and the rest is the ciphertext. Bad Base64,
            // input shorter than 16 bytes, or a padding failure all end in the empty string.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
