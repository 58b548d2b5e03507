/*
 * File helpers: UTF-8 text read and write, recursive delete and size, and mapping a Uri to a local
 * path. Read, write and delete report I/O failure only through a printed stack trace, a null
 * result, or nothing at all. Streams are closed in finally blocks through close, which also
 * swallows errors on close.
 */
package com.neusoft.nmaf.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.neusoft.nmaf.base.NMafApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class MyFileUtils {

	private static final String CHARSET = "UTF-8";

	/** 读取文本文件(UTF-8)，读取失败时返回null */
	public static String readTxtFile(File file) {
		// Declared outside the try so the finally block can close whatever was opened.
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end; the whole file is collected in memory before it is
			// decoded.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toString(CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** 以UTF-8写入文本文件(覆盖)，父目录不存在时创建 */
	public static void saveTxtFile(File file, String content) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			// The result of mkdirs is not checked; if it fails, FileOutputStream fails next, and
			// that error is caught and printed.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// content must not be null, since getBytes is called on it without a null check.
			out.write(content.getBytes(CHARSET));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 删除文件，或连同其中内容删除目录 */
	public static void deleteFileOrDirs(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children are deleted first because File.delete cannot remove a non-empty directory.
			deleteFileOrDirs(file.listFiles());
		}
		file.delete();
	}

	public static void deleteFileOrDirs(File[] files) {
		// listFiles returns null for a non-directory or on an I/O error, and this guard ends the
		// recursion there.
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteFileOrDirs(file);
		}
	}

	/** 删除目录及其中内容 */
	public static void dirDelete(File dir) {
		deleteFileOrDirs(dir);
	}

	/** 各文件(目录按其中全部文件)的字节数之和 */
	public static long calculateCommonFileSize(File[] files) {
		long size = 0;
		if (files == null) {
			return size;
		}
		for (File file : files) {
			if (file == null || !file.exists()) {
				continue;
			}
			// Example: a folder holding files of 100 and 200 bytes, plus a separate 50-byte file,
			// gives 350.
			size += file.isDirectory() ? calculateCommonFileSize(file.listFiles()) : file.length();
		}
		return size;
	}

	/** file:或content:(媒体库)Uri对应的本地路径，找不到时返回null */
	public static String getFilePathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = NMafApplication.getApplication().getContentResolver()
					.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Only the first row is read. getColumnIndexOrThrow throws if the provider
						// has no DATA column, and the finally block still closes the cursor.
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Reached for any other scheme, a null cursor or an empty result.
		return null;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
