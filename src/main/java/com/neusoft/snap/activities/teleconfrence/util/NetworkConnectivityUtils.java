/*
 * Reports whether the device has an active network that is connected, answering false when the
 * connectivity service or an active network is missing.
 */
package com.neusoft.snap.activities.teleconfrence.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetworkConnectivityUtils {

    /** 当前是否有已连接的网络 */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
