/*
 * Lists group applications fetched from the IM server and keeps the list current after later
 * changes. loadData checks the network and shows a loader. On code 0 it replaces mDataList with
 * the response's data array, refreshes the adapter and asks again for the unread request count.
 * Tapping an item with status 0, 2 or 5 opens EditInfoActivity with that application; other
 * statuses do nothing. A RefreshGroupApplyList UI event either reloads the whole list or swaps in
 * the changed application.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.EditInfoActivity;
import com.neusoft.snap.adapters.GroupRequestAdapter;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊申请列表：同意在列表项上处理，点击待处理或被拒绝的申请进入拒绝理由页
 */
public class GroupRequestActivity extends NmafFragmentActivity {

    private GroupRequestAdapter mAdapter;
    /**
     * The adapter is given this same list object, so changes show after notifyDataSetChanged. The
     * field must keep pointing at one list and never be reassigned.
     */
    private ArrayList<ApplyGroupResponse> mDataList = new ArrayList<ApplyGroupResponse>();
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_request);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("群聊申请");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = findViewById(R.id.group_request_empty);
        ListView listView = (ListView) findViewById(R.id.group_request_list);
        mAdapter = new GroupRequestAdapter(this);
        mAdapter.setDataList(mDataList);
        listView.setAdapter(mAdapter);
        // The ListView shows this view while the adapter has no items, including before the first
        // load completes or when a load fails.
        listView.setEmptyView(mEmptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplyGroupResponse apply = mDataList.get(position);
                // 待处理(0)可拒绝，已拒绝(2)/被拒绝(5)查看理由
                if (TextUtils.equals(apply.status, "0") || TextUtils.equals(apply.status, "2")
                        || TextUtils.equals(apply.status, "5")) {
                    Intent intent = new Intent(getActivity(), EditInfoActivity.class);
                    intent.putExtra("APPLY_GROUP_REFUSE_INFO", apply);
                    startActivity(intent);
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // With no network, only a toast is shown and the current list stays as it is.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
            return;
        }
        SnapHttpClient.getDirect(UrlConstant.getImUrl() + "api/group/apply/list", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                // Any code other than "0" shows the server's msg and leaves the list untouched.
                if (!TextUtils.equals("0", MyJsonUtils.getString(response, "code"))) {
                    SnapToast.showToast(getActivity(), MyJsonUtils.getString(response, "msg"));
                    return;
                }
                JSONArray data = MyJsonUtils.getJSONArray(response, "data");
                // When the data array is absent, list is null. The clear below then leaves
                // mDataList empty.
                List<ApplyGroupResponse> list = data == null ? null
                        : MyJsonUtils.fromJsonArray(data.toString(), ApplyGroupResponse.class);
                // Clearing and refilling keeps the same object that the adapter holds.
                mDataList.clear();
                if (list != null) {
                    mDataList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                // 查看后刷新未读申请数
                ContactUtils.requestUnReadGroupRequest();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                // A failed request keeps the previous list and only shows the network error toast.
                SnapToast.showToast(getActivity(), getString(R.string.network_error));
            }
        });
    }

    /**
     * 同意后重新获取列表；拒绝时事件带回已改为拒绝的申请，替换列表中同一申请
     */
    @UIEventHandler(UIEventType.RefreshGroupApplyList)
    public void eventOnRefreshGroupApplyList(UIEvent uiEvent) {
        // Null when the event carries no application, which takes the full-reload path.
        ApplyGroupResponse refused = (ApplyGroupResponse) uiEvent.getData("ApplyGroupResponse");
        if (refused == null) {
            loadData();
            return;
        }
        // Every entry with a matching applyId is replaced. If none matches, the list is unchanged,
        // though the adapter is still notified.
        for (int i = 0; i < mDataList.size(); i++) {
            if (TextUtils.equals(mDataList.get(i).applyId, refused.applyId)) {
                mDataList.set(i, refused);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
