/*
 * Handles the Huawei push agent's callbacks by subclassing PushEventReceiver; most of the
 * overrides only call the base class. onPushMsg reads a badge count from an incoming payload and
 * shows a notification for it. onToken passes a new device token to SacaCloudPush and uploads it
 * when the IM session is logged in.
 */
package com.neusoft.snap.receivers;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHuaWeiPushReceiver extends PushEventReceiver {

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] payload, Bundle extras) {
        try {
            // The payload is decoded as UTF-8 and parsed as a JSON object. A null result for the
            // "extras" array skips the badge step.
            String msg = new String(payload, "UTF-8");
            JSONObject jo = new JSONObject(msg);
            JSONArray extArray = MyJsonUtils.getJSONArray(jo,"extras");
            if (extArray != null) {
                for (int i = 0; i < extArray.length(); i++) {
                    JSONObject ext = extArray.getJSONObject(i);
                    if(ext.has("badge")){
                        int badge = MyJsonUtils.getInt(ext,"badge",0);
                        SnapUtils.ShowNotificationMsgModel info = new SnapUtils.ShowNotificationMsgModel();
                        info.setBadge(badge);
                        SnapUtils.showMsgNotification(info, SnapUtils.isAppOnForeground(context));
                        // Stops at the first element that has a badge key, so any later badges are
                        // ignored. The model carries only the badge, and 0 is passed as getInt's
                        // default.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parse errors are caught above, so the base class's result is returned in every case.
        return super.onPushMsg(context, payload, extras);
    }
    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        SacaCloudPush.initTenant(SnapApplication.context, "", token, UrlConstant.getCloudPushUrl(), false);
        // When no IM session is logged in, the token is only registered with SacaCloudPush here
        // and is not uploaded.
        if(ImHelper.isImLogined()) {
            SnapSdkMain.uploadDeviceTokenSync(token);
        }
    }
}
