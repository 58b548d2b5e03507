/*
 * Handles calls from web pages running in a Cordova WebView, and only pages whose URL starts with
 * one of two server addresses may reach it. The fromHtmlParameterData action carries one JSON
 * object. If that object maps to a CordovaVO whose sel is the share selector, a share dialog is
 * shown on the UI thread. If mapping yields null, a push selector opens H5AppActivity at the given
 * URL instead. Other actions go to CordovaPlugin. Every handled call answers the page with a fixed
 * success object.
 */
package com.neusoft.snap.cordova.plugin;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.cordova.CordovaConstant;
import com.neusoft.snap.cordova.CordovaParamVO;
import com.neusoft.snap.cordova.CordovaVO;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.views.SnapShareDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承CordovaPlugin与H5进行交互
 *
 */

public class SnapCallBridge extends CordovaPlugin {
    /**
     * Created on the first share and reused afterwards, so a later share replaces the content of
     * the same dialog.
     */
    private SnapShareDialog mShareDialog;

    /**
     * A null URL is rejected before startsWith is tried.
     */
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // 只有应用服务器上的网页（公众号文章、社区）可以调用插件
        return url != null && (url.startsWith(UrlConstant.getImUrl()) || url.startsWith(UrlConstant.getOhwYaaUrl()));
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        // Null means no opinion, leaving the decision to other plugins or Cordova's default
        // policy; shouldAllowRequest below does the same.
        return null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    /**
     * This overload and the raw-string one only delegate to CordovaPlugin, whose default
     * implementations parse the arguments and end up in the CordovaArgs overload below.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, args, callbackContext);
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(CordovaConstant.CORDOVA_ACTION, action)) {
            // Only the first argument is read, and its JSON text is parsed again into a CordovaVO.
            final CordovaVO cordovaVO = MyJsonUtils.fromJson(args.getJSONObject(0).toString(), CordovaVO.class);
            if (cordovaVO != null) {
                if (TextUtils.equals(cordovaVO.getSel(), CordovaConstant.SHARE)) {//分享
                    // Cordova does not call execute on the UI thread, and the dialog must be
                    // created and shown there.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mShareDialog == null) {
                                mShareDialog = new SnapShareDialog();
                            }
                            mShareDialog.setShowMsg(false);
                            mShareDialog.setShareObj(makeShareObj(cordovaVO.getParameter()));
                            // Showing a dialog fragment that is already added throws
                            // IllegalStateException, so an open dialog just keeps the new share
                            // content.
                            if (!mShareDialog.isAdded()) {
                                mShareDialog.show(((FragmentActivity) cordova.getActivity()).getSupportFragmentManager(), "cordova_share");
                            }
                        }
                    });
                }
            } else {
                // When the object does not map to a CordovaVO, the sel and parameter keys are read
                // straight from the raw JSON.
                String sel = MyJsonUtils.getString(args.getJSONObject(0), CordovaConstant.FUNCTION);
                if (TextUtils.equals(sel, CordovaConstant.PUSH)) {
                    String url = MyJsonUtils.getString(args.getJSONObject(0), CordovaConstant.PARAMETER);
                    Intent intent = new Intent(cordova.getActivity(), H5AppActivity.class);
                    // The parameter value is passed on as the page URL under the H5_URL extra.
                    intent.putExtra("H5_URL", url);
                    cordova.getActivity().startActivity(intent);
                }
            }

        } else {
            return super.execute(action, args, callbackContext);
        }
        // Reached for every handled action, including a sel that matched neither selector, so the
        // page gets code 0 in each of these cases.
        callbackContext.success(makeSuccessCallBack());
        return true;

    }

    /**
     * The page's brief and avatar fields map onto the share description and thumbnail URL.
     */
    private ShareObj makeShareObj(CordovaParamVO parameter) {
        ShareObj shareObj = new ShareObj();
        shareObj.title = parameter.getTitle();
        shareObj.description = parameter.getBrief();
        shareObj.webpageUrl = parameter.getUrl();
        shareObj.thumbImgUrl = parameter.getAvatar();
        return shareObj;
    }

    /**
     * Builds {code: 0, data: {}, msg}; put errors are caught and logged here, so the declared
     * throws clause is not reached from this body.
     */
    public JSONObject makeSuccessCallBack() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            JSONObject data = new JSONObject();
            jsonObject.put("data", data);
            jsonObject.put("msg", "操作成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same shape as the success reply, with code -1 and a failure message.
     */
    public JSONObject makeErrorCallBack() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", -1);
            JSONObject data = new JSONObject();
            jsonObject.put("data", data);
            jsonObject.put("msg", "操作失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
