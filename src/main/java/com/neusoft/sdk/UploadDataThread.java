/*
 * Uploads cached analytics data in a loop, one getAllCache batch per HTTP POST, deleting the cache
 * after each "ok" reply and stopping when the cache is empty or a send fails. The host comes from
 * manifest meta-data, while the onlyWIFI and encryptFlag switches come from the preferences
 * written by SaveConfigThread. The class lock and the static isLoading flag allow one upload pass
 * at a time across all instances.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.neusoft.sdk.util.HttpsClient;
import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UploadDataThread implements Runnable {

	private WeakReference<Context> contextRef;
	boolean isback = true;
	/**
	 * Shared by all instances; set when a pass starts and cleared on each exit of run: the two
	 * early returns and the end of the loop.
	 */
	static boolean isLoading = false;
	/**
	 * Loop condition: a failed send or an exception sets it false to leave the loop, and it is set
	 * back to true afterwards.
	 */
	boolean isNetOk = true;

	public UploadDataThread(Context context, boolean isBack) {
		contextRef = new WeakReference<Context>(context);
		isback = isBack;
	}

	@Override
	public void run() {
		// The whole pass holds the class lock, so a second instance started meanwhile blocks here
		// rather than skipping, then runs its own pass once the first has cleared isLoading.
		synchronized (UploadDataThread.class) {
			if (!isLoading) {
				isLoading = true;
				while (isNetOk) {
					if (contextRef != null) {
						try {
							Context context = contextRef.get();
							if (Utils.isConnect(context)) {
								SharedPreferences configInfo = context
										.getSharedPreferences(
												"Neusoft_Stat_SDK_SendRem",
												Context.MODE_PRIVATE);
								if (configInfo.getBoolean("onlyWIFI", false)) {
									if (!Utils.isWifiActive(context)) {
										Utils.logger("e","ONLY_WIFI\u03aatrue WIFI activity ");
										isLoading = false;
										isNetOk = true;
										return;
									}
								}
								JSONObject result = DataCore.getInstance()
										.getAllCache(context);
								String dataResult = result.getJSONArray("Data")
										.toString();
								// An empty cache serializes as "[]", which ends the pass without
								// contacting the server.
								if (!"[]".equalsIgnoreCase(dataResult)) {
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
									String path="ci-receiver";
									String posturl = "http://" + url + "/" + path + "/mbcollect";
									boolean https_flag = false;
									ApplicationInfo localHttpsFlag = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
									if(localHttpsFlag != null && localHttpsFlag.metaData.containsKey("NeuSoftSDK_HTTPS_FLAG"))
									{
										https_flag = localHttpsFlag.metaData.getBoolean("NeuSoftSDK_HTTPS_FLAG");
									}
									if(https_flag)
									{
										posturl = "https://" + url + "/" + path + "/ubm/mbcollect.action";
									}

									if (configInfo.getBoolean("encryptFlag",false)) {
										posturl = (https_flag ? "https://" : "http://")
												+ url
												+ "/"
												+ path
												+ "/ubm/mbandroid2collect.action";
										byte[] dataBytes = dataResult.getBytes("UTF-8");
										// Base64.DEFAULT inserts line breaks into longer output,
										// so the body sent is wrapped Base64 of the UTF-8 JSON
										// text.
										byte[] encodedBytes = Base64.encode(dataBytes,Base64.DEFAULT);// base64编码
										dataResult = new String(encodedBytes);
									}

									Utils.logger("d","UploadDataThread:HTTP url: "+ posturl);
									HttpsClient httpsClient = new HttpsClient(posturl);

									Utils.logger("d","UploadDataThread:HTTP data: "+ dataResult);
									String msg = httpsClient.requestHttp(context,dataResult, "POST");

									if ("ok".equals(msg)) {
										// Only an exact "ok" reply removes cached data; the loop
										// then repeats to send whatever remains.
										DataCore.getInstance().deleteOldCache(context);
									} else {
										Utils.logger("e","Upload data fail.");
										isNetOk = false;
										break;
									}
								}
								else
								{
									isLoading = false;
									isNetOk = true;
									return;
								}
							}
							else
							{
								continue;
							}
						} catch (Exception e) {
							Utils.logger("e","UploadDataThread error", e);
							isLoading = false;
							isNetOk = false;
							break;
						}
					} else {
						Utils.logger("e","UploadDataThread context is null");
						isNetOk = false;
						break;
					}
				}

				isLoading = false;
				isNetOk = true;
			}
		}
	}
}
