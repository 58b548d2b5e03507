/*
 * Shows the eleven position titles for country certification, each marked not certified, then
 * fetches the member certify states from the server. Server entries whose org id equals
 * MINXIE_COUNTRY_CERTIFY_ORG_DICT and that match a row copy their status onto that row. Any entry
 * with an org id starting with "XX" that is under review sets a checking flag, which the adapter
 * uses to block taps. The default rows are bound before the network check, so the titles appear
 * even offline or when the request fails.
 */
package com.neusoft.snap.certify.country;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.snap.R;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyAdapter;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CountryCertifyActivity extends NmafFragmentActivity {

    /**
     * The org id that picks which server entries update the rows. The adapter also passes it to
     * the certify form.
     */
    public static final String MINXIE_COUNTRY_CERTIFY_ORG_DICT = "XXH10000040008";

    private SnapTitleBar mTitleBar;
    private RecyclerView mRecyclerView;

    /**
     * The array order is the row order, since makeDataList creates one row per title in sequence.
     */
    private String[] mPositionTitles = new String[]{"名誉主席", "主席", "驻会副主席","副主席", "秘书长",
            "副秘书长", "分党组书记", "分党组成员", "理事", "顾问","普通会员"};

    private List<MemCertifyStateResponse> mDataList;

    private CountryCertifyAdapter mAdapter;

    //是否有正在审核的项
    private boolean mIsChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        mTitleBar = (SnapTitleBar) findViewById(R.id.country_certify_title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.country_certify_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // The adapter and default rows are set before the network check, so the list is never
        // empty on screen.
        mAdapter = new CountryCertifyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mDataList = makeDataList(mPositionTitles);
        mAdapter.setDataList(mDataList);

        if(!CheckNetUtil.isNetworkAvailable()){
            SnapToast.showToast(this, getString(R.string.network_error));
            return;
        }
        requestCountryCertifyState();
    }


    private List<MemCertifyStateResponse> makeDataList(String[] positionTitles){
        List<MemCertifyStateResponse> dataList = new ArrayList<>();
        for(String s : positionTitles){
            MemCertifyStateResponse response = new MemCertifyStateResponse();
            response.setOrgPosition(s);
            // CERTIFY_FAIL is the default. The adapter shows it as "未认证", and it is the only
            // status that opens the certify form.
            response.setStatus(MemCertifyAdapter.CERTIFY_FAIL);
            dataList.add(response);
        }
        return dataList;
    }

    private void requestCountryCertifyState(){
        // A GET with no parameters. Loading is shown on start and hidden in both outcomes.
        SnapHttpClient.getDirect(UrlConstant.getMemCertifyStateUrl(), null, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                MemCertifyResponse responseVO = MyJsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
                // Only code "0" changes the rows. Any other code or a failed parse leaves every
                // row at its default status.
                if(responseVO != null && TextUtils.equals(responseVO.getCode(), "0")){
                    mDataList = makeDataList(responseVO.getWenlianAuthc(), mDataList);
                    mAdapter.setDataList(mDataList);
                    // The flag is set after the merge because makeDataList is what computes it.
                    mAdapter.setChecking(mIsChecking);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(CountryCertifyActivity.this, getString(R.string.network_error));
            }
        });
    }

    private List<MemCertifyStateResponse> makeDataList(List<MemCertifyStateResponse> wenlianAuthc, List<MemCertifyStateResponse> defaultList){
        // A null or empty server list returns the defaults unchanged.
        if(wenlianAuthc == null || wenlianAuthc.isEmpty()){
            return defaultList;
        }
        for(MemCertifyStateResponse response : wenlianAuthc){
            // Every entry must have a non-null org id, or startsWith throws. One "XX" entry with
            // CERTIFY_SUBMIT is enough to block all rows.
            if(response.getOrgId().startsWith("XX") && response.getStatus() == MemCertifyAdapter.CERTIFY_SUBMIT){
                mIsChecking = true;
            }
            if(TextUtils.equals(response.getOrgId(), MINXIE_COUNTRY_CERTIFY_ORG_DICT)){
                // The row is found with indexOf, so which default row matches depends on
                // MemCertifyStateResponse.equals. When nothing matches, pos is -1 and the entry is
                // skipped.
                int pos = defaultList.indexOf(response);
                if(pos >= 0){
                    defaultList.get(pos).setStatus(response.getStatus());
                }
            }
        }
        // Returns the same list instance that was passed in, updated in place.
        return defaultList;
    }
}
