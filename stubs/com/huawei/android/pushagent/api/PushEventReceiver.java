// Stand-in for Huawei push's PushEventReceiver (not served by any registry): the callbacks an app's push receiver overrides; a token goes on to onToken(Context, String), a message to onPushMsg(Context, byte[], Bundle).
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;

public class PushEventReceiver extends PushReceiver {
    private static final String TAG = "PushEventReceiver";

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.d(TAG, "event " + event);
    }

    /** Returns whether the message was handled here. */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        Log.d(TAG, "message of " + msg.length + " bytes");
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
        Log.d(TAG, "message of " + msg.length + " bytes for " + token);
    }

    public void onPushState(Context context, boolean pushState) {
        Log.d(TAG, "push state " + pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
        Log.d(TAG, "token " + token);
    }
}
