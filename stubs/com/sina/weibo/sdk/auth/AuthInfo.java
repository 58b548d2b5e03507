// Stand-in for the Weibo SDK's AuthInfo (not served by any registry): the app key, redirect URL and scope of the app's sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String packageName;
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.packageName = context.getPackageName();
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "AuthInfo[" + packageName + ", " + appKey + ", " + redirectUrl + ", " + scope + "]";
    }
}
