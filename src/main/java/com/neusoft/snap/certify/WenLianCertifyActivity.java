/*
 * Entry screen for certification with three choices. Two of them open the national or the
 * provincial certification page. The third posts the current user id to the authentication-state
 * URL and chooses what to do from the JSON reply. A reply code of "0" means the authentication
 * value is read. A value of 1 reports success, 2 reports the review is pending, and any other
 * value opens WorkerCertifyInfoActivity to fill in details. Any other code shows the server's msg
 * text, and a request failure shows the network error string.
 */
package com.neusoft.snap.certify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.snap.certify.country.CountryCertifyActivity;
import com.neusoft.snap.certify.province.ProvinceCertifyActivity;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闻联认证
 */
public class WenLianCertifyActivity extends NmafFragmentActivity{

    private SnapTitleBar mSnapTitleBar;
    private TextView mContryTv;
    private TextView mProvinceTv;
    private TextView mDownTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenlian_certify);

        initView();
        initListener();
    }

    private void initListener() {
        mSnapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 全国认证
        mContryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WenLianCertifyActivity.this, CountryCertifyActivity.class));
            }
        });

        // 省级认证
        mProvinceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WenLianCertifyActivity.this, ProvinceCertifyActivity.class));
            }
        });

        // 查询认证状态，未认证时进入信息填写页面
        mDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request is built for each tap, with the current user id as its only
                // parameter.
                RequestParams params = new RequestParams();
                params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
                SnapHttpClient.postDirect(UrlConstant.getWenLianAuthenStateUrl(), params, new JsonHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            // getString throws when "code" is missing, which lands in the catch
                            // block below.
                            String code = response.getString("code");
                            if (TextUtils.equals("0", code)){
                                // authentication must be an integer in the JSON. For example, 2
                                // becomes "2" and shows the pending-review message.
                                String authenState = String.valueOf(response.getInt("authentication"));
                                if (TextUtils.equals(authenState, "1")){
                                    SnapToast.showToast(getActivity(), "您已成功认证!");
                                }else if(TextUtils.equals(authenState, "2")){
                                    SnapToast.showToast(getActivity(), "您的申请正在审核，请耐心等待!");
                                }else {
                                    // Values other than 1 and 2, such as 0, are treated as not yet
                                    // certified.
                                    startActivity(new Intent(WenLianCertifyActivity.this, WorkerCertifyInfoActivity.class));
                                }
                            }else{
                                // For a non-zero code, the server's msg is shown as is.
                                SnapToast.showToast(getActivity(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and reported to the user as a
                            // network error. Loading is already hidden.
                            e.printStackTrace();
                            SnapToast.showToast(getActivity(), getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Loading is hidden on failure as well, so the indicator does not stay up
                        // after an error.
                        hideLoading();
                        SnapToast.showToast(getActivity(), getString(R.string.network_error));
                    }
                });

            }
        });
    }

    private void initView() {
        mSnapTitleBar = (SnapTitleBar) findViewById(R.id.certify_title_bar);
        mContryTv = (TextView) findViewById(R.id.certify_country);
        mProvinceTv = (TextView) findViewById(R.id.certify_province);
        mDownTv = (TextView) findViewById(R.id.certify_down);
    }
}
