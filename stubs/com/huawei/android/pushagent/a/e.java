// Stand-in for Huawei push's query result (named as the app's b.b.b uses it; not served by any registry):
// the token kept for this app in SharedPreferences, valid once one was issued.
package com.huawei.android.pushagent.a;

import android.content.Context;

public class e {
    public static final String PREFS = "huawei_push";

    private final String token;

    /** The result as stored for this app: empty (not valid) until c.c.f issued a token. */
    public e(Context context) {
        this(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key(context.getPackageName()), ""));
    }

    public e(String token) {
        this.token = token;
    }

    public static String key(String packageName) {
        return "token:" + packageName;
    }

    public boolean V() {
        return token.length() > 0;
    }

    public String token() {
        return token;
    }
}
