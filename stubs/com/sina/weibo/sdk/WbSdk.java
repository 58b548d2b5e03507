// Stand-in for the Weibo SDK's WbSdk (not served by any registry): install keeps the app's AuthInfo; sign-in itself is not rebuilt.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
        Log.d("WbSdk", "installed " + authInfo);
    }
}
