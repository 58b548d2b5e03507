package com.neusoft.nmaf.network.http;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 异步请求的回调，回调方法在发起请求的线程(主线程)上执行
 */
public interface AsyncHttpResponseHandler extends ResponseHandlerInterface {
}
