/*
 * Shows one team's home page: a feed list under a header holding the team name, a background
 * image, the current user's avatar and back, info and post buttons. onCreate builds the views,
 * wires the click and pull handlers, then reads the team id from the intent and loads the first
 * page if the network is up. requestFirstPageData fills the header from the first data entry and
 * replaces the feed list. A pull at the bottom calls requestPageData with mLastFeedId, the id of
 * the last loaded feed, and appends what returns. Both requests and the UI event handlers share
 * mTeamId, mDataList and mLastFeedId, and a new intent or a matching event restarts from the first
 * page.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.TeamMainAdapter;
import com.neusoft.snap.reponse.TeamMainFeedsResponse;
import com.neusoft.snap.reponse.TeamMainResponse;
import com.neusoft.snap.reponse.team.inner.TeamMainData;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ptr.PtrClassicFrameLayout;
import com.neusoft.snap.views.ptr.PtrDefaultHandler2;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PullToRefreshHeader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONObject;

/**
 * 已有的团队主页Activity
 */
public class TeamMainActivity extends TeamBaseActivity implements View.OnClickListener {

    private PtrClassicFrameLayout mPtrFrame;
    private ListView mListView;
    /**
     * This view and the ones below are found in the list header inflated by initView, not in the
     * activity layout, so they scroll away with the feeds.
     */
    private LinearLayout mSendDiscussLayout;
    private CircleImageView mSendDiscussImg;
    private ImageView mGotoInfo;
    private ImageView mBackIv;
    private TextView mTeamNameTV;
    private ImageView mBgImageView;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mBgOptions;

    private TeamMainAdapter mAdapter;
    private String mTeamName = "";     //当前团队名称
    /**
     * Shared by both requests: requestFirstPageData replaces it with the response's list,
     * requestPageData replaces or appends to it, and the adapter is handed it after each change.
     */
    private List<TeamMainFeed> mDataList;
    /**
     * Set to "" when the first page has no feeds; requestPageData treats an empty value as a
     * request for the first feeds and replaces the list instead of appending.
     */
    private String mLastFeedId;     //页列表中的最后一条的id
    /**
     * Filled from the first page's data and passed on to the discussion screen; stays "" until a
     * first page has loaded.
     */
    private String mTeamCreatorId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_main);

        // initView must run first: initListeners attaches to the header's buttons and initData
        // sets the adapter and avatar on views that initView looks up.
        initView();
        initListeners();
        initData();
    }

    private void initData() {
        // The team id comes from the TEAM_TEAM_ID extra, the same key this activity passes on to
        // the discussion and info screens.
        mTeamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        mAdapter = new TeamMainAdapter(this);
        mAdapter.setTeamId(mTeamId);
        mListView.setAdapter(mAdapter);

        // Avatar of the signed-in user, not of the team, shown beside the post-discussion entry.
        String currUserPhotoUrl = UrlConstant.getUserAvatarUrlSmall(UserProfileManager.getInstance()
                .getCurrentUserInfo().getUserId());
        mImageLoader.displayImage(currUserPhotoUrl, mSendDiscussImg, mOptions);

        // Without a network only a toast appears and no request is made; a later pull-down still
        // calls requestFirstPageData.
        if (CheckNetUtil.isNetworkAvailable()) {
            requestFirstPageData();
        } else {
            SnapToast.showToast(this, getString(R.string.network_error));
        }

    }

    private void initListeners() {
        mBackIv.setOnClickListener(this);
        mGotoInfo.setOnClickListener(this);
        mSendDiscussLayout.setOnClickListener(this);

        mPtrFrame.setLastUpdateTimeRelateObject(this);

        // The header also receives pull progress through addPtrUIHandler, while the footer is only
        // set as the view shown during load-more.
        final PullToRefreshHeader header = new PullToRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        final PullToRefreshHeader footer = new PullToRefreshHeader(getActivity());
        mPtrFrame.setFooterView(footer);

        // Pull down reloads from the first page; pull up requests the page after mLastFeedId.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                requestPageData(mLastFeedId);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestFirstPageData();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list is passed in place of the content view, so the default check decides
                // from the list's own scroll position.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }
        });

    }

    private void initView() {
        // Options for the small user avatar: no memory or disk cache, so each display fetches the
        // image again.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        // Background image options: cached in memory and on disk, decoded with a power-of-two
        // sample size and in RGB_565, which takes two bytes per pixel instead of four, to keep the
        // large original image light in memory.
        mBgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.team_main_ptr_layout);
        mListView = (ListView) findViewById(R.id.team_main_listview);

        // Inflated with the list as parent but not attached, so its layout params fit a list item;
        // addHeaderView then puts it above the feeds.
        View headerView = LayoutInflater.from(this).inflate(R.layout.team_main_listview_header, mListView, false);
        mBgImageView = (ImageView) headerView.findViewById(R.id.team_main_bg_layout);
        mSendDiscussLayout = (LinearLayout) headerView.findViewById(R.id.team_main_send_discuss_layout);
        mSendDiscussImg = (CircleImageView) headerView.findViewById(R.id.team_main_send_discuss_img);
        mTeamNameTV = (TextView) headerView.findViewById(R.id.team_main_title);
        mBackIv = (ImageView) headerView.findViewById(R.id.team_main_back);
        mGotoInfo = (ImageView) headerView.findViewById(R.id.team_main_team_info);

        mListView.addHeaderView(headerView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused with a new intent, the new team id is taken and the first
        // page reloaded; the header keeps the old team's name and image until the response updates
        // them.
        mTeamId = intent.getStringExtra("TEAM_TEAM_ID");
        mAdapter.setTeamId(mTeamId);
        requestFirstPageData();
    }

    // 加载首页
    private void requestFirstPageData() {
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);

        // Only teamId is sent; the response carries the team data together with its first feeds.
        SnapHttpClient.postDirect(UrlConstant.getTeamHomeUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Ends any pull-down animation before parsing, so it stops even when the response
                // is rejected.
                mPtrFrame.refreshComplete();
                TeamMainResponse teamMainResponse = MyJsonUtils.fromJson(response.toString(), TeamMainResponse.class);
                // A code of "0" marks success; any other code, or a body that cannot be parsed,
                // gives an error toast. Success with no data entry leaves the screen as it was.
                if (teamMainResponse != null && TextUtils.equals(teamMainResponse.code, "0")) {
                    if (teamMainResponse.data != null && !teamMainResponse.data.isEmpty()) {
                        // Only the first data entry is used; it holds both the header fields and
                        // the feed list.
                        TeamMainData mainData = teamMainResponse.data.get(0);
                        initViewByData(mainData);

                        List<TeamMainFeed> feedList = mainData.feeds;
                        mListView.setAdapter(mAdapter);
                        mDataList = feedList;
                        mAdapter.setDataList(mDataList);
                        if (feedList != null && !feedList.isEmpty()) {
                            // Example: feeds with ids a, b, c give mLastFeedId c, which the next
                            // pull-up sends as feedId.
                            mLastFeedId = feedList.get(mDataList.size() - 1).id;
                        } else {
                            mLastFeedId = "";
                        }
                    }
                } else {
                    SnapToast.showToast(TeamMainActivity.this, getString(R.string.request_error));
                }
                // hideLoading runs after every success path, including a rejected code.
                hideLoading();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mPtrFrame.refreshComplete();
                hideLoading();
                SnapToast.showToast(TeamMainActivity.this, getString(R.string.request_error));
            }
        });
    }

    /**
     * Stores name and creator id for the click handlers; the title is shown only for a non-empty
     * name, otherwise it keeps its previous state and text.
     */
    private void initViewByData(TeamMainData mainData) {
        mTeamName = mainData.teamName;
        mTeamCreatorId = mainData.creatorId;

        // 团队名字
        if (!TextUtils.isEmpty(mTeamName)) {
            mTeamNameTV.setVisibility(View.VISIBLE);
            mTeamNameTV.setText(mTeamName);
        }

        // 团队背景图
        if (!TextUtils.isEmpty(mainData.avatar)) {
            // 大图URL
            String bgUrl = UrlConstant.getUserAvatarUrlOriginal(mainData.avatar);
            // The team's avatar value is turned into the original-size image URL and shown as the
            // background with the cached options.
            mImageLoader.displayImage(bgUrl, mBgImageView, mBgOptions);
        }
    }

    // 加载下页
    private void requestPageData(final String feedId) {
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);
        // An empty or null cursor sends no feedId, which the branch below treats as a fresh list.
        if (!TextUtils.isEmpty(feedId)) {
            params.put("feedId", feedId);
        }
        SnapHttpClient.postDirect(UrlConstant.getTeamMainFeedUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // No onStart here, so a pull-up shows only the footer and no loading indicator;
                // refreshComplete closes that footer on success or failure.
                mPtrFrame.refreshComplete();
                TeamMainFeedsResponse feedsResponse = MyJsonUtils.fromJson(response.toString(), TeamMainFeedsResponse.class);
                if (feedsResponse != null && TextUtils.equals(feedsResponse.code, "0")) {
                    // Code "0" with no feeds changes nothing and just closes the footer; pulling
                    // again sends the same cursor.
                    if (feedsResponse.feeds != null && !feedsResponse.feeds.isEmpty()) {
                        List<TeamMainFeed> feedList = feedsResponse.feeds;
                        if (feedList != null && !feedList.isEmpty()) {
                            // No cursor: the response replaces the list and the cursor moves
                            // to its last item.
                            if (TextUtils.isEmpty(feedId)) {
                                mDataList = feedList;
                                mLastFeedId = mDataList.get(mDataList.size() - 1).id;
                            } else {
                                // Example: five loaded feeds ending in id e plus three returned
                                // ending in h give eight items and mLastFeedId h.
                                mDataList.addAll(feedList);
                                mLastFeedId = mDataList.get(mDataList.size() - 1).id;
                            }

                            mAdapter.setDataList(mDataList);
                        }
                    }
                } else {
                    SnapToast.showToast(TeamMainActivity.this, getString(R.string.request_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mPtrFrame.refreshComplete();
                SnapToast.showToast(TeamMainActivity.this, getString(R.string.request_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three header buttons are registered with this listener.
        int id = v.getId();
        switch (id) {
            case R.id.team_main_back:
                finish();
                break;
            case R.id.team_main_send_discuss_layout:
                // Team id, name and creator id go to the post-discussion screen; name and creator
                // id are "" if no first page has loaded yet.
                Intent intent = new Intent(this, TeamSendDiscussActivity.class);
                intent.putExtra("TEAM_TEAM_ID", mTeamId);
                intent.putExtra("TEAM_TEAM_NAME", mTeamName);
                intent.putExtra("creatorId",mTeamCreatorId);
                startActivity(intent);
                break;
            case R.id.team_main_team_info:// 跳转至团队信息页面
                Intent intentTeamInfo = new Intent(this, TeamInfoActivity.class);
                intentTeamInfo.putExtra("TEAM_TEAM_NAME", mTeamName);
                intentTeamInfo.putExtra("TEAM_TEAM_ID", mTeamId);
                startActivity(intentTeamInfo);
                break;
            default:
                break;
        }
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
        // TextUtils.equals accepts null, so an event without a groupId just fails the match and is
        // ignored.
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    /**
     * 群成员变更事件
     *
     * @param uiEvent 事件类别
     */
    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupNameChanged(UIEvent uiEvent) {

        String groupId = (String) uiEvent.getData("groupId");
        // Reloads the first page only when the changed group is this team.
        if (TextUtils.equals(groupId, mTeamId)) {
            requestFirstPageData();
        }
    }

    @UIEventHandler(UIEventType.UpdateTeamMainMsg)
    public void eventOnUpdateMain(UIEvent uiEvent) {
        // Reloads on every such event, whatever team it concerns, since no group id is checked.
        requestFirstPageData();
    }
}
