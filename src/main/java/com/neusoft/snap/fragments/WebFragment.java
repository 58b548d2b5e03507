/*
 * Hosts one web page inside a home-screen tab and loads the configured URL at most once for each
 * created view. The host sets url, title, fragment index and current index before the view exists.
 * onViewCreated loads the page right away only when this tab is the selected one; otherwise the
 * host calls initData when the tab is selected. Every navigation inside the page is passed to
 * loadOrOpenOutside along with the tab's own URL, and page start and finish toggle the loading
 * indicator.
 */
package com.neusoft.snap.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.snap.webview.SnapJsInterface;

/**
 * 首页的网页Tab：所在页被选中时（initData）才加载其地址，只加载一次
 */
public class WebFragment extends NmafBaseFragment {

    private WebView mWebView;
    private String mUrl;
    private String mTitle;
    /** 本Tab在首页中的位置 */
    private int mFragmentIndex;
    /** 首页当前选中的位置 */
    private int mCurrIndex;
    /**
     * Guards initData against loading twice; it is reset in onCreateView so a recreated WebView
     * loads again.
     */
    private boolean mLoaded = false;

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.mFragmentIndex = fragmentIndex;
    }

    public int getFragmentIndex() {
        return mFragmentIndex;
    }

    public void setCurrIndex(int currIndex) {
        this.mCurrIndex = currIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        // The title is used only as the WebView's accessibility description.
        mWebView.setContentDescription(mTitle);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Page scripts can reach SnapJsInterface under the name "WebSnapBridge"; this works
        // because JavaScript is enabled above.
        mWebView.addJavascriptInterface(new SnapJsInterface(mCtx, mWebView), "WebSnapBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself, so every link goes
                // through loadOrOpenOutside.
                loadOrOpenOutside(view, url, mUrl);
                return true;
            }
        });
        mLoaded = false;
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load now only if the host has marked this tab as the selected one.
        if (mCurrIndex == mFragmentIndex) {
            initData();
        }
    }

    /** 加载本Tab的地址（已加载或视图未创建时不做） */
    public void initData() {
        // Skips the load when the view is not created or is already destroyed, when the page has
        // already loaded, or when no URL was set.
        if (mWebView != null && !mLoaded && !TextUtils.isEmpty(mUrl)) {
            mLoaded = true;
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Nulling the field after destroy makes any later initData call a no-op until a new
            // view is created.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
