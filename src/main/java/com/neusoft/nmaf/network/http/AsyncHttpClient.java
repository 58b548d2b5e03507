/*
 * Wraps the loopj async client so callers get this package's RequestHandle and handler types, and
 * adds blocking get and post calls. Async requests and the blocking calls share one underlying
 * HTTP client, with its connection pool and its context, so a cookie store set here applies to
 * both. Every request runs with a fresh context whose parent is the shared one. Values a request
 * writes stay in its own child context, while lookups fall back to the shared context, where the
 * cookie store lives.
 */
package com.neusoft.nmaf.network.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 异步HTTP客户端(get、post、文件上传下载)，回调在发起请求的线程上执行；
 * 同一个client共用连接池与CookieStore，postSync/getSync在调用线程上同步执行并返回响应文本；
 * 每个请求用自己的上下文(以共用上下文为父)，并发的请求不会读到彼此的连接
 */
public class AsyncHttpClient {

	/**
	 * The override gives each async request a child of the shared context before the library
	 * builds the request.
	 */
	private final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	/**
	 * Kept here as well so getCookieStore and isValidCookieStore can compare it with what the
	 * client context holds.
	 */
	private CookieStore cookieStore = null;

	public void setMaxConnections(int maxConnections) {
		client.setMaxConnections(maxConnections);
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		// The library also places the store in the shared context, where the per-request child
		// contexts find it.
		client.setCookieStore(cookieStore);
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * 已设置CookieStore且请求上下文仍在使用它
	 */
	public boolean isValidCookieStore() {
		// Compared by identity: false when no store was set, or when the shared context now holds
		// a different store or none.
		return cookieStore != null
				&& cookieStore == client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
	}

	public void clearCookie() {
		if (cookieStore != null) {
			// Empties the store in place, so the client keeps using the same, now empty, store.
			cookieStore.clear();
		}
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}

	public RequestHandle get(String url, AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.get(url, responseHandler));
	}

	public RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.get(url, params, responseHandler));
	}

	public RequestHandle get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.get(context, url, params, responseHandler));
	}

	public RequestHandle post(String url, AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.post(url, responseHandler));
	}

	public RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.post(url, params, responseHandler));
	}

	public RequestHandle post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.post(context, url, params, responseHandler));
	}

	public RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		return new RequestHandle(client.post(context, url, entity, contentType, responseHandler));
	}

	/**
	 * Blocks the calling thread until the whole body has been read.
	 */
	public String getSync(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	public String postSync(String url) throws IOException {
		return postSync(url, null);
	}

	public String postSync(String url, RequestParams params) throws IOException {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			// With null params the POST has no body; getEntity(null) builds the body without a
			// progress handler.
			post.setEntity(params.getEntity(null));
		}
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException {
		// Uses the underlying client directly, so no loopj handler or worker thread is involved;
		// the child context shares the cookie store with the async calls.
		HttpResponse response = client.getHttpClient().execute(request, new BasicHttpContext(client.getHttpContext()));
		HttpEntity entity = response.getEntity();
		// The body is returned whatever the status code; UTF-8 applies when the entity names no
		// charset, and a response without an entity gives null.
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}
}
