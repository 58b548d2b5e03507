/*
 * Opens an in-app web page. gotoActivity packs the URL, the title and a fixed-title flag into the
 * intent. onCreate, after the base page is set up, registers the JavaScript bridge, syncs cookies
 * and only then loads the URL.
 */
package com.neusoft.snap.activities.webView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.neusoft.snap.webview.SnapJsInterface;

/**
 * 应用内网页：加载H5_URL，按H5_COOKIEIM_FLAG同步IM或主站的cookie，页面可调用WebSnapBridge
 */
public class H5AppActivity extends BaseWebViewActivity {

    /**
     * 打开网页；标题不为空时固定显示该标题
     */
    public static void gotoActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, H5AppActivity.class);
        intent.putExtra("H5_URL", url);
        intent.putExtra("H5_TITLE", title);
        // True only for a non-empty title; a null or "" title gives false.
        intent.putExtra("H5_TITLE_FIX_FLAG", !TextUtils.isEmpty(title));
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages reach the bridge as window.WebSnapBridge.
        mWebView.addJavascriptInterface(new SnapJsInterface(this, mWebView), "WebSnapBridge");
        // Cookies are synced before loadUrl so that the first request already carries them.
        if (imCookieFlag) {
            synImCookies();
        } else {
            synMainCookies();
        }
        // No request is made when the URL is null or empty.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }
}
