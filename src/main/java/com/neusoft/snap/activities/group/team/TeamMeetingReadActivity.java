/*
 * Shows the members returned by one meeting's read-info request in an icon grid. onCreate sets the
 * title from the intent, creates the adapter and picks a column count from the screen width. It
 * then posts the meeting id and, on a successful non-empty response, hands the member list to the
 * adapter. The back button closes the screen.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.TeamMeetingReadMemAdapter;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadResponse;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.util.List;

import org.json.JSONObject;

public class TeamMeetingReadActivity extends TeamBaseActivity {

    private SnapTitleBar mTitleBar;
    private SnapIconTextGridView mMemberGridView;
    private TeamMeetingReadMemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_read_layout);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.meeting_read_title_bar);
        // The title text comes from the title_bar_title extra supplied by the caller.
        mTitleBar.setTitle(getIntent().getStringExtra("title_bar_title"));

        mMemberGridView = (SnapIconTextGridView) findViewById(R.id.meeting_read_member_gridview);
        mAdapter = new TeamMeetingReadMemAdapter(this);
        mMemberGridView.setAdapter(mAdapter);

        // Integer division gives one column per 220 pixels of screen width, e.g. 1080 / 220 = 4
        // and 720 / 220 = 3.
        int colnum = getResources().getDisplayMetrics().widthPixels / 220;
        mMemberGridView.setNumColumns(colnum);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        // The meeting id is read from the TEAM_TEAM_ID extra and sent as meetingId.
        params.put("meetingId", getIntent().getStringExtra("TEAM_TEAM_ID"));

        SnapHttpClient.postDirect(UrlConstant.getTeamMeetReadInfoUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The loading indicator shown in onStart is hidden before parsing, on success and
                // on failure alike.
                hideLoading();
                TeamMeetingReadResponse meetingReadResp = MyJsonUtils.fromJson(response.toString(), TeamMeetingReadResponse.class);
                // Only code "0" with a non-empty member list updates the grid; any other response
                // leaves it unchanged and shows no toast.
                if (meetingReadResp != null && TextUtils.equals(meetingReadResp.code, "0")
                        && meetingReadResp.data != null && !meetingReadResp.data.isEmpty()) {
                    initMembersData(meetingReadResp.data);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(TeamMeetingReadActivity.this, getString(R.string.request_error));
            }
        });
    }

    private void initMembersData(List<TeamMeetingReadMember> memberList) {
        // The adapter receives the member list exactly as parsed from the response.
        mAdapter.setDataList(memberList);
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamMeetingReadActivity.this.finish();
            }
        });
    }
}
