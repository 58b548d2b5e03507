/*
 * Downloads a URL to a local file on the calling thread, sending the app's cookies, and reports a
 * success or failure code.
 */
package com.neusoft.snap.utils;

import com.neusoft.nmaf.base.NMafApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（语音、视频），带上应用的 Cookie；在调用者的线程中同步执行
 */
public class DownLoadFileUtil {

	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_FAILED = -1;

	/**
	 * 把 urlStr 下载到 dirPath + fileName（dirPath 以 / 结尾）
	 * @return DOWNLOAD_SUCCESS 或 DOWNLOAD_FAILED
	 */
	public static int downFile(String urlStr, String dirPath, String fileName) {
		// Directory and file name are concatenated as they stand, so dirPath must end with a
		// separator.
		File file = new File(dirPath + fileName);
		HttpURLConnection conn = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			// Times out after 15 s connecting and 30 s waiting for data.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			String cookie = SnapImageDownloader.getCookieHeader(NMafApplication.getApplication(), urlStr);
			// The Cookie header is set only when the helper returns cookies for this URL.
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			// A non-200 response fails before any file is opened or written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return DOWNLOAD_FAILED;
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					// Nested finally blocks close the output and then the input even when copying
					// fails.
					out.close();
				}
			} finally {
				in.close();
			}
			return DOWNLOAD_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure deletes the target, removing a partly written file.
			file.delete();
			return DOWNLOAD_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
