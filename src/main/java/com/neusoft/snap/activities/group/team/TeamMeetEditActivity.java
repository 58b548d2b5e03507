/*
 * Lets a user create a new team meeting, or edit or cancel an existing one, with the mode chosen
 * once at start-up by the meeting_create_flag intent extra. onCreate reads the extras; initView
 * binds the widgets, initListener wires the save action and field taps, and initData either draws
 * the attendee grid or loads the meeting from the meeting/detail endpoint. Each field opens an
 * editor screen whose result onActivityResult writes back into a TextView, and attendees come from
 * a member picker into meetingMemList. Saving reads those TextViews back and calls meeting/create
 * or meeting/update, broadcasting refresh events when the server answers code 0.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersListener;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TimeUtil;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MeetingVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 创建或编辑会议，根据传进的flag判断
 */
public class TeamMeetEditActivity extends TeamBaseActivity implements View.OnClickListener {

    /**
     * Upper bound passed as char_max to the editor for both the name and the place, and also shown
     * in their hint text.
     */
    private static final int MEETING_NAME_MAX_LENGTH = 30;
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to decide which
     * TextView receives the edited text, so each must stay distinct.
     */
    private static int RESULT_FROM_NAME = 1;
    private static int RESULT_FROM_POS = 2;
    private static int RESULT_FROM_THEME = 3;
    private static int RESULT_FROM_TIME = 4;

    /**
     * Defaults to true, so an intent without the meeting_create_flag extra opens the screen in
     * create mode.
     */
    private boolean createFlag = true;//判断创建会议还是编辑会议

    private SnapTitleBar mTitleBar;
    private TextView mContentTv;//会议内容
    private LinearLayout mMemberLayout;//参会人
    private TextView mMemberTv;//参会人名字
    private RelativeLayout mNameLayout;//会议名称布局
    private RelativeLayout mDateLayout;//会议时间
    private RelativeLayout mPosLayout;//会议地点
    private LinearLayout mThemeLayout;//会议主题布局
    private TextView mThemeEt;//会议主题
    private TextView mNameEt;//会议名称
    private TextView mPlaceEt;//会议地点
    private TextView mTimeTv;//会议时间
    private SnapColorButton btnCancelMeet;//取消会议按钮



    /**
     * Only needed in edit mode, where it identifies the meeting for the detail, update and
     * notification requests; create mode never sends it.
     */
    private String meetingID = "";
    /**
     * Values sent as meetingSwitch: create and update always send MEETING_START, and the cancel
     * button sends MEETING_END through meetingNotification.
     */
    private String MEETING_START = "1";
    private String MEETING_END = "0";
    // 会议室成员列表
    private List<ContactsInfoVO> meetingMemList = new ArrayList<ContactsInfoVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_meet_edit);

        // The extras must be read before initView and initListener, because both branch on
        // createFlag to hide the cancel button and pick the save handler.
        createFlag = getIntent().getBooleanExtra("meeting_create_flag", true);
        mTeamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        meetingID = getIntent().getStringExtra("MEETING_ID");

        // Order matters: initListener attaches listeners to the views initView finds, and initData
        // fills those views.
        initView();
        initListener();
        initData();
    }

    /**
     * Reacts to a group-exit UI event; the dialog is shown only when the event's groupId matches
     * the team this meeting belongs to, and events for other groups are ignored.
     */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    /**
     * 填充组件监听
     */
    @SuppressWarnings("deprecation")
    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The save handler is picked once here from createFlag; both branches check name, then
        // time, then place, and toast for the first empty one, so the theme is the only optional
        // field.
        if (createFlag) {
            mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNameEt.getText().toString().trim().isEmpty()) {
                        SnapToast.showToast(getActivity(), "请输入会议名称");
                    } else if (mTimeTv.getText().toString().trim().isEmpty()) {
                        SnapToast.showToast(getActivity(), "请输入会议时间");
                    } else if (mPlaceEt.getText().toString().trim().isEmpty()) {
                        SnapToast.showToast(getActivity(), "请输入会议地点");
                    } else {
                        createMeeting();
                    }

                }
            });
        } else {
            mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNameEt.getText().toString().trim().isEmpty()) {
                        SnapToast.showToast(getActivity(), "请输入会议名称");
                    } else if (mTimeTv.getText().toString().trim().isEmpty()) {
                        SnapToast.showToast(getActivity(), "请输入会议时间");
                    } else if (mPlaceEt.getText().toString().trim().isEmpty()) {
                        SnapToast.showToast(getActivity(), "请输入会议地点");
                    } else {
                        updateMeeting();
                    }
                }
            });
        }
        // Every tappable row is routed to this activity's onClick, which dispatches on the view
        // ID.
        mMemberLayout.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mPosLayout.setOnClickListener(this);
        mContentTv.setOnClickListener(this);
        mThemeLayout.setOnClickListener(this);
        btnCancelMeet.setOnClickListener(this);
    }

    /**
     * 填充界面控件
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.team_meet_edit_title_bar);
        mNameEt = (TextView) findViewById(R.id.meet_edit_name_et);
        mTimeTv = (TextView) findViewById(R.id.tv_meet_edit_time);
        mMemberLayout = (LinearLayout) findViewById(R.id.meet_edit_member_layout);
        mMemberTv = (TextView) findViewById(R.id.meet_edit_member);
        mDateLayout = (RelativeLayout) findViewById(R.id.meet_edit_date_layout);
        mPlaceEt = (TextView) findViewById(R.id.meet_edit_place_et);
        mNameLayout = (RelativeLayout) findViewById(R.id.ll_meet_edit_name);
        mPosLayout = (RelativeLayout) findViewById(R.id.ll_meet_edit_pos);
        mContentTv = (TextView) findViewById(R.id.tv_meet_edit_content);
        mThemeEt = (TextView) findViewById(R.id.meet_edit_theme);
        mThemeLayout = (LinearLayout) findViewById(R.id.ll_meet_theme);
        btnCancelMeet = (SnapColorButton) findViewById(R.id.btn_cancel_meet);
        // A new meeting has nothing to cancel, so the cancel button is only visible in edit mode.
        if (createFlag) {
            btnCancelMeet.setVisibility(View.GONE);
        }

        gridViewGroupMembers = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);
        // Avatar options for the attendee grid: a placeholder person icon when the URL is empty or
        // loading fails, caching in memory and on disk, and RGB_565 bitmaps, which use less memory
        // than ARGB_8888.
        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(
                        R.drawable.icon_default_person_small)
                .showImageOnFail(
                        R.drawable.icon_default_person_small)
                .cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The grid leaves image loading to this adapter, which forwards to the shared ImageLoader
        // with the options above and cancels pending loads for recycled views.
        gridViewGroupMembers
                .setImageLoader(new SnapIconTextGridView.MyImageLoader() {

                    @Override
                    public void displayImage(String url, ImageView imageView) {
                        ImageLoader.getInstance().displayImage(url, imageView,
                                options1);
                    }

                    @Override
                    public void cancelDisplayTask(ImageView imageView) {
                        ImageLoader.getInstance().cancelDisplayTask(imageView);
                    }
                });

    }

    /**
     * 填充界面数据列表 创建会议页面时,显示创建人的信息
     */
    public void initData() {
        // In create mode the grid shows just the current user and the add tile; in edit mode the
        // save label is set and the grid is drawn after the detail request returns.
        if (createFlag) {  //创建会议
            updateMeetingMebers();
        } else { //编辑会议
            mTitleBar.setRightLayoutText(getString(R.string.save));
            getMeetingDetailInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh Intent and Bundle are built on every tap; the cancel, member and time branches
        // leave the bundle unused.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (id) {
            // Cancelling reuses the notification endpoint with MEETING_END rather than a separate
            // call.
            case R.id.btn_cancel_meet:
                //取消会议点击事件
                meetingNotification(MEETING_END);
                break;
            // Name, place and theme all open the same TeamGroupEditActivity, configured only
            // through bundle extras: title, hint, current text, single-line flag and character
            // limit.
            case R.id.ll_meet_edit_name:
                //会议名称点击事件
                intent.setClass(getActivity(), TeamGroupEditActivity.class);
                bundle.putString("TEAM_TEAM_ID", mTeamId);
                bundle.putString("title_bar_title", "会议名称");
                bundle.putString("edit_text_tip", String.format("输入会议名称，不超过%d个字", MEETING_NAME_MAX_LENGTH));
                bundle.putString("edit_text", mNameEt.getText().toString().trim());
                bundle.putBoolean("single_line", true);
                bundle.putInt("char_max", MEETING_NAME_MAX_LENGTH);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT_FROM_NAME);
                break;
            case R.id.ll_meet_edit_pos:
                //会议地点点击事件
                intent.setClass(getActivity(), TeamGroupEditActivity.class);
                bundle.putString("TEAM_TEAM_ID", mTeamId);
                bundle.putString("title_bar_title", "会议地点");
                bundle.putString("edit_text_tip", String.format("输入会议地点，不超过%d个字", MEETING_NAME_MAX_LENGTH));
                bundle.putString("edit_text", mPlaceEt.getText().toString().trim());
                bundle.putBoolean("single_line", true);
                bundle.putInt("char_max", MEETING_NAME_MAX_LENGTH);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT_FROM_POS);
                break;
            // The content text and the theme row both open the theme editor; unlike name and place
            // it allows multiple lines, up to 200 characters, and may return empty text.
            case R.id.tv_meet_edit_content:
            case R.id.ll_meet_theme:
                //会议议题点击事件
                intent.setClass(getActivity(), TeamGroupEditActivity.class);
                bundle.putString("TEAM_TEAM_ID", mTeamId);
                bundle.putString("title_bar_title", "主要议题");
                bundle.putString("edit_text_tip", "输入会议主要议题,不超过200个字");
                bundle.putString("edit_text", mThemeEt.getText().toString().trim());
                bundle.putBoolean("single_line", false);
                bundle.putBoolean("edit_text_can_empty", true);
                bundle.putInt("char_max", 200);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULT_FROM_THEME);
                break;
            // The time picker gets no current value; its result is written into mTimeTv as text
            // that createMeeting and updateMeeting later parse.
            case R.id.meet_edit_date_layout:
                intent.setClass(getActivity(), TeamMeetingTimeActivity.class);
                startActivityForResult(intent, RESULT_FROM_TIME);
                break;
            case R.id.meet_edit_member_layout:
                //与会人布局
                addMeetingMem();
                break;
            default:
                break;
        }
    }

    /**
     * 添加会议成员
     */
    public void addMeetingMem() {
        // Opens the shared member picker for this team, with nobody required to be chosen.
        Intent intent = new Intent();
        intent.setClass(getActivity(), TalkGroupMemActivity.class);
        intent.putExtra("groupId", mTeamId);
        intent.putExtra("myTitle", getString(R.string.add_group_member));
        SelectMembersUtils.setSelectMemberMode(intent);
        SelectMembersUtils.setMinSelectMembers(intent, 0);
        // The current user is excluded from the picker because they are always a member; the
        // contains check stops repeated taps from adding the same ID again to this list, which
        // lives across calls.
        if (!excludeUserIds.contains(UserProfileManager.getInstance()
                .getCurrentUserInfo().getUserId())) {
            excludeUserIds.add(UserProfileManager.getInstance()
                    .getCurrentUserInfo().getUserId());
        }
        // The picker is preselected with the current attendees; copying into a separate list lets
        // meetingMemList be cleared safely in onSaveDatas.
        lstCurrentSelectMembers.clear();
        for (ContactsInfoVO contactsInfoVO : meetingMemList) {
            lstCurrentSelectMembers.add(contactsInfoVO);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        intent.putParcelableArrayListExtra("mySelectUserVOs",
                lstCurrentSelectMembers);
        // The listener is registered through SelectMembersUtils rather than returned by
        // startActivityForResult; on save it replaces meetingMemList with the picked contacts,
        // redraws the grid and closes the picker screens it was handed.
        SelectMembersUtils
                .setCurrentSelectListener(new SelectMembersListener() {

                    @Override
                    public void onSaveDatas(List<SelectBaseVO> listDatas,
                                            List<Activity> activitys) {
                        meetingMemList.clear();
                        for (SelectBaseVO baseVO : listDatas) {
                            // Each selected item is cast to ContactsInfoVO, so the picker must
                            // hand back contact objects.
                            ContactsInfoVO user = (ContactsInfoVO) baseVO;
                            meetingMemList.add(user);
                        }
                        updateMeetingMebers();
                        finishAllActivity(activitys);
                    }
                });
        startActivity(intent);
    }

    /**
     * 编辑会议
     */
    private void updateMeeting() {
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
            return;
        }
        // The current user goes first, followed by each chosen attendee; with the user u1 and
        // attendees u2 and u3, the members parameter is built from the list u1, u2, u3 with "," as
        // separator.
        ArrayList<String> memberList = new ArrayList<String>();
        memberList.add(UserProfileManager.getInstance().getCurrentUserId());
        for (ContactsInfoVO contactsInfoVO : meetingMemList) {
            memberList.add(contactsInfoVO.getUserId());
        }
        String place = mPlaceEt.getText().toString().trim();
        // mTimeTv holds year-month-day hour:minute text; it is parsed in the device's default time
        // zone into epoch milliseconds and sent as a decimal string. If parsing fails, time is
        // sent empty.
        String time = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            Date date = df.parse(mTimeTv.getText().toString().trim());
            time = date.getTime() + "";
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String theme = mThemeEt.getText().toString().trim();
        String meetingName = mNameEt.getText().toString().trim();
        String url = UrlConstant.getImUrl() + "meeting/update";
        RequestParams params = new RequestParams();
        // Same fields as createMeeting, plus meetingId to identify the meeting being edited.
        params.put("meetingId", meetingID);
        params.put("teamId", mTeamId);
        // Saving keeps the meeting switched on.
        params.put("meetingSwitch", MEETING_START);
        params.put("members", NMafStringUtils.mergeStr(memberList,
                ",", ""));
        params.put("time", time);
        params.put("place", place);
        params.put("theme", theme);
        params.put("meetingName", meetingName);
        // Loading is shown in onStart, so it appears only once the client starts the request;
        // every success or failure path hides it.
        SnapHttpClient.getDirect(url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        String code = MyJsonUtils.getString(response,
                                "code");
                        String msg = MyJsonUtils
                                .getString(response, "msg");
                        // Only code "0" counts as success; any other code shows the server's msg
                        // and keeps the screen open so the user can retry.
                        if (code.equals("0")) {
                            SnapToast.showToast(getActivity(),
                                    "会议编辑成功");// 编辑成功
                            // 返回群主页刷新新款视图
                            UIEvent eventMain = new UIEvent();
                            eventMain.setType(UIEventType.UpdateTeamMainMsg);
                            UIEventManager.getInstance()
                                    .broadcast(eventMain);
                            // 刷新会议列表
                            UIEvent eventMeet = new UIEvent();
                            eventMeet
                                    .setType(UIEventType.UpdateMeetListMsg);
                            UIEventManager.getInstance()
                                    .broadcast(eventMeet);
                            // 刷新会议详情页面
                            UIEvent eventDetail = new UIEvent();
                            eventDetail
                                    .setType(UIEventType.UpdateDiscussDetailMsg);
                            UIEventManager.getInstance()
                                    .broadcast(eventDetail);
                            finish();// 返回会议列表
                        } else {
                            SnapToast.showToast(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        SnapToast.showToast(getActivity(),
                                "会议编辑失败");
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * 会议开始或会议停止 MEETING_START 会议结束 MEETING_END
     */
    public void meetingNotification(final String meetingSwitch) {
        // Sends a meeting on/off switch; in this activity it is called only by the cancel button,
        // which is why the success and failure toasts speak of cancelling.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
            return;
        }
        // Unlike create and update, loading is shown before the request is sent, and both the
        // success and failure callbacks hide it.
        showLoading();
        RequestParams params = new RequestParams();
        params.put("meetingId", meetingID);
        params.put("meetingSwitch", meetingSwitch);
        String url = UrlConstant.getImUrl() + "meeting/notification";
        SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                String msg = MyJsonUtils.getString(response, "msg");
                String code = MyJsonUtils.getString(response, "code");
                // On success the same three refresh events as an edit are broadcast and the screen
                // closes; a non-zero code shows the server's msg instead.
                if (code.equals("0")) {
                    SnapToast.showToast(getActivity(), "取消会议成功");
                    UIEvent eventMain = new UIEvent();
                    eventMain.setType(UIEventType.UpdateTeamMainMsg);
                    UIEventManager.getInstance().broadcast(eventMain);
                    // 刷新会议列表
                    UIEvent eventMeet = new UIEvent();
                    eventMeet.setType(UIEventType.UpdateMeetListMsg);
                    UIEventManager.getInstance().broadcast(eventMeet);
                    // 刷新会议详情页面
                    UIEvent eventDisscussDetail = new UIEvent();
                    eventDisscussDetail
                            .setType(UIEventType.UpdateDiscussDetailMsg);
                    UIEventManager.getInstance().broadcast(
                            eventDisscussDetail);
                    finish();
                } else {
                    SnapToast.showToast(getActivity(), msg);
                }

            }

            @Override
            protected void onFailure(int statusCode, Header[] headers,
                                     Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideLoading();
                SnapToast.showToast(getActivity(), "取消会议失败");
            }
        });

    }

    /**
     * 获取会议相关信息
     */
    public void getMeetingDetailInfo() {
        // Fills the form in edit mode from the meeting/detail response; nothing is filled if the
        // network check fails or the request fails.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.put("meetingId", meetingID);
        String url = UrlConstant.getImUrl() + "meeting/detail";
        SnapHttpClient.getDirect(url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        String msg = MyJsonUtils.getString(response, "msg");
                        String code = MyJsonUtils.getString(response, "code");
                        if (code.equals("0")) {
                            // The meeting is read from the "meeting" object of the response and
                            // mapped onto MeetingVO; a null result leaves the form empty.
                            JSONObject dataObject = MyJsonUtils.getJSONObject(
                                    response, "meeting");
                            MeetingVO meetingVO = MyJsonUtils.fromJson(
                                    dataObject.toString(), MeetingVO.class);
                            if (meetingVO != null) {
                                mNameEt.setText(meetingVO.getMeetingName());
                                // Clearing first keeps a repeated load from adding attendees
                                // twice.
                                meetingMemList.clear();
                                // 只保留当前用户以外的成员
                                for (int i = 0; i < meetingVO.getMembers()
                                        .size(); i++) {
                                    // members and memberNames are read as parallel lists by the
                                    // same index, so memberNames needs at least as many entries as
                                    // members.
                                    ContactsInfoVO contactsInfoVO = new ContactsInfoVO();
                                    contactsInfoVO.setUserId(meetingVO.getMembers().get(i));
                                    contactsInfoVO.setUserName(meetingVO.getMemberNames().get(i));
                                    // The current user is dropped here because updateMeetingMebers
                                    // always adds them as the first tile and the save requests
                                    // always add their ID first.
                                    if (!contactsInfoVO.getUserId().equals(UserProfileManager.getInstance().getCurrentUserId())) {
                                        meetingMemList.add(contactsInfoVO);
                                    }
                                }
                                updateMeetingMebers();
                                // The server's time is epoch milliseconds as text; it is shown in
                                // the year-month-day hour:minute pattern that the save methods
                                // parse back.
                                mTimeTv.setText(TimeUtil.fomateTime(
                                        Long.valueOf(meetingVO.getTime()),
                                        new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm"))
                                        .toString());
                                mPlaceEt.setText(meetingVO.getPlace());
                                // The theme is optional, so the text is set only when the server
                                // returns one.
                                if (meetingVO.getTheme() != null) {
                                    mThemeEt.setText(meetingVO.getTheme());
                                    mThemeEt.setVisibility(View.VISIBLE);// 主题布局显示
                                }
                            }
                        } else {
                            SnapToast.showToast(getActivity(), msg);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Header[] headers,
                                             Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        hideLoading();
                        SnapToast.showToast(getActivity(), "获取会议信息失败");
                    }
                });
    }

    /**
     * Request codes are compared against the static constants; a result code other than RESULT_OK
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A backed-out editor leaves every field unchanged. All editors return their text under
        // "result_from_edit".
        if (RESULT_OK == resultCode) {
            if (RESULT_FROM_NAME == requestCode) {
                mNameEt.setText(data.getStringExtra("result_from_edit"));
            } else if (RESULT_FROM_POS == requestCode) {
                mPlaceEt.setText(data.getStringExtra("result_from_edit"));
            } else if (RESULT_FROM_THEME == requestCode) {
                mThemeEt.setText(data.getStringExtra("result_from_edit"));
                // Makes the theme text visible once a theme has been entered.
                mThemeEt.setVisibility(View.VISIBLE);
            } else if (RESULT_FROM_TIME == requestCode) {
                String timeStr = data.getStringExtra("result_from_edit");
                mTimeTv.setText(timeStr);
            }
        }
    }

    /**
     * 创建会议
     */
    private void createMeeting() {
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
            return;
        }
        // Built the same way as in updateMeeting: the current user's ID first, then each
        // attendee's ID.
        ArrayList<String> memberList = new ArrayList<String>();
        memberList.add(UserProfileManager.getInstance().getCurrentUserId());
        for (ContactsInfoVO contactsInfoVO : meetingMemList) {
            memberList.add(contactsInfoVO.getUserId());
        }
        String place = mPlaceEt.getText().toString().trim();
        // Used as the time if mTimeTv cannot be parsed; a successful parse overwrites it with the
        // entered time in epoch milliseconds.
        String time = "1474528189602";
        try {
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            Date date = df.parse(mTimeTv.getText().toString().trim());
            time = date.getTime() + "";
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String theme = mThemeEt.getText().toString().trim();
        String meetingName = mNameEt.getText().toString().trim();
        // No meetingId is sent; the new meeting is tied to the team through teamId and starts
        // switched on.
        String url = UrlConstant.getImUrl() + "meeting/create";
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);
        params.put("meetingSwitch", MEETING_START);
        params.put("members", NMafStringUtils.mergeStr(memberList,
                ",", ""));
        params.put("time", time);
        params.put("place", place);
        params.put("theme", theme);
        params.put("meetingName", meetingName);
        SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                String code = MyJsonUtils.getString(response, "code");
                String msg = MyJsonUtils.getString(response, "msg");
                // On success only the team home page and the meeting list are told to refresh
                // before the screen closes.
                if (code.equals("0")) {
                    SnapToast.showToast(getActivity(), "创建会议成功");
                    // 返回群主页刷新新款视图
                    UIEvent eventMain = new UIEvent();
                    eventMain.setType(UIEventType.UpdateTeamMainMsg);
                    UIEventManager.getInstance().broadcast(eventMain);
                    // 刷新会议列表
                    UIEvent eventMeet = new UIEvent();
                    eventMeet.setType(UIEventType.UpdateMeetListMsg);
                    UIEventManager.getInstance().broadcast(eventMeet);
                    finish();
                } else {
                    SnapToast.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(getActivity(), "创建会议失败");
                super.onFailure(error, content);
            }
        });

    }


    /**
     * item集合
     */
    final List<SnapIconTextGridView.MyItem> gridItems = new ArrayList<SnapIconTextGridView.MyItem>();
    final int MAX_SHOW_MEMBERS = 11;

    private SnapIconTextGridView gridViewGroupMembers;

    /**
     * 刷新会议室成员界面
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public void updateMeetingMebers() {
        // Snapshot taken on the calling thread so the background thread never reads meetingMemList
        // while the picker or the detail response is changing it.
        final List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>(meetingMemList);
        // Items are built off the main thread, and the grid is then filled inside runOnUiThread
        // because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SnapIconTextGridView.MyItem> items = new ArrayList<SnapIconTextGridView.MyItem>();
                // The first tile is always the current user, built from the profile manager rather
                // than from meetingMemList.
                SnapIconTextGridView.MyItem myItem = new SnapIconTextGridView.MyItem();
                ContactsInfoVO myInfoVO = new ContactsInfoVO();
                String myUserId = UserProfileManager.getInstance()
                        .getCurrentUserId();
                String myUserName = UserProfileManager.getInstance()
                        .getCurrentUserInfo().getUserName();
                myInfoVO.setUserId(myUserId);
                myInfoVO.setUserName(myUserName);
                myItem.setData(myInfoVO);
                myItem.setTitle(myUserName);
                myItem.setImg(UrlConstant.getUserAvatarUrlLarge(myUserId));
                myItem.setOnItemClickListener(memberClickListener);
                // 添加会议室成员
                items.add(myItem);
                // Attendees with the current user's ID are skipped, so the user never appears
                // twice; three other attendees give five tiles: the user, the three attendees and
                // the add tile.
                for (int i = 0; i < members.size(); i++) {
                    ContactsInfoVO contactsInfoVO = members.get(i);
                    if (!contactsInfoVO.getUserId().equals(myUserId)) {
                        SnapIconTextGridView.MyItem item = new SnapIconTextGridView.MyItem();
                        items.add(item);
                        item.setData(contactsInfoVO);
                        item.setImg(UrlConstant.getUserAvatarUrlLarge(contactsInfoVO.getUserId()));
                        item.setTitle(contactsInfoVO.getUserName());
                        item.setOnItemClickListener(memberClickListener);
                    }
                }
                // The last tile is an add button with no title, a square icon (round radius 0) and
                // no data; tapping it opens the same member picker as the member row.
                SnapIconTextGridView.MyItem addItem = new SnapIconTextGridView.MyItem();
                addItem.setTitle("");
                addItem.setImg(new Integer(R.drawable.icon_add));
                addItem.setImgRoundRadius(0);
                addItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {

                    @Override
                    public void onClick(View v, SnapIconTextGridView.MyItem item) {
                        addMeetingMem();
                    }
                });
                items.add(addItem);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears and refills the shared list and the grid data so the view holds
                        // exactly this build's tiles before it is told to redraw.
                        gridItems.clear();
                        gridItems.addAll(items);
                        gridViewGroupMembers.clearData();
                        // 加入全部item
                        gridViewGroupMembers.addAllItems(gridItems);
                        gridViewGroupMembers.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Lists kept across picker launches: the IDs the picker must not offer, and the preselection
     * rebuilt from meetingMemList on each launch.
     */
    private ArrayList<String> excludeUserIds = new ArrayList<>();
    private ArrayList<ContactsInfoVO> lstCurrentSelectMembers = new ArrayList<>();

    /**
     * Shared by every person tile; it opens the contact detail page for the tile's user, marked as
     * not a friend.
     */
    SnapIconTextGridView.MyItem.OnItemClickListener memberClickListener = new SnapIconTextGridView.MyItem.OnItemClickListener() {
        @Override
        public void onClick(View v, SnapIconTextGridView.MyItem item) {
            // Only person tiles use this listener, so their data is always a ContactsInfoVO; the
            // add tile has its own listener and no data.
            ContactsInfoVO contactVO = (ContactsInfoVO) (item.getData());
            ContactUtils.ContactDetailInfo detailInfo = new ContactUtils.ContactDetailInfo();
            detailInfo.setIsFriend(false);
            detailInfo.setUserId(contactVO.getUserId());
            ContactUtils.goToContactDetailInfoPage(getActivity(), detailInfo);
        }
    };
}
