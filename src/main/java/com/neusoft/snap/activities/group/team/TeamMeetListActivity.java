/*
 * Lists a team's meetings ten at a time in an XListView with pull-down refresh and pull-up
 * load-more. The team id is read from the intent before initView, whose last step calls
 * autoRefresh to start the first load. onRefresh and the UpdateMeetListMsg event load page 1, and
 * onLoadMore asks for pageNo + 1. loadData's callback replaces or appends items, updates pageNo
 * and turns load-more off once a page comes back short or empty. A no-data tip serves as the
 * list's empty view and refreshes again when tapped.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.TeamMeetListAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.vo.MeetingVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团队讨论首页的会议列表
 */
public class TeamMeetListActivity extends TeamBaseActivity implements XListView.IXListViewListener {
    private SnapTitleBar mTitleBar;
    private SnapNoDataTip noDataTip;
    private TeamMeetListAdapter mAdapter;
    private XListView mListView;
    /**
     * Page size sent to the server and the threshold for the last page: any page with fewer items
     * ends paging.
     */
    static int pageSize = 10;
    /**
     * Number of the last page loaded; load-more requests the one after it.
     */
    public int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_meet_list);
        // Read before initView, since initView ends by starting a refresh whose load uses
        // getTeamId().
        mTeamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        initView();
        initListener();
    }

    /**
     * 群组退出事件
     *
     * @param uiEvent 事件类别
     */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    @UIEventHandler(UIEventType.UpdateMeetListMsg)
    public void eventOnUpdateMeetList(UIEvent uiEvent) {
        // Same steps as onRefresh, run for every such event whatever team it names: stop the
        // header, go back to page 1 and reload.
        mListView.stopRefresh();
        pageNo = 1;
        loadData(getTeamId(), pageNo, pageSize);
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the meeting editor for this team; this list reloads when an
                // UpdateMeetListMsg event arrives.
                intent.setClass(getActivity(), TeamMeetEditActivity.class);
                intent.putExtra("TEAM_TEAM_ID", getTeamId());
                startActivity(intent);
            }
        });
    }

    public String getTeamId() {
        return mTeamId;
    }

    private void loadData(String teamId, final int page, int size) {
        // Offline, only the tip text changes; the list and pageNo are left as they are.
        if (!CheckNetUtil.isNetworkAvailable()) {
            noDataTip.doTipsView(getString(R.string.network_error));
        } else {
            String url = UrlConstant.getImUrl() + "meeting/list";
            RequestParams params = new RequestParams();
            params.put("teamId", teamId);
            params.put("page", page);
            params.put("size", size);
            // Requested through getDirect with teamId, a 1-based page number and the page size.
            SnapHttpClient.getDirect(url, params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String code = MyJsonUtils.getString(response, "code");
                            String msg = MyJsonUtils.getString(response, "msg");
                            // Only code "0" counts as success; any other code puts the server's
                            // msg into the tip.
                            if (code.equals("0")) {
                                JSONArray dataArray = MyJsonUtils.getJSONArray(response, "meetings");
                                List<MeetingVO> dataList = MyJsonUtils.fromJsonArray(dataArray.toString(),
                                        MeetingVO.class);
                                if (dataList != null && !dataList.isEmpty()) {
                                    // Page 1 replaces the adapter's items and later pages append
                                    // to them.
                                    if (page == 1) {
                                        mAdapter.updateListView(dataList);
                                    } else {
                                        mAdapter.addData(dataList);
                                    }
                                    // Example with pageSize 10: page 2 returning 10 items sets
                                    // pageNo 2 and keeps load-more on; page 3 returning 4 items
                                    // appends them, sets pageNo back to 1 and turns load-more off.
                                    pageNo = page;
                                    if (dataList.size() < pageSize) {
                                        pageNo = 1;
                                        mListView.setPullLoadEnable(false);
                                    } else {
                                        mListView.setPullLoadEnable(true);
                                    }

                                } else {
                                    // An empty first page clears the adapter, and any empty page
                                    // ends paging. The tip is the list's empty view, so it shows
                                    // only while the list holds no items.
                                    if (page == 1) {
                                        mAdapter.updateListView(new ArrayList<MeetingVO>());
                                    }
                                    pageNo = 1;
                                    mListView.setPullLoadEnable(false);
                                    noDataTip.doTipsView("没有会议，请创建");
                                }
                            } else {
                                noDataTip.doTipsView(msg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // The list is left as it was; tapping the tip starts autoRefresh to
                            // try again.
                            noDataTip.doTipsView("网络出现问题，点击重试");
                        }

                    });
        }
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.team_meet_list_title_bar);
        mListView = (XListView) findViewById(R.id.team_meet_list_listview);
        noDataTip = (SnapNoDataTip) findViewById(R.id.no_data_tip);
        noDataTip.setTipsClickListener(new SnapNoDataTip.TipsOnClickListener() {

            @Override
            public void OnClick( ) {
                mListView.autoRefresh();
            }
        });
        mListView.setEmptyView(noDataTip);
        initListView();
    }

    private void initListView() {
        mListView.setXListViewListener(this);
        mAdapter = new TeamMeetListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Pull-down and pull-up are both turned on with auto load off, and autoRefresh then starts
        // the first load for the team id read in onCreate.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(false);
        mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        mListView.autoRefresh();
    }

    @Override
    public void onRefresh( ) {
        // The refresh header is stopped at once, before the request returns, and pageNo goes back
        // to 1 so the response replaces the list.
        mListView.stopRefresh();
        pageNo = 1;
        loadData(getTeamId(), pageNo, pageSize);
    }

    @Override
    public void onLoadMore( ) {
        // The footer is stopped at once rather than when the page arrives.
        mListView.stopLoadMore();
        // The next page is requested, and pageNo advances only when that page loads. A page
        // shorter than pageSize sets it back to 1.
        loadData(getTeamId(), pageNo + 1, pageSize);
    }
}
