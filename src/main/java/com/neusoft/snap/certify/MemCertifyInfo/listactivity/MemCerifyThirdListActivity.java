/*
 * Lets the user pick one entry from a server-side dictionary list, keeping only entries whose
 * parent code equals the "code" extra the screen was started with. onCreate wires the views first,
 * then reads the intent and posts the request. The JSON reply becomes a CertifyDataResVo, is
 * filtered in parseData and is handed to CerifyInfoAdapter. A tap on a row arrives through
 * onItemClick, which broadcasts the chosen entry and this screen's title on a UIEvent and closes
 * the activity.
 */
package com.neusoft.snap.certify.MemCertifyInfo.listactivity;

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

/**
 * Acts as its own row-click callback; it is registered on the adapter only after the reply has
 * been parsed.
 */
public class MemCerifyThirdListActivity extends SnapBaseActivity implements CerifyInfoAdapter.OnCerifyItemClick
{
    
    private SnapTitleBar titleBar;
    
    private String title;
    
    private List<CertifyInfoVo> allCertifyInfoVos = new ArrayList<>();
    
    /**
     * Intent extra "type", 0 when absent; onItemClick maps 7 and 8 to a cerify_type value.
     */
    private int type;
    
    private RecyclerView recyclerView;
    
    private CerifyInfoAdapter cerifyInfoAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cerify_list_layout);
        // initView has to run before initData, because initData sets the title on titleBar and the
        // request reply fills cerifyInfoAdapter, and both are created in initView.
        initView();
        initData(savedInstanceState);
        initListener();
    }
    
    @Override
    public void initData(Bundle savedInstanceState)
    {
        type = this.getIntent().getIntExtra("type", 0);
        title = this.getIntent().getStringExtra("title");
        titleBar.setTitle(title);
        requestData();
    }
    
    /**
     * 请求认证信息
     */
    private void requestData()
    {
        // Without a network only a toast is shown; the list stays empty and nothing retries.
        if (!CheckNetUtil.isNetworkAvailable())
        {
            SnapToast.showToast(this, getString(R.string.network_error));
        }
        else
        {
            RequestParams params = new RequestParams();
            // The dictionary type is fixed, so the whole D_REGION list is fetched and narrowed to
            // children on the client in parseData.
            params.put("dictType", "D_REGION");
            SnapHttpClient.postDirect(UrlConstant.getMemCertifyTypeUrl(), params, new JsonHttpResponseHandler()
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                    MemCerifyThirdListActivity.this.showLoading();
                }
                
                @Override
                public void onSuccess(JSONObject response)
                {
                    // 隐藏加载框
                    MemCerifyThirdListActivity.this.hideLoading();
                    CertifyDataResVo certifyDataResVo = MyJsonUtils.fromJson(response.toString(), CertifyDataResVo.class);
                    parseData(certifyDataResVo);
                }
                
                @Override
                public void onFailure(Throwable error, String content)
                {
                    MemCerifyThirdListActivity.this.hideLoading();
                    SnapToast.showToast(MemCerifyThirdListActivity.this, getString(R.string.network_error));
                }
            });
        }
    }
    
    @Override
    public void initView()
    {
        titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_list_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.cerify_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cerifyInfoAdapter = new CerifyInfoAdapter(0, this);
        recyclerView.setAdapter(cerifyInfoAdapter);
    }
    
    @Override
    public void initListener()
    {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * 解析数据，筛选出上级编码与传入编码一致的项
     */
    private void parseData(CertifyDataResVo certifyInfo)
    {
        allCertifyInfoVos = certifyInfo.getData();
        if (allCertifyInfoVos == null)
        {
            return;
        }
        List<CertifyInfoVo> cerlist = new ArrayList<>();
        for(CertifyInfoVo cer : allCertifyInfoVos)
        {
            // TextUtils.equals treats two nulls as equal, so with no "code" extra the kept entries
            // are the ones whose parent code is null.
            if(TextUtils.equals(this.getIntent().getStringExtra("code"),cer.getDictPcode()))
            {
                cerlist.add(cer);
            }
        }
        // If nothing has this parent, a single row is built from the screen title and the passed
        // code, so the user can still choose the parent itself; for example, code "A1" with no
        // children gives one row named after the title, with code "A1".
        if(cerlist.isEmpty())
        {
            CertifyInfoVo certifyInfoVo = new CertifyInfoVo();
            certifyInfoVo.setDictName(title);
            certifyInfoVo.setDictCode(this.getIntent().getStringExtra("code"));
            cerlist.add(certifyInfoVo);
        }
        cerifyInfoAdapter.setDataList(cerlist);
        cerifyInfoAdapter.setOnCerifyItemClick(this);
    }
    
    @Override
    public void onItemClick(int i, int position, CertifyInfoVo infoVO)
    {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.WenLianRegistMsg);
        event.putData("cerify_info", infoVO);
        event.putData("cerify_title", title);
        // Type 7 adds cerify_type "palace" and type 8 adds "now_palace"; any other type sends the
        // event without a cerify_type key.
        if (type == 7)
        {
            event.putData("cerify_type", "palace");
        }
        else if (type == 8)
        {
            event.putData("cerify_type", "now_palace");
        }
        UIEventManager.getInstance().broadcast(event);
        // One selection ends the screen, and the result travels only through the broadcast event.
        finish();
    }
}
