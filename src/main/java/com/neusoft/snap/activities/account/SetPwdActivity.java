/*
 * Collects a new password twice, checks it locally, and sends it either as a new account
 * registration or as a password reset, chosen by the IS_REGISTE extra. The mobile number, name and
 * verification data arrive as intent extras and are sent with the tenant id from SharePreUtil.
 * When the server returns code "0", either request logs in through gotoMainTab with the mobile
 * number and the new password, which opens the main tab. Any other code shows the server's msg,
 * and network or parse failures show the network error string. Loading is shown when a request
 * starts and hidden on each failure path or by the login callbacks.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设定密码
 */
public class SetPwdActivity extends NmafFragmentActivity {

    private SnapTitleBar mTitleBar;
    private EditText mOriPwdEt;
    private CheckBox mOriVisibleChk;
    private EditText mRepeatPwdEt;
    private CheckBox mRepeatVisibleChk;
    private SnapColorButton mFinishBtn;

    /**
     * Verification data that VerifyCodeActivity takes from its check response; both requests send
     * it as the "code" parameter.
     */
    private String mData;
    /**
     * True for registration and false for password reset; it defaults to true when the extra is
     * missing.
     */
    private boolean mIsRegiste;
    private String mMobileNum;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        // initView must run first, because initListener dereferences the view fields it assigns.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mMobileNum = intent.getStringExtra("REGISTE_MOBILE_NUM");
        mName = intent.getStringExtra("REGISTE_NAME");
        mData = intent.getStringExtra("REGISTE_VERIFY_CODE_DATA");
        mIsRegiste = intent.getBooleanExtra("IS_REGISTE", true);
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOriVisibleChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Plain text when checked; TYPE_TEXT_VARIATION_PASSWORD masks the characters. The
                // whole input type is replaced, so other flags set in the layout are not kept.
                int inputtype = (isChecked ? InputType.TYPE_CLASS_TEXT
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mOriPwdEt.setInputType(inputtype);
            }
        });
        mRepeatVisibleChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int inputtype = (isChecked ? InputType.TYPE_CLASS_TEXT
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mRepeatPwdEt.setInputType(inputtype);
            }
        });
        // The network check comes first, then local validation, and a request goes out only when
        // both pass. isValueRight shows its own toast on failure, so no else branch is needed
        // here.
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckNetUtil.isNetworkAvailable()) {
                    if (isValueRight()) {
                        if (mIsRegiste) {
                            requestRegiste(mOriPwdEt.getText().toString());
                        } else {
                            // Both fields are sent even though validation has already made them
                            // equal.
                            requestFindPwd(mOriPwdEt.getText().toString(), mRepeatPwdEt.getText().toString());
                        }
                    }
                } else {
                    SnapToast.showToast(SetPwdActivity.this, getString(R.string.network_error));
                }
            }
        });
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.set_pwd_title_bar);
        mOriPwdEt = (EditText) findViewById(R.id.set_pwd_one_pwd_et);
        mOriVisibleChk = (CheckBox) findViewById(R.id.set_pwd_one_visible_chk);
        mRepeatPwdEt = (EditText) findViewById(R.id.set_pwd_two_pwd_et);
        mRepeatVisibleChk = (CheckBox) findViewById(R.id.set_pwd_two_visible_chk);
        mFinishBtn = (SnapColorButton) findViewById(R.id.set_pwd_finish_btn);
        mOriPwdEt.setFocusable(true);
        mOriPwdEt.setFocusableInTouchMode(true);
    }

    /**
     * Password reset: posts the mobile number, both password fields, the verification data and the
     * tenant id to the find-password URL.
     */
    private void requestFindPwd(final String oriPwd, String repeatPwd) {
        RequestParams params = new RequestParams();
        params.put("mobile", mMobileNum);
        params.put("newpwd", oriPwd);
        params.put("repeatpwd", repeatPwd);
        params.put("code", mData);
        params.put("tenantId", SharePreUtil.getInstance().getTenantId());
        // With code "0", loading stays visible through the login in gotoMainTab. Otherwise it is
        // hidden and the server message is toasted.
        SnapHttpClient.postDirect(UrlConstant.getFindPwdUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "code" or "msg" key throws JSONException, which is handled below
                    // like a network error.
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        SnapToast.showToast(SetPwdActivity.this, "重置成功");
                        gotoMainTab(mMobileNum, oriPwd);
                        // finish() runs right after the login call is started, so the login
                        // callbacks arrive while the activity is already finishing.
                        finish();
                    } else {
                        hideLoading();
                        SnapToast.showToast(SetPwdActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    SnapToast.showToast(SetPwdActivity.this, getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(SetPwdActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * Registration: posts the mobile number, password, verification data, name, app name and
     * tenant id. The response is handled the same way as in requestFindPwd.
     */
    private void requestRegiste(final String pwd) {
        RequestParams params = new RequestParams();
        params.put("mobile", mMobileNum);
        params.put("userPwd", pwd);
        params.put("code", mData);
        params.put("userName", mIsRegiste ? mName : "");
        params.put("appName", "meixie");
        params.put("tenantId", SharePreUtil.getInstance().getTenantId());
        SnapHttpClient.postDirect(UrlConstant.getMobileRegisteUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        SnapToast.showToast(SetPwdActivity.this, "注册成功");
                        gotoMainTab(mMobileNum, pwd);
                        finish();
                    } else {
                        hideLoading();
                        SnapToast.showToast(SetPwdActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    SnapToast.showToast(SetPwdActivity.this, getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(SetPwdActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * Logs in with the mobile number as the user name. On success it starts a group-list fetch and
     * ignores the result, requests the notification state, closes the database manager, opens the
     * main tab and hides loading, without waiting for the group list.
     */
    private void gotoMainTab(String userName, String pwd) {
        SnapSdkMain.getInstance().login(userName, pwd, new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                //登录成功后获取群列表
                SnapTalkGroupManager.getInstance().getListAll(new SnapCallBack() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int code, String error) {

                    }
                });
                //请求通知状态
                SnapSdkMain.getInstance().requestNotifyState(getActivity());
                //关闭DBManager
                SnapDBManager.getInstance(SnapApplication.getApplication()).close();
                ContactUtils.goToMainTabActivity(getActivity());
                //需要隐藏居中转圈
                hideLoading();
            }

            // The error may arrive off the main thread, so the dialog is posted with
            // runOnUiThread. Once finish() has been called, both the dialog and the hideLoading
            // call are skipped.
            @Override
            public void onError(int code, final String error) {
                //必须在主线程中调用dialog
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showDialog(error);
                            //需要隐藏居中转圈
                            hideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * The dialog is not cancelable, so only its OK button dismisses it.
     */
    private void showDialog(String message) {
        final SnapAlertDialog dialog = new SnapAlertDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setContent(message);
        dialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks run in order (mismatch, empty, then the format of each field), and only the first
     * failure is toasted. Two empty fields are equal, so they pass the first check and get the
     * empty message. "abc123" against "abc124" stops at the mismatch.
     */
    private boolean isValueRight() {
        String oriPwd = mOriPwdEt.getText().toString();
        String verifyPwd = mRepeatPwdEt.getText().toString();
        boolean result = false;

        if (!TextUtils.equals(oriPwd, verifyPwd)) {
            SnapToast.showToast(this, "新密码和确认密码不匹配");
        } else if (TextUtils.isEmpty(oriPwd) || TextUtils.isEmpty(verifyPwd)) {
            SnapToast.showToast(this, "新密码和确认密码不能为空");
        } else if (!isStrongPwd(oriPwd)) {
            SnapToast.showToast(this, "请输入字母和数字长度6-20位密码");
        } else if (!isStrongPwd(verifyPwd)) {
            SnapToast.showToast(this, "请输入字母和数字长度6-20位密码");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Accepts 6 to 20 ASCII letters and digits with at least one of each, because the lookaheads
     * reject all-digit and all-letter strings. For example, "abc123" passes, "123456" and "abcdef"
     * fail, "abc12" is too short, and "abc_12" fails on the underscore.
     */
    private boolean isStrongPwd(String pwd) {
        // 包含数字和字母的正则表达式，且长度为6~20
        String passwordRegular = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        return pwd.matches(passwordRegular);
    }

}
