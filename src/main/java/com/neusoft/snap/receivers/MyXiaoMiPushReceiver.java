/*
 * Handles Xiaomi push callbacks by subclassing PushMessageReceiver. A successful register result
 * passes the returned id to SacaCloudPush and uploads it if the IM session is logged in. Other
 * successful command results are kept in the fields, and tapping a notification opens the app's
 * launch activity.
 */
package com.neusoft.snap.receivers;

import android.content.Context;
import android.content.Intent;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.snap.SnapApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MyXiaoMiPushReceiver extends PushMessageReceiver {
    /**
     * Each of these fields holds an argument from the last successful matching command; they are
     * written only in onCommandResult.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }


    @Override
    public void onNotificationMessageClicked(Context context,  MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        String packageName = context.getApplicationInfo().packageName;
        // Asks the package manager for the launcher entry of this app's own package and starts
        // that activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }


    @Override
    public void onNotificationMessageArrived(Context context,MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    /**
     * 用来接收客户端向服务器发送命令后的响应结果。
     * 该方法可以获取如下命令的响应结果：
     * “REGISTER”、“SET_ALIAS”、“UNSET_ALIAS”、“SUBSCRIBE_TOPIC”、“UNSUBSCRIBE_TOPIC”、“SET_ACCEPT_TIME”
     * @param context
     * @param message
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null rather than causing an error; a one-element list sets
        // cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // Every branch acts only when the result code is 0; any other code leaves the fields
            // and the registration unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Follows the same steps as MyHuaWeiPushReceiver.onToken: register the id with
                // SacaCloudPush first, then upload it only when the IM session is logged in.
                SacaCloudPush.initTenant(SnapApplication.context, "", mRegId, UrlConstant.getCloudPushUrl(), false);
                if(ImHelper.isImLogined()) {
                    SnapSdkMain.uploadDeviceTokenSync(mRegId);
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // unset-alias also stores its argument in mAlias, the same as set-alias does.
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command that uses two arguments, which are stored as the
                // start and end times.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * 接收客户端向服务器发送注册命令后的响应结果。
     * @param context 上下文
     * @param miPushCommandMessage 服务器返回的消息内容
     */
    @Override
    public void onReceiveRegisterResult(Context context,  MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }
}
