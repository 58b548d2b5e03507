/*
 * Keeps one lazily created AsyncHttpClient and sends every request through getClient, which on
 * each call makes sure a usable SnapCookieStore is installed and sets the connection limit. The
 * wrappers differ in how they form the target URL. Relative paths get the main mobile, pan or
 * pan-group base from UrlConstant, while the Direct and Intent variants send the URL unchanged.
 * Several post variants add the current tenantId, either into the request params or, for file
 * uploads, into the query string. Cancelling and cookie clearing also go through getClient, so
 * they create the client if none exists yet.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.AsyncHttpClient;
import com.neusoft.nmaf.network.http.AsyncHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;

import org.apache.http.HttpEntity;

/**
 * 封装AsyncHttpClient对象，变成单例模式，在处理cookie时使用同一个client对象
 * 
 * 带context参数的请求可通过canelRequest(Context)按context取消
 * 
 */
public class SnapHttpClient {

    /**
     * Null until the first getClient call and assigned only there, under the class lock, so every
     * wrapper shares one client and its cookie store.
     */
    private static AsyncHttpClient client = null;

    /**
     * 获取client对象
     */
    public static synchronized AsyncHttpClient getClient() {
        // The client is created only once; the cookie-store check and connection limit below run
        // on every call, not only at creation.
        if (client == null) {
            client = new AsyncHttpClient();
        }
        // 判断cookiestore是否还可用
        validCookieStore();
        // 设定最大连接数
        client.setMaxConnections(200);
        return client;
    }

    /**
     * 检测client中的CookieStore是否还可用，如果不可用重新设置
     */
    private static void validCookieStore() {
        // When the client reports its store unusable, a new SnapCookieStore is built from the
        // application context. Its constructor reloads the persisted cookies, so saved sessions
        // carry over.
        if (!client.isValidCookieStore()) {
            client.setCookieStore(new SnapCookieStore(SnapApplication.getApplication()));
        }
    }

    // get方法封装
    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // The relative url is appended to the main mobile base with no separator added, e.g. base
        // "B/" and "login" give "B/login".
        getClient().get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        getClient().get(getAbsoluteUrl(url), responseHandler);
    }

    // get方法封装
    public static void getDirect(String url, AsyncHttpResponseHandler responseHandler) {
        // Sends url exactly as given, with no base prefix.
        getClient().get(url, responseHandler);
    }

    // get方法封装
    public static RequestHandle getDirect(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        return getClient().get(url, params, responseHandler);
    }

    // get方法封装
    public static void getPan(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // Prefixes the pan base address; getPanGroup below uses the pan-group base instead.
        getClient().get(getPanUrl(url), params, responseHandler);
    }

    public static void getPanGroup(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        getClient().get(getPanGroupUrl(url), params, responseHandler);
    }

    // post方法封装
    public static RequestHandle postPan(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // Uses getClient(), so the client is created if needed and the cookie store is checked.
        return getClient().post(getPanUrl(url), params, responseHandler);
    }

    public static RequestHandle postPanGruop(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // Same as postPan: getClient() creates the client if needed.
        return getClient().post(getPanGroupUrl(url), params, responseHandler);
    }

    // intent调用，get方法封装
    public static void getIntent(String url, AsyncHttpResponseHandler responseHandler) {
        getClient().get(url, responseHandler);
    }

    // get方法封装
    public static void getIntent(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        getClient().get(url, params, responseHandler);
    }

    // post方法封装(多了一个Context,以便获取配置UI通知回调环境)
    public static void post(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        getClient().post(context, getAbsoluteUrl(url), params, responseHandler);
    }

    // post方法封装(多了一个Context,以便获取配置UI通知回调环境)
    public static void postIntent(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        getClient().post(context, url, params, responseHandler);
    }

    // post方法封装
    public static void postIntent(String url, AsyncHttpResponseHandler responseHandler) {
        getClient().post(url, responseHandler);
    }

    // post方法封装(多了一个Context,以便获取配置UI通知回调环境)
    public static void post(Context context, String url, HttpEntity entity, String contentType,
            AsyncHttpResponseHandler responseHandler) {
        getClient().post(context, getAbsoluteUrl(url), entity, contentType, responseHandler);
    }

    // post方法封装(多了一个Context,以便获取配置UI通知回调环境)
    public static void postDirect(Context context, String url, HttpEntity entity, String contentType,
            AsyncHttpResponseHandler responseHandler) {
        getClient().post(context, url, entity, contentType, responseHandler);
    }

    /***
     * 向文件服务器发送请求，url后附加tenantId
     * 
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void postFile(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // The tenantId goes into the query string rather than the params, after a path placed on
        // the file server base, e.g. "/upload" with tenant "t1" becomes the file base +
        // "/upload?tenantId=t1".
        String urlAppendTenantId = url + "?tenantId=" + SharePreUtil.getInstance().getTenantId();
        getClient().post(context, UrlConstant.getFileUrl() + urlAppendTenantId, params,
                responseHandler);
    }

    // post方法封装(多了一个Context,以便获取配置UI通知回调环境)
    public static void post(String url, Context context, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // The tenantId is put into the caller's own params object, so it stays there if that
        // object is reused; with null params the request goes out without it.
        if (null != params) {
            String tedentId = SharePreUtil.getInstance().getTenantId();
            params.put("tenantId", tedentId);
        }
        getClient().post(context, getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        if (null != params) {
            String tedentId = SharePreUtil.getInstance().getTenantId();
            params.put("tenantId", tedentId);
        }
        getClient().post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        // Unlike the params overloads, this one sends no tenantId.
        getClient().post(getAbsoluteUrl(url), responseHandler);
    }

    // 直接使用完整url
    public static void postDirect(String url, AsyncHttpResponseHandler responseHandler) {
        getClient().post(url, responseHandler);
    }

    // 直接使用完整url
    public static RequestHandle postDirect(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // Same tenantId step as post, but the url is used as given.
        if (null != params) {
            String tedentId = SharePreUtil.getInstance().getTenantId();
            params.put("tenantId", tedentId);
        }
        return getClient().post(url, params, responseHandler);
    }

    public static void post(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (null != params) {
            String tedentId = SharePreUtil.getInstance().getTenantId();
            params.put("tenantId", tedentId);
        }
        // Posts to the main mobile base itself, with no path appended.
        getClient().post(UrlConstant.getMainMobileUrls(), params, responseHandler);
    }

    /**
     * Plain string concatenation, so the caller's relative path must supply any slash it needs.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return UrlConstant.getMainMobileUrls() + relativeUrl;
    }

    public static String getPanUrl(String relativeUrl) {
        return UrlConstant.getPanUrl() + relativeUrl;
    }

    public static String getPanGroupUrl(String relativeUrl) {
        return UrlConstant.getPanGroupUrl() + relativeUrl;
    }

    /**
     * 取消该context下的网络请求
     *
     */
    public static void canelRequest(Context context) {
        // Goes through getClient, so calling it before any request creates the client and checks
        // its cookie store.
        getClient().cancelRequests(context, true);
    }

    /**
     * 清除client中保存的Cookie
     */
    public static void clearCookie() {
        // Delegates to the shared client, which holds the cookie store installed by
        // validCookieStore.
        getClient().clearCookie();
    }
}
