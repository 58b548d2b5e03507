/*
 * Screen where the user enters a verification code for a mobile number, with a 60-second countdown
 * before a new code can be requested. The number, name and registration flag arrive as intent
 * extras. A successful check starts SetPwdActivity with the same extras plus the server's data
 * field and then finishes this screen. One Handler drives the countdown through mTimerRunnable,
 * which reschedules itself every second and is removed in onDestroy. The resend link only acts
 * after the countdown has run out, and resending restarts it.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 获取验证码界面
 */
public class VerifyCodeActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * Countdown length in one-second ticks; mTimerCount climbs from 0 up to this value.
     */
    private static final int TOTAL_TIME = 60;
    private SnapTitleBar mTitleBar;
    private TextView mMobileNumTv;
    private EditText mCodeEt;
    private SnapColorButton mBtn;
    private TextView mRegetCodetV;
    private Handler mTimerHandler = new Handler();
    /**
     * Ticks elapsed in the current countdown. A value at or above TOTAL_TIME means a resend is
     * allowed.
     */
    private int mTimerCount;
    private boolean mIsRegiste;
    private String mMobileNum;
    private String mName;

    /**
     * Each tick increments the count, shows the remaining seconds in gray, and reschedules itself
     * one second later. Starting from 0, the first tick shows 59 and the sixtieth shows 0. The
     * next tick finds the count at 60, turns the text green without a number, and stops
     * rescheduling.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimerCount < TOTAL_TIME) {
                mTimerCount++;
                mRegetCodetV.setTextColor(getResources().getColorStateList(R.color.login_text_color_gray));
                String text = "重新获取验证码(" + (TOTAL_TIME - mTimerCount) + ")";
                mRegetCodetV.setText(text);
                mTimerHandler.postDelayed(this, 1000);
            } else {
                mRegetCodetV.setTextColor(getResources().getColorStateList(R.color.login_text_color_green));
                mRegetCodetV.setText("重新获取验证码");
                mTimerHandler.removeCallbacks(mTimerRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        // initView must run first, because initListener and initData both use the view fields it
        // assigns.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped so the runnable does not touch views after the activity is
        // destroyed.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        mMobileNum = intent.getStringExtra("REGISTE_MOBILE_NUM");
        mMobileNumTv.setText(mMobileNum);
        mName = intent.getStringExtra("REGISTE_NAME");
        mIsRegiste = intent.getBooleanExtra("IS_REGISTE", true);
        // Starts the first countdown without sending any request from this screen; the first tick
        // lands one second later.
        mTimerHandler.postDelayed(mTimerRunnable, 1000);
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtn.setOnClickListener(this);
        mRegetCodetV.setOnClickListener(this);
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.verify_code_title_bar);
        mMobileNumTv = (TextView) findViewById(R.id.verify_code_tele_num);
        mCodeEt = (EditText) findViewById(R.id.verify_code_et);
        mBtn = (SnapColorButton) findViewById(R.id.verify_code_btn);
        mRegetCodetV = (TextView) findViewById(R.id.verify_code_reget_code);
        mCodeEt.setFocusable(true);
        mCodeEt.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_code_btn:
                requestCheckVerify();
                break;
            case R.id.verify_code_reget_code:
                // Clicks are ignored while the countdown runs. Removing callbacks before posting
                // keeps a single tick chain pending, and resetting the count gives a full 60
                // seconds again.
                if (mTimerCount >= TOTAL_TIME) {
                    requestVerifyCode();
                    mTimerCount = 0;
                    mTimerHandler.removeCallbacks(mTimerRunnable);
                    mTimerHandler.postDelayed(mTimerRunnable, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty code or no network is reported with a toast and no request is sent.
     */
    private void requestCheckVerify() {
        final String code = mCodeEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            SnapToast.showToast(this, "请输入验证码");
        } else if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(VerifyCodeActivity.this, getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("mobile", mMobileNum);
            params.put("code", code);
            params.put("tenantId", SharePreUtil.getInstance().getTenantId());
            SnapHttpClient.getDirect(UrlConstant.getCheckVerifyCodeUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    try {
                        if (TextUtils.equals("0", response.getString("code"))) {
                            // Forwards the extras this screen received, plus the server's data
                            // value, which SetPwdActivity sends back as its code parameter.
                            Intent intent = new Intent(VerifyCodeActivity.this, SetPwdActivity.class);
                            intent.putExtra("REGISTE_MOBILE_NUM", mMobileNum);
                            intent.putExtra("REGISTE_NAME", mName);
                            intent.putExtra("IS_REGISTE", mIsRegiste);
                            intent.putExtra("REGISTE_VERIFY_CODE_DATA", response.getString("data"));
                            startActivity(intent);
                            finish();
                        } else {
                            SnapToast.showToast(VerifyCodeActivity.this, response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(VerifyCodeActivity.this, getString(R.string.network_error));
                }
            });
        }
    }

    /**
     * Asks the server for a new code, with type set to register or findpwd from the flag. Only a
     * non-zero response code is reported; success is silent.
     */
    private void requestVerifyCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", mMobileNum);
        params.put("type", mIsRegiste ? "register" : "findpwd");
        params.put("userName", mName);
        params.put("tenantId", SharePreUtil.getInstance().getTenantId());
        SnapHttpClient.getDirect(UrlConstant.getVerifyCodeUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    if (!TextUtils.equals(response.getString("code"), "0")) {
                        SnapToast.showToast(VerifyCodeActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(VerifyCodeActivity.this, getString(R.string.network_error));
            }
        });
    }

}
