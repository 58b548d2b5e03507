/*
 * Forwards online-disk error messages to android.util.Log.e with the given tag.
 */
package com.neusoft.snap.onlinedisk.util;

import android.util.Log;

/**
 * 网盘日志
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
