/*
 * Shows one team post, either a discussion or a meeting as chosen by an intent flag, with a header
 * and a paged comment list beneath it, and lets the user like it, comment on it, delete it or edit
 * it. onCreate builds the views, wires the listeners and reads the intent, then asks for page 1.
 * requestData posts the request and, on success, passes the reply to one of the two initViewByData
 * overloads, which fill the header through initDiscuss or initMeet and merge the comments.
 * mCurrPage and mIsPullUp are shared by onRefresh, onLoadMore, the update event and the reply
 * handlers, and rollBackPage undoes a page step that failed. A successful like, comment or delete
 * updates the screen locally and broadcasts UpdateTeamMainMsg.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.adapters.TeamDynamDetailAdapter;
import com.neusoft.snap.reponse.TeamCommentResponse;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.TeamDiscussDetailResponse;
import com.neusoft.snap.reponse.TeamMeetContent;
import com.neusoft.snap.reponse.TeamMeetDetailResponse;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamDiscussDetail;
import com.neusoft.snap.reponse.team.inner.TeamMeetDetail;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.vo.ImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队圈子明细画面
 *
 */
public class TeamDiscussDetailActivity extends TeamBaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    /**
     * Value that every reply's "code" field must equal for the request to count as a success. Any
     * other code is handled as an error.
     */
    private static final String RESPONSE_SUCCESS_CODE = "0";
    private TextView mOneTv, mTwoTv, mDateTv, mThreeTv, mMeetThemeTv,
            mMeetCreatorTv;
    private TextView mContentTv;
    private ImageView mHeadImg;
    private SnapTitleBar mTitleBar;
    private EditText mCommentEt;
    private TextView mPraiseNumTv, mCommentNumTv, mStatusTv;
    private Button mPublishBtn;
    private ImageView mPraiseIv, mMeetStateIv;
    private RelativeLayout mReadStatusRl;
    /**
     * mDiscussId comes from the intent and identifies the post in every request. mMeetId is filled
     * only from a meeting reply and is later used by the edit screen and the read-members screen.
     */
    private String mDiscussId, mMeetId;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Comments shown by the adapter. A refresh replaces this reference with the reply's list, a
     * load-more appends to it, and a new comment is inserted at index 0.
     */
    private List<TeamDiscussComment> mCommentList = new ArrayList<TeamDiscussComment>();
    private TeamDynamDetailAdapter mAdapter;
    private SnapWrapLayout mPicLayout;
    private LinearLayout mPraiseLayout;
    private XListView mListView;
    /**
     * mIsPullUp marks the pending request as a load-more, so its comments are appended instead of
     * replacing the list. mIsDiscuss chooses between discussion and meeting handling. mIsPraised
     * holds the current like state, which the praise click inverts.
     */
    private boolean mIsPullUp, mIsDiscuss, mIsPraised;
    /**
     * One-based page number of the last comment page requested. onLoadMore raises it before
     * sending the request, and rollBackPage lowers it again if that page fails.
     */
    private int mCurrPage;
    /**
     * Makes sure the full-screen loading indicator appears only for the first request. Later
     * refreshes rely on the list's own progress display.
     */
    private boolean mIsFirstIn = true;

    /**
     * Meeting state codes compared against meetingSwitchNow in initMeet to choose the icons and
     * the title-bar button.
     */
    private static final String MEET_CANCEL = "0";
    private static final String MEET_END = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_dynam_detail);
        // initView has to run first, because initListener and initData both use the views it looks
        // up, including mListView.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        mAdapter = new TeamDynamDetailAdapter(TeamDiscussDetailActivity.this);
        mListView.setAdapter(mAdapter);
        Intent intent = getIntent();
        // mTeamId is used later to match group-exit events and is sent with delete and edit
        // requests.
        mDiscussId = intent.getStringExtra("TEAM_DISCUSS_ID");
        mTeamId = intent.getStringExtra("TEAM_TEAM_ID");
        // When the extra is absent this defaults to true, so the screen acts as a discussion.
        mIsDiscuss = intent.getBooleanExtra("TEAM_TYPE", true);
        // A meeting has no image grid, so the grid is hidden before any data arrives.
        if (!mIsDiscuss) {
            mPicLayout.setVisibility(View.GONE);
        }
        mCurrPage = 1;
        requestData(mCurrPage);
    }

    @UIEventHandler(UIEventType.UpdateDiscussDetailMsg)
    public void eventOnUpdateDiscussDetail(UIEvent event) {
        // Acts like a pull-down refresh: page 1 is reloaded and replaces the comment list.
        mIsPullUp = false;
        mCurrPage = 1;
        requestData(mCurrPage);
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamDiscussDetailActivity.this.finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button deletes a discussion but opens the editor for a meeting. Its
                // label and visibility are set once the data has loaded.
                if (mIsDiscuss) {
                    showDeleDialog();
                } else {
                    gotoEditMeet();
                }
            }
        });
        mPraiseLayout.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mPublishBtn.setOnClickListener(this);
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        String reason = (String) event.getData("group_exit_reason_msg");
        String groupId = (String) event.getData("groupId");
        // The dialog appears only for the team this screen belongs to. TextUtils.equals also
        // counts two null ids as equal.
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(reason);
        }
    }

    private void gotoEditMeet() {
        // The false create flag tells the editor to open the existing meeting identified by
        // mMeetId, within team mTeamId.
        Intent intent = new Intent(TeamDiscussDetailActivity.this,
                TeamMeetEditActivity.class);
        intent.putExtra("meeting_create_flag", false);
        intent.putExtra("TEAM_TEAM_ID", mTeamId);
        intent.putExtra("MEETING_ID", mMeetId);
        startActivity(intent);
    }

    // 删除提示
    private void showDeleDialog() {
        // The delete request is sent only from the OK button. Cancel just closes the dialog.
        final SnapConfirmDialog deleDialog = new SnapConfirmDialog(
                TeamDiscussDetailActivity.this);
        deleDialog.setContent("是否删除");
        deleDialog.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除请求
                requestDeleDynam();
                deleDialog.dismiss();
            }
        });
        deleDialog.setCancelButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleDialog.dismiss();
            }
        });
        deleDialog.show();
    }

    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.team_detail_title_bar);
        // The header holds the author, body, images and like and comment counts. It scrolls with
        // the comments because it is added as a list header view.
        View headerView = LayoutInflater.from(TeamDiscussDetailActivity.this)
                .inflate(R.layout.team_dynam_detail_listview_header, mListView,
                        false);
        mHeadImg = (ImageView) headerView.findViewById(R.id.team_dynam_head_img);
        mOneTv = (TextView) headerView.findViewById(R.id.team_dynam_one);
        mTwoTv = (TextView) headerView.findViewById(R.id.team_dynam_two);
        mDateTv = (TextView) headerView.findViewById(R.id.team_dynam_date);
        mThreeTv = (TextView) headerView.findViewById(R.id.team_dynam_three);

        mStatusTv = (TextView) headerView.findViewById(R.id.team_read_status);
        mReadStatusRl = (RelativeLayout) headerView
                .findViewById(R.id.read_members_rl);

        mContentTv = (TextView) headerView.findViewById(R.id.team_dynam_content);
        mPicLayout = (SnapWrapLayout) headerView.findViewById(R.id.team_dynam_pic_layout);
        mPraiseLayout = (LinearLayout) headerView.findViewById(R.id.team_detail_header_praise_num_layout);
        mPraiseIv = (ImageView) headerView.findViewById(R.id.team_detail_header_praise_iv);
        mPraiseNumTv = (TextView) headerView.findViewById(R.id.team_detail_header_praise_num);
        mCommentNumTv = (TextView) headerView.findViewById(R.id.team_detail_header_comment_num);
        mListView = (XListView) findViewById(R.id.team_detail_listview);
        // The header has to be added before the adapter is set, which happens later in initData.
        mListView.addHeaderView(headerView);
        mCommentEt = (EditText) findViewById(R.id.team_detail_praise_comment);
        mPublishBtn = (Button) findViewById(R.id.team_detail_publish);

        mMeetCreatorTv = (TextView) headerView.findViewById(R.id.team_dynam_team_creator);
        mMeetThemeTv = (TextView) headerView.findViewById(R.id.team_dynam_team_theme);
        mMeetStateIv = (ImageView) headerView.findViewById(R.id.team_dynam_meet_state);

        //XListView设置
        initListView();
    }

    private void initListView() {
        //设置可以上拉/下拉
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // Pulling down refreshes and pulling up loads more, but a new page is not fetched
        // automatically when the end of the list is reached.
        mListView.setAutoLoadEnable(false);
        //设置刷新时间
        mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        mListView.autoRefresh(); //自动刷新表现为显示进度条画面
    }

    /**
     * 请求数据
     */
    private void requestData(final int page) {
        // Fetches one page of the post. The same URL serves both discussions and meetings, and the
        // reply is parsed according to mIsDiscuss. The header is redrawn on every page, including
        // load-more pages.
        RequestParams params = new RequestParams();
        params.put("discussionId", mDiscussId);
        params.put("page", String.valueOf(page));
        SnapHttpClient.postDirect(UrlConstant.getTeamDiscussDetailUrl(), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shows the blocking loader once, then clears the flag so later requests skip it.
                if (mIsFirstIn) {
                    showLoading();
                    mIsFirstIn = false;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Both the refresh and load-more indicators are stopped whatever the outcome,
                // because the caller may have been either one.
                mListView.stopRefresh();
                mListView.stopLoadMore();

                if (mIsDiscuss) {
                    TeamDiscussDetailResponse dynamDetailResponse = MyJsonUtils.fromJson(response.toString(),
                            TeamDiscussDetailResponse.class);
                    if (dynamDetailResponse != null && TextUtils.equals(dynamDetailResponse.code, RESPONSE_SUCCESS_CODE)) {
                        // A success reply without a discussion id means the post no longer exists.
                        if (dynamDetailResponse.discussion != null && !TextUtils.isEmpty(dynamDetailResponse.discussion.id)) {
                            initViewByData(dynamDetailResponse.discussion);
                        } else {
                            // The dialog cannot be cancelled, so the user has to press OK, which
                            // also closes the screen.
                            final SnapAlertDialog dialog = new SnapAlertDialog(getActivity());
                            dialog.setCancelable(false);
                            dialog.setContent("该动态已删除!");
                            dialog.setOkButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // An error code undoes the page increment, so the next pull-up asks for
                        // the same page again.
                        rollBackPage(page);
                        SnapToast.showToast(TeamDiscussDetailActivity.this, getString(R.string.request_error));
                    }
                } else {
                    TeamMeetDetailResponse meetDetailResponse = MyJsonUtils.fromJson(response.toString(),
                            TeamMeetDetailResponse.class);
                    // For meetings, a null discussion counts as an error instead of a deletion.
                    if (meetDetailResponse != null &&
                            TextUtils.equals(meetDetailResponse.code, RESPONSE_SUCCESS_CODE)
                            && meetDetailResponse.discussion != null) {
                        initViewByData(meetDetailResponse.discussion);
                    } else {
                        rollBackPage(page);
                        SnapToast.showToast(TeamDiscussDetailActivity.this,
                                getString(R.string.request_error));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                // Example: onLoadMore moves mCurrPage from 1 to 2. If page 2 fails, it goes back
                // to 1, and the next pull-up requests page 2 again.
                hideLoading();
                rollBackPage(page);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                SnapToast.showToast(TeamDiscussDetailActivity.this, getString(R.string.request_error));
            }
        });
    }

    /**
     * 根据指定数据初始化画面
     *
     * @param detail
     */
    private void initViewByData(TeamMeetDetail detail) {
        // Fills the meeting header from bodyParameter, then the like state, the counts and the
        // comments, in the same way as the discussion overload.
        initMeet(detail.bodyParameter);
        mIsPraised = detail.likeStatus;
        int resId = R.drawable.team_unpraise;
        if (mIsPraised) {
            resId = R.drawable.team_praise;
        }
        mPraiseIv.setBackgroundResource(resId);
        mPraiseNumTv.setText(String.valueOf(detail.likeCount));
        mCommentNumTv.setText(String.valueOf(detail.commentCount));
        // An empty or missing comment list leaves the displayed comments and mIsPullUp unchanged.
        // A later refresh or load-more sets the flag again.
        if (detail.comments != null && !detail.comments.isEmpty()) {
            if (mIsPullUp) {
                mIsPullUp = false;
                mCommentList.addAll(detail.comments);
            } else {
                // Takes the reply's list itself, so later inserts from requestComment go into that
                // list.
                mCommentList = detail.comments;
            }
            mAdapter.setDataList(mCommentList);
        }
    }

    /**
     * 根据指定数据初始化画面
     *
     * @param detail
     */
    private void initViewByData(TeamDiscussDetail detail) {
        // The header is filled from the discussion fields. The comments follow the same
        // replace-or-append rule, driven by mIsPullUp.
        initDiscuss(detail);
        mIsPraised = detail.likeStatus;
        int resId = R.drawable.team_unpraise;
        if (mIsPraised) {
            resId = R.drawable.team_praise;
        }
        mPraiseIv.setBackgroundResource(resId);
        mPraiseNumTv.setText(String.valueOf(detail.likeCount));
        mCommentNumTv.setText(String.valueOf(detail.commentCount));
        if (detail.comments != null && !detail.comments.isEmpty()) {
            if (mIsPullUp) {
                mIsPullUp = false;
                mCommentList.addAll(detail.comments);
            } else {
                mCommentList = detail.comments;
            }
            mAdapter.setDataList(mCommentList);
        }
    }

    /**
     * 会议效果初始化
     *
     * @param meetDetail
     */
    private void initMeet(TeamMeetContent meetDetail) {
        // A null meeting body leaves the header untouched.
        if (meetDetail != null) {
            // Only the meeting's creator gets a labelled right button.
            if (TextUtils.equals(meetDetail.userId, UserProfileManager.getInstance().getCurrentUserId())) {
                String rightStr = "删除动态";
                if (!mIsDiscuss) {
                    rightStr = "编辑会议";
                }
                mTitleBar.setRightLayoutText(rightStr);
                // A cancelled or ended meeting cannot be edited, so its button is hidden even for
                // the creator.
                String meetState = meetDetail.meetingSwitchNow;
                // 取消状态和结束状态不显示编辑按钮
                if (TextUtils.equals(meetState, MEET_CANCEL) || TextUtils.equals(meetState, MEET_END)) {
                    mTitleBar.hideRightLayout();
                }
            }
            // Kept for the edit screen and the read-members screen.
            mMeetId = meetDetail.meetingId;
            // Any value other than MEET_CANCEL and MEET_END is shown as an active meeting.
            if (meetDetail.meetingSwitchNow.equals(MEET_CANCEL)) {
                // 会议取消
                mHeadImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_meeting_cancel));
                mMeetStateIv.setVisibility(View.VISIBLE);
                mMeetStateIv.setBackgroundResource(R.drawable.team_meet_detail_cancel);
            } else if (meetDetail.meetingSwitchNow.equals(MEET_END)) {
                // 会议结束
                mHeadImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_meeting_end));
                mMeetStateIv.setVisibility(View.VISIBLE);
                mMeetStateIv.setBackgroundResource(R.drawable.team_meet_detail_end);
            } else {
                mHeadImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_meeting));
                if (TextUtils.equals(meetDetail.userId, UserProfileManager.getInstance().getCurrentUserId())) {
                    mTitleBar.showRightLayout();
                } else {
                    mTitleBar.hideRightLayout();
                }
                mMeetStateIv.setVisibility(View.GONE);
            }

            mOneTv.setText(meetDetail.meetingName);
            mTwoTv.setText(meetDetail.userName);
            mDateTv.setText(TimeUtils.longToString(meetDetail.modifyTime, "MM-dd HH:mm"));
            String time = TimeUtils.longToString(meetDetail.time, "MM-dd HH:mm");
            time = time + " " + meetDetail.place;
            mThreeTv.setText(time);
            mContentTv.setText(meetDetail.contentDisplay);
            String meetCreatorStr = "发布人：" + meetDetail.userName;
            mMeetCreatorTv.setText(meetCreatorStr);
            mMeetThemeTv.setText(meetDetail.theme);
            // 已读人数
            mReadStatusRl.setVisibility(View.VISIBLE);
            // The read-status row is first made visible, then hidden when either member list is
            // missing. This resets any hidden state left by an earlier load.
            if (meetDetail.readedMembers == null || meetDetail.members == null) {
                mReadStatusRl.setVisibility(View.GONE);
            } else {
                // The resource is filled with the total member count, then the read count, and
                // then rendered as HTML, so the resource may contain markup. For example, 10
                // members with 4 readers fills in "10" and "4".
                String statusStr = getResources().getString(
                        R.string.meet_has_read,
                        String.valueOf(meetDetail.members.size()),
                        String.valueOf(meetDetail.readedMembers.size()));
                mStatusTv.setText(Html.fromHtml(statusStr));
            }
            // The click listener is attached even when the row is hidden. The click then opens the
            // read-members screen for mMeetId.
            mReadStatusRl.setOnClickListener(this);
        }
    }

    /**
     * 数据展示
     *
     * @param detail
     */
    private void initDiscuss(TeamDiscussDetail detail) {
        // 如果当前登录用户是此圈子发起人，则显示“删除”按钮
        if (TextUtils.equals(detail.sourceUserId, UserProfileManager.getInstance().getCurrentUserId())) {
            String rightStr = "删除动态";
            // The label is "删除动态" for discussions. The click handler deletes only when mIsDiscuss
            // is true.
            if (!mIsDiscuss) {
                rightStr = "更多";
            }
            mTitleBar.setRightLayoutText(rightStr);
        }
        // The avatar is loaded by the author's user id, not by a URL carried in the reply.
        String imgUrl = UrlConstant.getUserAvatarUrlSmall(detail.sourceUserId) ;
        mImageLoader.displayImage(imgUrl, mHeadImg);
        mOneTv.setText(detail.sourceUserName);
        mTwoTv.setText(detail.sourceUserPosition);
        mDateTv.setText(TimeUtils.longToString(detail.createTime, "MM-dd HH:mm"));
        String str = detail.sourceUserCompany + " " + detail.sourceUserDept;
        mThreeTv.setText(str);
        // 文字
        if (!TextUtils.isEmpty(detail.bodyParameter)) {
            // bodyParameter is itself a JSON string. Its content object holds the text and a
            // comma-separated list of image ids.
            TeamDiscussContentResponse contentResponse = MyJsonUtils.fromJson(detail.bodyParameter, TeamDiscussContentResponse.class);
            if (contentResponse != null && contentResponse.content != null) {
                TeamDiscussContent content = contentResponse.content;
                mContentTv.setText(content.text);
                // 显示图片
                if (!TextUtils.isEmpty(content.imgList)
                        && content.imgList.split(",").length > 0) {
                    // The length check drops a value made only of commas, which split turns into
                    // an empty array. For example, "a,b" gives two ids.
                    String[] imgV = content.imgList.split(",");
                    mPicLayout.setVisibility(View.VISIBLE);
                    // Thumbnails are built only while the grid is empty, so later refreshes and
                    // load-more replies do not add duplicates.
                    if (mPicLayout.getChildCount() == 0) {
                        for (int i = 0, len = imgV.length; i < len; i++) {
                            ImageView childImg = new ImageView(this);
                            childImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            mPicLayout.addView(childImg);
                            //获取缩略图url
                            String imgThumUrl = UrlConstant.getTeamThumbImgUrl(imgV[i]);
                            mImageLoader.displayImage(imgThumUrl, childImg);
                            // Each thumbnail's tag carries its index and the whole id array.
                            // onClick uses these to open the image pager at the image that was
                            // tapped.
                            ImageVO imgTag = new ImageVO();
                            imgTag.setPosition(i);
                            imgTag.setImgUrlArr(imgV);
                            childImg.setTag(imgTag);
                            childImg.setOnClickListener(TeamDiscussDetailActivity.this);
                        }
                    }
                } else {
                    mPicLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 点赞请求
     *
     * @param like
     */
    private void requestPraise(final boolean like) {
        // Sends a like or an unlike for mDiscussId, using the URL chosen by the flag. The screen
        // changes only after a success reply.
        RequestParams params = new RequestParams();
        params.put("resourceId", mDiscussId);
        String url = UrlConstant.getTeamCanclePraiseUrl();
        if (like) {
            url = UrlConstant.getTeamPraiseUrl();
        }
        SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a "code" field raises JSONException. It is caught and
                    // logged, and the screen stays as it was.
                    if (TextUtils.equals(response.getString("code"), RESPONSE_SUCCESS_CODE)) {
                        mIsPraised = like;
                        // The new count is worked out from the displayed text, not fetched again.
                        // For example, "3" becomes "4" on a like and "2" on an unlike. When the
                        // count is already 0, an unlike changes neither the icon nor the number.
                        int num = Integer.valueOf(mPraiseNumTv.getText().toString());
                        if (like) {
                            mPraiseIv.setBackgroundResource(R.drawable.team_praise);
                            mPraiseNumTv.setText(String.valueOf(num + 1));
                        } else if (num >= 1) {
                            mPraiseIv.setBackgroundResource(R.drawable.team_unpraise);
                            mPraiseNumTv.setText(String.valueOf(num - 1));
                        }
                        //更新TeamMainActivity
                        UIEvent eventMain = new UIEvent();
                        eventMain.setType(UIEventType.UpdateTeamMainMsg);
                        // Tells other registered handlers that the team data changed. This screen
                        // itself has no handler for this event type.
                        UIEventManager.getInstance().broadcast(eventMain);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                SnapToast.showToast(TeamDiscussDetailActivity.this, s);
            }
        });
    }

    // 删除动态
    private void requestDeleDynam() {
        // When there is no network, no request is sent and only a toast appears.
        if (CheckNetUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("teamId", mTeamId);
            params.put("discussionId", mDiscussId);
            // The server is told whether the id refers to a discussion or a meeting, based on the
            // same mIsDiscuss flag.
            String type = "discussion";
            if (!mIsDiscuss) {
                type = "meeting";
            }
            params.put("type", type);
            SnapHttpClient.postDirect(UrlConstant.getTeamDiscussDeleUrl(), params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            try {
                                // A reply with a non-success code hides the loader and does
                                // nothing else, so the screen stays open.
                                if (TextUtils.equals(response.getString("code"), RESPONSE_SUCCESS_CODE)) {
                                    SnapToast.showToast(TeamDiscussDetailActivity.this, "删除成功");
                                    //更新TeamMainActivity
                                    UIEvent eventMain = new UIEvent();
                                    eventMain.setType(UIEventType.UpdateTeamMainMsg);
                                    UIEventManager.getInstance().broadcast(eventMain);

                                    // RESULT_OK tells a caller that started this screen for a
                                    // result that the post was removed, before the screen
                                    // finishes.
                                    TeamDiscussDetailActivity.this.setResult(RESULT_OK, null);
                                    TeamDiscussDetailActivity.this.finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String s) {
                            hideLoading();
                            SnapToast.showToast(TeamDiscussDetailActivity.this, "删除失败");
                        }
                    });
        } else {
            SnapToast.showToast(TeamDiscussDetailActivity.this, getString(R.string.network_error));
        }
    }

    /**
     * 评论上传
     */
    private void requestComment() {
        // Posts the text in the input field as a comment on this discussion or meeting. On
        // success, the new comment is put at the top of the list without reloading.
        RequestParams params = new RequestParams();
        params.put("commentedId", mDiscussId);
        // The text is read before the field is cleared below. A failed request therefore loses
        // what the user typed.
        params.put("content", mCommentEt.getText());
        String type = "discussion";
        if (!mIsDiscuss) {
            type = "meeting";
        }
        params.put("commentedType", type);
        // The field is cleared at once, before the reply arrives.
        mCommentEt.setText("");
        SnapHttpClient.postDirect(UrlConstant.getTeamCommentUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                TeamCommentResponse commentResponse = MyJsonUtils.fromJson(response.toString(), TeamCommentResponse.class);
                if (commentResponse != null
                        && TextUtils.equals(commentResponse.code, RESPONSE_SUCCESS_CODE)) {
                    // The comment returned by the server is inserted at index 0, matching the top
                    // of the list.
                    mCommentList.add(0, commentResponse.comment);
                    mAdapter.setDataList(mCommentList);
                    String commentNum = mCommentNumTv.getText().toString();
                    // The count is incremented from the displayed text. For example, "5" becomes
                    // "6".
                    mCommentNumTv.setText(String.valueOf(Integer.parseInt(commentNum) + 1));
                    SnapUtils.hideSoftInputView(TeamDiscussDetailActivity.this, mCommentEt);

                    //更新TeamMainActivity
                    UIEvent eventMain = new UIEvent();
                    eventMain.setType(UIEventType.UpdateTeamMainMsg);
                    UIEventManager.getInstance().broadcast(eventMain);

                } else {
                    SnapToast.showToast(TeamDiscussDetailActivity.this, "上传数据失败");
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                SnapToast.showToast(TeamDiscussDetailActivity.this, getString(R.string.request_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only thumbnails built in initDiscuss carry an ImageVO tag. Other clickable views are
        // dispatched by their id.
        ImageVO imageVO = (ImageVO) v.getTag();
        if (imageVO != null) {
                Intent intent = new Intent(TeamDiscussDetailActivity.this,
                        ImagePagerActivity.class);
                // The tag holds image ids. These are turned into full-size upload URLs, while the
                // grid shows thumbnail URLs.
                String[] urlArr = makeUrlById(imageVO.getImgUrlArr());
                intent.putExtra("image_urls", urlArr);
                intent.putExtra("position",
                        imageVO.getPosition());
                startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.team_detail_header_praise_num_layout:
                    if (!CheckNetUtil.isNetworkAvailable()) {
                        SnapToast.showToast(TeamDiscussDetailActivity.this, getString(R.string.network_error));
                    } else {
                        if (!SnapUtils.isFastDoubleClick()) {
                            // The value passed is the opposite of the flag, choosing the like URL
                            // when true and the cancel URL when false. The flag changes only on a
                            // successful reply, and the next page load resets it from likeStatus.
                            requestPraise(!mIsPraised);
                        }
                    }
                    break;
                case R.id.team_detail_publish:
                    if (!SnapUtils.isFastDoubleClick()) {
                        // The keyboard is closed before checking the network and the text, so it
                        // closes even when nothing is sent.
                        SnapUtils.hideSoftInputView(TeamDiscussDetailActivity.this, mCommentEt);
                        // 评论
                        if (CheckNetUtil.isNetworkAvailable()) {
                            if (TextUtils.isEmpty(mCommentEt.getText())) {
                                SnapToast.showToast(TeamDiscussDetailActivity.this, "请输入评论内容");
                            } else {
                                requestComment();
                            }
                        } else {
                            SnapToast.showToast(TeamDiscussDetailActivity.this, getString(R.string.network_error));
                        }
                    }
                    break;
                case R.id.read_members_rl:
                    // 前往会议成员查看页面
                    Intent intent = new Intent(TeamDiscussDetailActivity.this, TeamMeetingReadActivity.class);
                    // The meeting id is sent under the "TEAM_TEAM_ID" key. The read-status text,
                    // when present, becomes that screen's title.
                    intent.putExtra("TEAM_TEAM_ID", mMeetId);
                    if (mStatusTv != null && !mStatusTv.getText().toString().isEmpty()){
                        intent.putExtra("title_bar_title", mStatusTv.getText().toString());
                    }
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 通过图片id获取url
     *
     * @param id
     * @return
     */
    private String[] makeUrlById(String[] id) {
        // A null or empty id array returns null instead of an empty array. That null is then
        // passed on as the pager's url extra.
        if (id != null && id.length > 0) {
            String[] urlArr = new String[id.length];
            for (int i = 0, len = id.length; i < len; i++) {
                String url = UrlConstant.getTeamUploadImgUrl(id[i]);
                urlArr[i] = url;
            }
            return urlArr;
        } else {
            return null;
        }
    }

    private void rollBackPage(int page) {
        // The page is lowered only when it is still the current one. If a refresh has meanwhile
        // reset mCurrPage to 1, a late failure for page 2 leaves it alone. Page 1 is never
        // lowered.
        if (page > 1 && page == mCurrPage) {
            mCurrPage = page - 1;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down reloads page 1 and replaces the comments.
        mIsPullUp = false;
        mCurrPage = 1;
        requestData(mCurrPage);
    }

    @Override
    public void onLoadMore() {
        mIsPullUp = true;
        // The page number is raised before the request. rollBackPage lowers it again if the
        // request fails.
        requestData(++mCurrPage);
    }
}
