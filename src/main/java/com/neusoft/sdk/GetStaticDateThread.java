/*
 * Gathers the app's static device and install details into one JSON record and passes it to
 * DataCore for caching. run() reads the channel and app id from the manifest meta-data, then fills
 * the record from DeviceInfoUtil, the stored username, the root check and the session id of
 * NeuDispatcher. Any exception is logged, and no record is stored.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.neusoft.sdk.util.DeviceInfoUtil;
import com.neusoft.sdk.util.ROOT;
import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/***
 * 初始化静态信息处理线程
 * 
 * 
 */
public class GetStaticDateThread {
	private WeakReference<Context> contextRef;
	long _time;

	public GetStaticDateThread(Context c, long iTime) {
		this.contextRef = new WeakReference<Context>(c);
		this._time = iTime;
	}

	public void run() {
		if (contextRef != null) {
			try {
				Context ctx =contextRef.get();
				JSONObject userinfo = new JSONObject();
				String channel = ctx.getApplicationContext()
						.getPackageManager()
						.getApplicationInfo(
								ctx.getApplicationContext().getPackageName(),
								PackageManager.GET_META_DATA).metaData
						.getString("NeuSoftSDK_CHANNEL");
				String APPID = ctx.getApplicationContext()
						.getPackageManager()
						.getApplicationInfo(
								ctx.getApplicationContext().getPackageName(),
								PackageManager.GET_META_DATA).metaData
						.getString("NeuSoftSDK_APP_ID");
				// An app id of at most eight characters gets "android" appended, so "abc123"
				// becomes "abc123android".
				if (APPID != null && APPID.length() <= 8) {
					APPID += "android";
				}
				// A missing channel is logged but does not stop the run; it is stored as an empty
				// string.
				if (channel == null || "".equals(channel)) {
					Utils.logger("E", "channel error");
					channel = "";
				}
				// appid为空时不收集
				if (APPID == null || "".equals(APPID)) {
					Utils.logger("E", "appid error");
					return;
				}
				DeviceInfoUtil dh = new DeviceInfoUtil(ctx);
				// 时间戳
				userinfo.put("Time", _time);
				// imei
				userinfo.put("IMEI", dh.getImei());
				// udid
				userinfo.put("UDID", dh.getUdidNew());
				// appid
				userinfo.put("APPID", Utils.nvl(APPID));
				// mac
				userinfo.put("Mac", dh.getMac());
				// SessionID
				userinfo.put("SessionID",
						NeuDispatcher.getInstance().sessionID);
				// 网络
				userinfo.put("Net", dh.getNetworkStatus());
				// 运营商
				userinfo.put("Ope", dh.getOperator());
				// ram
				userinfo.put("Ram", dh.getRamInfo());
				// os
				userinfo.put("OS", "android");
			
				// username
				String username = DBOperate.getUsername(ctx);
				// A null or empty username is stored as an empty string, so the key is always
				// present.
				if (username!=null&&username.length()>0) {
					userinfo.put("username", username);
				}else{
					userinfo.put("username", "");
				}

				// 是否越狱
				boolean isRoot = ROOT.isDeviceRooted();
				if (isRoot) {
					userinfo.put("Broken", "1");
				} else {
					userinfo.put("Broken", "0");
				}
				// SDK
				userinfo.put("SDK", "1.1");
				// OSV操作系统版本号
				userinfo.put("OSV", dh.getOSVersion());
				// Device设备型号
				userinfo.put("Device", dh.getDevide());
				// Width屏幕宽度
				userinfo.put("Width", dh.getScreenWidth());
				// Height屏幕高度
				userinfo.put("Height", dh.getScreenHeight());
				// cpu cpu最高频率
				userinfo.put("CPU", dh.getMaxCpuFreq());
				// 渠道
				userinfo.put("Channel", Utils.nvl(channel));
				// 应用版本号
				userinfo.put("AppV", dh.getVersion());
				Utils.logger("d", userinfo.toString());
				// 存储至数据缓存
				DataCore.getInstance().putUserInfo(ctx,userinfo);

			} catch (Exception e) {
				// A manifest with no meta-data block, or a context that has been collected, throws
				// inside the try and is only logged here.
				Utils.logger("e", "GetStaticDateThread error", e);
			}
		} else {
			Utils.logger("e", "GetStaticDateThread context is null");
		}
	}
}
