/*
 * Shows the user's saved collection items in a list that supports pull-to-refresh at the top and
 * load-more at the bottom. Both gestures and the initial load go through requestData, which posts
 * to the collection list endpoint. A shared cursor, mLastRefreshTime, decides whether a request
 * fetches the first page or the page after the last loaded item. The server response either
 * replaces mDataList or is appended to it, and the result is handed to the adapter. A remark-edit
 * UI event triggers a full reload.
 */
package com.neusoft.snap.activities.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.CollectionAdapter;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends NmafFragmentActivity {
    private SnapTitleBar mTitleBar;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mListView;
    private CollectionAdapter mAdapter;
    private List<CollectionResponse> mDataList = new ArrayList<CollectionResponse>();
    /**
     * Paging cursor holding the time of the last item in mDataList; zero means the next request
     * fetches the first page and replaces the list.
     */
    private long mLastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initView();
        initListener();
        initData();
    }

    private void initData() {
        // Resetting the cursor makes requestData leave out the time parameter, so onSuccess
        // replaces the list instead of appending to it.
        mLastRefreshTime = 0;
        requestData(mLastRefreshTime);
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        PullToRefreshHeader headerView = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(headerView);
        mPtrFrame.addPtrUIHandler(headerView);
        PullToRefreshHeader footerView = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footerView);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more reuses the current cursor; if the list is empty the cursor is zero, so
                // this acts as a full reload.
                requestData(mLastRefreshTime);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list view is passed instead of the supplied content view, so the list's own
                // scroll position decides whether pulling is allowed.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.collection_title_bar);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.collection_ptr_layout);
        mListView = (ListView) findViewById(R.id.collection_listview);

        mAdapter = new CollectionAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void requestData(final long refreshTime) {
        if(!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
            // Without this the pull indicator would keep spinning, because no request and
            // therefore no callback follows.
            mPtrFrame.refreshComplete();
            return;
        }
        RequestParams requestParms = new RequestParams();
        // a positive time pages on from the last loaded item
        if(refreshTime > 0) {
            requestParms.put("time", refreshTime);
        }
        // refreshTime is captured as final, so the callback decides between append and replace
        // from the value this request was sent with, not from a cursor that may have changed
        // since.
        SnapHttpClient.postDirect(UrlConstant.getCollectionListUrl(), requestParms, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                mPtrFrame.refreshComplete();
                try {
                    // Only a code of "0" counts as success; any other code shows the server's msg
                    // text. A missing key throws JSONException, which is printed and leaves the
                    // list unchanged.
                    if(TextUtils.equals(jsonObject.getString("code"), "0")) {
                        List<CollectionResponse> bodyBeanList = MyJsonUtils.fromJsonArray(jsonObject.getString("result"), CollectionResponse.class);
                        if(bodyBeanList != null) {
                            if (refreshTime > 0) {
                                mDataList.addAll(bodyBeanList);
                            } else {
                                mDataList = bodyBeanList;
                            }
                            if(mDataList.size() > 0) {
                                // Example: a first page whose last item has time 1500 sets the
                                // cursor to 1500, so the next load-more posts time=1500; an empty
                                // list resets the cursor to zero.
                                mLastRefreshTime = mDataList.get(mDataList.size() - 1).time;
                            }else{
                                mLastRefreshTime = 0;
                            }
                            mAdapter.setDataList(mDataList);
                        }else{
                            // When parsing yields null, the list and cursor stay as they were.
                            SnapToast.showToast(CollectionActivity.this, getString(R.string.no_more_data));
                        }
                    }else{
                        SnapToast.showToast(CollectionActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                hideLoading();
                mPtrFrame.refreshComplete();
                // Shows a fixed failure message; the list and cursor are left untouched, so the
                // same page can be retried.
                SnapToast.showToast(CollectionActivity.this, "获取收藏失败");
            }
        });
    }

    @UIEventHandler(UIEventType.EditCollectRemark)
    public void eventOnEditCollectRemark(UIEvent event) {
        initData();
    }
}
