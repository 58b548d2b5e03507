/*
 * Hosts a WebView page configured from Intent extras. onCreate reads the extras into the protected
 * fields, sets up the title bar and WebView settings, then attaches listeners. Page loads drive
 * the loading indicator, the back arrow's enabled state and the page title. File-upload requests
 * from the page are held in one of two callback fields until onActivityResult answers them. Back
 * navigation first walks WebView history, then finishes, optionally broadcasting a refresh event
 * or reopening the main tab. Two helpers copy stored cookies whose path matches a configured path
 * into the WebView cookie store.
 */
package com.neusoft.snap.activities.webView;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWebViewDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.FileUtils;
import com.neusoft.snap.utils.SnapCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * @ClassName: BaseWebViewActivity
 * @Description: 基础WebView控件，使用activity_webview_base布局，内部处理了cookie
 */
public class BaseWebViewActivity extends NmafFragmentActivity {
    /*
     * Intent 传递过来的是否同步IM的cookie
     */
    protected boolean imCookieFlag = false;
    /**
     * Assigned in initView; onDestroy destroys it and sets it to null.
     */
    protected WebView mWebView;
    protected WebSettings mWebSettings;
    /**
     * initData overwrites this with the H5_URL extra, which is null when the extra is absent;
     * subclasses reassign it before loading.
     */
    protected String mUrl = "";
    /**
     * Shown only when mTitleFixFlag is set; otherwise the title follows each loaded page.
     */
    protected String mTitle = "";
    // 标题是否固定
    protected boolean mTitleFixFlag = false;
    // 返回是否需要刷新任务
    protected boolean mReturnRefreshTaskFlag = false;
    //是否要清理缓存，决定load是否走缓存
    protected boolean mClearCache = false;
    //判断是否从conversation返回
    protected boolean mIsFromIM;
    //判断是否是首页进入
    protected boolean mIsFromHome;
    //WebView ToolBar
    protected SnapTitleBar titleBar;
    //WebView 弹出层
    private SnapWebViewDialog mWebViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_base);
        // The order matters: initView reads mTitleFixFlag, mIsFromIM and mClearCache set by
        // initData, and initListener attaches to titleBar, mWebView and mWebViewDialog, which
        // initView creates.
        initData();
        initView();
        initListener();
    }

    /**
     * @方法描述： 从intent中初始化变量
     */
    private void initData() {
        Intent intent = getIntent();
        // Missing extras give null for strings and false for booleans.
        mUrl = intent.getStringExtra("H5_URL");
        mTitle = intent.getStringExtra("H5_TITLE");
        mTitleFixFlag = intent.getBooleanExtra("H5_TITLE_FIX_FLAG",
                false);
        mReturnRefreshTaskFlag = intent.getBooleanExtra(
                "H5_RETURN_REFRESH_FLAG", false);
        imCookieFlag = intent.getBooleanExtra("H5_COOKIEIM_FLAG",
                false);
        if (intent.hasExtra("IS_FROM_HOME")) {
            mIsFromHome = intent.getBooleanExtra("IS_FROM_HOME", false);
        }
        if (intent.hasExtra("IS_FROM_IM")) {
            mIsFromIM = intent.getBooleanExtra("IS_FROM_IM", false);
        }
        // When true, initView switches the WebView to LOAD_NO_CACHE.
        mClearCache = intent.getBooleanExtra("snap_webview_clear_cache", false);
    }

    private void initListener() {
        //实现WebView右上角选项按钮
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isAdded check stops a second tap from showing the same dialog fragment while
                // it is already attached, which the fragment manager rejects.
                if (!mWebViewDialog.isAdded()) {
                    mWebViewDialog.show(getSupportFragmentManager(), "webview_dialog");
                }
            }
        });

        //代替原有导航，实现自定义返回键
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onBackPressed, this title-bar back ignores WebView history and closes the
                // page at once; when opened from home it reopens the main tab without sending the
                // refresh broadcast.
                if (mIsFromHome) {
                    ContactUtils.goToMainTabActivity(getActivity());
                    finish();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    if (mReturnRefreshTaskFlag) {
                        sendRefreshTaskMsg();
                    }
                    getActivity().finish();
                }
            }
        });

        // Every file-input request from the page ends in chooseFile; the callback is stored so
        // onActivityResult can hand back the picked file.
        mWebView.setWebChromeClient(new WebChromeClient() {
                                        public void onProgressChanged(WebView view,
                                                                      int newProgress) {
                                        }

                                        // The openFileChooser overloads carry no @Override;
                                        // platforms without onShowFileChooser reach them by
                                        // matching signature.
                                        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                                            mUploadMessage = uploadMsg;
                                            chooseFile("image/*");
                                        }

                                        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                                            mUploadMessage = uploadMsg;
                                            chooseFile("*/*");
                                        }

                                        @Override
                                        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                                            // A pending single-Uri callback is answered with null
                                            // first, so that earlier request is completed before
                                            // the new one is stored.
                                            if (mUploadMessage != null) {
                                                mUploadMessage.onReceiveValue(null);
                                            }
                                            // Returning true tells the WebView that this class
                                            // will call filePathCallback itself, which
                                            // onActivityResultNew does.
                                            mUploadMessage2 = filePathCallback;
                                            chooseFile("*/*");
                                            return true;
                                        }

                                        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                                            if (mUploadMessage != null) {
                                                mUploadMessage.onReceiveValue(null);
                                            }
                                            mUploadMessage = uploadMsg;
                                            String type = "*/*";
                                            if (!TextUtils.isEmpty(acceptType)) {
                                                type = acceptType;
                                            }
                                            chooseFile(type);
                                        }

                                    }
        );

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //进度条
                showLoading();
                //启用左侧按钮
                titleBar.getLeftImage().setEnabled(mWebView.canGoBack());
                if (!mTitleFixFlag) {
                    titleBar.setTitle("");
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // History can change without a new page start, so the back arrow's state is
                // recomputed here as well.
                titleBar.getLeftImage().setEnabled(mWebView.canGoBack());
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                hideLoading();
                /**
                 * 延迟100ms 获取标题 由于有的h5代码获取标题较慢，可能会出现显示上一个网页标题的情况
                 */
                if (!mTitleFixFlag) {
                    // The Handler binds to the thread running this callback, the UI thread, so the
                    // delayed title update also runs there and reads the title from the WebView
                    // that finished.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleBar.setTitle(view.getTitle());
                        }
                    }, 100);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this same WebView; returning true marks the URL as
                // handled, so no other app opens it.
                view.loadUrl(url);
                return true;
            }
        });

        // 处理WebView下载功能 跳转系统浏览器处理
        mWebView.setDownloadListener(new DownloadListener() {
                                         @Override
                                         public void onDownloadStart(String url, String userAgent,
                                                                     String contentDisposition,
                                                                     String mimetype,
                                                                     long contentLength) {
                                             // Downloads go to any app that can view the URL; when
                                             // none exists, the failure is only logged and the
                                             // user sees no message.
                                             Uri uri = Uri.parse(url);
                                             Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                             try {
                                                 startActivity(intent);
                                             } catch (ActivityNotFoundException e) {
                                                 Log.w("snap_webview", "no activity to handle download", e);
                                             }
                                         }
                                     }
        );
    }

    /**
     * @方法描述： 初始化view
     */
    public void initView() {
        // initListener relies on this method having assigned titleBar, mWebView and
        // mWebViewDialog, so it must run first.
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        //是否需要固定标题
        if (mTitleFixFlag) {
            titleBar.setTitle(mTitle);
        }
        //若是IM 需加好友按钮
        if (mIsFromIM) {
            titleBar.setRightLayoutDrawable(ContextCompat.getDrawable(this, R.drawable.ticon_chat_add_group));
        }
        mWebView = (WebView) findViewById(R.id.webview);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true); // js开关
        mWebSettings.setAppCacheEnabled(true);// 设置缓存
        mWebSettings.setSupportZoom(true); // 支持缩放
        mWebSettings.setUseWideViewPort(true); // 设置使WebView支持Viewport
        mWebSettings.setLoadWithOverviewMode(true);  //自适应屏幕尺寸
        // Zoom controls are shown only above SDK level 11.
        if (Build.VERSION.SDK_INT > 11) {
            mWebSettings.setDisplayZoomControls(true);
        }
        mWebSettings.setDomStorageEnabled(true); // 开启DOM storage
        if (mClearCache) {
            // LOAD_NO_CACHE makes every load come from the network, ignoring cached responses.
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // The dialog gets this WebView reference and is shown by the right-hand title bar button.
        mWebViewDialog = new SnapWebViewDialog();
        mWebViewDialog.setWebView(mWebView);


    }

    /**
     * Pending single-Uri upload callback from openFileChooser; onActivityResult answers it and
     * clears it.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Pending Uri-array callback from onShowFileChooser; when set, onActivityResult handles it
     * instead of mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadMessage2;

    /**
     * Request code that ties the chooser's result back to onActivityResult.
     */
    private static int FILECHOOSER_RESULTCODE = 1;

    private void chooseFile(String type) {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits picks to content that can be opened as
        // a stream; the chooser wrapper lets the user pick which app supplies it.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT); // 选择文件
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    /**
     * @方法描述： 将主cookie同步到WebView
     */
    public void synMainCookies() {
        // Keeps only stored cookies whose path exactly equals the main cookie path, then writes
        // each into the WebView CookieManager keyed by its domain. Only name, value and domain
        // survive; for example, cookie sid=42 on domain d is written as "sid=42; domain=d".
        SnapCookieStore cookieStore = new SnapCookieStore(
                SnapApplication.getApplication());
        List<Cookie> rtn = new ArrayList<Cookie>();
        List<Cookie> allCookies = cookieStore.getCookies();
        String mainCookiePath = UrlConstant.getMainCookiePath();
        Log.d("snap_im", "imCookiePath:" + mainCookiePath);
        for (Cookie c : allCookies) {
            if (mainCookiePath.equals(c.getPath())) {
                rtn.add(c);
                Log.d("snap_im", "websocket_cookie:" + c.getName());
            }
        }

        // 同步cookie到 webview
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Existing WebView session cookies are cleared before the matching cookies are written.
        cookieManager.removeSessionCookie();
        String cookieString;
        for (Cookie cookie : rtn) {
            cookieString = cookie.getName() + "=" + cookie.getValue()
                    + "; domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), cookieString);
            Log.d("snap_im", "websocket_cookie_set:" + cookie.getName()
                    + "; domain=" + cookie.getDomain());
        }
        // sync flushes the cookies set above to persistent storage for the WebView.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * @方法描述： 将IM cookie同步到WebView
     */
    public void synImCookies() {
        // Same steps as synMainCookies, except the filter compares against the IM cookie path.
        SnapCookieStore cookieStore = new SnapCookieStore(
                SnapApplication.getApplication());
        List<Cookie> rtn = new ArrayList<Cookie>();
        List<Cookie> allCookies = cookieStore.getCookies();
        String imCookiePath = UrlConstant.getImCookiePath();
        Log.d("snap_im", "imCookiePath:" + imCookiePath);
        for (Cookie c : allCookies) {
            if (imCookiePath.equals(c.getPath())) {
                rtn.add(c);
                Log.d("snap_im", "websocket_cookie:" + c.getName());
            }
        }

        // 同步cookie到 webview
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        String cookieString;
        for (Cookie cookie : rtn) {
            cookieString = cookie.getName() + "=" + cookie.getValue()
                    + "; domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), cookieString);
            Log.d("snap_im", "websocket_cookie_set:" + cookie.getName()
                    + "; domain=" + cookie.getDomain());
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first; only from the first page does it leave, broadcasting
        // the refresh event when requested and reopening the main tab for pages opened from home.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (getActivity() == null) {
                return;
            }
            if (mReturnRefreshTaskFlag) {
                sendRefreshTaskMsg();
            }
            //若是从首页进入，则返回首页
            if (mIsFromHome) {
                ContactUtils.goToMainTabActivity(getActivity());
            }
            finish();
        }

    }

    /**
     * @方法描述： 发送返回刷新界面通知 已经封装成方法，继承此类的子类如果需要可以使用
     */
    public void sendRefreshTaskMsg() {
        // Listeners registered with UIEventManager for ReturnFromH5Center receive this event.
        UIEvent refreshTask = new UIEvent();
        refreshTask.setType(UIEventType.ReturnFromH5Center);
        UIEventManager.getInstance().broadcast(refreshTask);
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the file chooser's request code is handled here; other codes go to the superclass
        // alone.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if(null == mUploadMessage && null == mUploadMessage2)
                return;

            // When an array callback is pending, onActivityResultNew answers it on Lollipop and
            // later.
            if(null != mUploadMessage2){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    onActivityResultNew(resultCode,intent);
                }
            }else {
                // A cancelled pick or a missing intent yields null, which is still passed to the
                // callback so the page's pending request is completed.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                //进行判空处理，若为空，不进行读取Uri操作
                if (result == null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else {
                    // A content Uri is resolved to a filesystem path and wrapped again as a file
                    // Uri; when no path resolves, the page receives null rather than the original
                    // Uri.
                    String path = FileUtils.getPath(this, result);
                    if (TextUtils.isEmpty(path)) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    } else {
                        Uri uri = Uri.fromFile(new File(path));
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    }
                }
            }
        }
    }

    /**
     * android 5.0以及以上处理回调结果
     * @param resultCode
     * @param data
     */
    private void onActivityResultNew(int resultCode,Intent data){
        // results stays null on cancel or when no intent comes back, which the WebView treats as
        // no file chosen.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multiple selection arrives as ClipData with one Uri per item; for example, 3
                // items give a 3-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also has a data string, that single Uri replaces the ClipData
                // array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadMessage2.onReceiveValue(results);
        // Cleared after use so a later result cannot answer the same request twice.
        mUploadMessage2 = null;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroy, and the field is set to null so the
            // destroyed view is no longer referenced.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

}
