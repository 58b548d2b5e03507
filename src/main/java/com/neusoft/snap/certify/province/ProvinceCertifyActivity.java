/*
 * Shows every province as a scrollable list and colours each one by its certification status. The
 * list is built from a JSON string resource, shown at once, and then updated with statuses from
 * the server. onCreate runs initView, initListener and initData in that order. initData needs the
 * recycler view that initView creates. On a successful reply, makeDataList writes the server
 * statuses into the same mDataList instance the adapter already holds. The list and the checking
 * flag are then pushed to the adapter again. The side bar scrolls to the first row whose org
 * position equals the touched letter.
 */
package com.neusoft.snap.certify.province;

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
import com.neusoft.snap.views.SideBar;

import java.util.List;

import org.json.JSONObject;

/**
 * 全国认证的二级界面（所有省份）列表界面
 */
public class ProvinceCertifyActivity extends NmafFragmentActivity{

    private SnapTitleBar mTitleBar;
    private RecyclerView mRecyclerListView;
    private SideBar mSideBar;

    private LinearLayoutManager mLayoutManager;
    private ProvinceCertifyAdapter mAdapter;

    private List<MemCertifyStateResponse> mDataList;
    /**
     * Set to true once any server entry has an org id starting with "XX" and status
     * CERTIFY_SUBMIT. Nothing in this class sets it back to false.
     */
    private boolean mIsChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_certify);

        // Must run before initData, which attaches the adapter to the recycler view and layout
        // manager created here.
        initView();
        initListener();
        initData();
    }

    private void initView(){
        mTitleBar = (SnapTitleBar) findViewById(R.id.province_title_bar);
        mRecyclerListView = (RecyclerView) findViewById(R.id.province_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerListView.setLayoutManager(mLayoutManager);
        mSideBar = (SideBar) findViewById(R.id.province_sidebar);
    }

    private void initListener(){
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Scans from the top, so only the first matching row counts. If no row's org
                // position equals the touched string, the list does not move.
                int size = mDataList.size();
                for (int i = 0; i < size; i++){
                    MemCertifyStateResponse entity = mDataList.get(i);
                    if (TextUtils.equals(entity.getOrgPosition(), s)){
                        // Offset 0 places the matched row flush with the top edge of the list.
                        mLayoutManager.scrollToPositionWithOffset(i, 0);
                        mLayoutManager.setStackFromEnd(false);
                        break;
                    }
                }
            }
        });
    }

    private void initData(){
        String strJson = getResources().getString(R.string.province);
        // The resource list holds both header rows and name rows, and its statuses are the
        // defaults. It stays the display list for the life of the screen.
        mDataList = MyJsonUtils.fromJsonArray(strJson, MemCertifyStateResponse.class);
        mAdapter = new ProvinceCertifyAdapter(this);
        mRecyclerListView.setAdapter(mAdapter);

        // The resource list is shown before any request, so with no network it stays visible with
        // its default statuses and only a toast is added.
        mAdapter.setDataList(mDataList);
        if (!CheckNetUtil.isNetworkAvailable()){
            SnapToast.showToast(this, getString(R.string.network_error));
        }else{
            requestProvinceCertifyState();
        }
    }

    /**
     * 请求认证的信息列表
     */
    private void requestProvinceCertifyState(){
        // onStart shows the loading view. Both onSuccess and onFailure hide it, so it is cleared
        // whichever way the request ends.
        SnapHttpClient.getDirect(UrlConstant.getMemCertifyStateUrl(), null, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();

                MemCertifyResponse responseVO = MyJsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
                // Only a parsed reply with code "0" changes the list. Any other code leaves the
                // current rows unchanged without a message.
                if (responseVO != null && TextUtils.equals(responseVO.getCode(), "0")){
                    // makeDataList changes mDataList in place and returns it. setDataList then
                    // triggers a full redraw.
                    mDataList = makeDataList(responseVO.getWenlianAuthc(), mDataList);
                    mAdapter.setDataList(mDataList);
                    // The flag is only read when a row is tapped, so setting it after the redraw
                    // still takes effect.
                    mAdapter.setChecking(mIsChecking);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();

                SnapToast.showToast(ProvinceCertifyActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 确定每个元素是否可点击及显示的状态
     * @param responseList 服务器返回的数据集合
     * @param dataList 显示的数据集合
     * @return 更新状态后的数据集合
     */
    private List<MemCertifyStateResponse> makeDataList(List<MemCertifyStateResponse> responseList, List<MemCertifyStateResponse> dataList){

        // With a null or empty server list, the display list is returned with no changes.
        if (responseList != null && !responseList.isEmpty()){
            for (MemCertifyStateResponse rc : responseList){
                // This check runs for every server entry, even one that matches no display row.
                if (rc.getOrgId().startsWith("XX") && rc.getStatus() == MemCertifyAdapter.CERTIFY_SUBMIT){
                    mIsChecking = true;
                }

                // Every display row whose org id equals the server entry's org id takes that
                // entry's status. Rows the server omits keep their resource status. If two server
                // entries share an org id, the later one wins. For example, entries A then B for
                // the same org leave B's status on the row.
                for (MemCertifyStateResponse ds : dataList){
                    if (TextUtils.equals(rc.getOrgId(), ds.getOrgId())){
                        ds.setStatus(rc.getStatus());
                    }
                }
            }
        }

        return dataList;
    }
}
