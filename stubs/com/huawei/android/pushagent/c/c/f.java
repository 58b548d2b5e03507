// Stand-in for Huawei push's token service (named as the app's b.b.b calls it; not served by any registry):
// issues a package's token once (a random UUID, kept in SharedPreferences) instead of asking a server.
package com.huawei.android.pushagent.c.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.a.e;

import java.util.UUID;

public class f {

    public static e a(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(e.PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(e.key(packageName))) {
            prefs.edit().putString(e.key(packageName), UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return new e(prefs.getString(e.key(packageName), ""));
    }
}
