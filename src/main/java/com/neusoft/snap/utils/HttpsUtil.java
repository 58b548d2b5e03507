/*
 * Builds an Apache SSLSocketFactory whose trusted certificates come from a BKS trust store read
 * from a raw resource. It also sets browser-compatible hostname checking. The method returns null
 * if any of the four caught security exceptions is thrown.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS交互工具类
 */
public class HttpsUtil {
	// 密钥库ks密码
	private static final String KEY_STORE_PASSWORD = "123456";
	// 信任库ts密码
	private static final String KEY_STORE_TRUST_PASSWORD = "123456";
	// 信任库ts类型
	private static final String KEY_STORE_TYPE_BKS = "bks";
	// 密钥库ks类型
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";

	/**
	 * 获取 SSLScoketFactory
	 * 
	 * @return SSLSocketFactory
	 */
	public static SSLSocketFactory getSocketFactory() {
		SSLSocketFactory socketFactory = null;
		try {
			InputStream tsIn = null;
			KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			KeyStore trustStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
			tsIn = SnapApplication.getApplication().getResources().openRawResource(R.raw.snap);
			try {
				// A load failure is only printed and does not stop the method; the factory is
				// still built from this trust store.
				trustStore.load(tsIn, KEY_STORE_TRUST_PASSWORD.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The finally block closes the resource stream whether or not loading
					// succeeded.
					tsIn.close();
				} catch (Exception e) {
				}
			}
			socketFactory = new SSLSocketFactory(trustStore);
			// The browser-compatible verifier accepts a wildcard certificate name for subdomains
			// at any depth.
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null when one of the caught exceptions occurred, so callers must handle a missing
		// factory.
		return socketFactory;
	}
}
