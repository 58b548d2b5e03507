/*
 * Small stateless helpers: byte sizes with units, rounding, voice length text, the app label,
 * window dimming and a simple alert dialog. bytes2kb and bytes2kbShort share one formatter that
 * scales by 1024.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件大小、语音时长、窗口透明度等小工具
 */
public class Utils {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** 字节数转为带单位的大小，如 1536 -> 1.5KB */
	public static String bytes2kb(long bytes) {
		return formatBytes(bytes, true);
	}

	/** 同 bytes2kb，单位只用首字母，如 1536 -> 1.5K，与 "5.0G" 的总容量并排显示 */
	public static String bytes2kbShort(long bytes) {
		return formatBytes(bytes, false);
	}

	private static String formatBytes(long bytes, boolean fullUnit) {
		double size = bytes;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
		// 5368709120 bytes is divided three times to 5.0 at GB, giving 5.0GB or 5.0G. Values of
		// 1024 TB or more stay in TB.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		// Plain bytes always keep the full unit, so 512 gives 512.0B in both forms.
		String name = fullUnit || unit == 0 ? UNITS[unit] : UNITS[unit].substring(0, 1);
		// The pattern keeps exactly one decimal. So 1000 bytes, still below 1024, gives 1000.0B.
		return new DecimalFormat("###0.0").format(size) + name;
	}

	/** 四舍五入取整 */
	public static int roundToInteger(Double value) {
		// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(value);
	}

	/** 语音时长文字，如 8 -> 8" */
	public static String getVoiceLengthStr(int seconds) {
		return seconds + "\"";
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** 应用名称 */
	public static String getApplicationName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(info).toString();
	}

	/** 设置页面背景透明度（弹出窗口时变暗，关闭时恢复 1.0） */
	public static void backgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		// Changing the attributes object has no effect until it is set back on the window.
		activity.getWindow().setAttributes(lp);
	}

	/** 带确定按钮的提示框 */
	public static void showAlertDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
