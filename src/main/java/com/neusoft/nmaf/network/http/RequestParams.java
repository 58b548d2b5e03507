package com.neusoft.nmaf.network.http;

/**
 * 请求参数：字符串、文件、流
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
