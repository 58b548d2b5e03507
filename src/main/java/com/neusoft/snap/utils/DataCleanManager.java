/*
 * Clears cookies stored by WebView.
 */
package com.neusoft.snap.utils;

import android.webkit.CookieManager;

/**
 * 清除缓存数据
 */
public class DataCleanManager {

	/** 清除 WebView 保存的 Cookie */
	public static void clearWebViewCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
		// flush writes the cleared cookie store to disk.
		cookieManager.flush();
	}
}
