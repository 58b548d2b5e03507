/*
 * Collects a target URL and a JSON body across several calls, then POSTs the body as UTF-8 JSON.
 * The buffer and the JSON object are created on first use and then reused. Calls to createUrl,
 * addUrlItem and putItem therefore build up on one instance until release sends them.
 */
package com.neusoft.snap.utils;

import com.neusoft.nmaf.network.http.AsyncHttpResponseHandler;
import com.neusoft.snap.SnapApplication;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发布 。 将参数放入JSONObject，再以JSON字符串提交到设定的URL。
 *
 */
public class Release {

	public StringBuffer urlsb;
	public JSONObject jsonObject;

	public StringBuffer createUrl(String url) {
		if (urlsb == null) {
			urlsb = new StringBuffer();
		}
		// Passing null returns the current buffer unchanged. A non-null url replaces the buffer's
		// whole content, so set the base URL before adding items.
		return url == null ? urlsb : urlsb.replace(0, urlsb.length(), url);
	}
	
	public StringBuffer addUrlItem(String item){
		return createUrl(null).append(item);
	}

	public JSONObject createJSONObject() {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
	
	public JSONObject putItem(String key, String value){
		try {
			createJSONObject().put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createJSONObject();
	}
	
	public JSONObject putItem(String key, int value){
		try {
			createJSONObject().put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createJSONObject();
	}
	public JSONObject putItem(String key, long value){
		try {
			createJSONObject().put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createJSONObject();
	}
	public JSONObject putItem(String key, String[] value){
		try {
			// A null array is passed to put as null, which in org.json removes the key instead of
			// storing it.
			createJSONObject().put(key, value == null ? null : new JSONArray(Arrays.asList(value)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createJSONObject();
	}
	
	public JSONObject putItem(String key, List<String> value){
		try {
			createJSONObject().put(key, new JSONArray(value));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createJSONObject();
	}
	
	public void release(AsyncHttpResponseHandler responseHandler)
	{
		// The URL and body are read when release is called, so anything put afterwards is not part
		// of this request.
		SnapHttpClient.postDirect(SnapApplication.context,
				createUrl(null).toString(), getEtity(),"application/json", responseHandler);
	}
	
	public HttpEntity getEtity(){
		StringEntity entity = null;
		try {
			// If the charset is rejected, the exception is printed and null is returned as the
			// entity.
			entity = new StringEntity(createJSONObject().toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
}
