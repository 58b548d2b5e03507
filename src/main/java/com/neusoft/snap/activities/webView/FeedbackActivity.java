/*
 * Loads a feedback web page in two steps. loadFeedBack posts the current user's id, name and a
 * signature to a token endpoint. On a JSON reply whose code is "0", requestFeedBack builds the
 * page URL from groupId and the returned token. Any other code, a JSON parse error or a request
 * failure hides loading and shows a network error toast.
 */
package com.neusoft.snap.activities.webView;

import android.os.Bundle;
import android.text.TextUtils;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends CordovaWebViewActivity {
    /**
     * groupId goes into the signature, the request parameters and the path of the final page URL.
     */
    private String groupId = "snapfeedback.org";

    String privateKey = "PRIVATE_KEY_PLACEHOLDER"; //签名私钥

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFeedBack();
    }

    /**
     * 加载feedback界面
     */
    private void loadFeedBack(){
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        String userName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
        // The signature is the MD5 of userId, groupId and privateKey joined in that order;
        // changing the order or any part changes the digest.
        String sign = CommonUtils.string2MD5(userId + groupId + privateKey);
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId",userId);
        requestParams.put("userName",userName);
        requestParams.put("groupId",groupId);
        requestParams.put("sign",sign);
        requestParams.put("email",userId + "@corp.example");
        SnapHttpClient.postDirect(UrlConstant.getOhwYaaUrl() + "rest/user/app/token",
                requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {

                        String code = null;
                        try {
                            // get throws JSONException for a missing key, which the catch below
                            // turns into the error toast.
                            code = (String) object.get("code");
                            if (TextUtils.equals("0", code)) {
                                String token = (String)object.get("token");
                                // Loading is not hidden on this path; only the error branches call
                                // hideLoading.
                                requestFeedBack(token);
                            } else {
                                hideLoading();
                                SnapToast.showToast(getActivity(), getString(R.string.network_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            SnapToast.showToast(getActivity(), getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        SnapToast.showToast(getActivity(), getString(R.string.network_error));
                    }
                }
        );
    }

    /**
     * 获取到token后请求后台加载feedback界面
     */
    private void requestFeedBack(String token) {
        // For example, token t gives the base URL + groupId + "/home/index?urlToken=t".
        mUrl = UrlConstant.getOhwYaaUrl() + groupId  + "/home/index" + "?urlToken=" + token;
        loadUrl(mUrl);
    }

}
