/*
 * Fetches the codeless tracking configuration from the collector with a GET and stores it on disk.
 * The request carries the app key, a base or debug mode and the "ut" value saved from the previous
 * reply, or "0" the first time. A reply with release "no" changes nothing; otherwise the new ut
 * and the returned configuration are written to their files and CreateDeviceViewNeu rebinds the
 * current activity. tryStartLoading and the volatile isLoading flag make overlapping runs return
 * at once instead of waiting.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.neusoft.sdk.codeless.CreateDeviceViewNeu;
import com.neusoft.sdk.util.Const;
import com.neusoft.sdk.util.FileInputOutput;
import com.neusoft.sdk.util.HttpsClient;
import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadDataThreadCodeless implements Runnable {
	private WeakReference<Context> contextRef;
	/**
	 * Set only through tryStartLoading and cleared by plain writes, which volatile makes visible
	 * to the next caller.
	 */
	static volatile boolean isLoading = false;

	public UploadDataThreadCodeless(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	/**
	 * The check and the set happen under one static lock, so of two concurrent runs exactly one
	 * gets true.
	 */
	private static synchronized boolean tryStartLoading() {
		if (isLoading) {
			return false;
		}
		isLoading = true;
		return true;
	}

	@Override
	public void run() {
		if (tryStartLoading()) {
			if (contextRef != null) {
				try {
					Context context = contextRef.get();
					if (Utils.isConnect(context)) {
						String url = "";
						ApplicationInfo localApplicationInfo = context
								.getApplicationContext()
								.getPackageManager()
								.getApplicationInfo(
										context.getApplicationContext()
												.getPackageName(),
										PackageManager.GET_META_DATA);
						url = localApplicationInfo.metaData.getString("NeuSoftSDK_SERVICE_URL");
						if (url == null|| "".equals(url)){
							url = "collector.example";
						}

						ApplicationInfo localApplicationInfo2 = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(),
								PackageManager.GET_META_DATA);
						String appKey = localApplicationInfo2.metaData.getString("NeuSoftSDK_APP_ID");
						// Same suffix rule as SaveConfigThread: "abc" becomes "abcandroid".
						if(appKey != null && appKey.length() <= 8)
						{
							appKey= appKey+"android";
						}
						String	utlocal="0";
						JSONObject objRequestLocal = FileInputOutput
								.onReadFile(Const.pathMatchRequest);
						if(objRequestLocal!=null){
							utlocal = objRequestLocal.getString("ut");
						}
						String path="ci-receiver";
						String strPostData = "";
						String params="&devmode=base&ut=";
						boolean devMode=false;
						// getBoolean returns false when NeuSoftSDK_DEBUG_FLAG is absent, keeping
						// devmode=base.
						devMode = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(),PackageManager.GET_META_DATA).metaData.getBoolean("NeuSoftSDK_DEBUG_FLAG");
						if(devMode) {
							params = "&devmode=debug&ut=";
						}
						String posturl = "http://" + url + "/"+path+"/autotrack?appKey="+appKey+params+utlocal;

						Utils.logger("d","UploadDataThread:HTTP url: "+ posturl);
						HttpsClient httpsClient = new HttpsClient(posturl);

						JSONObject msg = httpsClient.requestHttpCodeLess(context, strPostData, "GET");
						if(msg !=null){
							// msg.get throws JSONException when "release" or "ut" is missing; the
							// catch below logs it and nothing is saved.
							String release = msg.get("release").toString();
							if(release.equals("no")){
								isLoading = false;
								return;
							}
							String ut = msg.get("ut").toString();
							JSONObject objRequest = new JSONObject();
							objRequest.put("ut", ut);
							// The new ut is saved before the configuration, so the next request
							// reports this version.
							FileInputOutput.onWriteFile(Const.pathMatchRequest,
									objRequest);//保存ut
							JSONObject jsonLocal = FileInputOutput
									.onReadFile(Const.pathMatchConfInfo);
							boolean appendFlag = false;//数据处理方式 true为合并   false为替换
							if(jsonLocal!=null&&appendFlag){
								JSONArray josnArrayNet = msg.getJSONArray("events");
								int iarrayCountNet = josnArrayNet.length();
								JSONArray josnArrayLocal = jsonLocal.getJSONArray("events");
								int iarrayCountLocal = josnArrayLocal.length();
								for (int i = 0; i < iarrayCountNet; i++) {
									JSONObject objNet = (JSONObject)josnArrayNet.get(i);
									String activityNet = objNet.getString("activity");
									JSONArray josnPathArrayNet = objNet.getJSONArray("path");

									boolean finFlag = false;//区分两个数组同activity是否存在
									for (int j = 0; j < iarrayCountLocal; j++) {
										if(activityNet == null){
											break;
										}
										JSONObject obj2Local = (JSONObject)josnArrayLocal.get(j);
										String activityLocal = obj2Local.getString("activity");
										if(activityLocal.equals(activityNet)){//替换path数组
											obj2Local.put("path", josnPathArrayNet);
											finFlag =true;
										}
									}
									if(!finFlag){//直接添加Object
										josnArrayLocal.put(objNet);//合并events数组
									}
								}
								FileInputOutput.onWriteFile(Const.pathMatchConfInfo,jsonLocal);
							}else{
								// The whole reply replaces the stored configuration, and the
								// rebind applies it to the activity now on screen.
								FileInputOutput.onWriteFile(Const.pathMatchConfInfo, msg);
								CreateDeviceViewNeu.rebindCurrentActivity();
							}
						}
					}
				} catch (Exception e) {
					Utils.logger("e","UploadDataThreadCodeless error", e);
				}
			} else {
				Utils.logger("e","UploadDataThreadCodeless context is null");
			}
			// Reached after success, after a caught exception, when offline and when the context
			// reference is null, so the next run can start; the release "no" branch clears the
			// flag itself before returning.
			isLoading = false;
		}
	}
}
