/*
 * Bottom-sheet dialog fragment offering actions on a WebView supplied by the host: forward through
 * a caller callback, share the page to a WeChat chat or timeline, reload it, or open its URL in
 * another app. The host calls setWebView, and optionally setOnWebViewForward, before the dialog is
 * created. onCreateDialog inflates the layout, wires every button to this fragment's onClick, and
 * snapshots the page URL and title into a ShareObj. Each click runs its action and then dismisses
 * the dialog.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.libuicustom.utils.ShareToWeChatUtil;

/**
 * 允许浏览器转发，刷新，用浏览器打开url，分享到微信相关等功能的dialog
 *
 */
public class SnapWebViewDialog extends DialogFragment implements View.OnClickListener{


    /**
     * Set from outside through setWebView; while it stays null, sharing, refresh and open do
     * nothing.
     */
    private WebView mWebView;

    public interface OnWebViewForward {
        void onForward();
    }

    private TextView mForwardTv;
    private TextView mWeChatTv;
    private TextView mFriendTv;
    private TextView mRefreshTv;
    private TextView mOpenTv;
    private Button mCancelBtn;

    private OnWebViewForward mOnWebViewForward;
    private ShareObj mShareToWeChatObj;

    public void setOnWebViewForward(OnWebViewForward onWebViewForward) {
        this.mOnWebViewForward = onWebViewForward;
    }

    public void setWebView(WebView webView) {

        this.mWebView = webView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.snap_web_view_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Views must be found before listeners are attached, and initData reads the WebView at
        // this moment, so a later setWebView call does not change what gets shared.
        initView(view);
        initListeners();
        initData();
        //获得窗体参数
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        //设置窗口底部对齐
        wlp.gravity = Gravity.BOTTOM;
        //设置dialog宽度铺满屏幕
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;

    }

    private void initData() {

        // When no WebView was set the share object stays null, and ShareToWeChatUtil.shareToWeChat
        // then skips the share.
        if (mWebView == null) {
            return;
        }
        mShareToWeChatObj = new ShareObj();
        mShareToWeChatObj.webpageUrl = mWebView.getUrl();
        mShareToWeChatObj.title = mWebView.getTitle();
        // The description carries the URL again rather than any page text.
        mShareToWeChatObj.description = mWebView.getUrl();
        mShareToWeChatObj.thumbImgId = R.drawable.link_icon;
    }


    private void initListeners() {
        mForwardTv.setOnClickListener(this);
        mWeChatTv.setOnClickListener(this);
        mFriendTv.setOnClickListener(this);
        mRefreshTv.setOnClickListener(this);
        mOpenTv.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void initView(View view) {

        mForwardTv = (TextView) view.findViewById(R.id.webview_forward);
        mWeChatTv = (TextView) view.findViewById(R.id.webview_wechat);
        mFriendTv = (TextView) view.findViewById(R.id.webview_friend);
        mRefreshTv = (TextView) view.findViewById(R.id.webview_refresh);
        mOpenTv = (TextView) view.findViewById(R.id.webview_open);
        mCancelBtn = (Button) view.findViewById(R.id.webview_cancel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.webview_forward) {
            if (mOnWebViewForward != null) {
                mOnWebViewForward.onForward();
            }

        } else if (id == R.id.webview_wechat) {
            // true picks the one-to-one chat scene; the friend button below passes false for the
            // timeline.
            ShareToWeChatUtil.getInstance(getActivity()).shareToWeChat(getActivity(), true, mShareToWeChatObj);

        } else if (id == R.id.webview_friend) {
            ShareToWeChatUtil.getInstance(getActivity()).shareToWeChat(getActivity(), false, mShareToWeChatObj);

        } else if (id == R.id.webview_refresh) {
            if (mWebView != null) {
                mWebView.reload();
            }

        } else if (id == R.id.webview_open) {
            if (mWebView != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri contentUrl = Uri.parse(mWebView.getUrl());
                intent.setData(contentUrl);
                startActivity(intent);
            }

        }
        // Every branch ends here, so any tap closes the dialog; the state-loss variant avoids the
        // exception a plain dismiss throws after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
