/*
 * Replaces the base page's layout WebView with a CordovaWebView in the same place and registers
 * the SnapCallBridge plugin on it. It then reapplies zoom, wide-viewport, DOM storage and optional
 * no-cache settings to the new view, and keeps the title bar in step with page titles unless the
 * title is fixed.
 */
package com.neusoft.snap.cordova;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.snap.activities.webView.BaseWebViewActivity;
import com.neusoft.snap.cordova.plugin.SnapCallBridge;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * 承载SnapCallBridge插件的网页：以CordovaWebView替换基础布局中的WebView，子类设置mUrl后调用loadUrl
 */
public class CordovaWebViewActivity extends BaseWebViewActivity implements CordovaInterface {

    /** 页面通过 window._cordovaNative.exec(...) 调用插件 */
    private static final String CORDOVA_JS_BRIDGE = "_cordovaNative";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView layoutWebView = mWebView;
        ViewGroup parent = (ViewGroup) layoutWebView.getParent();
        // The parent, index and layout params are captured before removal so the replacement takes
        // exactly the same slot.
        int index = parent.indexOfChild(layoutWebView);
        ViewGroup.LayoutParams params = layoutWebView.getLayoutParams();
        parent.removeView(layoutWebView);
        // The detached layout WebView is destroyed because nothing uses it after the swap.
        layoutWebView.destroy();

        CordovaWebView cordovaWebView = new CordovaWebView(this);
        // Reusing the id keeps findViewById lookups for the web view working.
        cordovaWebView.setId(layoutWebView.getId());
        parent.addView(cordovaWebView, index, params);
        cordovaWebView.init(this, CORDOVA_JS_BRIDGE);
        cordovaWebView.addPlugin(CordovaConstant.CORDOVA_BRIDGE_NAME, new SnapCallBridge());

        // mWebView and mWebSettings are repointed so inherited code and loadUrl act on the Cordova
        // view; the settings are set here because the new view starts with defaults.
        mWebView = cordovaWebView;
        mWebSettings = cordovaWebView.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        if (mClearCache) {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        cordovaWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title fixed by the launcher stays; otherwise each page's document title
                // replaces it.
                if (!mTitleFixFlag) {
                    titleBar.setTitle(title);
                }
            }
        });
    }

    /** 加载页面 */
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
