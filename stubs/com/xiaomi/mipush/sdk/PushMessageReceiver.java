// Stand-in for Xiaomi push's PushMessageReceiver (not served by any registry): the broadcast receiver that hands command
// results (the registration of MiPushClient.registerPush) and pushed messages (passed through, their notification arrived
// or tapped) to the callbacks an app's receiver overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** The app's receiver is declared in the manifest for this action. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND_MESSAGE = "command_message";
    /** A pushed MiPushMessage, and what became of it: TYPE_PASS_THROUGH, TYPE_ARRIVED or TYPE_CLICKED. */
    static final String EXTRA_PUSH_MESSAGE = "push_message";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String TYPE_PASS_THROUGH = "pass_through";
    static final String TYPE_ARRIVED = "arrived";
    static final String TYPE_CLICKED = "clicked";
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
        Serializable pushed = intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        if (pushed instanceof MiPushMessage) {
            String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if (TYPE_PASS_THROUGH.equals(type)) {
                onReceivePassThroughMessage(context, (MiPushMessage) pushed);
            } else if (TYPE_ARRIVED.equals(type)) {
                onNotificationMessageArrived(context, (MiPushMessage) pushed);
            } else if (TYPE_CLICKED.equals(type)) {
                onNotificationMessageClicked(context, (MiPushMessage) pushed);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "pass-through message " + message);
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "notification clicked " + message);
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "notification arrived " + message);
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "command " + message.getCommand() + " result " + message.getResultCode());
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "register result " + message.getResultCode() + " " + message.getCommandArguments());
    }
}
