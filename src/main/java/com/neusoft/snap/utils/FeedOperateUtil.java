/*
 * Posts {"feedId": id} to a feed action endpoint and reduces the answer to "0" or "-1".
 * operateFeed runs the request on a new thread but joins it, so the caller blocks until post
 * returns; post builds the JSON body, sends the app's cookies and reads the response code field.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.neusoft.nmaf.im.constant.UrlConstant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 动态的点赞、收藏等操作：同步提交 {"feedId": feedId}，成功返回接口的 code "0"，失败为 "-1"
 */
public class FeedOperateUtil {

	public static String operateFeed(final Context context, final String url, final String feedId) {
		// A one-element array lets the worker thread hand back its result; it starts at "-1" in
		// case the request never completes.
		final String[] result = {"-1"};
		// 在工作线程中请求（主线程不能访问网络），调用者等待结果
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The endpoint path is appended to the base mobile URL.
				result[0] = post(context, UrlConstant.getMainMobileUrls() + url, feedId);
			}
		});
		thread.start();
		try {
			// Blocks the calling thread for the whole request, up to the connect and read
			// timeouts.
			thread.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored; the value returned is whatever result holds at that
			// moment, "-1" if the request has not finished.
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	private static String post(Context context, String url, String feedId) {
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject();
			body.put("feedId", feedId);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			String cookie = SnapImageDownloader.getCookieHeader(context, url);
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any non-200 status counts as failure without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "-1";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// optString gives "" when code is absent, which then maps to "-1".
			String code = new JSONObject(bos.toString("UTF-8")).optString("code");
			// Only "0" is passed through; every other code becomes "-1".
			return "0".equals(code) ? code : "-1";
		} catch (Exception e) {
			e.printStackTrace();
			// Network, JSON and stream errors all give "-1".
			return "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
