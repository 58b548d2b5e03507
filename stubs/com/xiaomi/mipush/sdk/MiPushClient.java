// Stand-in for Xiaomi push's MiPushClient (not served by any registry): registration issues this app's reg ID locally
// (a random UUID kept in SharedPreferences) and broadcasts the "register" result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush";
    /** Result code of a registration without app ID or app key. */
    private static final long ERROR_MISSING_APP = 1;

    public static void registerPush(Context context, String appId, String appKey) {
        List<String> arguments;
        long resultCode;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            arguments = Collections.emptyList();
            resultCode = ERROR_MISSING_APP;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = prefs.getString("regId:" + appId, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString();
                prefs.edit().putString("regId:" + appId, regId).commit();
            }
            arguments = Collections.singletonList(regId);
            resultCode = 0;
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE, new MiPushCommandMessage(COMMAND_REGISTER, arguments, resultCode));
        context.sendBroadcast(intent);
    }

    /** Clears the app's notifications from the status bar. */
    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
