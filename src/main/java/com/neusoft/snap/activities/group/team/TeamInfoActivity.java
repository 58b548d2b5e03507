/*
 * Shows and edits one team's profile: its avatar, name, introduction, leader, members, QR code,
 * notification switch, chat-log clearing and dissolution. onCreate binds the views and listeners,
 * then reads the team id and name from the launching Intent and posts a team-info request. The
 * reply fills mTeamInfo through initViewByData. mTeamInfo, mTeamName, mAvatarId and mIsChecked are
 * shared state that the click handlers, activity results and server callbacks read and update.
 * Until that reply arrives, isNormalMember returns true, so every edit action stays hidden or
 * ignored. UI events for member changes trigger a reload, and events for name changes or a group
 * exit update or warn the screen for the matching team only.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.account.QRCodeActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.adapters.TeamInfoMemAdapter;
import com.neusoft.snap.reponse.TeamInfoResponse;
import com.neusoft.snap.reponse.team.inner.TeamInfo;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队信息
 */
public class TeamInfoActivity extends TeamBaseActivity implements View.OnClickListener, CameraUtils.OnPicSave {

    /**
     * Caps the member grid in initMemberImg. Ordinary members see up to 15 entries; administrators
     * see 14 plus an extra blank "add" cell, so both grids hold at most 15 cells.
     */
    private static final int     MEMBER_SHOW_MAX_NUM      = 14;           // 群成员显示数量最大值

    /**
     * Request code for the name editor. onActivityResult matches it to copy the returned name into
     * mTeamName and the title text.
     */
    private static final int     EDIT_TEAM_NAME_REQUEST_CODE         = 0x000065; // 团队名称编辑框

    /**
     * Request code for the introduction editor. onActivityResult matches it to store the returned
     * text in mTeamInfo.introduce.
     */
    private static final int     EDIT_TEAM_INTRODUCE_REQUEST_CODE    = 0x000066; // 团队介绍编辑框

    /**
     * Intent key for the team id. The same key is reused when launching the edit screen and is
     * read back from the name editor's result.
     */
    public static final String   EXTRA_TEAM_ID                    = "TEAM_TEAM_ID"; // 传进来的teamId

    /**
     * Intent key for the team name. Besides launching this screen, it carries the new name back in
     * the edit result and labels the avatar-update UI event.
     */
    public static final String   EXTRA_TEAM_NAME                  = "TEAM_TEAM_NAME"; // 传进来的团队名

    private SnapTitleBar         mTitleBar;

    private View                 mPhotoLayout;                            // 点击头像区

    private LinearLayout         mPicLayout;                              // 头像布局

    private ImageView            mPicImg;                                 // 团队头像

    private ImageView            mPicArrowIv;                             // 头像布局箭头

    private LinearLayout         mNameLayout;                             // 团队名称布局

    private TextView             mNameTv;                                 // 团队名称

    private ImageView            mNameArrowIv;                            // 团队名称布局箭头

    private LinearLayout         mQRCodeLayout;                           // 团队二维码布局
    
    private TextView            clearChatLogLayout;                   //删除聊天记录        

    private ImageView            mLeaderImg;   // 圈主图标

    private TextView             mLeaderName;  // 圈主名称

    private LinearLayout         mIntroduceLaout;   // 圈介绍布局

    private TextView             mIntroduceTv;      // 圈介绍内容

    private ImageView            mIntroduceArrowImg;// 圈介绍箭头

    private UnScrollGridView     mMemberGridView;                         // 成员

    private LinearLayout         mMemberLayout;                           // 成员布局

    private TextView             mMemberNum;                              // 团队成员数量

    private LinearLayout         mMsgNotifyLayout;                        // 消息通知布局

    private CheckBox             mMsgNotifyChk;                           // 消息通知勾选框

    private SnapColorButton      mDismissBtn;                          // 解散按钮

    private TeamInfoMemAdapter   mAdapter;                                // 成员列表adapter

    private ImageLoader          mImageLoader = ImageLoader.getInstance();

    /**
     * Read once in initData. Compared against creatorId to show the dismiss button, and against
     * adminUserIds to decide edit rights.
     */
    private String               mCurrUserId;                             // 当前用户Id

    /**
     * Null until requestData succeeds. Handlers that use it either check for null or can only be
     * reached after it is set.
     */
    private TeamInfo             mTeamInfo;                               // 团队数据信息

    private SnapSelectImgDialog mSeleImgDialog;                          // 选择图片对话框

    /**
     * Avatar image id of the team. It comes from the server reply; if it is still empty when a new
     * picture is saved, it is replaced by a random UUID before uploading.
     */
    private String               mAvatarId;

    /**
     * Starts as the Intent extra. It is then overwritten by the server's team name and by the name
     * editor's result, and passed on to the QR code, member and edit screens.
     */
    private String               mTeamName;

    /**
     * Local copy of the notification switch; true when the server's notifyStatus is 0. It only
     * changes after the server accepts a toggle.
     */
    private boolean              mIsChecked;
    
    /**
     * Built lazily by getConfirmClearChatLog and then reused for every later tap.
     */
    private SnapConfirmDialog         confirmClearChatLog = null;
    
    /**
     * Convenience launcher that puts the team id and name under the extras this screen reads in
     * initData.
     */
    public static void start(Activity activity, String teamId,String teamName) {
        Intent intent = new Intent(activity, TeamInfoActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_TEAM_NAME, teamName);
        activity.startActivity(intent);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before listeners are attached to them, and the
        // data request comes last because its callback writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The image picker dialog reports a chosen or captured picture back through onPicSave,
        // which uploads it as the new team avatar.
        mSeleImgDialog = new SnapSelectImgDialog();
        mSeleImgDialog.setOnPicSave(this);
        mCurrUserId = UserProfileManager.getInstance().getCurrentUserId();
        Intent intent = getIntent();
        mTeamId = intent.getStringExtra(EXTRA_TEAM_ID);
        mTeamName = intent.getStringExtra(EXTRA_TEAM_NAME);
        // When offline, only a toast is shown and nothing retries automatically. A later
        // member-change event for this team will request the data again.
        if (CheckNetUtil.isNetworkAvailable()) {
            requestData();
        }
        else {
            SnapToast.showToast(this, TeamInfoActivity.this.getString(R.string.network_error));
        }
    }

    /**
     * 设置是否可编辑图片
     */
    private void initEditableView() {
        // Hides the edit arrows for ordinary members. Because isNormalMember is true while
        // mTeamInfo is null, the arrows stay hidden until the data has loaded and shows the user
        // is an admin.
        int visibility = isNormalMember() ? View.GONE : View.VISIBLE;
        mPicArrowIv.setVisibility(visibility);
        mNameArrowIv.setVisibility(visibility);
        mIntroduceArrowImg.setVisibility(visibility);
    }

    /**
     * 初始化消息监听
     */
    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhotoLayout.setOnClickListener(this);
        mPicImg.setOnClickListener(this);
        mLeaderImg.setOnClickListener(this);
        mLeaderName.setOnClickListener(this);
        mPicLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mIntroduceLaout.setOnClickListener(this);
        mQRCodeLayout.setOnClickListener(this);
        clearChatLogLayout.setOnClickListener(this);
        mMemberLayout.setOnClickListener(this);
        mMsgNotifyLayout.setOnClickListener(this);
        mDismissBtn.setOnClickListener(this);
        mMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A member with an empty or null userId is the blank placeholder that
                // initMemberImg appends for administrators. Tapping it opens the add-member flow;
                // tapping any other cell opens that user's contact details.
                TeamInfoMember teamInfoMember = (TeamInfoMember) parent.getAdapter().getItem(position);
                if (teamInfoMember != null) {
                    if (TextUtils.isEmpty(teamInfoMember.userId)) {
                        // 跳转到添加人员
                        addMember();
                    }
                    else {
                        // 跳转到联系人详情;
                        Intent intent = new Intent(TeamInfoActivity.this, ContactDetailInfoActivity.class);
                        intent.putExtra("userId", teamInfoMember.userId);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * 显示解散对话框
     */
    private void showDismissDialog() {
        // A fresh dialog is built on each tap. OK always closes it, whether or not the dismiss
        // request could be sent.
        final SnapConfirmDialog deleDialog = new SnapConfirmDialog(this);
        deleDialog.setContent(getString(R.string.dismiss_team));
        deleDialog.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckNetUtil.isNetworkAvailable()) {
                    requestDismissTeam();
                }
                else {
                    SnapToast.showToast(TeamInfoActivity.this, getString(R.string.network_error));
                }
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

    /**
     * 添加人员
     */
    private void addMember() {
        // Passes the creator, the current member ids, the team id and the team name to the
        // add-members picker so it can work from the existing membership. This is only reached
        // from the blank grid cell, which exists only after mTeamInfo has loaded.
        ContactUtils.AddTalkGroupMembersInfo info = new ContactUtils.AddTalkGroupMembersInfo();
        info.setCreatorId(mTeamInfo.creatorId);
        info.setCurMemberIds(getCurrMemIds());
        info.setGroupId(mTeamInfo.teamId);
        info.setGroupName(mTeamInfo.teamName);
        ContactUtils.goToAddTalkGroupMembers(getActivity(), info);
        // Drops the cached image for this team's group-avatar URL, so the next display fetches it
        // again instead of showing the cached copy.
        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));
    }

    /**
     * 获取当前的成员Id
     * 
     * @return 当前的成员id
     */
    private ArrayList<String> getCurrMemIds() {
        // Collects the ids from mTeamInfo.members, not from the adapter's list. The blank "add"
        // placeholder therefore never appears here. A null or empty member list yields an empty
        // list.
        ArrayList<String> memberIdList = new ArrayList<String>();
        List<TeamInfoMember> memberList = mTeamInfo.members;
        if (memberList != null && !memberList.isEmpty()) {
            for (TeamInfoMember memInfo : memberList) {
                memberIdList.add(memInfo.userId);
            }
        }
        return memberIdList;
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.team_info_title_bar);
        mPhotoLayout = findViewById(R.id.team_info_photo_layout);
        mPicLayout = (LinearLayout) findViewById(R.id.team_info_pic_layout);
        mPicImg = (ImageView) findViewById(R.id.team_info_pic);
        mPicArrowIv = (ImageView) findViewById(R.id.team_info_pic_arrow);
        mNameLayout = (LinearLayout) findViewById(R.id.team_info_name_layout);
        mNameTv = (TextView) findViewById(R.id.team_info_name);
        mNameArrowIv = (ImageView) findViewById(R.id.team_info_name_arrow);
        mIntroduceLaout = (LinearLayout) findViewById(R.id.team_info_introduce_layout);
        mIntroduceTv = (TextView)findViewById(R.id.team_introduce_name);
        mIntroduceArrowImg = (ImageView)findViewById(R.id.team_introduce_name_arrow);
        mQRCodeLayout = (LinearLayout) findViewById(R.id.team_info_qrcode_layout);
        clearChatLogLayout = (TextView)findViewById(R.id.team_info_clear_layout);
        mLeaderImg = (ImageView) findViewById(R.id.team_info_leader_img);
        mLeaderName = (TextView) findViewById(R.id.team_info_leader_name);
        mMemberLayout = (LinearLayout) findViewById(R.id.team_info_member_layout);
        mMemberGridView = (UnScrollGridView) findViewById(R.id.team_info_member_pic_gridview);
        mMemberNum = (TextView) findViewById(R.id.team_info_member_num);
        mMsgNotifyLayout = (LinearLayout) findViewById(R.id.team_info_msg_notify_layout);
        mMsgNotifyChk = (CheckBox) findViewById(R.id.team_info_msg_notify);
        mDismissBtn = (SnapColorButton) findViewById(R.id.team_info_dismiss);
        mAdapter = new TeamInfoMemAdapter(this);
        mMemberGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit results are applied only on RESULT_OK with data present. Cancelled edits leave the
        // screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EDIT_TEAM_NAME_REQUEST_CODE && data != null) {
                mNameTv.setText(mTeamName = data.getStringExtra(EXTRA_TEAM_NAME));
            } else if(requestCode == EDIT_TEAM_INTRODUCE_REQUEST_CODE && data != null){
                // The assignment also stores the new text in mTeamInfo, so reopening the editor
                // starts from it. This branch is safe from a null mTeamInfo because the editor is
                // only launched when mTeamInfo is set.
                mIntroduceTv.setText(mTeamInfo.introduce = data.getStringExtra("TEAM_INFO_TEAEM_INTRODUCE"));
            }
        }
        // Every result is forwarded to the picker dialog regardless of code, so its own camera and
        // gallery results reach it. It will then call onPicSave.
        mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The avatar row area opens the group image screen for this team. It does this for
        // everyone, unlike the picture layout, which is admin-only.
        case R.id.team_info_photo_layout:
            Intent intent = new Intent(getActivity(),GroupImageActivity.class);
            intent.putExtra("groupId", mTeamId);
            intent.putExtra("type", "group");
            startActivity(intent);
            break;
        case R.id.team_info_pic_layout:
            if (!isNormalMember()) {
                changePhoto();
            }
            break;
        case R.id.team_info_introduce_layout:
            // Editing the introduction needs loaded data because the current text comes from
            // mTeamInfo. The name editor only needs mTeamName, which is set from the Intent before
            // any data arrives.
            if(mTeamInfo != null && !isNormalMember()){
                 Intent introduceIntent = new Intent(this, TeamInfoEditActivity.class);
                 introduceIntent.putExtra(EXTRA_TEAM_ID, mTeamId);
                 introduceIntent.putExtra(EXTRA_TEAM_NAME, mTeamName);
                 introduceIntent.putExtra("TEAM_AVATAR", mAvatarId);
                 introduceIntent.putExtra("TEAM_INFO_TEAEM_INTRODUCE", mTeamInfo.introduce);
                 startActivityForResult(introduceIntent,EDIT_TEAM_INTRODUCE_REQUEST_CODE);
            }
            break;
        case R.id.team_info_name_layout:
            if (!isNormalMember()) {
                Intent nameIntent = new Intent(this, TeamInfoEditActivity.class);
                nameIntent.putExtra(EXTRA_TEAM_ID, mTeamId);
                nameIntent.putExtra(EXTRA_TEAM_NAME, mTeamName);
                nameIntent.putExtra("TEAM_AVATAR", mAvatarId);
                startActivityForResult(nameIntent,EDIT_TEAM_NAME_REQUEST_CODE);
            }
            break;
        case R.id.team_info_qrcode_layout:
            if (mTeamInfo != null) {
                Intent qrCodeIntent = new Intent(this, QRCodeActivity.class);
                qrCodeIntent.putExtra("QR_CODE_IS_PERSONAL", false);
                // The QR screen gets a group descriptor, not a personal one, built from the
                // current name, avatar id and member count. groupType is passed exactly as given.
                GroupQRCodeVO qrCodeVO = new GroupQRCodeVO();
                qrCodeVO.groupId = mTeamId;
                qrCodeVO.groupName = mTeamName;
                qrCodeVO.avatarId = mAvatarId;
                qrCodeVO.groupMemberCount = mTeamInfo.memberCount;
                qrCodeVO.groupType = "3";
                qrCodeIntent.putExtra("QR_CODE_GROUP_INFO", qrCodeVO);
                startActivity(qrCodeIntent);
            }
            break;
        case R.id.team_info_leader_img:
        case R.id.team_info_leader_name:
            if (mTeamInfo != null) {
                Intent detalIntent = new Intent(this, ContactDetailInfoActivity.class);
                detalIntent.putExtra("userId", mTeamInfo.creatorId);
                startActivity(detalIntent);
            }
            break;
        case R.id.team_info_member_layout:
            if (mTeamInfo != null) {
                Intent memberIntent = new Intent(this, TeamGroupMemActivity.class);
                memberIntent.putExtra("TEAM_TEAM_ID", mTeamId);
                memberIntent.putExtra("creatorId",
                        mTeamInfo.creatorId);
                memberIntent.putExtra("TEAM_TEAM_NAME", mTeamName);
                startActivity(memberIntent);
            }
            break;
        case R.id.team_info_clear_layout://清除聊天记录
            getConfirmClearChatLog().show();
            break;
        case R.id.team_info_msg_notify_layout:
            if (CheckNetUtil.isNetworkAvailable()) {
                // Asks the server to flip the current state. The checkbox is not toggled here; it
                // only follows once the server answers with code "0".
                sendChangeNotifyState(mTeamId, !mIsChecked);
            }
            else {
                SnapToast.showToast(this, getString(R.string.network_error));
            }
            break;
        case R.id.team_info_pic:
            if (mTeamInfo != null) {
                List<String> imageList = new ArrayList<String>();
                // Shows the full-size avatar in the pager as a single-image list starting at
                // position 0. If the team has no avatar id, the group avatar URL is used instead.
                String imageUrl = UrlConstant.getUserAvatarUrlOriginal(mTeamInfo.avatar);
                if(mTeamInfo.avatar.isEmpty()){
                    imageUrl = UrlConstant.getGroupAvatarUrl(mTeamId);
                }
                imageList.add(imageUrl);
                String[] urls = imageList.toArray(new String[imageList.size()]);
                Intent showimage = new Intent(getActivity(), ImagePagerActivity.class);
                showimage.putExtra("image_urls", urls);
                showimage.putExtra("position", 0);
                startActivity(showimage);
            }
            break;
        case R.id.team_info_dismiss://解散
            showDismissDialog();
            break;
        default:
            break;
        }
    }

    /**
     * 发送通知状态改变
     * 
     * @param groupId
     *            团队Id
     * @param isChecked
     *            是否选中
     */
    private void sendChangeNotifyState(final String groupId, final boolean isChecked) {
        // The switch maps to the request value this way: checked (notifications on) sends "0" and
        // unchecked sends "1". This matches initViewByData, where notifyStatus 0 means checked.
        ImHelper.getImHttpClient().get(
                UrlConstant.getSetGroupNotifyStateUrl(groupId, isChecked ? "0" : "1"), null,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String resultCode = response.getString("code");
                            String msg = response.getString("msg");
                            // On success the checkbox, the shared group manager and mIsChecked are
                            // all updated together. Any other code leaves all three unchanged and
                            // shows the server's message.
                            if (TextUtils.equals(resultCode, "0")) {
                                mMsgNotifyChk.setChecked(isChecked);
                                SnapTalkGroupManager.getInstance().changeGroupNotifyState(groupId,
                                        isChecked);
                                mIsChecked = isChecked;
                            }
                            else {
                                SnapToast.showToast(TeamInfoActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        SnapToast.showToast(TeamInfoActivity.this, "网络出现问题，开关设置失败");
                    }
                });
    }

    /**
     * 拍照改头像
     */
    private void changePhoto() {
        // The isAdded check stops a second tap from showing the picker fragment again while it is
        // already on screen.
        if (!mSeleImgDialog.isAdded()) {
            mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPicSave(final String picPath) {
        if (!TextUtils.isEmpty(picPath)) {
            // Reuses the existing avatar id when there is one, so the upload goes under the same
            // id. A team without an avatar gets a new random id.
            if (TextUtils.isEmpty(mAvatarId)) {
                mAvatarId = UUID.randomUUID().toString();
            }
            // 上传图片
            MyImageUtils.uploadImage(new File(picPath), mAvatarId, new MyImageUtils.UploadImageListener() {

                /** {@inheritDoc} */
                @Override
                public void onStart() {
                    showLoading();
                }

                /** {@inheritDoc} */
                @Override
                public void onSuccess(String imgId) {
                    hideLoading();
                    // Shows the local picture right away, decoded at full size (sample size 1) and
                    // rotated by MyImageUtils. After that, requestPicUpdate links the uploaded
                    // image id to the team on the server.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap bmp = BitmapFactory.decodeFile(picPath, options);
                    Bitmap rotateBmp = MyImageUtils.rotateBitmap(picPath, bmp);
                    mPicImg.setImageBitmap(rotateBmp);
                    requestPicUpdate(imgId);
                }

                /** {@inheritDoc} */
                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    SnapToast.showToast(getActivity(), msg);
                }

                /** {@inheritDoc} */
                @Override
                public void onFinish() {
                }
            });
        }
        // Runs even for an empty path. It allows state loss because this callback can arrive after
        // the activity has saved its state, for example on return from the camera.
        mSeleImgDialog.dismissAllowingStateLoss();
    }

    
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent){
        // Reacts only to exit events for this team, showing the reason message that the event
        // carries.
        String showMsg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        if(TextUtils.equals(groupId, mTeamId)){
            showGroupChangeInfoDialog(showMsg);
        }
    }
    /**
     * 请求更新团队图标
     * 
     * @param imgId
     *            上传后的图片Id
     */
    private void requestPicUpdate(final String imgId) {
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);
        params.put("avatar", imgId);
        // Sends the uploaded image id as the team's avatar. The preview shown in onSuccess is not
        // reverted if this request fails.
        SnapHttpClient.postDirect(UrlConstant.getTeamInfoUpdateUrl(), params,
                new JsonHttpResponseHandler() {

                    /** {@inheritDoc} */
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    /** {@inheritDoc} */
                    @SuppressWarnings("static-access")
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            // Only code "0" counts as success. It clears both cached avatar
                            // images, updates the team avatar in the chat list, and broadcasts
                            // UpdateTeamMainMsg. It then returns early, so the failure toast below
                            // only runs for other codes or unreadable JSON.
                            if (TextUtils.equals(response.getString("code"), "0")) {
                                SnapToast.showToast(TeamInfoActivity.this,
                                        TeamInfoActivity.this.getString(R.string.edit_team_pic_suc));
                                SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(mTeamId));
                                ContactUtils.clearUserIvatarCache(imgId);
                                ImListUtil.updataTeamGroupAvatar(mTeamId, imgId);
                                UIEvent eventMain = new UIEvent();
                                eventMain.putData(EXTRA_TEAM_NAME, mTeamName);
                                eventMain.setType(UIEventType.UpdateTeamMainMsg);
                                UIEventManager.getInstance().broadcast(eventMain);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SnapToast.showToast(TeamInfoActivity.this,
                                TeamInfoActivity.this.getString(R.string.edit_team_pic_failed));
                    }

                    /** {@inheritDoc} */
                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        SnapToast.showToast(TeamInfoActivity.this,
                                TeamInfoActivity.this.getString(R.string.edit_team_pic_failed));
                    }

                });
    }

    /**
     * 请求数据
     */
    private void requestData() {
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);
        SnapHttpClient.postDirect(UrlConstant.getTeamInfoUrl(), params,
                new JsonHttpResponseHandler() {

                    /** {@inheritDoc} */
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    /** {@inheritDoc} */
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        // A reply that fails to parse, has a non-"0" code, or has an empty data
                        // list is ignored without a message. Otherwise only the first entry of the
                        // data list is used.
                        TeamInfoResponse teamInfoResp = MyJsonUtils.fromJson(response.toString(),
                                TeamInfoResponse.class);
                        if (teamInfoResp == null || !TextUtils.equals(teamInfoResp.code, "0")
                                || teamInfoResp.data == null || teamInfoResp.data.isEmpty()) {
                            return;
                        }
                        initViewByData(teamInfoResp.data.get(0));
                    }

                    /** {@inheritDoc} */
                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        SnapToast.showToast(TeamInfoActivity.this,
                                TeamInfoActivity.this.getString(R.string.request_error));
                    }

                });
    }

    /**
     * 通过数据初始化View
     * 
     * @param teamInfo
     *            团队数据提供类
     */
    private void initViewByData(TeamInfo teamInfo) {
        // mTeamInfo must be set before initEditableView and initMemberImg run, because both call
        // isNormalMember, which reads it.
        mTeamInfo = teamInfo;
        mTeamName = mTeamInfo.teamName;
        initEditableView();
        // Only the creator sees the dismiss button. When dissolveStatus is false it is shown but
        // disabled, so the dismiss dialog cannot be opened.
        if (TextUtils.equals(mCurrUserId, mTeamInfo.creatorId)) {
            if(mTeamInfo.dissolveStatus){
                mDismissBtn.setVisibility(View.VISIBLE);
            }else{
                mDismissBtn.setEnabled(false);
                mDismissBtn.setVisibility(View.VISIBLE);
            }
        }
        mAvatarId = teamInfo.avatar;
        // Prefers the original-size image for the stored avatar id. An empty id falls back to the
        // team's group avatar URL, the same rule the avatar-tap handler uses.
        String imageUrl = UrlConstant.getUserAvatarUrlOriginal(teamInfo.avatar);
        if(teamInfo.avatar.isEmpty()){
            imageUrl = UrlConstant.getGroupAvatarUrl(mTeamId);
        }
        mImageLoader.displayImage(imageUrl, mPicImg);
        mNameTv.setText(teamInfo.teamName);
        mIntroduceTv.setText(teamInfo.introduce);
        String leaderImgUrl = UrlConstant.getUserAvatarUrlOriginal(teamInfo.creatorId);
        mImageLoader.displayImage(leaderImgUrl, mLeaderImg);
        mLeaderName.setText(teamInfo.creatorName);
        initMemberImg(teamInfo.members);
        String numStr = "(" + teamInfo.memberCount + ")";
        mMemberNum.setText(numStr);
        // notifyStatus 0 means notifications are on, so the box is checked. Any other value leaves
        // it unchecked.
        mIsChecked = teamInfo.notifyStatus == 0 ? true : false;
        mMsgNotifyChk.setChecked(mIsChecked);
    }

    /**
     * 当前用户是否是普通用户
     * 
     * @return 当前用户是否是普通用户
     */
    private boolean isNormalMember() {
        // Admin rights require loaded data and the current user id inside adminUserIds. A missing
        // team, a null list or an empty list all count as an ordinary member.
        return mTeamInfo == null || mTeamInfo.adminUserIds == null
                || mTeamInfo.adminUserIds.isEmpty() || !mTeamInfo.adminUserIds.contains(mCurrUserId);
    }

    /**
     * 初始化成员头像
     * 
     * @param memberList
     *            成员列表
     */
    private void initMemberImg(List<TeamInfoMember> memberList) {
        if (memberList == null) {
            memberList = new ArrayList<TeamInfoMember>();
        }
        // Example with 20 members: an ordinary member gets subList(0, 15), so 15 faces. An admin
        // gets subList(0, 14) plus the blank add cell, also 15 cells. With 14 or fewer members
        // nothing is cut.
        if (memberList.size() > MEMBER_SHOW_MAX_NUM) {
            if (isNormalMember()) {// 如果是普通用户
                memberList = memberList.subList(0, MEMBER_SHOW_MAX_NUM + 1);
            }
            else {
                memberList = memberList.subList(0, MEMBER_SHOW_MAX_NUM);
            }
        }
        
        // 管理员在末尾追加一个空成员作为添加入口
        if(!isNormalMember()){
            // Copies before appending. Without the copy, the blank placeholder would be written
            // into mTeamInfo.members (directly, or through the subList view), and getCurrMemIds
            // would then pick up its empty id.
            memberList = new ArrayList<TeamInfoMember>(memberList);
            memberList.add(memberList.size(), new TeamInfoMember());
        }
        mAdapter.setDataList(memberList);
    }

    /**
     * 请求解散团队
     */
    private void requestDismissTeam() {
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);
        // Requests dissolution of this team; the confirmation dialog has already checked the
        // network.
        SnapHttpClient.postDirect(UrlConstant.getTeamDismissUrl(), params,
                new JsonHttpResponseHandler() {

                    /** {@inheritDoc} */
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    /** {@inheritDoc} */
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            String code = response.getString("code");
                            // On code "0" the screen is closed. In every case the server's message
                            // is shown as a toast, including after a successful finish.
                            if (TextUtils.equals(code, "0")) {
                                finish();
                            }
                            SnapToast.showToast(TeamInfoActivity.this, response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    /** {@inheritDoc} */
                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        SnapToast.showToast(TeamInfoActivity.this, content);
                    }

                });
    }

    @UIEventHandler(UIEventType.GroupNameChangeMsg)
    public void eventOnGroupNameChange(UIEvent uiEvent) {
        String groupId = (String) uiEvent.getData("groupId");
        String name = (String) uiEvent.getData("group_new_name");
        // Ignores events for other teams or with an empty name, and also returns if the name view
        // is not bound yet. Only the visible text is changed here.
        if (!TextUtils.equals(groupId, mTeamId) || TextUtils.isEmpty(name) || mNameTv == null) {
            return;
        }
        mNameTv.setText(name);
    }

    @UIEventHandler(UIEventType.GroupMemChangeMsg)
    public void eventOnGroupMemChange(UIEvent uiEvent) {
        String groupId = (String) uiEvent.getData("groupId");
        // Any member change for this team reloads the whole screen. This refreshes the grid, the
        // count and admin rights, which may change whether edit controls show.
        if (TextUtils.equals(groupId, mTeamId)) {
            if (CheckNetUtil.isNetworkAvailable()) {
                requestData();
            }
            else {
                SnapToast.showToast(this, getString(R.string.request_error));
            }
        }
    }
    
    /**
     * 获取清除聊天记录确认对话框
     * 
     * @return 确认对话框
     */
    public SnapConfirmDialog  getConfirmClearChatLog() {

        // Created on first use and kept in the field, so its listener and text are set up only
        // once.
        if (confirmClearChatLog== null) {
            confirmClearChatLog= new SnapConfirmDialog(getActivity());
            confirmClearChatLog.setContent(R.string.confirm_clear_chatlog);
            confirmClearChatLog.setOkButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Clears the local history of this team's chat under the "teamGroup" type.
                        // The loading indicator shown before the call is hidden in both the
                        // success and error callbacks.
                        SnapChatManager.getInstance().clearChatLog(mTeamId, "teamGroup", new SnapCallBack() {

                            @Override
                            public void onSuccess(Object data) {
                                hideLoading();
                                SnapToast.showToast(getActivity(), R.string.clear_chat_log_success);
                            }

                            /** {@inheritDoc} */
                            @Override
                            public void onError(int code, String error) {
                                hideLoading();
                                SnapToast.showToast(getActivity(), error);
                            }
                        });
                        }
                 });
        }
        return confirmClearChatLog;
}
    
}
