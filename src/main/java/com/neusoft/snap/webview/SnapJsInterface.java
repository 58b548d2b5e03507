/*
 * Bridges JavaScript in a WebView to the app: the page calls the annotated methods to get a token,
 * open a share dialog, signal a return home or open a new H5 screen. Replies go back as
 * "javascript:" URLs loaded into the same WebView through callJsMethod. UI work is posted onto the
 * WebView's thread. The context and WebView given at construction are kept for the bridge's life,
 * and a single share dialog is reused by every share call.
 */
package com.neusoft.snap.webview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.cordova.CordovaConstant;
import com.neusoft.snap.cordova.CordovaParamVO;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.views.SnapShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapJsInterface {

    /**
     * Names of the page-side JavaScript functions that this bridge invokes.
     */
    private static final String JS_SEND_TOKEN_METHOD = "snap_jsdk_sendToken";
    private static final String JS_TOKEN_CALLBACK_METHOD = "snap_jsdk_getToken_callback";
    private static final String JS_RETURN_HOME_CALLBACK_METHOD = "snap_jsdk_retuenHome_callback";

    /**
     * Prefixing this makes loadUrl run the rest as script instead of navigating.
     */
    private static final String JS_METHOD_PRE = "javascript:";

    private Context mCtx;
    private WebView mWebView;

    private SnapShareDialog mShareDialog;

    public SnapJsInterface(Context context, WebView webview) {
        this.mCtx = context;
        this.mWebView = webview;
        // Created once and reused, so repeated share calls update the same dialog.
        mShareDialog = new SnapShareDialog();
        mShareDialog.setShowMsg(false);
    }

    @JavascriptInterface
    public void gotoDownload(String param) {
    }

    @JavascriptInterface
    public void snap_jsdk_getToken(String param) {
        // The callback gets an empty argument at once, before the token is known. The token itself
        // arrives later through snap_jsdk_sendToken.
        callJsMethod(JS_TOKEN_CALLBACK_METHOD, "");

        // When not logged in, or when the fetch fails, the page still receives {"token":""}. For
        // example, token abc becomes javascript:snap_jsdk_sendToken('{"token":"abc"}').
        if (ImHelper.isLogin()) {
            TokenUtils.getMicroInfoToken(new TokenUtils.OnGetTokenListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onGetTokenSuccess(String token) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", token);
                    callJsMethod(JS_SEND_TOKEN_METHOD, jsonObject.toString());
                }

                @Override
                public void onGetTokenFailed(String errMsg) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", "");
                    callJsMethod(JS_SEND_TOKEN_METHOD, jsonObject.toString());
                }
            });
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", "");
            callJsMethod(JS_SEND_TOKEN_METHOD, jsonObject.toString());
        }
    }

    @JavascriptInterface
    public void snap_jsdk_share(String param) {

        // If the JSON does not parse into a parameter object, nothing is shown.
        final CordovaParamVO parameter = MyJsonUtils.fromJson(param, CordovaParamVO.class);

        if (parameter != null) {
            // Bridge methods run off the UI thread, so the dialog work is posted to the WebView.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mShareDialog.setShareObj(makeShareObj(parameter));
                    // The share object is replaced even when the dialog is already on screen. The
                    // isAdded check stops it from being shown a second time.
                    if (!mShareDialog.isAdded()) {
                        // Requires the constructor's context to be a FragmentActivity.
                        mShareDialog.show(((FragmentActivity) mCtx).getSupportFragmentManager(), "cordova_share");
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void snap_jsdk_retuenHome(final String param) {
        // The callback is queued before the event, so the page hears back first.
        callJsMethod(JS_RETURN_HOME_CALLBACK_METHOD, "");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.H5ReturnHome);
                // The raw JSON string from the page is passed along unparsed under "return_home".
                event.putData("return_home", param);
                UIEventManager.getInstance().broadcast(event);
            }
        });
    }

    @JavascriptInterface
    public void snap_jsdk_push(String param) {
        try {

            Intent intent = new Intent(mCtx, H5AppActivity.class);

            JSONObject obj = new JSONObject(param);

            // A missing PARAMETER key throws JSONException, which is caught, so no activity
            // starts.
            String url = obj.getString(CordovaConstant.PARAMETER);
            if (obj.has("title")) {
                // The title is URL-decoded as UTF-8; "My+App" becomes "My App".
                String title = URLDecoder.decode(obj.getString("title"), "utf-8");
                intent.putExtra("H5_TITLE", title);
                // The fix flag is set only when the page supplied a title.
                intent.putExtra("H5_TITLE_FIX_FLAG", true);
            }

            intent.putExtra("H5_URL", url);
            mCtx.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the fields across: brief becomes the description, and avatar becomes the thumbnail URL.
     */
    private ShareObj makeShareObj(CordovaParamVO parameter) {

        ShareObj shareObj = new ShareObj();

        shareObj.title = parameter.getTitle();
        shareObj.description = parameter.getBrief();

        shareObj.webpageUrl = parameter.getUrl();

        shareObj.thumbImgUrl = parameter.getAvatar();

        return shareObj;
    }


    public void callJsMethod(final String methodName, final String param) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The param is inserted as is between single quotes. Calling with
                // (snap_jsdk_getToken_callback, "") loads
                // javascript:snap_jsdk_getToken_callback('').
                mWebView.loadUrl(JS_METHOD_PRE + methodName + "('" + param + "')");
            }
        });
    }
}
