/*
 * Receives broadcasts from the SacaCloudPush SDK, drops any whose APPKEY extra does not match the
 * CLOUDPUSH_APPKEY manifest value, and then acts on the broadcast's action. Registration,
 * custom-message and notification broadcasts all go to processCustomMessage, which parses the JSON
 * in EXTRA_MESSAGE into a notification model. It shows that model only when the user's settings
 * allow new-message notifications. An unregistration broadcast stops the push service.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.saca.cloudpush.sdk.message.AckMessage;
import com.neusoft.saca.cloudpush.sdk.util.JsonUtil;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.PersonalSettingVO;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCloudPushReceiver extends BroadcastReceiver {

	private static final String TAG = "MyCloudPushReceiver";

	private static int notifyId = 0;

	public static final String TYPE_MESSAGE = "message";

	public static final String TYPE_CONFERENCE = "conference";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(context, bundle, false));
		String appKey = intent.getStringExtra("APPKEY");
		Log.d(TAG, "onReceive - appKey = " + appKey);

		String myAppKey = SnapUIUtils.getMetaValueFromManifest(context, "CLOUDPUSH_APPKEY");

		// The check runs before any action is handled, so a broadcast with a different key only
		// produces log output.
		if (!NMafStringUtils.equals(appKey, myAppKey)) {
			Log.d(TAG, "myAppk = " + myAppKey + ",not my msg,then return!");
			return;
		}

		if ("com.neusoft.saca.cloudpush.sdk.REGISTRATION".equals(intent.getAction())) {
			String messge = intent.getStringExtra("EXTRA_MESSAGE");
			intent.getStringExtra("EXTRA_EXTRA");
			AckMessage cp = JsonUtil.fromJson(messge, AckMessage.class);
			String regId = bundle.getString("DEVICE_TOKEN");
			String msg = "CloudPush注册成功。tokenID : " + regId;
			// The bundle is rewritten before processCustomMessage runs: EXTRA_MESSAGE becomes
			// null, and the token, a status text and the access-node URL from the AckMessage each
			// go under their own keys.
			bundle.putString("EXTRA_MESSAGE", null);
			bundle.putString("DEVICE_TOKEN", regId);
			bundle.putString("EXTRA_EXTRA", msg);
			bundle.putString("ANC_URL", cp.getAccessNodeURL());

			processCustomMessage(context, bundle);

			Log.d(TAG, "CloudPush注册成功。tokenID : " + regId);
			Log.d(TAG,"CloudPush注册成功。tokenID2 : " + SnapUtils.getDeviceToken(context) );
		} else if ("com.neusoft.saca.cloudpush.sdk.UNREGISTRATION".equals(intent.getAction())) {
			SacaCloudPush.stopPush(context.getApplicationContext());
			Log.d(TAG, "反注册成功。");
		} else if ("com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString("EXTRA_MESSAGE"));
			processCustomMessage(context, bundle);
		} else if ("com.neusoft.saca.cloudpush.sdk.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			// Bundle.getLong returns 0 when the key is absent.
			long notifactionId = bundle.getLong("EXTRA_NOTIFICATION_ID");
			printBundle(context, bundle, false);
			processCustomMessage(context, bundle);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Puts each key on its own line. EXTRA_NOTIFICATION_ID is read as a long and every other key
	 * as a String, so values that are not strings print as null. When show is true the text goes
	 * to notificationMsg, which only logs it.
	 */
	private String printBundle(Context context, Bundle bundle, boolean show) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("EXTRA_NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getLong(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		if (show) {
			notificationMsg(context, "演示消息标题", sb.toString());
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString("EXTRA_MESSAGE");
		try {
			// Any failure here, such as a message that is missing, is malformed JSON or has no
			// CNTT key, lands in the catch below. No notification is shown in that case, but the
			// message is still logged afterwards.
			JSONObject jo = new JSONObject(message);
			SnapUtils.ShowNotificationMsgModel info = new SnapUtils.ShowNotificationMsgModel();
			info.setContent(jo.getString("CNTT"));
			if (jo.has("EXT")) {
				// EXT holds a JSON array encoded as a string, so it is read as a string and then
				// parsed a second time.
				String extString = jo.getString("EXT");
				JSONArray extArray = new JSONArray(extString);
				// Each element may set any of these fields, and later elements overwrite earlier
				// ones. For example, [{type:message},{type:conference,conferenceId:c1}] leaves the
				// model with type conference and conference id c1.
				for (int i = 0; i < extArray.length(); i++) {
					JSONObject ext = extArray.getJSONObject(i);

					if (ext.has("type")) {
						info.setType(ext.getString("type"));
					}
					if (ext.has("conferenceId")) {
						info.setConfrenceId(ext.getString("conferenceId"));
					}
					if (ext.has("sender")) {
						info.setSender(ext.getString("sender"));
					}
					if (ext.has("conferenceType")) {
						info.setConferenceType(ext.getString("conferenceType"));
					}
					if (ext.has("badge")) {
						info.setBadge(ext.getInt("badge"));
					}
				}
			}
			Log.d("snap_im_push","sender:"+ info.getSender());
			PersonalSettingVO settingVO = UserProfileManager.getInstance().getMySetting();
			// The user's new-message setting is checked only after parsing. The app's foreground
			// state is passed to showMsgNotification along with the model.
			if(settingVO.isAcceptNewMsgNotification()) {
				SnapUtils.showMsgNotification(info, SnapUtils.isAppOnForeground(context));
			}else{
				Log.d("snap_im_push","个人设置里新消息通知处于关闭状态");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("MyCloudPushReceiver", "processCustomMessage:" + message);
		printBundle(context, bundle, false);

	}

	private void notificationMsg(Context context, String title, String msg) {
		Log.d(TAG, "notificationMsg:" + title + ",msg=" + msg);
	}
}
