/*
 * Builds the security config cache path as the app's internal files directory plus
 * "/securityConfig/"; if reading that directory throws anything, the base stays empty and only the
 * suffix is returned.
 */
package com.neusoft.snap.security.screenlock.pattern;

import com.neusoft.snap.SnapApplication;

/**
 * @desc :物理存储引擎，展示存储路径信息等
 */

public class PhysicalStorage {

	public static final String USER_SECURITY_INFO_CACHE_PATH = "/securityConfig/";

	public static String getPhoneStoragePath() {
		String path = "";
		try {
			path = SnapApplication.context.getFilesDir().getAbsolutePath();
		} catch (Exception e) {
		} catch (Error e2) {
		}
		return path;
	}

	/* 缓存中的ss信息 */
	public static String getUserSecurityInfoCachePath() {
		return getPhoneStoragePath() + USER_SECURITY_INFO_CACHE_PATH;
	}

}
