// Stand-in for Huawei push's PushManager (not served by any registry): requestToken runs the token query (b.b.a) that
// issues this app's token locally and hands it to the app's PushReceiver.
package com.huawei.android.pushagent.api;

import android.content.Context;

import com.huawei.android.pushagent.b.b.a;

public class PushManager {

    public static void requestToken(Context context) {
        new a(context).c();
    }
}
