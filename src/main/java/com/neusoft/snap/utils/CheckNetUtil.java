/*
 * Reports whether the device currently has a connected network, using the application context.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.nmaf.base.NMafApplication;

/**
 * 网络状态
 */
public class CheckNetUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) NMafApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, gives false.
		return info != null && info.isConnected();
	}
}
