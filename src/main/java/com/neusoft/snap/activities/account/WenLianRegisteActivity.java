/*
 * Serves new-user registration and password reset as the step that asks the server for a
 * verification code. The IS_REGISTE extra, true when absent, picks the mode: initData sets the
 * title and shows the name field and tip only when registering, and requestVerifyCode sends type
 * register or findpwd to match. Once isValueRight accepts the input and the server answers code
 * "0", the mobile number, name and mode go to VerifyCodeActivity and this screen closes.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文联注册
 */
public class WenLianRegisteActivity extends NmafFragmentActivity {
    private SnapTitleBar mTitleBar;
    private SnapColorButton mNextBtn;
    // 姓名
    private EditText mNameEt;
    // 手机号
    private EditText mTeleNumEt;
    // 提示
    private LinearLayout mTipLayout;
    // 是否是注册
    private boolean mIsRegiste;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_lian_registe);
        initView();
        // initView must run before initListener and initData, because both use the views it looks
        // up.
        initListener();
        initData();
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        // 返回事件
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // 下一步事件
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (CheckNetUtil.isNetworkAvailable()) {
                    requestVerifyCode();
                } else {
                    SnapToast.showToast(WenLianRegisteActivity.this,
                            getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra counts as registration.
        mIsRegiste = getIntent().getBooleanExtra("IS_REGISTE", true);
        String titleStr = mIsRegiste ? "新用户注册" : "重置密码";
        mTitleBar.setTitle(titleStr);
        int visibility = mIsRegiste ? View.VISIBLE : View.GONE;
        mNameEt.setVisibility(visibility);
        findViewById(R.id.registe_name_line).setVisibility(visibility);
        // Focus goes to the first visible input: the name when registering, the mobile number when
        // resetting.
        if (mIsRegiste) {
            mNameEt.requestFocus();
        } else {
            mTeleNumEt.requestFocus();
        }
        mTipLayout.setVisibility(visibility);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.regist_title_bar);
        mTipLayout = (LinearLayout) findViewById(R.id.registe_tip_layout);
        mNameEt = (EditText) findViewById(R.id.registe_name);
        mTeleNumEt = (EditText) findViewById(R.id.registe_tele_num);
        mNextBtn = (SnapColorButton) findViewById(R.id.registe_next);
    }

    /**
     * 向服务器请求认证码
     */
    private void requestVerifyCode() {
        // The name is read even in reset mode, where its field is hidden, and is sent as userName
        // in both modes.
        final String name = mNameEt.getText().toString();
        final String mobileNum = mTeleNumEt.getText().toString();
        if (isValueRight(name, mobileNum)) {  // 信息填写正确，向服务器发起认证码请求
            RequestParams params = new RequestParams();
            params.put("mobile", mobileNum);
            params.put("type", mIsRegiste ? "register" : "findpwd"); // 注册时type为register，重置密码时type为findpwd
            params.put("userName", name); // 注册设置的真实姓名
            // The tenant id comes from shared preferences and is sent with every code request.
            params.put("tenantId", SharePreUtil.getInstance().getTenantId());
            // Unlike the other two screens, this request uses GET; the loading shown in onStart is
            // hidden first in both onSuccess and onFailure.
            SnapHttpClient.getDirect(UrlConstant.getVerifyCodeUrl(), params,
                    new JsonHttpResponseHandler() {
                        @Override public void onStart() {
                            showLoading();
                        }

                        @Override public void onSuccess(JSONObject response) {
                            hideLoading();
                            try {
                                String code = response.getString("code");
                                // Only code "0" moves on; any other code shows the server's msg
                                // and keeps the form for correction, and a missing code field
                                // throws JSONException, which is only printed.
                                if (TextUtils.equals("0", code)) {
                                    Intent intent = new Intent(WenLianRegisteActivity.this, VerifyCodeActivity.class);
                                    intent.putExtra("REGISTE_MOBILE_NUM", mobileNum);
                                    intent.putExtra("REGISTE_NAME", name);
                                    // The mode goes along with the number and name, so the next
                                    // screen gets the same IS_REGISTE value this one was started
                                    // with.
                                    intent.putExtra("IS_REGISTE", mIsRegiste);
                                    startActivity(intent);
                                    // This screen is finished, so backing out of
                                    // VerifyCodeActivity skips it.
                                    finish();
                                } else {
                                    SnapToast.showToast(WenLianRegisteActivity.this,
                                            response.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onFailure(Throwable error, String content) {
                            hideLoading();
                            SnapToast.showToast(WenLianRegisteActivity.this,
                                    getString(R.string.network_error));
                        }
                    });
        }
    }

    /**
     * 检查用户输入用户名、手机号
     *
     * @param userName
     * @param mobileNum
     */
    private boolean isValueRight(String userName, String mobileNum) {
        // 需要进行验证，首先验证姓名是否为空
        if (mIsRegiste && TextUtils.isEmpty(userName)) {  // 真实姓名不能为空
            // Checks run in order and stop at the first failure, so only one toast is shown; the
            // name check applies only in registration mode.
            SnapToast.showToast(this, "真实姓名不能为空");
        } else if (TextUtils.isEmpty(mobileNum)) {  // 手机号不能为空
            SnapToast.showToast(this, "手机号码不能为空");
        } else if (!isMobileFormat(mobileNum)) {  // 手机号格式不正确
            SnapToast.showToast(this, "手机号码格式不正确");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 检查手机号码格式
     */
    private boolean isMobileFormat(String mobileNum) {
        // String.matches needs the whole string to match, so exactly 11 digits are required:
        // "13000000000" passes, "16000000000" fails on its second digit, and "1300000000" fails
        // with only 10 digits.
        String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return mobileNum.matches(telRegex);
    }
}
