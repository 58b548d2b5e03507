/*
 * Shows the micro-info web page in a WebView beneath a title bar, with a tap-to-retry tip that
 * replaces the page on errors. Each view creation clears WebView cookies, configures the WebView
 * with JavaScript, DOM storage, no caching and a native bridge, wires the title bar and the retry
 * tip, and then loads the page. The page client shares one error flag between onReceivedError and
 * onPageFinished to choose between the page and the tip. Every link is routed through
 * loadOrOpenOutside. The host calls handleGoBack for the back key and reloadWebView to refresh.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWebViewDialog;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.utils.DataCleanManager;
import com.neusoft.snap.webview.SnapJsInterface;

/**
 *
 * 描述：微讯界面
 */

public class InformationFragment extends NmafBaseFragment {
    private SnapTitleBar mTitleBar;
    private WebView mWebView;
    private SnapNoDataTip mNoDataTip;
    /**
     * Set in onReceivedError and read and reset in onPageFinished; it carries a failure across to
     * the end of the same load.
     */
    private boolean mWebViewError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        // Cleared before the WebView is set up, so each new view starts the page without earlier
        // cookies.
        DataCleanManager.clearWebViewCookie();
        //初始化视图
        initView(view);

        //初始化事件
        initListener();

        //初始化数据
        initData(view);
        return view;
    }

    /**
     *  返回键逻辑处理
     * @return true为webview有返回的记录
     */
    public boolean handleGoBack(){
        // Returns true when the back press was used for web history. Otherwise it clears the
        // cache, including disk files, and returns false so the host handles back itself.
        if(mWebView != null && mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }else{
            if(mWebView != null) mWebView.clearCache(true);
            return false;
        }
    }

    /**
     * 控制是否显示返回图标
     */
    public  void setGoBackShow(boolean show){

    }

    public void initView(View view){
        //初始化标题
        mTitleBar = (SnapTitleBar) view.findViewById(R.id.title_bar);
        mNoDataTip = (SnapNoDataTip) view.findViewById(R.id.no_data_tip);
        mWebView = (WebView) view.findViewById(R.id.fragment_inf_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //设置webview支持缩放操作
        webSettings.setSupportZoom(true);
        //支持内容 重新布局
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Lets page media start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Zoom controls are requested only on SDK levels above 11.
        if (Build.VERSION.SDK_INT > 11) {
            webSettings.setDisplayZoomControls(true);
        }
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        SnapWebViewDialog snapWebViewDialog = new SnapWebViewDialog();
        snapWebViewDialog.setWebView(mWebView);
        //设置可以让JavaScript访问原生的接口代码
        mWebView.addJavascriptInterface(new SnapJsInterface(mCtx, mWebView), "WebSnapBridge");
        // 移除系统默认注入的 JS 接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The accessibility-related interfaces are removed as well, leaving only the app's own
        // bridge registered here.
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The page is hidden and the retry tip shown at once; onPageFinished, which still
                // runs after an error, checks the flag again.
                mWebViewError = true;
                mWebView.setVisibility(View.GONE);
                mNoDataTip.doTipsView("点击刷新");
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // Without this flag, a finished but failed load would reveal the error page.
                // Resetting it lets the next load show its page normally.
                if (mWebViewError) {
                    mWebView.setVisibility(View.GONE);
                    mNoDataTip.doTipsView("点击刷新");
                    mWebViewError = false;
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    mNoDataTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so such pages fail instead of
                // displaying.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself; every link is
                // handed to loadOrOpenOutside with the micro-info URL as its second argument.
                loadOrOpenOutside(view, url, UrlConstant.getMicroInfoUrl());
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
        });

    }

    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button opens the personal page for a logged-in user and the login
                // screen otherwise, using the same transition in both cases.
                if(ImHelper.isLogin()) {
                    ContactUtils.openFragment(getActivity(),MineFragment.class,null);
                    getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out_none);
                }else{
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out_none);
                }
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping the tip retries the current page without clearing the cache.
        mNoDataTip.setTipsClickListener(new SnapNoDataTip.TipsOnClickListener() {
            @Override
            public void OnClick() {
                if(mWebView != null){
                    mWebView.reload();
                }
            }
        });
    }

    /**
     * 重新加载数据
     */
    public void reloadWebView(){
        // Clears the cache, including disk files, before reloading, so the refreshed page comes
        // from the network.
        if(mWebView != null){
            mWebView.clearCache(true);
            mWebView.reload();
        }
    }

    public void initData(View view){
        // The view argument is not used; only the micro-info URL is loaded.
        mWebView.loadUrl(UrlConstant.getMicroInfoUrl());
    }
}
