// Stand-in for Huawei push's PushReceiver (not served by any registry): the broadcast receiver that hands the app the token
// issued by PushManager.requestToken and the messages broadcast to it as RECEIVE (nothing leaves the machine).
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    /** The app's receiver is declared in the manifest for this action. */
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";
    /** A pushed message, its bytes in EXTRA_MSG_DATA. */
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_MSG_DATA = "msg_data";

    public enum Event {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), intent.getExtras());
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG_DATA), intent.getExtras());
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle extras);
}
