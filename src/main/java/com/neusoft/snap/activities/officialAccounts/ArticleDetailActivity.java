/*
 * Opens an official-account article in the Cordova web view, using the URL and account name from a
 * serialized OfficialAccountsMsgVO intent extra. initListener shows the title bar's right button,
 * and initData loads the page and creates an OfficialAccountDialog. That dialog reports a collect
 * action back through onCollect, which posts the id, type and seek time to the collection URL and
 * shows the server's message. The dialog exists only when the network was up and the extra was
 * present, so otherwise the button does nothing.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.os.Bundle;
import android.view.View;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.cordova.CordovaWebViewActivity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.dialog.OfficialAccountDialog;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import org.json.JSONException;
import org.json.JSONObject;

/** 公众号文章详情页面 */
public class ArticleDetailActivity extends CordovaWebViewActivity implements OfficialAccountDialog.OnCollect {
    /**
     * Stays null when initData finds no network or no article extra; the click listener checks for
     * this.
     */
    private OfficialAccountDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListener();
        initData();
    }

    private void initData() {
        // Without a network only a toast is shown: no page loads and no dialog is created.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            OfficialAccountsMsgVO articleVO = (OfficialAccountsMsgVO) getIntent().getSerializableExtra("OFFCIAL_ACCOUNT_ARTICLE");
            if(articleVO != null){
                mUrl = articleVO.getUrl();
                titleBar.setTitle(articleVO.getPubAccountName());
                // Cookies are synced before loadUrl so that the page request carries them.
                synImCookies();
                loadUrl(mUrl);
                mDialog = new OfficialAccountDialog();
                mDialog.setArticleVO(articleVO);
                mDialog.setOnCollect(this);
            }
        }
    }

    private void initListener() {
        titleBar.getRightLayout().setVisibility(View.VISIBLE);
        titleBar.getRightImage().setImageResource(R.drawable.ticon_chat_add_group);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAdded stops a second tap from showing the dialog again while it is already
                // attached.
                if (mDialog != null && !mDialog.isAdded()){
                    mDialog.show(getSupportFragmentManager(),"official_account");
                }
            }
        });
    }

    @Override
    public void onCollect(String videoId, String type, long seekTime) {
        // Called by the dialog with the values it holds for the article.
        requestCollectMsg(videoId, type, seekTime);
    }

    private void requestCollectMsg(String videoId, String type, long seekTime) {
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("id", videoId);
            params.put("type", type);
            // seekTime is sent as a JSON string, not as a separate field.
            params.put("extraParams", makeExtraParam(seekTime));

            SnapHttpClient.postDirect(UrlConstant.getCollectionUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The toast shows the server's "msg" text; if the key is missing, the
                        // JSONException is only printed and no toast appears.
                        SnapToast.showToast(ArticleDetailActivity.this, response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    // Any HTTP failure shows the same network error toast as the offline case.
                    SnapToast.showToast(ArticleDetailActivity.this, getString(R.string.network_error));
                }
            });
        }
    }

    /**
     * 特殊参数， 格式{time: 1009}
     */
    private String makeExtraParam(long seekTime) {
        // Returned unchanged if building the JSON fails; otherwise, for example, seekTime 1009
        // gives {"time":1009}.
        String extraParam = "";
        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("time", seekTime);
            extraParam = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraParam;
    }
}
