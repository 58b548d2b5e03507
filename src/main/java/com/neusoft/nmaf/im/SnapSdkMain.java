/*
 * Runs the app's account session: login, IM connection, push registration, notification settings,
 * logout and local teardown. login works on a background thread and posts the credentials to the
 * main mobile server, then follows a chain of IM and OAuth redirect requests. Only when the tenant
 * step returns code "0" does it call connectImSocket, which registers a listener and starts the IM
 * connection. On connectSuccess the listener picks a push channel by device maker, and
 * onLoginSuccess then stores the profile and reports success through UIEventManager. login resets
 * the timing fields and printRunTime advances them at each step.
 */
package com.neusoft.nmaf.im;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SnapSDK事件入口统一代理
 * 
 */
public class SnapSdkMain {
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static SnapSdkMain instance;

    public static SnapSdkMain getInstance(){
        if(instance == null){
            instance = new SnapSdkMain();
        }
        return instance;
    }

    private SnapSdkMain() {
    }

    /**
     * 用户登录
     * 
     * @param userId
     *            用户名
     * @param password
     *            密码
     * @param callback
     *            回调
     */
    public void login(final String userId, final String password, final SnapCallBack callback) {
        // Restarts the step timer, so the first printRunTime gap is measured from the moment login
        // was called and the running total starts at zero.
        t1 = System.currentTimeMillis();
        sumt=0;
        // The requests below use postSync and getSync, so the whole chain runs on this new thread
        // and reports back only through UIEventManager callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("username", userId);
                params.put("password", password);
                params.put("appName", "meixie");
                params.put("tenantId", SharePreUtil.getInstance().getTenantId());
                String deviceId = SnapUtils.getDeviceToken(SnapApplication.getApplication());
                params.put("devId", deviceId);

                // Carries the credentials and, once parsed, the server response under "response";
                // connectImSocket passes it on to onLoginSuccess, which reads "response" and
                // "password" from it.
                Map<String, Object> rtnData = new HashMap<String, Object>();
                rtnData.put("username", userId);
                rtnData.put("password", password);
                // Cookies from any earlier session are dropped before the login post.
                SnapHttpClient.getClient().clearCookie();
                try {
                    // Set on every path that has already sent a callback; any path that neither
                    // connects nor reports falls through to the generic failure below, e.g. when
                    // the IM login returns a code other than "-2".
                    boolean isHandled = false;
                    String rtn = SnapHttpClient.getClient().postSync(UrlConstant.getMainMobileUrls()+"login", params);
                    JSONObject response = new JSONObject(rtn);
                    // getInt and getString throw JSONException when a key is missing; the catch
                    // below turns that into a login failure.
                    int code = response.getInt("code");
                    String msg = response.getString("msg");
                    printRunTime("snap_main_login");
                    rtnData.put("response", response);
                    if (code == 0) {
                        rtn = ImHelper.getImHttpClient().getSync(UrlConstant.getImLoginUrl());
                        printRunTime("oauth_1");
                        JSONObject imResponse = new JSONObject(rtn);
                        // Code "-2" is the only case handled here, and it must carry
                        // result.redirectUrl; that URL is posted on the main client, and the
                        // resulting redirect leads to the tenant request, logged as oauth_2 and
                        // oauth_3.
                        if (MyJsonUtils.getString(imResponse, "code").equals("-2")) {
                            String redUrl = imResponse.getJSONObject("result").getString("redirectUrl");
                            rtn = SnapHttpClient.getClient().postSync(redUrl);
                            printRunTime("oauth_2");
                            JSONObject oauthResponse = new JSONObject(rtn);
                            if (oauthResponse.getString("code").equals("0")) {
                                redUrl = oauthResponse.getJSONObject("result").getString("redirectUrl");
                                // Appended with "&", so the redirect URL must already hold a query
                                // string; devId is the same token sent in the first login post.
                                redUrl = redUrl + "&devId=" + deviceId;
                                rtn = ImHelper.getImHttpClient().getSync(UrlConstant.getTenantUrl(redUrl));
                                printRunTime("oauth_3");
                                JSONObject tenantResponse = new JSONObject(rtn);
                                if(tenantResponse.getString("code").equals("0")){
                                    isHandled = true;
                                    connectImSocket(callback, rtnData);
                                }
                            }
                        }
                    } else {
                        // A non-zero code from the main login passes the server's msg on to the
                        // caller unchanged.
                        isHandled = true;
                        UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_LOGIN_FAIL, msg);
                    }
                    if(!isHandled){
                        UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_LOGIN_FAIL, "登录失败");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_LOGIN_FAIL, "登录失败");
                }
            }
        }).start();
    }

    /**
     * 检查cookie
     */
    public void checkCookie() {
        if (CheckNetUtil.isNetworkAvailable()) {
            // Both handlers only call super, so this method does not act on the result of the
            // session request.
            ImHelper.getImHttpClient().get(UrlConstant.getImUrl()+"mobile/session/continue",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e, content);
                        }
                    });
        }
    }

    /**
     * 获取用户的通知设置
     * 
     * @param ctx
     */
    public void requestNotifyState(final Context ctx) {
        if (CheckNetUtil.isNetworkAvailable()) {
            ImHelper.getImHttpClient().get(UrlConstant.getAllNotifyStateUrl(), null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    NewMsgNotifyVO notifyVO = MyJsonUtils.fromJson(response.toString(), NewMsgNotifyVO.class);
                    // Each flag is true only for the exact string "1"; e.g. notificationStatus
                    // "1", sound "0", vibration "1" saves notifications on, sound off, vibration
                    // on.
                    if (notifyVO != null && TextUtils.equals(notifyVO.code, "0")) {
                        PersonalSettingVO settingVO = new PersonalSettingVO();
                        settingVO.setAcceptNewMsgNotification(TextUtils.equals(notifyVO.data.notificationStatus, "1"));
                        settingVO.setAcceptNewMsgSound(TextUtils.equals(notifyVO.data.sound, "1"));
                        settingVO.setAcceptNewMsgVibrate(TextUtils.equals(notifyVO.data.vibration, "1"));
                        UserProfileManager.getInstance().saveMySetting(settingVO);
                    } else if (notifyVO != null) {
                        SnapToast.showToast(ctx, notifyVO.msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    SnapToast.showToast(ctx, content);
                }
           });
        }
    }

    /**
     * t1 holds the previous checkpoint time, t2 the current one, and sumt the total since login
     * started.
     */
    private long t1, t2, sumt;
    /**
     * E.g. login at 1000 ms, first call at 1250 logs gap=250,sum=250; a call at 1400 logs
     * gap=150,sum=400.
     */
    private void printRunTime(String name) {
        t2 = System.currentTimeMillis();
        long tgap = t2 - t1;
        sumt += tgap;
        t1 = t2;
        Log.d("snap_im_time", "[" + name + "]: gap=" + tgap + ",sum=" + sumt);
    }

    /**
     * Sends the given token and the device type; an IOException is only printed, so the caller
     * gets no signal of failure.
     */
    public static void uploadDeviceTokenSync(String token) {
        RequestParams params = new RequestParams();
        Log.i("snap_im","upload_device_id:"+token);
        params.put("deviceId", token);
        params.put("deviceType", SnapUtils.getDeviceType());
        String url = UrlConstant.getImUrl()+"device/id/save";
        try {
            String response = ImHelper.getImHttpClient().postSync(url, params);
            Log.i("snap_im","upload_device_id:"+response);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

        /**
         * Same request as the overload above, but the token comes from SnapUtils.getDeviceToken,
         * the same value login sends as devId.
         */
        public static void uploadDeviceTokenSync() {
        RequestParams params = new RequestParams();
        String deviceId = SnapUtils.getDeviceToken(SnapApplication.getApplication());
        Log.i("snap_im","upload_device_id:"+deviceId);
        params.put("deviceId", deviceId);
        params.put("deviceType", SnapUtils.getDeviceType());
        String url = UrlConstant.getImUrl()+"device/id/save";
        try {
            String response = ImHelper.getImHttpClient().postSync(url, params);
            Log.i("snap_im","upload_device_id:"+response);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from connectSuccess, with the map built in login; it saves result as the current
     * user, turns on auto login and stores the password.
     */
    private void onLoginSuccess(SnapCallBack callback, Object data){
        try {
            Map<String, Object> rtnData = (Map<String, Object>) data;
            JSONObject response = (JSONObject) rtnData.get("response");
            UserProfileManager.getInstance().updateCurrentUserInfo(response.getJSONObject("result").toString());
            UserProfileManager.getInstance().setAutoLogin(true);
            UserProfileManager.getInstance().setLastPassword(rtnData.get("password").toString());
            // 如果设备号不一样，则删除本地消息
            String devId = MyJsonUtils.getString(response, "devId");
            String myDevId = SnapUtils.getDeviceToken(SnapApplication.getApplication());
            // Messages are deleted only when the server reports a non-empty devId that differs
            // from this device's token and a current user id is set; e.g. "A" against "A", or an
            // empty devId, keeps them.
            if(!NMafStringUtils.isEmpty(devId) && !NMafStringUtils.equals(devId, myDevId)){
                if(NMafStringUtils.isNotEmpty(UserProfileManager.getInstance().getCurrentUserId())){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SnapDBManager.getInstance(SnapApplication.context).deleteAllMessages();
                        }
                    }).start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so success is reported even when the profile update above threw.
        UIEventManager.getInstance().sendSuccessCallBack(callback, data);
        printRunTime("imSocket_Success");
    }

    private void connectImSocket(final SnapCallBack callback, final Object data) {
        // Sets the login state flags before connecting: retry off, logged in, not connecting.
        ImHelper.setDoRetryConn(false);
        ImHelper.setImLogined(true);
        ImHelper.setImConnecting(false);
        ImHelper.setIsLogin(true);
        // 回调
        ImListener imListener = new ImListener() {
            @Override
            public void connectSuccess(String msg) {
                // Every callback removes the listener first, so it answers one connection attempt;
                // a close after success therefore no longer reports a login failure.
                ImProvider.getInstance().removeImListener(this);
//                注册华为系统token
                if (NMafStringUtils.equals(Build.MANUFACTURER, "HUAWEI")) {
                    PushManager.requestToken(SnapApplication.getApplication());
                }//注册小米系统token
                else if (NMafStringUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
                    MiPushClient.registerPush(SnapApplication.getApplication(),
                            SnapUIUtils.getMetaValueFromManifest(SnapApplication.getApplication(), "XIAOMI_APP_ID"),
                            SnapUIUtils.getMetaValueFromManifest(SnapApplication.getApplication(), "XIAOMI_APP_KEY"));
                } else {
                    SacaCloudPush.initDebug(SnapApplication.getApplication(), UrlConstant.getCloudPushUrl(), false);
                    //上传设备token到IM服务器
                    uploadDeviceTokenSync();
                }
                onLoginSuccess(callback, data);
            }

            @Override
            public void connectError(Exception ex) {
                // A connection error and a close before success both end login with the same
                // generic failure.
                Log.e("wm_websocket",ex.toString());
                ImProvider.getInstance().removeImListener(this);
                UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_LOGIN_FAIL, "登录失败");
            }

            @Override
            public void connectClosed(int code, String reason, boolean remote) {
                ImProvider.getInstance().removeImListener(this);
                UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_LOGIN_FAIL, "登录失败");
            }
        };
        // Registered before connectToIm starts, so an outcome reported during the connection
        // attempt still reaches the listener.
        ImProvider.getInstance().addImListener(imListener);
        // 连接IM服务器
        ImHelper.connectToIm(false);
    }

    /**
     * 用户注销
     *
     * @param callback
     *            回调
     */
    public void logout(final SnapCallBack callback) {
        // Unregisters this tenant from the cloud push service before the server logout is sent,
        // whatever that request's outcome.
        SacaCloudPush.unRegisterTenant(SnapApplication.getApplication(),SharePreUtil.getInstance().getTenantId(),UrlConstant.getCloudPushUrl(),false);
        JsonHttpResponseHandler res = new JsonHttpResponseHandler() {
            boolean handled = false;

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Result codes to the caller: "0" clears the login flag and calls onSuccess,
                    // any other code gives -3 with the response text, a JSON error gives -1, and
                    // an HTTP failure gives -2.
                    if ("0".equals(response.getString("code"))) {
                        // 成功
                        if (callback != null) {
                            handled = true;
                            // The login flag is cleared only inside the non-null callback branch.
                            ImHelper.setIsLogin(false);
                            callback.onSuccess(response);
                        }
                    } else {
                        // 失败
                        if (callback != null) {
                            handled = true;
                            callback.onError(-3, response.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 失败
                    if (callback != null) {
                        handled = true;
                        callback.onError(-1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // 失败
                if (callback != null) {
                    handled = true;
                    callback.onError(-2, error.getMessage());
                }
            }
        };
        // The post returns before its handler runs, so the lock settings below are reset whether
        // or not the server logout succeeds.
        SnapHttpClient.post("logout", res);
        //清除指纹锁及锁屏密码
        FingerPrintUtil.setFingerPrintState(false);
        FingerPrintUtil.setScreenLockState(false);
        FingerPrintUtil.setFirstSetScreenLockState(true);
    }

    /**
     * 个人注销
     */
    public void doLocalLogoutUser(){
        // Clears local session state only; no server request is made and the isLogin flag is left
        // as it is.
        SnapHttpClient.clearCookie();
        ImHelper.closeImConnection();
        ImHelper.setImLogined(false);
        ImProvider.getInstance().clearAllTopics();
    }

    /**
     * 清除当前app
     */
    public void doLocalExitApp(){
        // 退出应用则关闭连接
        ImHelper.closeImConnection();
        // Retry is turned off after the connection is closed; killProcess on the app's own pid
        // ends the process, so no code after it runs.
        ImHelper.setDoRetryConn(false);
        // 移除所有的监听
        ImProvider.getInstance().clearAllTopics();
        // 直接杀死应用
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
}
