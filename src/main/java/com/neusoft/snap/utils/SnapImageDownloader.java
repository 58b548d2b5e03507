/*
 * Image downloader for the image loader that adds a Cookie header to each connection it opens, so
 * images behind a login load with the same session. The header is built from the cookies in the
 * cookie store of SnapHttpClient.getClient() that are not yet expired and whose domain fits the
 * image URL's host.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.apache.http.cookie.Cookie;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 图片下载：请求时带上应用保存的 Cookie（头像、图片等需要登录态的地址）
 */
public class SnapImageDownloader extends BaseImageDownloader {

	public SnapImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		// The header must be set here, before the connection is returned and opened. An empty
		// string means no cookie fits, and then no header is added.
		String cookie = getCookieHeader(context, url);
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/** 应用保存的、适用于 url 所在主机且未过期的 Cookie，拼成 Cookie 请求头 */
	static String getCookieHeader(Context context, String url) throws IOException {
		// A malformed URL throws MalformedURLException, an IOException, out through
		// createConnection.
		String host = new URL(url).getHost();
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : SnapHttpClient.getClient().getCookieStore().getCookies()) {
			String domain = cookie.getDomain();
			// The leading dot is dropped so ".example.com" and "example.com" match alike. Host
			// img.example.com passes because it ends with ".example.com"; badexample.com does not.
			if (domain != null && domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			// A cookie with a null domain passes this filter for every host.
			if (cookie.isExpired(now) || (domain != null && !host.equals(domain) && !host.endsWith("." + domain))) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}
}
