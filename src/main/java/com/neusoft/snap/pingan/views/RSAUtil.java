/*
 * One static call decodes the configured key, builds the cipher and encrypts. Nothing is cached,
 * so the property is read again on every call and any failure surfaces as IllegalStateException.
 */
package com.neusoft.snap.pingan.views;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 密码提交前用服务端公钥做 RSA 加密（PKCS#1 填充），结果为 Base64。
 * 公钥（X.509 DER 的 Base64）来自设置 nmaf.rsaPublicKey。
 */
public class RSAUtil {

    public static String getRsaStr(String str) {
        String key = System.getProperty("nmaf.rsaPublicKey");
        if (key == null) {
            throw new IllegalStateException("nmaf.rsaPublicKey is not set");
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes, e.g. 245 bytes
            // for a 2048-bit key; longer input fails.
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
