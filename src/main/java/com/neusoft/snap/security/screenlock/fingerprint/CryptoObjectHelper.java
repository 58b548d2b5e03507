/*
 * Prepares a cipher for fingerprint authentication. The constructor opens the Android KeyStore;
 * buildCryptoObject creates an AES key under a fixed alias on first use, then returns a new
 * encrypting cipher wrapped for FingerprintManagerCompat. Any failure propagates as a checked
 * Exception.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 为指纹认证生成 CryptoObject：Android KeyStore 中需要用户认证的 AES 密钥，初始化加密用的 Cipher。
 */
public class CryptoObjectHelper {

    private static final String KEY_NAME = "com.neusoft.snap.fingerprint_key";
    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private final KeyStore mKeyStore;

    public CryptoObjectHelper() throws Exception {
        mKeyStore = KeyStore.getInstance(KEYSTORE_NAME);
        // The Android KeyStore must be loaded before it can be queried; loading with null takes no
        // file or password.
        mKeyStore.load(null);
    }

    public FingerprintManagerCompat.CryptoObject buildCryptoObject() throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }

    private Key getKey() throws Exception {
        // The key is created only when the alias is absent, so later calls and later runs of the
        // app reuse the same key.
        if (!mKeyStore.isKeyEntry(KEY_NAME)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
            // Because user authentication is required, the cipher can be used only after a
            // successful fingerprint authentication on this CryptoObject.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        }
        // Android KeyStore entries have no password, hence null.
        return mKeyStore.getKey(KEY_NAME, null);
    }
}
