/*
 * Shows the detail screen of one IM talk group: its name, avatar, type label, member grid and
 * count, mute switch, QR code, image and file shortcuts, and buttons to clear the chat history or
 * leave the group. onCreate builds the views through ViewHolder. It then calls initData, which
 * subscribes for the member list and fetches the mute state. The member reply triggers
 * getGroupInfo, whose matching entry sets creatorId and groupType and rebuilds the grid through
 * updateMebers. Live group-change pushes arrive in groupChangeHandler and are passed as Messages
 * to MyHandler, which updates the views. Group id, name and creator are read lazily from the
 * launching Intent and may later be replaced by server data.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.QRCodeActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.GroupNotifyVO;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupDetailInfoActivity extends NmafFragmentActivity {
    private ImProvider imProvider;
    /**
     * Member count shown in the all-members row. It is static, so one value is shared by every
     * instance of this activity. MyHandler sets it from each member-list reply and lowers it by
     * one for each member who leaves, never below zero.
     */
    private static int groupNum = 0;
    /**
     * Label prefix for the member-count row, loaded in onCreate. The row text is this prefix
     * followed by the count in full-width parentheses.
     */
    String memberNumHead;
    /**
     * Handles group-change updates on the looper of the thread that built the activity. For an
     * Activity field initializer that is the main thread, so view calls here are allowed. The
     * activity is held weakly so queued messages do not keep a finished activity alive; once it
     * has been collected, incoming messages are dropped.
     */
    static class MyHandler extends Handler {

        public static final int MSG_GROUP_RENAME = 1;
        public static final int MSG_GROUP_EXIT_DELETE = 2;
        public static final int MSG_GROUP_MEMBERS_ADD = 3;
        public static final int MSG_GROUP_MEMBERS_DELETE = 4;
        public static final int MSG_GROUP_MEMBERS_NUM = 5;

        WeakReference<TalkGroupDetailInfoActivity> instance;

        MyHandler(TalkGroupDetailInfoActivity fragment) {
            this.instance = new WeakReference<TalkGroupDetailInfoActivity>(
                    fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TalkGroupDetailInfoActivity ins = instance.get();
            if (ins == null) {
                return;
            }

            switch (msg.what) {
            case MSG_GROUP_RENAME: {
                /** 群组改名 */
                String name = (String) msg.obj;
                ins.setGroupName(name);
            }
                break;
            case MSG_GROUP_EXIT_DELETE: {
                /** 群组被解散、被删除、被踢出 */
                String contentText = (String) msg.obj;
                // selfOperateFlag is set when this user confirms leaving, so the leave or dissolve
                // push caused by their own action does not also open the change dialog.
                if (!ins.selfOperateFlag) {
                    ins.showGroupChangeInfoDialog(contentText);
                }
            }
                break;
            case MSG_GROUP_MEMBERS_ADD:
                /** 群组新增成员 */
                ins.initData();
                break;
            case MSG_GROUP_MEMBERS_DELETE:
                /** 群组删除成员 */
                String delUserId = (String) msg.obj;
                // deleteMember removes the user on a worker thread and then refetches, but the
                // count below is lowered at once without waiting. Example: with groupNum 5 the row
                // becomes the prefix plus （4）; at 0 the guard leaves the row unchanged.
                ins.viewHolder.deleteMember(delUserId);
                if (0 < groupNum) {
                    groupNum--;
                    ins.viewHolder.formrowViewAllGroupMembers
                            .setText(ins.memberNumHead + "（" + groupNum + "）");
                }
                break;
            case MSG_GROUP_MEMBERS_NUM: {
                // msg.obj is the boxed size of the member list from initData's reply, so this
                // replaces any count lowered by earlier removals with the server's figure.
                groupNum = (Integer) msg.obj;
                ins.viewHolder.formrowViewAllGroupMembers.setText(ins.memberNumHead + "（" + groupNum + "）");
                break;
            }
            }
        }
    }

    /**
     * Upper bound on member cells in the grid. With 15 members, cells are built for the first 11
     * only; the add cell, when shown, is appended after them, giving 12 cells.
     */
    final int MAX_SHOW_MEMBERS = 11;
    /**
     * Set only by the leave confirmation and never reset in this class.
     */
    boolean selfOperateFlag = false;
    View mGroupQRCodeLayout;

    private final ViewHolder viewHolder = new ViewHolder();

    private String groupId = null;

    private String creatorId = null;

    private String groupName = null;

    /**
     * Group type code from the group-info reply; "1" and "2" select the label and the add-member
     * rule in updateMebers. It starts as an empty string, so those equals checks run before any
     * reply without a null check.
     */
    private String groupType = "";

    /** 群通知提醒布局 */
    LinearLayout mNotifyLayout;

    /** 群通知勾选按钮 */
    CheckBox mNotifyChk;

    /** 当前群组是否免打扰 */
    private boolean mIsChecked;
    /**
     * Display options for the group avatar, built in onCreate with the default group icon for the
     * loading, empty and failed states. updateMebers reads them.
     */
    private DisplayImageOptions mOptions;

    private Gson mGson = new Gson();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /* 群组改名，退出解散、变更成员处理 */
    private Handler mHandler = new MyHandler(this);

    /**
     * Non-static helper that owns the screen's views, dialogs and member data. It calls the
     * activity's findViewById, getters and initData directly, so initView must run after
     * setContentView.
     */
    private class ViewHolder {
        SnapTitleBar titleBar;
        ImageView backImg;
        // 群组图片
        ImageView mGroupAvatar;
        // 群组名称
        TextView mGroupName;
        RelativeLayout rlScroll;
        TextView groupTypeText;
        LinearLayout formrowGroupName;
        SnapFormRow formrowGroupImage;
        SnapFormRow formrowGroupFile;
        SnapFormRow formrowClearChatLog;
        SnapFormRow formrowViewAllGroupMembers;
        SnapIconTextGridView gridViewGroupMembers;
        Button btnExitGroup;
        /**
         * Both dialogs are created lazily by their getters below and then reused.
         */
        SnapConfirmDialog confirmClearChatLog = null;
        SnapConfirmDialog confirmExitGroup = null;

        /**
         * Cells currently handed to the grid: up to MAX_SHOW_MEMBERS member cells plus an optional
         * trailing add cell. The list is changed only inside runnables on the UI thread.
         */
        final List<SnapIconTextGridView.MyItem> gridItems = new ArrayList<SnapIconTextGridView.MyItem>();

        /**
         * Latest member list from the GET_GROUP_USERS reply. setMembers replaces it as a whole,
         * and deleteMember edits it in place. Its size also supplies the member count in the QR
         * code payload.
         */
        private List<ReceivedMessageBodyBean> members = new ArrayList<ReceivedMessageBodyBean>();

        void updateGroupName(String name) {
            mGroupName.setText(name);
        }

        public void initView() {
            rlScroll = (RelativeLayout) findViewById(R.id.rl_scroll);
            // The scroll area stays hidden until getGroupInfo gets a successful HTTP reply, which
            // makes it visible.
            rlScroll.setVisibility(View.GONE);

            titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            backImg = (ImageView) findViewById(R.id.left_image);
            groupTypeText = (TextView) findViewById(R.id.title2);

            formrowGroupName = (LinearLayout) findViewById(R.id.formrow_group_name);
            mGroupAvatar = (ImageView) findViewById(R.id.group_detail_avatar);
            mGroupName = (TextView) findViewById(R.id.group_detail_name);
            formrowGroupImage = (SnapFormRow) findViewById(R.id.formrow_group_image);
            formrowGroupFile = (SnapFormRow) findViewById(R.id.formrow_group_file);
            // The group file row is shown only when the user profile has the pan feature enabled.
            if (UserProfileManager.getInstance().isEnablePan()) {
                formrowGroupFile.setVisibility(View.VISIBLE);
            } else {
                formrowGroupFile.setVisibility(View.GONE);
            }
            formrowClearChatLog = (SnapFormRow) findViewById(R.id.formrow_clear_chatlog);
            formrowViewAllGroupMembers = (SnapFormRow) findViewById(R.id.formrow_view_all_groups_members);
            // At this point the name comes from the Intent extra, because no server data has
            // arrived yet.
            updateGroupName(getGroupName());

            gridViewGroupMembers = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);
            btnExitGroup = (Button) findViewById(R.id.btnExitGroup);

            // 群二维码
            mGroupQRCodeLayout = findViewById(R.id.group_detail_qrcode_layout);
            mGroupQRCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TalkGroupDetailInfoActivity.this, QRCodeActivity.class);
                    intent.putExtra("QR_CODE_IS_PERSONAL", false);
                    // 创建群聊二维码信息
                    GroupQRCodeVO qrCodeVO = new GroupQRCodeVO();
                    // The QR payload reuses the group id as the avatar id. It takes the member
                    // count from the currently loaded list, which is 0 before the first member
                    // reply, and always sends type "1", whatever groupType holds.
                    qrCodeVO.groupId = getGroupId();
                    qrCodeVO.groupName = getGroupName();
                    qrCodeVO.avatarId = getGroupId();
                    qrCodeVO.groupMemberCount = members.size();
                    qrCodeVO.groupType = "1";
                    intent.putExtra("QR_CODE_GROUP_INFO", qrCodeVO);
                    startActivity(intent);
                }
            });
            // 免打扰
            mNotifyLayout = (LinearLayout) findViewById(R.id.group_detail_no_notify_layout);
            mNotifyChk = (CheckBox) findViewById(R.id.group_detail_no_notify_chk);
            mNotifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckNetUtil.isNetworkAvailable()) {
                        // Requests the opposite of the current mute state. The checkbox and
                        // mIsChecked change only after the server confirms, so a failed request
                        // leaves them as they were.
                        sendChangeNotifyState(groupId, !mIsChecked);
                    } else {
                        SnapToast.showToast(TalkGroupDetailInfoActivity.this,
                                getString(R.string.network_error));
                    }
                }
            });
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    back();
                }
            });
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            // The creator check uses the creatorId known now, normally the Intent extra, because
            // initView runs before getGroupInfo replies. The label is not refreshed later.
            if (ContactUtils.isCurrentLoginedUser(getCreatorId())) {
                btnExitGroup.setText(R.string.group_delete_and_exit);
            }
            else {
                btnExitGroup.setText(R.string.group_exit);
            }

            formrowGroupName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 修改群名称
                    ContactUtils.goToRenameTalkGroup(getActivity(), getGroupId(), getGroupName());
                }
            });
            btnExitGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getConfirmExitGroup().show();
                }
            });
            formrowGroupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转至群聊图片列表页
                    Intent intent = new Intent(getActivity(), GroupImageActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("type", "group");
                    startActivity(intent);
                }
            });

            formrowGroupFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转至群聊文件列表页
                    Intent intent = new Intent(getActivity(), GroupFileActivity.class);
                    // These extras give the file screen the group's creator and id, tag the
                    // listing as a group chat, and name the root folder.
                    intent.putExtra(PanUtils.CREATOR_ID, getCreatorId());
                    intent.putExtra(PanUtils.GROUP_ID, groupId);
                    intent.putExtra(PanUtils.MESSAGE_TYPE, "group");
                    // Opens the group file list at its root.
                    intent.putExtra(PanUtils.CURRENT_PATH_ID, Constant.PAN_ROOT_ID);
                    intent.putExtra(PanUtils.CURRENT_PATH_NAME,
                            getString(R.string.share_group_file));
                    startActivity(intent);

                }
            });

            formrowClearChatLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getConfirmClearChatLog().show();
                }
            });

            // Passes the groupName field directly. It is already filled here, because initView
            // called getGroupName before any tap can happen.
            formrowViewAllGroupMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到群聊成员列表页
                    ContactUtils.goToTalkGroupMemberList(getActivity(), groupId, groupName,
                            creatorId);
                }
            });

            // Options for member avatars. No placeholder is shown while loading (stub 0), the
            // default person icon covers empty or failed URLs, and RGB_565 stores two bytes per
            // pixel instead of four.
            DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                    .showStubImage(0)
                    .showImageForEmptyUri(R.drawable.icon_default_person_small)
                    .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory()
                    .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Adapter that routes the grid's avatar loads and cancellations to Universal Image
            // Loader, using the options above.
            gridViewGroupMembers.setImageLoader(new SnapIconTextGridView.MyImageLoader() {

                @Override
                public void displayImage(String url, ImageView imageView) {
                    ImageLoader.getInstance().displayImage(url, imageView, options1);
                }

                @Override
                public void cancelDisplayTask(ImageView imageView) {
                    ImageLoader.getInstance().cancelDisplayTask(imageView);
                }
            });

        }

        /**
         * 改变群组通知状态
         */
        private void sendChangeNotifyState(final String groupId, final boolean isChecked) {
            // The mute flag maps inversely onto the URL value: isChecked true sends "0" and false
            // sends "1". initData reads the same convention back, where status 0 means muted.
            ImHelper.getImHttpClient().get(
                    UrlConstant.getSetGroupNotifyStateUrl(groupId, isChecked ? "0" : "1"),
                    null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String resultCode = response.getString("code");
                                String msg = response.getString("msg");

                                // Only code "0" applies the change. It updates the checkbox, the
                                // group manager's stored state and mIsChecked together so the
                                // three stay in step; any other code shows the server message. A
                                // reply missing code or msg ends in the catch with nothing
                                // changed.
                                if (TextUtils.equals(resultCode, "0")) {
                                    // 更新群免打扰的状态
                                    mNotifyChk.setChecked(isChecked);
                                    SnapTalkGroupManager.getInstance().changeGroupNotifyState(groupId, isChecked);
                                    mIsChecked = isChecked;
                                } else {
                                    SnapToast.showToast(TalkGroupDetailInfoActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            SnapToast.showToast(TalkGroupDetailInfoActivity.this, R.string.nethaserr);
                        }
                    });
        }

        /**
         * Builds the dialog once and reuses it. Confirming clears this group's history through
         * SnapChatManager with type "group". The loading indicator is hidden on both success and
         * error before the toast appears.
         */
        public SnapConfirmDialog getConfirmClearChatLog() {
            if (confirmClearChatLog == null) {
                confirmClearChatLog = new SnapConfirmDialog(getActivity());
                confirmClearChatLog.setContent(R.string.confirm_clear_chatlog);
                confirmClearChatLog.setOkButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 清除聊天记录
                        showLoading();
                        SnapChatManager.getInstance().clearChatLog(getGroupId(), "group", new SnapCallBack() {

                            @Override
                            public void onSuccess(Object data) {
                                hideLoading();
                                SnapToast.showToast(getActivity(), R.string.clear_chat_log_success);
                            }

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

        /**
         * Built on the first tap, so its text reflects whether the current user is the creator at
         * that moment, which may already be the server's creatorId. Creators are asked to confirm
         * dissolving the group, others to confirm leaving it.
         */
        public SnapConfirmDialog getConfirmExitGroup() {
            if (confirmExitGroup == null) {
                confirmExitGroup = new SnapConfirmDialog(getActivity());
                if (ContactUtils.isCurrentLoginedUser(getCreatorId())) {
                    // 删除群组
                    confirmExitGroup.setContent(R.string.confirm_delete_group);
                }
                else {
                    // 退出群组
                    confirmExitGroup.setContent(R.string.confirm_exit_group);
                }

                confirmExitGroup.setOkButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks this as the user's own action before the request, so the
                        // group-change push that follows does not show a dialog.
                        selfOperateFlag = true;
                        List<String> params = new ArrayList<String>();
                        params.add(getGroupId());
                        // The quit is requested by subscribing to the QUIT_GROUP topic with the
                        // group id as its only parameter. The handler's unSub string is the topic
                        // followed by the group id.
                        imProvider.subscribe(Constant.Topic.QUIT_GROUP.getTopicStr(), params,
                                new IMessageHandler() {
                                    @Override
                                    public String unSub() {
                                        return Constant.Topic.QUIT_GROUP.getTopicStr() + getGroupId();
                                    }

                                    @Override
                                    public void handlMessage(String message) {

                                    }

                                    @Override
                                    public void handlMessage(ReceivedMessageBean message) {
                                        // This handler acts on the first message it receives. It
                                        // toasts the result, deletes the group's stored messages,
                                        // finishes the activity and unregisters itself, so it runs
                                        // once.
                                        if (ContactUtils.isCurrentLoginedUser(getCreatorId())) {
                                            SnapToast.showToast(getActivity(), "解散群组成功");
                                        }
                                        else {
                                            SnapToast.showToast(getActivity(), "退出群组成功");
                                        }
                                        SnapDBManager.getInstance(getApplicationContext())
                                                .deleteGroupMsgByGroupId(groupId);
                                        finish();
                                        imProvider.removeHandler(this);
                                        if (message.getDestination()
                                                .equals(Constant.Topic.QUIT_GROUP.getTopicStr() + getGroupId())) {
                                            if (ContactUtils.isCurrentLoginedUser(getCreatorId())) {
                                            }
                                        }
                                    }
                                });
                    }
                });
            }
            return confirmExitGroup;
        }

        /**
         * Called from the activity's onDestroy. Dismissing any dialog still showing avoids leaving
         * a window attached to a destroyed activity.
         */
        public void onDestory() {
            if (confirmExitGroup != null && confirmExitGroup.isShowing()) {
                confirmExitGroup.dismiss();
            }

            if (confirmClearChatLog != null && confirmClearChatLog.isShowing()) {
                confirmClearChatLog.dismiss();
            }
        }

        /**
         * Returns the ids in member-list order. The result is an empty list, never null, when
         * members is null or empty.
         */
        public ArrayList<String> getMemberIds() {
            ArrayList<String> list = new ArrayList<String>();
            if (members != null && members.size() > 0) {
                for (ReceivedMessageBodyBean m : members) {
                    list.add(m.getId());
                }
            }
            return list;

        }

        /**
         * Appends the add cell only when gridItems already holds at least one member cell, so an
         * empty grid shows no add button. It must run after gridItems is refilled, as updateMebers
         * arranges.
         */
        public void addMemberButtton() {
            if (gridItems.size() == 0) {

            }
            else {

                SnapIconTextGridView.MyItem addItem = new SnapIconTextGridView.MyItem();
                addItem.setTitle("");
                addItem.setImg(R.drawable.icon_add);
                addItem.setImgRoundRadius(10);
                addItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {

                    @Override
                    public void onClick(View v, SnapIconTextGridView.MyItem item) {

                        ContactUtils.AddTalkGroupMembersInfo info = new ContactUtils.AddTalkGroupMembersInfo();
                        info.setCreatorId(getCreatorId());
                        info.setCurMemberIds(getMemberIds());
                        info.setGroupId(getGroupId());
                        info.setGroupName(getGroupName());

                        ContactUtils.goToAddTalkGroupMembers(getActivity(), info);

                        // Runs on every tap of the add cell, whether or not any member ends up
                        // being added.
                        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
                    }
                });
                gridItems.add(addItem);
            }
        }
        /** 点击群成员 */
        SnapIconTextGridView.MyItem.OnItemClickListener memberClickListener = new SnapIconTextGridView.MyItem.OnItemClickListener() {
            @Override
            public void onClick(View v, SnapIconTextGridView.MyItem item) {
                ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) item.getData();

                ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                info.setIsFriend(false);
                info.setUserId(data.getId());
                ContactUtils.goToContactDetailInfoPage(getActivity(), info);

            }
        };

        /**
         * Member cells are built off the UI thread and handed to the grid on the UI thread.
         * gridItems is cleared and refilled on the UI thread, so each call starts from an empty
         * list.
         */
        public void updateMebers() {
            // The worker thread fills items, and the UI runnable is posted only after its loop
            // finishes, so that runnable sees the complete list.
            final List<SnapIconTextGridView.MyItem> items = new ArrayList<SnapIconTextGridView.MyItem>();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Reads members on the worker thread. For example, 3 members give 3 cells,
                    // while 20 give cells for the first 11 only; each cell shows the large avatar
                    // URL for its user id.
                    for (int i = 0; i < members.size() && i < MAX_SHOW_MEMBERS; i++) {
                        ReceivedMessageBodyBean msg = members.get(i);
                        SnapIconTextGridView.MyItem item = new SnapIconTextGridView.MyItem();
                        items.add(item);
                        item.setImgRoundRadius(10);
                        item.setData(msg);

                        item.setImg(UrlConstant.getUserAvatarUrlLarge(msg.getId()));
                        item.setTitle(msg.getName());
                        item.setOnItemClickListener(memberClickListener);

                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridItems.clear();
                            gridItems.addAll(items);
                            // 显示群头像
                            mImageLoader.displayImage(UrlConstant.getGroupAvatarUrl(getGroupId()), mGroupAvatar, mOptions);
                            // Type "2" shows the company label and offers the add cell only to the
                            // creator. Type "1" shows the normal label and offers it to everyone.
                            // Any other value sets no label and adds no add cell.
                            if (groupType.equals("2")) {
                                // 群类型是公司
                                viewHolder.groupTypeText.setText(getString(R.string.group_company));
                                if (NMafStringUtils.equals(creatorId, UserProfileManager.getInstance().getCurrentUserId())) {
                                    viewHolder.addMemberButtton();
                                }
                            } else if (groupType.equals("1")) {
                                // 群类型是普通群
                                viewHolder.groupTypeText.setText(getString(R.string.group_normal));
                                // 增加添加成员的按钮
                                viewHolder.addMemberButtton();
                            }
                            // The grid's own data is cleared and then refilled from gridItems, so
                            // it matches that list exactly.
                            viewHolder.gridViewGroupMembers.clearData();
                            // 显示所有成员.
                            viewHolder.gridViewGroupMembers.addAllItems(gridItems);
                            viewHolder.gridViewGroupMembers.notifyDataSetChanged();
                        }
                    });
                }
            }).start();

        }

        /**
         * Replaces the list reference. It is called from the member reply handler, and the worker
         * threads of updateMebers and deleteMember read the list.
         */
        public void setMembers(List<ReceivedMessageBodyBean> members) {
            this.members = members;
        }

        /**
         * Searches members on a worker thread and removes the first entry whose id equals
         * delUserId. Only when an entry was removed does it call initData on the UI thread to
         * refetch the list and count; an unknown id changes nothing.
         */
        public void deleteMember(final String delUserId) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    if (members != null) {
                        boolean find = false;
                        for (int i = 0; i < members.size(); i++) {
                            if (NMafStringUtils.equals(delUserId, members.get(i).getId())) {
                                members.remove(i);
                                find = true;
                                break;
                            }
                        }
                        if (find) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Entry point for loading and reloading: it subscribes for the member list and separately
     * fetches the mute state. Without a network it only shows a toast, so neither request is made
     * and the screen stays hidden. It is called from onCreate, after a member joins and after a
     * local member removal.
     */
    private void initData() {
        if (!CheckNetUtil.isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                    .show();
        } else {
            List<String> params = new ArrayList<String>();
            // This getGroupId call also fills the groupId field, which the unSub string and the
            // notify URL below read directly.
            params.add(getGroupId());
            imProvider.subscribe(Constant.Topic.GET_GROUP_USERS.getTopicStr(), params,
                    new IMessageHandler() {
                        @Override
                        public String unSub() {
                            return Constant.Topic.GET_GROUP_USERS.getTopicStr() + groupId;
                        }

                        @Override
                        public void handlMessage(String message) {

                        }

                        @Override
                        public void handlMessage(ReceivedMessageBean message) {
                            // Only replies for this group's member topic are handled. The handler
                            // unregisters itself after the first match, so later replies on the
                            // same topic are not handled again.
                            if (message.getDestination().equals(Constant.Topic.GET_GROUP_USERS.getTopicStr()+getGroupId())) {
                                List<ReceivedMessageBodyBean> members = message.getData().getDatas();
                                viewHolder.setMembers(members);
                                // getGroupInfo runs through runOnUiThread, and the count goes
                                // through mHandler, which also runs on the main thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getGroupInfo();
                                    }
                                });
                                /** 人数修改消息 */
                                Message msg = mHandler.obtainMessage(MyHandler.MSG_GROUP_MEMBERS_NUM,
                                        members.size());
                                mHandler.sendMessage(msg);

                                imProvider.removeHandler(this);
                            }
                        }
                    });

            // 初始化群免打扰
            ImHelper.getImHttpClient().get(UrlConstant.getGroupNotifyStateUrl(groupId), null,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }
                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            GroupNotifyVO groupNotifyVo = mGson.fromJson(response.toString(),
                                    GroupNotifyVO.class);
                            if (TextUtils.equals(groupNotifyVo.code, "0")) {
                                // Status 0 means muted, matching the "0" that
                                // sendChangeNotifyState sends when muting. Example: status 1
                                // leaves the box unchecked.
                                mIsChecked = groupNotifyVo.data.status == 0;
                                mNotifyChk.setChecked(mIsChecked);
                            } else {
                                SnapToast.showToast(TalkGroupDetailInfoActivity.this, groupNotifyVo.msg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            hideLoading();
                            SnapToast.showToast(TalkGroupDetailInfoActivity.this,
                                    getString(R.string.request_error));
                        }
                    });
        }

    }

    /**
     * Requests info for the single group id in groupList and scans the returned data array for the
     * entry whose id matches. That entry supplies creatorId and groupType, which must be set
     * before updateMebers runs because it reads both. If no entry matches, the grid is not
     * rebuilt.
     */
    private void getGroupInfo() {
        RequestParams params = new RequestParams();
        params.put("groupList", getGroupId());
        ImHelper.getImHttpClient().get(UrlConstant.getGroupInfoUrl(), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoading();
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        hideLoading();
                        // Made visible on any successful HTTP reply, even when code is not "0". On
                        // failure the area stays hidden.
                        viewHolder.rlScroll.setVisibility(View.VISIBLE);
                        String code = null;
                        try {
                            code = response.getString("code");
                            if ("0".equals(code)) {
                                JSONObject mObject = null;
                                JSONArray mJsonArray = null;
                                try {
                                    mJsonArray = response.getJSONArray("data");
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        mObject = (JSONObject) mJsonArray.get(i);
                                        if (NMafStringUtils.equals(groupId, MyJsonUtils.getString(mObject, "id"))) {
                                            // Server values overwrite creatorId, so later
                                            // getCreatorId calls return them instead of the Intent
                                            // extra.
                                            creatorId = MyJsonUtils.getString(mObject,
                                                    "creatorId");
                                            groupType = MyJsonUtils.getString(mObject, "type");
                                            viewHolder.updateMebers();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        super.onFailure(e, content);
                        hideLoading();
                    }
                });
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Falls back to the "creatorId" Intent extra only while the field is null. Once getGroupInfo
     * has set the field, the extra is no longer read.
     */
    public String getCreatorId() {
        if (creatorId == null) {
            creatorId = getIntent().getStringExtra("creatorId");
        }
        return creatorId;
    }

    /**
     * Lazily reads the "groupId" extra. Code elsewhere that reads the groupId field sees null
     * until this method has run once.
     */
    public String getGroupId() {
        if (groupId == null) {
            groupId = getIntent().getStringExtra("groupId");
        }
        return groupId;
    }

    public String getGroupName() {
        if (groupName == null) {
            groupName = getIntent().getStringExtra("groupName");
        }
        return groupName;
    }

    /**
     * Writes the new name into the Intent as well, so the extra stays in step with the field, then
     * updates the header text. MyHandler calls it when a rename push arrives.
     */
    public void setGroupName(String groupName) {
        getIntent().putExtra("groupName", groupName);
        this.groupName = groupName;
        viewHolder.updateGroupName(this.groupName);
    }

    /**
     * Registered for the whole activity lifetime: added in onCreate and removed in onDestroy. It
     * only classifies pushes for this group and posts a message to mHandler, which does all the UI
     * work.
     */
    private IMessageHandler groupChangeHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + getGroupId();
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination()
                    .equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                String type = message.getData().getType();
                String value = message.getData().getValue();
                // "dissolved" opens the dialog. For "user", an empty value means a member joined,
                // the current user's id means this user was removed, and any other id means that
                // member left. "name" with a non-empty value renames the group. Any other type is
                // ignored.
                if (type.equals("dissolved")) {
                    // 小组被解散
                    String contentText = getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(MyHandler.MSG_GROUP_EXIT_DELETE,
                            contentText);
                    mHandler.sendMessage(msg);

                }
                else if (type.equals("user")) {
                    // 有小组成员发生改变
                    if (NMafStringUtils.isEmpty(value)) {
                        // 有小组成员加入
                        mHandler.sendEmptyMessage(MyHandler.MSG_GROUP_MEMBERS_ADD);
                    }
                    else {
                        if (ContactUtils.isCurrentLoginedUser(value)) {
                            // 当前用户被移除小组
                            String contentText = getString(R.string.title_group_removed);
                            Message msg = mHandler.obtainMessage(MyHandler.MSG_GROUP_EXIT_DELETE,
                                    contentText);
                            mHandler.sendMessage(msg);
                        }
                        else {
                            // 有小组成员离开
                            Message msg = mHandler.obtainMessage(MyHandler.MSG_GROUP_MEMBERS_DELETE,
                                    value);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                else if (type.equals("name")) {
                    // An empty new name is ignored, so a push cannot blank the header.
                    if (!value.isEmpty()) {
                        // 小组已重命名
                        Message msg = mHandler.obtainMessage(MyHandler.MSG_GROUP_RENAME, value);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. setContentView must come before initView's findViewById calls,
        // imProvider must be set before initData subscribes, and memberNumHead and mOptions must
        // exist before any reply uses them. The change handler is added last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_group_detail_info);
        imProvider = ImProvider.getInstance();
        memberNumHead = getString(R.string.view_all_group_members);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_group)
                .showImageForEmptyUri(R.drawable.icon_default_group)
                .showImageOnFail(R.drawable.icon_default_group)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        viewHolder.initView();
        initData();
        imProvider.addHandler(groupChangeHandler);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no further group-change messages are posted to this activity's
        // handler, then closes any open dialog.
        imProvider.removeHandler(groupChangeHandler);
        viewHolder.onDestory();
        super.onDestroy();
    }
}
