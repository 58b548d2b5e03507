/*
 * First step of a two-level picker for regions or job positions. It reads a numeric type and a
 * title from the intent, fetches the matching dictionary and shows only the top-level entries.
 * Tapping an entry opens the second list with that entry's name and code plus the type, then
 * finishes this screen. The full response and the filtered list are kept in separate fields.
 */
package com.neusoft.snap.certify.MemCertifyInfo.listactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.certify.MemCertifyInfo.adapter.CerifyInfoAdapter;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemCerifyFirstListActivity extends SnapBaseActivity implements CerifyInfoAdapter.OnCerifyItemClick {
    private SnapTitleBar titleBar;
    private RecyclerView recyclerView;
    private int type;
    private CerifyInfoAdapter cerifyInfoAdapter;
    /**
     * Every entry from the last response, before filtering.
     */
    private List<CertifyInfoVo> allCertifyInfoVos = new ArrayList<>();
    /**
     * Only the top-level entries, and this is the list the adapter shows.
     */
    private List<CertifyInfoVo> cerlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cerify_list_layout);

        // Must run before initData, which sets the title on the title bar looked up here, while
        // the request's callback fills the adapter created here.
        initView();
        initData(savedInstanceState);
        initListener();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // type arrives as a string extra and is parsed, so a missing or non-numeric value throws
        // NumberFormatException.
        type = Integer.valueOf(getIntent().getStringExtra("type"));
        titleBar.setTitle(getIntent().getStringExtra("title"));
        requestData();
    }

    private void requestData() {
        if (CheckNetUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            // Codes 7 and 8 both request D_REGION and code 9 requests D_JSPOSITION. Any other code
            // sends no dictType at all.
            switch (type) {

                case 7:
                    params.put("dictType", "D_REGION");

                    break;
                case 8:
                    params.put("dictType", "D_REGION");

                    break;
                case 9:
                    params.put("dictType", "D_JSPOSITION");

                    break;

            }


            SnapHttpClient.postDirect(UrlConstant.getMemCertifyTypeUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The loading indicator covers the request and is hidden by both the success
                    // and the failure callback.
                    showLoading();

                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    CertifyDataResVo certifyDataResVo = MyJsonUtils.fromJson(response.toString(), CertifyDataResVo.class);
                    // Filtering and the adapter update happen in parseData, on the parsed
                    // response.
                    parseData(certifyDataResVo);

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(MemCerifyFirstListActivity.this, getString(R.string.network_error));

                }
            });
        } else {
            SnapToast.showToast(this, getString(R.string.network_error));
        }

    }

    @Override
    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_list_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.cerify_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter's type is 0, so onItemClick uses this activity's own type field instead of
        // the adapter's argument.
        cerifyInfoAdapter = new CerifyInfoAdapter(0, this);
        recyclerView.setAdapter(cerifyInfoAdapter);
    }

    @Override
    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onItemClick( int type, int index, CertifyInfoVo cerVo) {
        Intent intent = new Intent(getActivity(), MemCerifySecondListActivity.class);
        intent.putExtra("title", cerVo.getDictName());
        intent.putExtra("code", cerVo.getDictCode());
        // Sent as an int extra, which the second list reads with getIntExtra, unlike the string
        // extra read here.
        intent.putExtra("type", this.type);
        startActivity(intent);
        // Finishing here means that leaving the second list does not return to this screen.
        finish();
    }

    /**
     * Keeps only entries whose parent code is D_JSPOSITION or D_REGION, which are the top-level
     * items. The unfiltered list stays in allCertifyInfoVos.
     */
    private void parseData(CertifyDataResVo certifyInfo) {
        // A null data list returns early, so whatever list was shown before stays on screen.
        allCertifyInfoVos = certifyInfo.getData();
        if (allCertifyInfoVos == null) {
            return;
        }
        cerlist = new ArrayList<>();
        for (CertifyInfoVo cer : allCertifyInfoVos) {

            if (TextUtils.equals("D_JSPOSITION", cer.getDictPcode())) {
                cerlist.add(cer);
            } else if (TextUtils.equals("D_REGION", cer.getDictPcode())) {
                cerlist.add(cer);
            }

        }
        cerifyInfoAdapter.setDataList(cerlist);
        // The listener is attached only once data has arrived, which is also when rows first
        // exist.
        cerifyInfoAdapter.setOnCerifyItemClick(this);

    }
}
