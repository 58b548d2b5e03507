/*
 * Runnable that fetches recommendations over HTTP and hands the raw response text to a callback.
 * It reads the service host and app id from the manifest meta-data, then builds a GET URL from
 * those values, the scenario, the user id from NeuService.getRecUID and an optional item id. It
 * reads the whole response body and passes it to resultHandle. Context and callback are held only
 * through weak references.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.neusoft.sdk.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QueryRecThread implements Runnable {

	/**
	 * Weak so a pending query does not keep the context reachable. If the context has been
	 * collected, get() returns null and the resulting exception is logged by the outer catch in
	 * run.
	 */
	private WeakReference<Context> contextRef;
	private String scenarioId;
	private WeakReference<RecResultCallback> callbackRef;
	private String itemId;

	public QueryRecThread(Context context, String scenarioId,
			String itemId, RecResultCallback callback) {
		this.contextRef = new WeakReference<Context>(context);
		this.scenarioId = scenarioId;
		this.callbackRef = new WeakReference<RecResultCallback>(callback);
		this.itemId = itemId;
	}

	@Override
	public void run() {

		String result = "";
		if(contextRef!=null){
			try {
				Context context = contextRef.get();
				// With no connection, run ends without calling the callback.
				if(Utils.isConnect(context)){

					ApplicationInfo appInfo = context.getApplicationContext()
							.getPackageManager()
							.getApplicationInfo(context.getApplicationContext().getPackageName(), 
									PackageManager.GET_META_DATA);
					String recommendServiceUrl = null;
					String appId = null;
					// Both values come from manifest meta-data entries. If the application has no
					// meta-data at all, metaData is null and the failure is logged by the outer
					// catch.
					recommendServiceUrl = appInfo.metaData.getString("NeuSoftSDK_SERVICE_URL");
					appId = appInfo.metaData.getString("NeuSoftSDK_APP_ID");
					if(appId!=null&&appId.length()!=0){
						
					}
					if (recommendServiceUrl == null || "".equals(recommendServiceUrl)) {
						// Fallback host used when the manifest entry is missing or empty.
						recommendServiceUrl = "ci.recservice.example";
					}

					String userId = NeuService.getRecUID(context);
					String url = null;
					if(itemId == null){
						url = "http://"+recommendServiceUrl+"/prophet-rest/rest/scenario/"+appId+"/"+encodeParam(scenarioId)+"?userId="+encodeParam(userId);
					}else{
						url = "http://"+recommendServiceUrl+"/prophet-rest/rest/scenario/"+appId+"/"+encodeParam(scenarioId)+"?userId="+encodeParam(userId)+"&itemId="+encodeParam(itemId);
					}
					Utils.logger("i", "queryREC url : " + url);
					HttpClient hc = new DefaultHttpClient();
					HttpGet hg = new HttpGet(url);
					try {
						HttpResponse hr = hc.execute(hg);
						HttpEntity entity = hr.getEntity();
						if (entity != null) {
							InputStream instream = entity.getContent();
							BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
							StringBuffer sb = new StringBuffer();
							String line = null;
							// Lines are joined with no separator, because readLine strips line
							// breaks.
							while ((line = reader.readLine()) != null) {
								sb.append(line);
							}
							reader.close();
							result = sb.toString();
						}
					} catch (Exception e) {
					} finally {
						// Shuts down the client's connection manager whether the request succeeded
						// or failed.
						hc.getConnectionManager().shutdown();
					}
					// Reached after success or after a swallowed HTTP failure, so the callback may
					// receive "" for a failed request.
					if(callbackRef!=null){
						RecResultCallback rc = callbackRef.get();
						rc.resultHandle(result);
					}
				}
			} catch (Exception e) {
				Utils.logger("e", "QueryRecThread error", e);
			}
		}else{
			Utils.logger("e", "QueryRecThread context is null");
		}

	}

	/**
	 * Applies UTF-8 form encoding, then turns "+" into "%20", so "a b" becomes "a%20b". A literal
	 * plus was already encoded as %2B and is unaffected. Null input returns null.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

}
