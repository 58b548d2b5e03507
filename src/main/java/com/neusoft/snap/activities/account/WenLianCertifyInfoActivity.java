/*
 * Shows a member's certification status as one of four screens and lets them move on to the
 * certification form. The status code comes from the launching intent or, when that extra is
 * absent, from a server request whose result is also broadcast as a UI event. initCertifyInfo
 * turns the code into title, image, text and button. The button's click handler later reads the
 * button's own label to decide whether to close the page or open WenLianCertifyOldActivity, so
 * both methods must use the same labels.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文联认证状态详情页
 */
@Deprecated
public class WenLianCertifyInfoActivity extends NmafFragmentActivity {
    /**
     * Value of the response's code field that marks a successful request; any other code makes the
     * handler show the response's msg as a toast.
     */
    private static final String RESPONSE_SUCCESS_CODE = "0";
    // 标题栏
    private SnapTitleBar mTitleBar;
    // 图片
    private ImageView mImg;
    // 文字
    private TextView mContentTv;
    // 完成按钮
    private SnapColorButton mSubmitBtn;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_lian_certify_info);
        // initView must run first, because initData may call initCertifyInfo right away, and that
        // writes into the views initView looks up.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 先检查intent中有没有传值，没有传值的话，再去请求网络
        if (getIntent().hasExtra("WEN_LIAN_AUTHEN_STATE")) {
            String authenState = getIntent().getStringExtra("WEN_LIAN_AUTHEN_STATE");
            initCertifyInfo(authenState);
        } else {
            // With no state in the intent and no network, only a toast appears and every view
            // keeps what the layout defines.
            if (CheckNetUtil.isNetworkAvailable()) {
                requestCertifyState();
            } else {
                SnapToast.showToast(WenLianCertifyInfoActivity.this,
                        getString(R.string.request_error));
            }
        }
    }

    /**
     * 初始化详情信息
     */
    private void initCertifyInfo(String authenState) {
        // Any value other than "0" to "3", null included, matches no branch and leaves title,
        // image, text and button as the layout defines them.
        if (TextUtils.equals(authenState, "1")) {  // 认证通过
            mTitleBar.setTitle("文艺家协会会员认证");
            mImg.setBackgroundResource(R.drawable.wen_lian_un_authen);
            mContentTv.setText("恭喜您，您已经认证为文艺家会员");
            // Passed is the only state with no next step, so the button is hidden and the click
            // handler is never reached.
            mSubmitBtn.setVisibility(View.GONE);
        } else if (TextUtils.equals(authenState, "0")) {  // 未认证
            mTitleBar.setTitle("文艺家协会会员认证");
            mImg.setBackgroundResource(R.drawable.wen_lian_un_authen);
            mContentTv.setText("认证后可找到文艺家好友\n构建文艺家社交圈");
            mSubmitBtn.setVisibility(View.VISIBLE);
            // This label, like the one set for failure below, is what the click handler matches to
            // open the form; changing the wording here needs the same change in initListener.
            mSubmitBtn.setText("开始认证");
        } else if (TextUtils.equals(authenState, "3")) {  // 认证失败
            mTitleBar.setTitle("文艺家协会会员认证");
            mImg.setBackgroundResource(R.drawable.wen_lian_authen_fail);
            mContentTv.setText("对不起，您的认证失败了。。。\n请重新认证");
            mSubmitBtn.setVisibility(View.VISIBLE);
            mSubmitBtn.setText("重新认证");
        } else if (TextUtils.equals(authenState, "2")) {  // 认证审核中
            mTitleBar.setTitle("会员认证审核");
            mImg.setBackgroundResource(R.drawable.wen_lian_authing);
            mContentTv.setText("您的文艺家协会会员认证已提交\n请耐心等待审核结果，谢谢！");
            // 只有从提交页跳转过来时才显示完成按钮
            boolean isFromSubmit = getIntent().hasExtra("WEN_LIAN_AUTHEN_FROM");
            // WenLianCertifyOldActivity adds this extra after a successful submit, so the button
            // appears in that case but not when the review state is fetched from the server or
            // passed in without it.
            mSubmitBtn.setVisibility(isFromSubmit ? View.VISIBLE : View.GONE);
            mSubmitBtn.setText("完成");
        }
    }

    /**
     * 向服务器请求认证状态
     */
    private void requestCertifyState() {
        RequestParams params = new RequestParams();
        // The server looks up the state for the currently signed-in user.
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        SnapHttpClient.postDirect(UrlConstant.getWenLianAuthenStateUrl(), params,
                new JsonHttpResponseHandler() {
                    @Override public void onStart() {
                        // The loading indicator shown here is hidden first thing in both onSuccess
                        // and onFailure.
                        showLoading();
                    }

                    @Override public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            String code = response.getString("code");
                            if (TextUtils.equals(RESPONSE_SUCCESS_CODE, code)) {
                                // The state arrives as a number and becomes the string form that
                                // initCertifyInfo compares, e.g. 2 becomes "2"; a missing or
                                // non-numeric field throws JSONException, which is only printed,
                                // so the screen stays unchanged.
                                String authenState =
                                        String.valueOf(response.getInt("authentication"));
                                // 广播认证状态
                                UIEvent event = new UIEvent();
                                event.setType(UIEventType.WenLianAuthStateMsg);
                                event.putData("WEN_LIAN_AUTHEN_STATE", authenState);
                                // Any subscriber to WenLianAuthStateMsg receives the same state
                                // string that this page then displays.
                                UIEventManager.getInstance().broadcast(event);
                                initCertifyInfo(authenState);
                            } else {
                                SnapToast.showToast(WenLianCertifyInfoActivity.this,
                                        response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onFailure(Throwable error, String content) {
                        hideLoading();
                        SnapToast.showToast(WenLianCertifyInfoActivity.this,
                                getResources().getString(R.string.request_error));
                    }
                });
    }

    /**
     * 事件监听
     */
    private void initListener() {
        // 返回按钮
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // 提交按钮
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The button's current label is the only record of which state set it up, so this
                // comparison depends on the exact strings written in initCertifyInfo.
                String submitText = mSubmitBtn.getText().toString();
                if (TextUtils.equals("完成", submitText)) {  // 完成
                    finish();
                } else if (TextUtils.equals("开始认证", submitText)
                        || TextUtils.equals("重新认证", submitText)) {
                    Intent intent =
                            new Intent(WenLianCertifyInfoActivity.this, WenLianCertifyOldActivity.class);
                    startActivity(intent);
                    // This page is closed after the form is opened, so leaving the form does not
                    // return to the outdated status.
                    finish();
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.certify_info_title_bar);
        mImg = (ImageView) findViewById(R.id.certify_info_img);
        mContentTv = (TextView) findViewById(R.id.certify_info_content);
        mSubmitBtn = (SnapColorButton) findViewById(R.id.certify_info_submit);
    }
}
