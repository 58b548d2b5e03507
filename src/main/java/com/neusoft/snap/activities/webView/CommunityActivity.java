/*
 * Loads a web page whose URL needs a token. onCreate asks TokenUtils for a token, showing loading
 * while it is fetched. On success it loads either the home URL or a knowledge report URL built
 * from the token and the id extra. A failed fetch shows a network error toast, and onDestroy
 * cancels any pending request.
 */
package com.neusoft.snap.activities.webView;

import android.os.Bundle;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TokenUtils;

/**
 * SNAP-白炼钢社区Activity
 *
 */
public class CommunityActivity extends CordovaWebViewActivity {
    /**
     * 白炼钢首页
     */
    private String URL_OHWYAA = UrlConstant.getOhwYaaUrl() + "home/index";
    /**
     * 白炼钢知识报告页
     */
    private String URL_KNOWLEDGE = UrlConstant.getOhwYaaUrl() + "rest/userAbility/report?";
    /**
     * 是否跳入知识首页，默认是跳入白炼钢首页，true为知识首页
     */
    private boolean mGoToKnowldgeHome;
    /**
     * Raw id extra, used both as thirdId and as the local part of the email parameter; null if the
     * extra is absent.
     */
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        goToOhwYaa();
    }

    private void initIntentData() {
        // 判断是去知识还是 白炼钢首页 默认false，去白炼钢首页，true,为知识首页
        if (getIntent().hasExtra("isKnowledgeHome")) {
            // Without this extra the flag stays false and the home page loads.
            mGoToKnowldgeHome = getIntent().getBooleanExtra("isKnowledgeHome", false);
        }
        // 如果是去往知识页面，传给后台的id(邮箱 或者 工号）
        mId = getIntent().getStringExtra("id");
    }

    /**
     * 获取token 跳转白炼钢或知识页面
     */
    private void goToOhwYaa() {
        TokenUtils.fecthOhwyaaToken(new TokenUtils.OnGetTokenListener() {
            @Override
            public void onGetTokenSuccess(String token) {
                hideLoading();
                // For example, token t on the home branch gives URL_OHWYAA + "?urlToken=t".
                if (mGoToKnowldgeHome) {
                    // 获取token成功，去知识页面
                    requestKnowledgeHome(mId, token);
                } else {
                    // 获取token成功，去首页
                    mUrl = URL_OHWYAA + "?urlToken=" + token;
                    loadUrl(mUrl);
                }
            }

            @Override
            public void onGetTokenFailed(String errMsg) {
                hideLoading();
                SnapToast.showToast(getActivity(), getString(R.string.web_net_error));
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * 跳转知识页面
     *
     * @param id    （用户邮箱或者工号）
     * @param token （由后台返回的token）
     */
    private void requestKnowledgeHome(String id, String token) {
        // URL_KNOWLEDGE already ends with '?', so the parameters follow it directly; for example,
        // id u1 and token t give "...report?urlToken=t&thirdId=u1&email=u1" followed by the mail
        // domain, with values inserted as given.
        mUrl = URL_KNOWLEDGE + "urlToken=" + token + "&thirdId=" + id + "&email=" + id + "@corp.example";
        loadUrl(mUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消token 的请求
        TokenUtils.cancelOhwyaaTokenRequest();
    }
}
