/*
 * Wraps the library's handle so callers can cancel an async request; only classes in this package
 * can create one.
 */
package com.neusoft.nmaf.network.http;

/**
 * 一次异步请求的句柄，可用于取消请求
 */
public class RequestHandle {

	private final com.loopj.android.http.RequestHandle handle;

	RequestHandle(com.loopj.android.http.RequestHandle handle) {
		this.handle = handle;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return handle.cancel(mayInterruptIfRunning);
	}
}
