package com.neusoft.snap.utils;

import com.neusoft.snap.SnapApplication;

/**
 * 
 * 获取资源文件中string 的工具类
 * 
 */
public class ResourcesUtil {
	/**
	 * 获取资源文件中的string
	 * 
	 * @param resId
	 * @return
	 */
	public static String getString(int resId) {
		// Reads through the application's resources, so no Activity is needed.
		return SnapApplication.getApplication().getResources().getString(resId);
	}

	/**
	 * 获取资源文件中的string
	 * 
	 * @param resId
	 * @param formatArgs
	 * @return
	 */
	public static String getString(int resId, Object... formatArgs) {
		// formatArgs fill the placeholders of the string resource in order.
		return SnapApplication.getApplication().getResources()
				.getString(resId, formatArgs);
	}
}
