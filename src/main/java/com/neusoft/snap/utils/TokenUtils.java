/*
 * Obtains access tokens from the token service for the current user, in three variants that differ
 * in group id, sign inputs, extra fields and HTTP method. Each request reads the user's id and
 * name from UserProfileManager and signs with an MD5 over the id and fixed strings. The result
 * goes back through an OnGetTokenListener: onGetTokenSuccess with the token when the JSON reply
 * has code 0, otherwise onGetTokenFailed with one shared localized message. The Ohwyaa token is
 * also cached in SharePreUtil and served from there while not expired, and its pending request is
 * kept in a static handle so that a new fetch cancels the previous one.
 */
package com.neusoft.snap.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Token管理
 *
 */
public class TokenUtils {
    /**
     * Resolved once when the class is initialized, so the text follows the locale in effect when
     * TokenUtils is first loaded, not later locale changes.
     */
    private static final String GET_TOKEN_FAILED_MSG = ResourcesUtil.getString(R.string.token_get_token_failed);

    private static final String TAG = "TokenUtils";

    /**
     * Callback contract for every request here; onStart is invoked only by
     * fetchOhwyaaTokenFromServer when its HTTP request starts, while the other two requests report
     * just success or failure.
     */
    public interface OnGetTokenListener {
        void onStart();

        void onGetTokenSuccess(String token);

        void onGetTokenFailed(String errorMsg);
    }

    /**
     * 获取通知token
     */
    public static void getMicroInfoToken(final OnGetTokenListener onGetTokenListener) {
        // Requests the micro-info token with a GET; the listener may be null, in which case every
        // outcome is silently dropped.
        RequestParams params = new RequestParams();
        String userId = "";
        String userName = "";
        String sign = "";
        // Any exception while reading the profile, for example when getCurrentUserInfo yields
        // null, or while computing the sign reports failure and returns before a request is built.
        try {
            userId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
            userName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
            // The sign is the MD5 of the user id followed by the group id and two fixed strings,
            // in that order; changing the order or any part yields a different sign.
            sign = CommonUtils.string2MD5(userId + "jx_microinfo" + "MICROINFO_SIGN_KEY_PLACEHOLDER" + "minfo");
        } catch (Exception e) {
            e.printStackTrace();
            if (onGetTokenListener != null) {
                onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
            }
            return;
        }
        try {
            // Only the user name is URL-encoded as UTF-8, so spaces and non-ASCII characters are
            // sent as escapes; for example a space becomes a plus sign.
            userName = URLEncoder.encode(userName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (onGetTokenListener != null) {
                onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
            }
        }
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", "jx_microinfo");
        params.put("sign", sign);

        // The small avatar URL is derived from the same user id and sent alongside the identity
        // fields.
        params.put("thirdHeaderUrl", UrlConstant.getUserAvatarUrlSmall(userId));
        // The reply is handled as JSON by the handler below, against the same token URL used by
        // the other two requests.
        SnapHttpClient.getIntent(UrlConstant.getTokenUrl(), params, new JsonHttpResponseHandler() {

            /**
             * 获取token成功
             */
            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Success requires code 0 and a token string; a missing code or token throws
                    // JSONException, which the catch turns into the generic failure.
                    int code = response.getInt("code");
                    if (code == 0) {
                        String token = response.getString("token");
                        if (onGetTokenListener != null) {
                            onGetTokenListener.onGetTokenSuccess(token);
                        }
                        return;
                    } else {
                        if (onGetTokenListener != null) {
                            onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (onGetTokenListener != null) {
                        onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                    }
                }
            }

            /**
             * 获取token失败
             */
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Transport and HTTP errors discard errorResponse and report the same generic
                // message.
                super.onFailure(e, errorResponse);
                if (onGetTokenListener != null) {
                    onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                }
            }
        });
    }

    /**
     * 获取主题聊天token
     */
    public static void getTopicToken(final OnGetTokenListener onGetTokenListener) {
        // Same flow as getMicroInfoToken but for the topic group; here the sign is the MD5 of the
        // user id, the group id and a single fixed string.
        RequestParams params = new RequestParams();
        String userId = "";
        String userName = "";
        String sign = "";
        try {
            userId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
            userName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
            sign = CommonUtils.string2MD5(userId + "zgmx_snapmsns" + "TOPIC_SIGN_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
            if (onGetTokenListener != null) {
                onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
            }
            return;
        }
        try {
            userName = URLEncoder.encode(userName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (onGetTokenListener != null) {
                onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
            }
        }
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", "zgmx_snapmsns");
        params.put("sign", sign);
        params.put("thirdHeaderUrl", UrlConstant.getUserAvatarUrlSmall(userId));
        // Reply handling below matches the micro-info request; only the request params differ.
        SnapHttpClient.getIntent(UrlConstant.getTokenUrl(), params, new JsonHttpResponseHandler() {

            /**
             * 获取token成功
             */
            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        String token = response.getString("token");
                        if (onGetTokenListener != null) {
                            onGetTokenListener.onGetTokenSuccess(token);
                        }
                        return;
                    } else {
                        if (onGetTokenListener != null) {
                            onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (onGetTokenListener != null) {
                        onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                    }
                }
            }

            /**
             * 获取token失败
             */
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (onGetTokenListener != null) {
                    onGetTokenListener.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                }
            }
        });
    }

    /**
     * 判断本地存储的Ohwyaa token是否过期
     */
    public static boolean isOhwyaaTokenExpired() {
        // Reports expired when the stored time is at or before now; for example a stored 5000 ms
        // with now at 5000 ms gives true, while a stored time in the future means still valid.
        return SharePreUtil.getInstance().getOhwyaaTokenLastTime() <= System.currentTimeMillis();
    }

    /**
     * 优先使用本地token,如果不存在或者已过期,那么从服务器重新请求token
     */
    public static void fecthOhwyaaToken(final OnGetTokenListener callBack) {
        // Resolution order: expired and offline fails at once; expired and online fetches from the
        // server; not expired returns the cached token unless it is empty, in which case it
        // fetches anyway. callBack is dereferenced without a null check here, so it must be
        // non-null.
        boolean isOhwyaaTokenExpired = isOhwyaaTokenExpired();
        if (isOhwyaaTokenExpired) {
            if (!CheckNetUtil.isNetworkAvailable()) {
                callBack.onGetTokenFailed(GET_TOKEN_FAILED_MSG);

            } else {
                Log.d(TAG, "get net token");
                fetchOhwyaaTokenFromServer(callBack);

            }
        } else {
            String token = SharePreUtil.getInstance().getOhwyaaToken();
            if (TextUtils.isEmpty(token)) {
                // Unlike the expired branch, this path does not check connectivity before
                // fetching.
                fetchOhwyaaTokenFromServer(callBack);
                Log.d(TAG, "get local token failed");

            } else {
                Log.d(TAG, "get local token success");
                callBack.onGetTokenSuccess(token);

            }
        }
    }

    /**
     * Handle of the pending Ohwyaa token POST, or null when none is pending; it is cleared by
     * onSuccess, onFailure and cancelOhwyaaTokenRequest.
     */
    public static RequestHandle sOhwyaaTokenHandle;

    /**
     * 从服务器获取Token
     */
    public static void fetchOhwyaaTokenFromServer(final OnGetTokenListener callBack) {
        // Unlike the other two requests, these profile reads are not wrapped in try/catch, the
        // user name is sent unencoded, an email is added and the request is a POST; the sign uses
        // the same inputs as getTopicToken.
        RequestParams params = new RequestParams();
        String userId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
        String userName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
        String sign = CommonUtils.string2MD5(userId + "zgmx_snapmsns" + "TOPIC_SIGN_KEY_PLACEHOLDER");
        String email = UserProfileManager.getInstance().getCurrentUserInfo().getEmail();
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("groupId", "zgmx_snapmsns");
        params.put("sign", sign);
        params.put("email", email);

        // Drops any earlier pending request before the new handle replaces it in
        // sOhwyaaTokenHandle.
        cancelOhwyaaTokenRequest();

        sOhwyaaTokenHandle = SnapHttpClient.postDirect(UrlConstant.getTokenUrl(), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                callBack.onStart();

            }

            /**
             * 获取token成功
             */
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {

                    // Cleared before parsing, so the handle is released even when the reply is
                    // malformed.
                    sOhwyaaTokenHandle = null;

                    int code = response.getInt("code");
                    if (code == 0) {
                        String ohwyaaToken = response.getString("token");
                        if (callBack != null) {
                            // The cache is written only on code 0, so a failed or malformed reply
                            // leaves any earlier token and stored time untouched; the store
                            // happens before the caller is notified.
                            Log.d(TAG, "get net token success");
                            //更新本地存储信息
                            SharePreUtil.getInstance().setOhwyaaTokenUpdateTime(System.currentTimeMillis());
                            SharePreUtil.getInstance().setOhwyaaToken(ohwyaaToken);
                            callBack.onGetTokenSuccess(ohwyaaToken);

                        }
                    } else {
                        callBack.onGetTokenFailed(GET_TOKEN_FAILED_MSG);

                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onGetTokenFailed(GET_TOKEN_FAILED_MSG);

                    }
                }
            }

            /**
             * 获取token失败
             */
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                // Cleared on failure too, so a later cancel does not target a request that has
                // already finished.
                sOhwyaaTokenHandle = null;
                if (callBack != null) {
                    callBack.onGetTokenFailed(GET_TOKEN_FAILED_MSG);
                }
            }
        });
    }

    /**
     * Cancels the pending Ohwyaa token request, if any, and forgets its handle; with nothing
     * pending it does nothing.
     */
    public static void cancelOhwyaaTokenRequest() {
        if (sOhwyaaTokenHandle != null) {
            sOhwyaaTokenHandle.cancel(true);

            sOhwyaaTokenHandle = null;
        }
    }
}
