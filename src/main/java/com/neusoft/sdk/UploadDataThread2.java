package com.neusoft.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.neusoft.sdk.util.HttpsClient;
import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UploadDataThread2 implements Runnable{

	
	private WeakReference<Context> contextRef;
	/**
	 * Passed unchanged to DataCore.getEventDate to pick the data to send.
	 */
	private String record;
	
	public UploadDataThread2(Context context, String record)
	{
		contextRef = new WeakReference<Context>(context); 	
		this.record = record;
	}
	
	@Override
	public void run() {
		if(contextRef != null)
		{
			try
			{
				Context context = contextRef.get();
				if (Utils.isConnect(context)) {
					String	url="";
					ApplicationInfo localApplicationInfo = context
							.getApplicationContext()
							.getPackageManager()
							.getApplicationInfo(
									context.getApplicationContext()
											.getPackageName(),
									PackageManager.GET_META_DATA);
					url=localApplicationInfo.metaData.getString("NeuSoftSDK_SERVICE_URL");
					if(url == null || "".equals(url))
					{
						// Without NeuSoftSDK_SERVICE_URL in the manifest, nothing is sent at all.
						return;
					}

					SharedPreferences configInfo = context.getSharedPreferences(
							"Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE);
					JSONObject result = DataCore.getInstance().getEventDate(context, record);
					String dataResult = result.getJSONArray("Data").toString();
					// An empty result, serialized as "[]", sends nothing.
					if (!"[]".equalsIgnoreCase(dataResult)) {
						String posturl = "http://" + url + "/ubm/ubm/mbrt_collect.action";
						HttpsClient httpsClient = new HttpsClient(posturl);
						Utils.logger("d","UploadDataThread2:HTTP data: "+dataResult);
						String msg = httpsClient.requestHttp(context ,dataResult, "POST");
					}
				}
			}
			catch (Exception e)
			{
				Utils.logger("e","UploadDataThread error", e);
			}
		}
		else
		{
			Utils.logger("e","UploadDataThread context is null");
		}
	}

}
