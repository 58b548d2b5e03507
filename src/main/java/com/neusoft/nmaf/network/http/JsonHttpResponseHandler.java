/*
 * Turns the raw body of a response into JSON and calls typed callbacks on the main thread. On
 * success, a JSON object or an empty body goes to onSuccess(int, JSONObject) and from there to
 * onSuccess(JSONObject). An array goes to onSuccess(int, JSONArray), and any other text or
 * unparsable JSON ends in onFailure(Throwable, String). On failure the body is parsed the same way
 * only to pick an overload, and unless those overloads are overridden every path reaches
 * onFailure(Throwable, String).
 */
package com.neusoft.nmaf.network.http;

import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 返回JSON的请求回调：成功时onSuccess(int, JSONObject)默认转给onSuccess(JSONObject)；
 * 失败或返回内容不是JSON时回调onFailure(Throwable, String)，失败内容是JSON时先经onFailure(int, Header[], Throwable, JSON)；
 * 各回调都在主线程上执行
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler
		implements AsyncHttpResponseHandler {

	public JsonHttpResponseHandler() {
		// Passing the main looper makes the library deliver every callback there.
		super(Looper.getMainLooper());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String responseString = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
		Object json;
		try {
			json = parseResponse(responseString);
		} catch (JSONException e) {
			onFailure(e, responseString);
			return;
		}
		// An empty body arrives as null and is passed on as a null JSONObject, so
		// onSuccess(JSONObject) can receive null.
		if (json == null || json instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess(statusCode, (JSONArray) json);
		} else {
			// Text that does not start with { or [, for example "ok", comes back from
			// parseResponse as a String and lands here.
			onFailure(new JSONException("Response cannot be parsed as JSON data"), responseString);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
		String responseString = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
		Object json;
		try {
			json = parseResponse(responseString);
		} catch (JSONException e) {
			// A failure body that cannot be parsed adds no new error; the original throwable goes
			// on with the raw text.
			json = null;
		}
		if (json instanceof JSONObject) {
			onFailure(statusCode, headers, throwable, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onFailure(statusCode, headers, throwable, (JSONArray) json);
		} else {
			// A failure body that is empty or not JSON is passed on as the untrimmed text.
			onFailure(throwable, responseString);
		}
	}

	/** 失败且返回内容为JSON对象时回调，默认转给onFailure(Throwable, String) */
	protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		onFailure(throwable, errorResponse.toString());
	}

	/** 失败且返回内容为JSON数组时回调，默认转给onFailure(Throwable, String) */
	protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		onFailure(throwable, errorResponse.toString());
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	/** 成功且返回JSON对象时回调，由调用方覆盖 */
	public void onSuccess(JSONObject response) {
	}

	/** 成功且返回JSON数组时回调，由调用方覆盖 */
	public void onSuccess(int statusCode, JSONArray response) {
	}

	/** 请求失败或返回内容不是JSON时回调，由调用方覆盖 */
	public void onFailure(Throwable error, String content) {
	}

	/** 空内容得到null，以{或[开头的内容解析为JSON，其余原样返回 */
	private Object parseResponse(String responseString) throws JSONException {
		if (responseString == null) {
			return null;
		}
		String text = responseString.trim();
		if (text.startsWith("{") || text.startsWith("[")) {
			// nextValue reads only the first value, so trailing text after a complete object is
			// ignored; malformed JSON throws JSONException.
			return new JSONTokener(text).nextValue();
		}
		// The text is trimmed first, so a body of only spaces counts as empty.
		return text.isEmpty() ? null : text;
	}
}
