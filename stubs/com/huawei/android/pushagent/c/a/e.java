// Stand-in for Huawei push's log helper (named as the app's b.b.b calls it; not served by any registry): writes to the Android log.
package com.huawei.android.pushagent.c.a;

import android.util.Log;

public class e {

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void c(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
