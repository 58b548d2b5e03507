/*
 * Second step of the picker. It fetches job positions for type 9 and regions otherwise, then shows
 * the children of the code passed by the first list. For types 7 and 8, a tap opens the third list
 * with the chosen entry. For type 9, a tap broadcasts the chosen job through UIEventManager and
 * closes the screen. When an entry has no children, the entry itself is offered as the only
 * choice.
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
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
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

public class MemCerifySecondListActivity extends SnapBaseActivity implements CerifyInfoAdapter.OnCerifyItemClick {
    private SnapTitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Read as an int extra with default 0. With 0, a region list is requested but taps do nothing.
     */
    private int type;
    private CerifyInfoAdapter cerifyInfoAdapter;
    private List<CertifyInfoVo> allCertifyInfoVos = new ArrayList<>();
    /**
     * Kept so it can be reused for the fallback entry and for the broadcast.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cerify_list_layout);
        initView();
        initData(savedInstanceState);
        initListener();



    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The first list sends type as an int, which is why getIntExtra is used here.
        type = getIntent().getIntExtra("type", 0 );
        title = getIntent().getStringExtra("title");
        titleBar.setTitle(title);
        requestData();
    }

    private void requestData() {
        if (CheckNetUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            // Unlike the first list, any type other than 9, including the default 0, requests
            // D_REGION.
            if (type == 9)
            {
                params.put("dictType", "D_JSPOSITION");
            }else{
                params.put("dictType", "D_REGION");
            }
            SnapHttpClient.postDirect(UrlConstant.getMemCertifyTypeUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The loading indicator is hidden again in both onSuccess and onFailure.
                    showLoading();

                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    CertifyDataResVo certifyDataResVo = MyJsonUtils.fromJson(response.toString(), CertifyDataResVo.class);
                    parseData(certifyDataResVo);

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(MemCerifySecondListActivity.this, getString(R.string.network_error));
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
    public void onItemClick(int type, int index, CertifyInfoVo cerVo) {
        // Switches on the activity's type, not the parameter, because the adapter was built with
        // 0. Types other than 7, 8 and 9 do nothing.
        switch (this.type) {
            case 7:
            case 8:
            {
                Intent intent = new Intent(getActivity(), MemCerifyThirdListActivity.class);
                intent.putExtra("title", cerVo.getDictName());
                intent.putExtra("code", cerVo.getDictCode());
                // The type is forwarded unchanged so the third list receives the same 7 or 8.
                intent.putExtra("type", this.type);
                startActivity(intent);
                finish();
            }
            break;

            case 9:
            {
                // The event carries the selected entry, the fixed tag "job" and this screen's
                // title, under the keys cerify_info, cerify_type and cerify_title.
                UIEvent event = new UIEvent();
                event.setType(UIEventType.WenLianRegistMsg);
                event.putData("cerify_info", cerVo);
                event.putData("cerify_type", "job");
                event.putData("cerify_title", title);
                UIEventManager.getInstance().broadcast(event);
                finish();
            }
            break;
        }
    }

    private void parseData(CertifyDataResVo certifyInfo) {
        allCertifyInfoVos = certifyInfo.getData();
        // A null data list returns early and leaves the list empty.
        if (allCertifyInfoVos == null) {
            return;
        }
        List<CertifyInfoVo> cerlist = new ArrayList<>();
        // The parent code is read from the intent when parsing. If it is null, TextUtils.equals
        // matches the entries whose parent code is also null.
        String code = getIntent().getStringExtra("code");
        for (CertifyInfoVo cer : allCertifyInfoVos) {
            if (TextUtils.equals(code, cer.getDictPcode())) {
                cerlist.add(cer);
            }
        }
        // 没有下级数据时，以当前项作为唯一选项
        if (cerlist.isEmpty()) {
            // The fallback entry carries only a name and a code. Example: code "X" with no
            // children gives one row showing the title, and tapping it passes code X onward.
            CertifyInfoVo certifyInfoVo = new CertifyInfoVo();
            certifyInfoVo.setDictName(title);
            certifyInfoVo.setDictCode(code);
            cerlist.add(certifyInfoVo);
        }
        cerifyInfoAdapter.setDataList(cerlist);
        // The listener is set after the data, which is the first moment any row can be tapped.
        cerifyInfoAdapter.setOnCerifyItemClick(this);
    }
}
