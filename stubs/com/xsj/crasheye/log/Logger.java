// Stand-in for crasheye's Logger (not served by any registry): writes to the Android log.
package com.xsj.crasheye.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "Crasheye";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }
}
