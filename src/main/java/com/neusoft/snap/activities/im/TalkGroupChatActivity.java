/*
 * Runs one group or team-group chat screen. History comes from the local database first, and when
 * fewer than twenty rows come back, older messages are requested from the IM server over a
 * parameterised history topic. The reply is merged with the local rows and handed to a main-thread
 * Handler that refills the ChatAdapter. Live messages, group-change notices and UI-bus events are
 * turned into Handler message codes or applied to the adapter, so title and list updates go
 * through one place. The bottom bar switches among text with @-mentions, voice, emoji and an
 * attachment panel, and each send builds a bean through SnapChatManager, shows it in the adapter
 * and sends it. onCreate subscribes the change and chat-start topics, onStop stores the draft, and
 * onDestroy subscribes chat-end and removes the handlers after a 500 ms delay.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamInfoActivity;
import com.neusoft.snap.activities.group.team.TeamMainActivity;
import com.neusoft.snap.activities.group.team.TeamMeetListActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.PanSelectFilesListener;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.adapters.PhotoAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.LocalPicUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.MyTextDynamicDrawableSpan;
import com.neusoft.snap.views.RecordPlayClickListener;
import com.neusoft.snap.views.ptr.ImChatHeader;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields used here but not declared in this class, such as mHandler, msgList, cursorTime,
 * localCursorTime, isGetDataFromServer and the bottom-bar views, come from BaseChatActivity. The
 * emoji listener interfaces let EmojiconsFragment push clicks and backspaces back into
 * editUserComment.
 */
public class TalkGroupChatActivity extends BaseChatActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    public int lastSelectedPicKey;
    /**
     * Read from the "discussionGroupId" extra in onCreate. Every topic string and destination
     * filter in this class appends it, so a handler only reacts to traffic for this one group.
     */
    public String groupId = "";
    private String creatorId = "";
    private String groupName = "";
    /**
     * Stays "group" unless the team_group_flag extra is true, which makes it "teamGroup". The same
     * string is the chat's message type: getMessageType returns it, history beans are stamped with
     * it, and it decides the team header, the details screen opened from the title bar and the
     * avatar URL.
     */
    private String groupType = "group";
    private TextView mGroupFile;
    private TextView mGroupMeet;
    private TextView mGroupLog;
    private String teamGroupAvatar = "";
    /**
     * Total byte length of the gallery pictures currently ticked in the photo strip. It is reset
     * to zero and summed again on every selection change, then shown on the original-size send
     * button.
     */
    public long sizes;//选取图片数据的大小
    /**
     * Cleared when a voice recording is sent. Handler code 1 then skips the next own message that
     * has a non-empty fmfb id and a false self flag, and that skip sets the flag back to true, so
     * it is consumed once.
     */
    private boolean receiveCallBack = true;//防止接收消息时,同时多次回调
    private ImProvider provider;
    /**
     * Page index passed to obtainMessages by doLoadData. doReloadData sets it back to 0, and
     * nothing in this class raises it.
     */
    private int page = 0;
    /**
     * Keeps only the most recently created history-request handler, so onDestroy can remove a
     * request still waiting for its reply. Starting a new request overwrites the reference to any
     * earlier one.
     */
    private IMessageHandler historyHandler;

    /**
     * Turns live group messages into Handler code 1 so the adapter is changed on the handler's
     * thread rather than the delivery thread. Only the bean overload acts; the String overload
     * ignores its input.
     */
    private IMessageHandler receiveGroupMessageHandler = new IMessageHandler() {
        @Override
        public String unSub() {
            // The topic plus groupId returned here is the exact string the destination is compared
            // with below.
            return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId;
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            // An exact equals check, not a prefix match, so messages for another group arriving on
            // the same topic base are dropped.
            if (message.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId)) {
                ReceivedMessageBodyBean data = message.getData();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }
    };

    //群组变更:解散、被移出、改名
    private IMessageHandler groupChangeHandler = new IMessageHandler() {
        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                // getType must not be null here because equals is called on it; a type other than
                // the three handled ones is ignored.
                String type = message.getData().getType();
                String value = message.getData().getValue();
                // A dissolved group and the current user's removal both go to code 6 with a
                // localized text, which opens the group-change dialog.
                if (type.equals("dissolved")) {
                    String contentText = getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(6, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user") && !value.isEmpty() && value.equals(currentUserId)) {
                    String contentText = getString(R.string.title_group_removed);
                    Message msg = mHandler.obtainMessage(6, contentText);
                    mHandler.sendMessage(msg);
                } else if (type.equals("name") && !value.isEmpty()) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = value;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Reusing this instance for a different group would leave groupId, the adapter and the
     * subscriptions set in onCreate pointing at the old group. So a different id finishes this
     * screen and starts the intent afresh, while the same id only goes to super.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String newGroupId = intent.getStringExtra("discussionGroupId");
        if (NMafStringUtils.equals(newGroupId, groupId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    /**
     * Used during initViews and by Handler code 5. The title is left alone while mTitleBar is
     * still null, but groupName is updated anyway, so later detail screens and sends use the new
     * name.
     */
    public void updateGroupName(String name) {
        groupName = name;
        if (mTitleBar != null) {
            mTitleBar.setTitle(name);
        }
    }

    /**
     * Passes the pause on to the recording button so it can react to the screen leaving the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (btnSpeak != null) {
            btnSpeak.onPause();
        }
    }

    /**
     * Order matters here. The extras are read before ChatAdapter is built because it takes groupId
     * and groupType. initViews runs before initData so the list, adapter and pull frame exist when
     * history is posted. The draft is set only after initBottomView has created editUserComment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talkgroup_chat);
        provider = ImProvider.getInstance();
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        groupId = getIntent().getStringExtra("discussionGroupId");
        newMsgCtr = getIntent().getIntExtra("newMsgCtr", 0);
        creatorId = getIntent().getStringExtra("creatorId");
        groupName = getIntent().getStringExtra("name");
        if (getIntent().getBooleanExtra("team_group_flag", false)) {
            groupType = "teamGroup";
        }

        searchFlag = getIntent().getBooleanExtra("searchFlag", false);
        // Only used together with searchFlag: initData then loads rows around this time and
        // scrolls to the top instead of the bottom.
        msgTime = getIntent().getLongExtra("time", 0);
        teamGroupAvatar = getIntent().getStringExtra("team_group_avatar");
        mChatAdapter = new ChatAdapter(this, myMessages, groupId, groupType);
        mSnapDBManager = SnapDBManager.getInstance(SnapApplication.getApplication());
        gson = new Gson();
        initViews();
        initData();
        // Setting the draft also fires the TextWatcher, so a non-empty draft shows Send instead of
        // Add at once.
        editUserComment.setText(getIntent().getStringExtra("DRAFT"));
        // Marks the recent-chat entry for this group read on entry; doGoBack repeats it on exit so
        // messages seen during the visit are not left unread.
        ImListUtil.setRecentMsgAllReadIfExist(groupId, groupType);
        // Only the change handler is added here. The chat-start announcement is sent again from
        // eventOnSocketConnSuccess after each reconnect.
        provider.addHandler(groupChangeHandler);
        subGroupChatStartHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doGoBack();
    }

    /**
     * Shared by the back key and the title-bar back arrow. Any voice clip still playing through
     * the static RecordPlayClickListener is stopped before the screen closes, so audio does not
     * outlive the chat.
     */
    protected void doGoBack() {
        if (RecordPlayClickListener.isPlaying) {
            RecordPlayClickListener.currentPlayListener.stopPlayRecord();
        }
        ImListUtil.setRecentMsgAllReadIfExist(groupId, groupType);
        finish();
    }

    /**
     * Appends a message delivered on the UI bus, but only when both the target id and the message
     * type match this chat; a null bean is skipped.
     */
    @UIEventHandler(UIEventType.ReceivedGroupMsg)
    public void eventOnReceiveGroupMsg(UIEvent uiEvent) {
        String targetUserId = (String) uiEvent.getData("targetUserId");
        String msgType = (String) uiEvent.getData("message_type");
        if (TextUtils.equals(targetUserId, getTargetId()) && TextUtils.equals(msgType, getMessageType())) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) uiEvent.getData("message");
            if (bean != null) {
                mChatAdapter.add(bean);
            }
        }
    }

    /**
     * Sets up the title bar, the team menu header, the list and its pull-to-refresh frame, then
     * the bottom bar. mGroupFile, mGroupMeet and mGroupLog are looked up here before
     * initBottomView runs, because initAddView attaches click listeners to them.
     */
    private void initViews() {
        // 设置标题栏
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        updateGroupName(groupName);
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A team group opens TeamInfoActivity; a plain group opens the discussion-group
                // details with its creator id.
                if (TextUtils.equals(groupType, "teamGroup")) {
                    TeamInfoActivity.start(TalkGroupChatActivity.this, groupId, groupName);
                } else {
                    ContactUtils.goToTalkGroupDetailInfo(getActivity(), groupId, groupName, creatorId);
                }
            }
        });
        initTitle();

        //团组是否可见设置
        int teamHeaderVisibleFlag = View.VISIBLE;
        if (!TextUtils.equals(groupType, "teamGroup")) {
            teamHeaderVisibleFlag = View.GONE;
        }

        View teamHeaderLayout = findViewById(R.id.talk_group_menu_layout);
        View shadowView = findViewById(R.id.talk_group_shadow_line);
        mGroupFile = (TextView) findViewById(R.id.talk_group_team_main_file);
        mGroupMeet = (TextView) findViewById(R.id.talk_group_team_main_meet);
        mGroupLog = (TextView) findViewById(R.id.talk_group_team_main_log);
        teamHeaderLayout.setVisibility(teamHeaderVisibleFlag);
        shadowView.setVisibility(teamHeaderVisibleFlag);
        //是否显示团组文件
        int isGroupFileVisibleFlag = View.VISIBLE;
        // The group-file entry needs both a team group and the online disk enabled for the user;
        // otherwise it stays hidden even inside a visible header.
        if (!TextUtils.equals(groupType, "teamGroup") || !UserProfileManager.getInstance().isEnablePan()) {
            isGroupFileVisibleFlag = View.GONE;
        }
        mGroupFile.setVisibility(isGroupFileVisibleFlag);
        mGroupMeet.setVisibility(teamHeaderVisibleFlag);
        mGroupLog.setVisibility(teamHeaderVisibleFlag);

        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(mChatAdapter);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        // Pull resistance 1.7, and a refresh starts once the header is pulled to 1.2 times its
        // height. The refresh fires on release rather than during the pull, and the header stays
        // visible while loading until refreshComplete is called by Handler code 2 or the server
        // failure path.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(300);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setHeaderView(new ImChatHeader(this));
        mPtrFrame.addPtrUIHandler(new ImChatHeader(this));
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Once a database read has come back short, isGetDataFromServer is set and every
                // later pull asks the server with cursorTime. Before that, each pull reads the
                // next database page starting at localCursorTime.
                if (isGetDataFromServer) {
                    getDataFromServer();
                } else {
                    getDataFromDB();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Refresh is allowed only when the list is scrolled to its top, so pulling down
                // mid-history scrolls normally.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        initBottomView();
        initListView();
    }

    /**
     * Fills the horizontal photo strip in the attachment panel and tracks which pictures are
     * ticked. Each click hands over the full selection map, which replaces selectPicUriMap rather
     * than being merged into it. For example, two picked files of 307200 and 204800 bytes give
     * sizes 512000, and both buttons are labelled with the count "2".
     */
    private void initLocalPicGallery() {
        new LocalPicUtil(this).getImages(new LocalPicUtil.OnImagesListener() {
            @Override
            public void onResult(ArrayList<String> images) {
                layoutSendType.setVisibility(View.VISIBLE);
                layoutSendPic.setVisibility(View.GONE);
                photoAdapter = new PhotoAdapter(TalkGroupChatActivity.this, images);
                photoRecyclerView.setAdapter(photoAdapter);
                photoAdapter.setItemClickListener(new PhotoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(HashMap<Integer, String> mSelectUriMap) {
                        Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet().iterator();
                        // Clearing first means a picture that was unticked drops out of the map,
                        // and sizes starts again from zero.
                        selectPicUriMap.clear();
                        sizes = 0;
                        while (iter.hasNext()) {
                            Map.Entry entry = iter.next();
                            int key = (int) entry.getKey();
                            String localSelectPath = entry.getValue().toString();
                            if (!selectPicUriMap.containsKey(key)) {
                                selectPicUriMap.put(key, localSelectPath);
                            }
                        }
                        // With at least one picture ticked, the send row replaces the send-type
                        // row; an empty selection brings the send-type row back.
                        if (mSelectUriMap.size() != 0) {
                            layoutSendType.setVisibility(View.GONE);
                            layoutSendPic.setVisibility(View.VISIBLE);
                            String sendPicDefault = getResources().getString(R.string.local_pic_send);
                            String sendPic = String.format(sendPicDefault, mSelectUriMap.size() + "");
                            btnAddPicSend.setText(sendPic);
                            String sendPicDefaultTwo = getResources().getString(R.string.local_pic_send_two);
                            String sendPicTwo = String.format(sendPicDefaultTwo, mSelectUriMap.size() + "");
                            Set<Map.Entry<Integer, String>> entries = selectPicUriMap.entrySet();
                            for (Map.Entry<Integer, String> entry : entries) {
                                File file = new File(selectPicUriMap.get(entry.getKey()));
                                Log.d("wangnnn", "file.length():" + file.length());
                                sizes += file.length();
                                Log.d("wangnnn", "entry.getKey():" + String.valueOf(entry.getKey()));
                            }
                            // The original-size button also shows the total size of all ticked
                            // files, which the compressed-send button leaves out.
                            btnAddPicSendOriginal.setText(sendPicTwo + "(共" + Utils.bytes2kbShort(sizes) + ")");
                        } else {
                            layoutSendType.setVisibility(View.VISIBLE);
                            layoutSendPic.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

    }

    /**
     * Wires the attachment grid: picture, camera, location, card, video and online-disk entries
     * all go to onClick. The online-disk entry is shown only when the disk is enabled for the
     * user.
     */
    private void initAddView() {
        tvPicture = (TextView) findViewById(R.id.tv_picture);
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvCard = (TextView) findViewById(R.id.tv_card);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        tvPan = (TextView) findViewById(R.id.tv_pan);
        if (UserProfileManager.getInstance().isEnablePan()) {
            tvPan.setVisibility(View.VISIBLE);
        } else {
            tvPan.setVisibility(View.GONE);
        }
        tvPicture.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvCard.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvPan.setOnClickListener(this);
        mGroupFile.setOnClickListener(this);
        mGroupMeet.setOnClickListener(this);
        mGroupLog.setOnClickListener(this);


        btnAddPicSend = (TextView) findViewById(R.id.chat_add_pic_send);
        btnAddPicSendOriginal = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        btnAddPicCancle = (TextView) findViewById(R.id.chat_add_pic_cancle);
        layoutSendType = (LinearLayout) findViewById(R.id.layout_send_type);
        layoutSendPic = (LinearLayout) findViewById(R.id.layout_send_pic);
        photoRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(linearLayoutManager);

        // Compressed and original sends both take the current selectPicUriMap and close the panel;
        // cancel only closes it and leaves the selection in the map.
        btnAddPicSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBatchLocalPic(selectPicUriMap);
                layoutMore.setVisibility(View.GONE);
            }
        });
        btnAddPicSendOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBatchOriginalLocalPic(selectPicUriMap);
                layoutMore.setVisibility(View.GONE);
            }
        });

        btnAddPicCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutMore.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the input bar: emoji, add, keyboard and voice toggles, the send button, the
     * expandable panel (layoutMore) holding either the attachment grid (layoutAdd) or the emoji
     * grid (layoutEmo), and the voice recorder.
     */
    private void initBottomView() {
        btnChatEmo = (Button) findViewById(R.id.btn_chat_emo);
        btnChatEmo.setOnClickListener(this);
        btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
        btnChatAdd.setOnClickListener(this);
        btnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
        btnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
        btnChatVoice.setOnClickListener(this);
        btnChatKeyboard.setOnClickListener(this);
        btnChatSend = (Button) findViewById(R.id.btn_chat_send);
        btnChatSend.setOnClickListener(this);
        layoutMore = (LinearLayout) findViewById(R.id.layout_more);
        layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        layoutEmo = (LinearLayout) findViewById(R.id.layout_emo);
        initAddView();
        initEmoView();
        btnSpeak = (AudioRecorderButton) findViewById(R.id.btn_speak);
        btnSpeak.setChatType(2);
        // A finished recording becomes a voice message. It is shown in the list before it is sent,
        // and receiveCallBack is cleared first so Handler code 1 can skip one own message that
        // comes back afterwards.
        btnSpeak.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinshRecoderListener() {
            @Override
            public void onFinish(double seconds, String path) {
                receiveCallBack = false;
                ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfVoice(
                        groupId, groupName, getMessageType(), path, seconds);
                mChatAdapter.add(sendMsg);
                mListView.setSelection(mListView.getCount() - 1);
                SnapChatManager.getInstance().sendChatMessage(sendMsg);
            }
        });
        //editText的文字变化动作
        editUserComment = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        editUserComment.setOnClickListener(this);
        // Send and Add take turns in one slot: any text shows Send and hides Add, and an empty
        // editor does the reverse. This runs on every edit, including setText calls.
        editUserComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //发送按钮点击变化
                if (!TextUtils.isEmpty(s)) {
                    btnChatSend.setVisibility(View.VISIBLE);
                    btnChatAdd.setVisibility(View.GONE);
                } else {
                    btnChatSend.setVisibility(View.GONE);
                    btnChatAdd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // setFilters replaces the editor's whole filter array, so the @ filter is the only one
        // installed on this field.
        editUserComment.setFilters(new InputFilter[]{new MyAtInputFilter()});
    }

    /**
     * Watches for a typed @, either the half-width or the full-width form, and opens
     * TalkGroupMemActivity to pick the person to mention. Only an inserted chunk that is exactly
     * that one character triggers it, so pasted text that merely contains @ does not. The source
     * is returned unchanged, so the @ stays in the text and addOneAtMember attaches the name after
     * it.
     */
    private class MyAtInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                Context context = getActivity();
                Intent intent = new Intent();
                intent.setClass(context, TalkGroupMemActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("creatorId", creatorId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("myTitle", context.getString(R.string.title_select_at_people));
                SelectMembersUtils.setSelectMemberMode(intent);
                ArrayList<String> excludeUserIds = new ArrayList<>();
                if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
                    excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
                }
                intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
                // At most one member can be chosen, which is why onSaveDatas reads only index 0 of
                // the result.
                intent.putExtra("myMaxSelectMembers", 1);

                SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
                    @Override
                    public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {
                        ContactsInfoVO user = (ContactsInfoVO) listDatas.get(0);
                        addOneAtMember(user);

                        // Closes every activity the selection flow opened, returning to this chat.
                        finishAllActivity(activitys);
                    }
                });
                context.startActivity(intent);
            }

            return source;
        }
    }

    /**
     * Mentions are not stored in a list; they are rebuilt each time from the
     * MyTextDynamicDrawableSpan objects in the editor. Deleting a mention's text therefore removes
     * it from the next send. A text that is not a SpannableStringBuilder yields an empty list.
     */
    List<ContactsInfoVO> getCurAtMembers() {
        List<ContactsInfoVO> curAtMembers = new ArrayList<>();
        CharSequence s = editUserComment.getText();
        if (s instanceof SpannableStringBuilder) {
            SpannableStringBuilder ss = (SpannableStringBuilder) s;
            MyTextDynamicDrawableSpan[] curAtSpans = ss.getSpans(0, ss.length(), MyTextDynamicDrawableSpan.class);
            if (curAtSpans != null && curAtSpans.length > 0) {
                for (MyTextDynamicDrawableSpan span : curAtSpans) {
                    curAtMembers.add((ContactsInfoVO) span.getValue());
                }
            }
        }
        return curAtMembers;
    }

    private void addOneAtMember(ContactsInfoVO user) {
        String lastNameStr = user.getUserName();
        boolean needAt = false;
        int curIndex = editUserComment.getSelectionStart();
        // In an empty editor the @ is always added at the cursor. Otherwise the cursor is first
        // moved to the end so the name is appended, and the @ is added only when the preceding
        // character is not already an @ of either width.
        if (editUserComment.getText().length() == 0) {
            needAt = true;
        } else {
            if (editUserComment != null) {
                String text = editUserComment.getText().toString();
                if (text != null) {
                    editUserComment.setSelection(text.length());
                }
            }

            curIndex = editUserComment.getSelectionStart();
            if (curIndex - 1 >= 0) {
                char curChar = editUserComment.getText().charAt(curIndex - 1);
                if (curChar != '@' && curChar != '＠') {
                    needAt = true;
                }
            }
        }

        if (needAt) {
            editUserComment.getText().insert(curIndex, "@" + lastNameStr);
        } else {
            editUserComment.getText().insert(curIndex, lastNameStr);
        }
        // The list holds the mentions found in the old spans plus the new user. The spans are
        // dropped when the text is rebuilt, so every mention has to be applied again.
        List<ContactsInfoVO> mAtMembers = getCurAtMembers();
        mAtMembers.add(user);

        String content = String.valueOf(editUserComment.getText());
        if (content.endsWith("@") || content.endsWith("＠")) {
            content = content.substring(0, content.length() - 1);
        }
        // A trailing space is added so the next typed character lands outside the mention span.
        content = content + " ";

        SpannableString ss = new SpannableString(content);
        for (ContactsInfoVO at : mAtMembers) {
            String name = at.getUserName();
            String[] atNames = new String[]{"@" + name, "＠" + name};
            // Only the first occurrence of each name is spanned, and the break means the
            // half-width form wins when both forms appear.
            for (String atName : atNames) {
                if (content.contains(atName) && content.indexOf(atName) + atName.length() <= content.length()) {
                    MyTextDynamicDrawableSpan span = new MyTextDynamicDrawableSpan();
                    span.setValue(at);
                    span.setText(atName);
                    span.setTextColor(getResources().getColor(R.color.text_black));
                    span.setTextSize(editUserComment.getTextSize());
                    // With SPAN_INCLUSIVE_EXCLUSIVE, text typed at the span's start joins the
                    // mention, while text typed at its end does not.
                    ss.setSpan(span, content.indexOf(atName), content.indexOf(atName) + atName.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        // setTextKeepState keeps the selection state across the rebuild. The filter sees the whole
        // content as its source, so it does not reopen the member picker.
        editUserComment.setTextKeepState(ss);
    }

    /**
     * EmojiconsFragment fills the emojicons container; its clicks come back through
     * onEmojiconClicked and onEmojiconBackspaceClicked.
     */
    private void initEmoView() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();
    }

    /**
     * Any touch on the message list hides the keyboard and both panels. Returning false lets the
     * list still scroll and handle item clicks.
     */
    private void initListView() {
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputView();
                layoutMore.setVisibility(View.GONE);
                layoutAdd.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Loads the first screen of history. Search mode, or twenty or more local rows, uses the
     * database alone. Fewer than twenty rows without search sets isGetDataFromServer and asks the
     * server for messages before the oldest local one, unless the IM link is down. Every path ends
     * with INIT_MESSAGE_DATA, which replaces the adapter contents with msgList.
     */
    private void initData() {
        List<MessageVO> messageVOList;
        if (searchFlag) {
            messageVOList = mSnapDBManager.obtainMessagesByTime(groupId, getMessageType(), msgTime);
        } else {
            messageVOList = mSnapDBManager.obtainMessages(groupId, getMessageType(), localCursorTime);
        }

        // Search mode never goes to the server, even when the local read is short.
        if (messageVOList.size() < 20) {
            // 从服务器取得更多的数据
            if (searchFlag) {
                msgList = constructMessageList(messageVOList);
                Message msg = new Message();
                msg.what = INIT_MESSAGE_DATA;
                mHandler.sendMessage(msg);
            } else {
                isGetDataFromServer = true;
                List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOList);
                // After sorting, the first element's time becomes the server cursor. With no local
                // rows the cursor is the literal "now", so the server returns its newest history.
                Collections.sort(localDBdatas);
                if (localDBdatas.size() > 0) {
                    cursorTime = String.valueOf(localDBdatas.get(0).getTime());
                } else {
                    cursorTime = "now";
                }
                // 如果当前网络未连接
                if (!ImHelper.isImConnected()) {
                    // Offline, msgList is emptied and refilled with only the sorted local rows.
                    msgList.clear();
                    msgList.addAll(localDBdatas);
                    Message msg = new Message();
                    msg.what = INIT_MESSAGE_DATA;
                    mHandler.sendMessage(msg);
                } else {
                    final Map<String, String> topicParams = new HashMap<String, String>();
                    topicParams.put("id", groupId);
                    topicParams.put("cursor", cursorTime);
                    // Each history request registers its own one-shot handler, keyed by id and
                    // cursor. It removes itself once a matching reply has been handled, even
                    // when handling it fails.
                    provider.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
                        @Override
                        public String unSub() {
                            return CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams);
                        }

                        @Override
                        public void handlMessage(String message) {

                        }

                        @Override
                        public void handlMessage(ReceivedMessageBean message) {
                            if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams))) {
                                try {
                                    ReceivedMessageBodyBean data = message.getData();
                                    // msgList is replaced by the server page. Each bean gets this
                                    // chat's type, recipient and name, since
                                    // canHandleBubbleLongClick and the adapter match on those
                                    // fields. Group task system messages are collected, skipped
                                    // for saving and removed afterwards; every other bean is saved
                                    // through saveHistoryMessage with false.
                                    msgList = data.getDatas();
                                    //获取消息中的任务消息队列
                                    List<ReceivedMessageBodyBean> taskList = new ArrayList<ReceivedMessageBodyBean>();
                                    for (ReceivedMessageBodyBean bean : msgList) {
                                        bean.setType(groupType);
                                        bean.setRecipient(groupId);
                                        bean.setRecipientName(groupName);
                                        if (MessageUtil.isGroupTaskSysMsg(bean)) {
                                            taskList.add(bean);
                                            continue;
                                        }
                                        SnapChatManager.getInstance().saveHistoryMessage(
                                                bean, groupType, false);
                                    }

                                    if (taskList != null && taskList.size() > 0) {
                                        msgList.removeAll(taskList);
                                    }
                                    // Local rows are appended after the server rows, and
                                    // INIT_MESSAGE_DATA sorts msgList after handing it to the
                                    // adapter.
                                    msgList.addAll(localDBdatas);
                                    Message msg = new Message();
                                    msg.what = INIT_MESSAGE_DATA;
                                    mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If anything in handling the reply throws, the screen still
                                    // fills with the local rows alone.
                                    msgList = new ArrayList<ReceivedMessageBodyBean>(localDBdatas);
                                    mHandler.sendEmptyMessage(INIT_MESSAGE_DATA);
                                } finally {
                                    provider.removeHandler(Constant.Topic.MOBILE_GROUP_HISTORY, topicParams);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            msgList = constructMessageList(messageVOList);
            Message msg = new Message();
            msg.what = INIT_MESSAGE_DATA;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Pull-to-refresh path while history is still read from the database. It mirrors initData but
     * ends with code 2, which adds the page to what is already shown instead of replacing it. The
     * page starts at localCursorTime, which code 2 and INIT_MESSAGE_DATA set from the first
     * element of msgList. Only a count equal to Constant.MESSAGE_NUM_PER_PAGE takes the last
     * branch.
     */
    private void getDataFromDB() {
        List<MessageVO> messageVOs = mSnapDBManager.obtainMessages(groupId, getMessageType(), localCursorTime);
        if (messageVOs.size() < 20) {
            isGetDataFromServer = true;
            List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
            Collections.sort(localDBdatas);
            // With no local rows left, cursorTime keeps the value set by the last handler pass.
            if (localDBdatas.size() > 0) {
                cursorTime = String.valueOf(localDBdatas.get(0).getTime());
            }
            if (!ImHelper.isImConnected()) {
                // Offline, msgList is rebuilt from the same rows without sorting; code 2 sorts it.
                msgList = constructMessageList(messageVOs);
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } else {
                final Map<String, String> topicParams = new HashMap<String, String>();
                topicParams.put("id", groupId);
                topicParams.put("cursor", cursorTime);
                provider.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams);
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {
                        if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams))) {
                            try {
                                ReceivedMessageBodyBean data = message.getData();
                                msgList = data.getDatas();
                                //获取消息中的任务消息队列
                                List<ReceivedMessageBodyBean> taskList = new ArrayList<ReceivedMessageBodyBean>();
                                for (ReceivedMessageBodyBean bean : msgList) {
                                    bean.setType(groupType);
                                    bean.setRecipient(groupId);
                                    bean.setRecipientName(groupName);
                                    if (MessageUtil.isGroupTaskSysMsg(bean)) {
                                        taskList.add(bean);
                                        continue;
                                    }
                                    SnapChatManager.getInstance().saveHistoryMessage(
                                            bean, groupType, false);
                                }
                                // Here the local rows are appended before the task messages are
                                // removed.
                                msgList.addAll(localDBdatas);

                                if (taskList != null && taskList.size() > 0) {
                                    msgList.removeAll(taskList);
                                }
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On failure the local page is shown alone through the same code
                                // 2, which also ends the refresh animation.
                                msgList = new ArrayList<ReceivedMessageBodyBean>(localDBdatas);
                                mHandler.sendEmptyMessage(2);
                            } finally {
                                provider.removeHandler(Constant.Topic.MOBILE_GROUP_HISTORY, topicParams);
                            }
                        }
                    }

                    @Override
                    public void handlMessage(String message) {

                    }
                });
            }
        } else if (messageVOs.size() == Constant.MESSAGE_NUM_PER_PAGE) {
            msgList = constructMessageList(messageVOs);
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Used for every pull once isGetDataFromServer is set, asking for messages before cursorTime,
     * the time of the first element of the last loaded msgList. Server rows are stamped and
     * filtered as in initData, but no local rows are merged in. On failure only the refresh header
     * is closed, through mHandler so it runs on that handler's thread, and the shown list stays as
     * it was.
     */
    private void getDataFromServer() {
        final Map<String, String> topicParams = new HashMap<String, String>();
        topicParams.put("id", groupId);
        topicParams.put("cursor", cursorTime);
        provider.subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
            @Override
            public String unSub() {
                return CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams);
            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(), topicParams))) {
                    try {
                        ReceivedMessageBodyBean data = message.getData();
                        msgList = data.getDatas();
                        //获取消息中的任务消息队列
                        List<ReceivedMessageBodyBean> taskList = new ArrayList<ReceivedMessageBodyBean>();
                        for (ReceivedMessageBodyBean bean : msgList) {
                            bean.setType(groupType);
                            bean.setRecipient(groupId);
                            bean.setRecipientName(groupName);
                            if (MessageUtil.isGroupTaskSysMsg(bean)) {
                                taskList.add(bean);
                                continue;
                            }
                            SnapChatManager.getInstance().saveHistoryMessage(
                                    bean, groupType, false);
                        }

                        //从消息列表中删除任务消息队列
                        if (taskList != null && taskList.size() > 0) {
                            msgList.removeAll(taskList);
                        }

                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPtrFrame.refreshComplete();
                            }
                        });
                    } finally {
                        provider.removeHandler(Constant.Topic.MOBILE_GROUP_HISTORY, topicParams);
                    }
                }
            }

            @Override
            public void handlMessage(String message) {

            }
        });
    }

    /**
     * Reads the database page numbered by page, appends it to the adapter and scrolls to the
     * bottom. doReloadData empties the adapter's list and loads page 0 again.
     */
    private void doLoadData() {
        List<MessageVO> messageVOs = mSnapDBManager.obtainMessages(groupId,
                getMessageType(), page);
        List<ReceivedMessageBodyBean> datas = constructMessageList(messageVOs);
        mChatAdapter.addAll(datas);
        mListView.setSelection(mListView.getCount() - 1);
    }

    private void doReloadData() {
        page = 0;
        mChatAdapter.getMyMessages().clear();
        doLoadData();
    }

    /**
     * Dispatches every click registered with this activity as its listener: team menu entries,
     * bottom-bar toggles, send and attachment entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {//团组管理界面入口
            case R.id.talk_group_team_main_file:
                // Group files open at the online-disk root with message type "group", even for a
                // team group.
                Intent intentFile = new Intent(getActivity(), GroupFileActivity.class);
                intentFile.putExtra(PanUtils.CREATOR_ID, creatorId);
                intentFile.putExtra(PanUtils.GROUP_ID, groupId);
                intentFile.putExtra(PanUtils.MESSAGE_TYPE, "group");
                intentFile.putExtra(PanUtils.CURRENT_PATH_ID, Constant.PAN_ROOT_ID);
                intentFile.putExtra(PanUtils.CURRENT_PATH_NAME, getString(R.string.share_group_file));
                this.startActivity(intentFile);
                break;
            case R.id.talk_group_team_main_meet:
                Intent meetListIntent = new Intent(this, TeamMeetListActivity.class);
                meetListIntent.putExtra("TEAM_TEAM_ID", groupId);
                startActivity(meetListIntent);
                break;
            case R.id.talk_group_team_main_log:
                Intent intent1 = new Intent(this, TeamMainActivity.class);
                intent1.putExtra("TEAM_TEAM_ID", groupId);
                intent1.putExtra("TEAM_TEAM_NAME", groupName);
                startActivity(intent1);
                break;
            case R.id.edit_user_comment:
                // The list is scrolled to the last item 100 ms after the editor is tapped rather
                // than at once, and the panel is closed so the editor and keyboard take its place.
                editUserComment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(mListView.getCount() - 1);
                    }
                }, 100);

                if (layoutMore.getVisibility() == View.VISIBLE) {

                    layoutAdd.setVisibility(View.GONE);
                    layoutMore.setVisibility(View.GONE);
                }
                layoutAdd.setVisibility(View.GONE);

                break;
            case R.id.btn_chat_add:
                // The keyboard is hidden and the gallery strip reloaded before the panel opens 50
                // ms later, with the attachment grid showing and emoji hidden.
                hideSoftInputView();
                initLocalPicGallery();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutMore.setVisibility(View.VISIBLE);
                        layoutAdd.setVisibility(View.VISIBLE);
                        layoutEmo.setVisibility(View.GONE);
                    }
                }, 50);
                break;
            case R.id.btn_chat_voice:
                hideSoftInputView();
                switchVoice();
                break;
            case R.id.btn_chat_keyboard:
                showEditState(false);
                break;
            // The emoji button toggles in three steps. A closed panel opens on emoji, a panel
            // showing attachments switches to emoji, and a panel already showing emoji closes.
            case R.id.btn_chat_emo:
                if (layoutMore.getVisibility() == View.GONE) {
                    showEditState(true);
                    layoutAdd.setVisibility(View.GONE);
                    layoutEmo.setVisibility(View.VISIBLE);
                    layoutMore.setVisibility(View.VISIBLE);
                } else {
                    if (layoutAdd.getVisibility() == View.VISIBLE) {
                        layoutAdd.setVisibility(View.GONE);
                        layoutEmo.setVisibility(View.VISIBLE);
                    } else {
                        layoutMore.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_chat_send:
                String msg = editUserComment.getText().toString();
                if (msg.equals("")) {
                    Toast.makeText(this, "发送内容不能为空!", Toast.LENGTH_LONG).show();
                } else {

                    int len = msg.length();
                    // The length is counted in Java chars, so emoji using surrogate pairs count
                    // twice against Constant.MSG_MAX_LENGTH.
                    if (len > Constant.MSG_MAX_LENGTH) {
                        showMaxLengthTipDialog(getString(R.string.tip_msg_max_length));
                    } else {
                        ReceivedMessageBodyBean dataBean;
                        // Text that SnapUtils.isUrl accepts is sent as a web-link message;
                        // anything else goes as plain text.
                        if (SnapUtils.isUrl(msg)) {
                            dataBean = SnapChatManager.getInstance().createSendMsgOfWebUrl(
                                    groupId, groupName, getMessageType(), msg);
                        } else {
                            dataBean = SnapChatManager.getInstance().createSendMsgOfText(
                                    groupId, groupName, getMessageType(), msg);
                        }

                        dataBean.setCreatorId(creatorId);
                        List<ContactsInfoVO> mAtMembers = getCurAtMembers();
                        // Mentioned users become referUserIdList with duplicate ids dropped; when
                        // there are no mentions the list is not set.
                        if (mAtMembers.size() > 0) {
                            List<String> referUserIdList = new ArrayList<>();
                            for (ContactsInfoVO vo : mAtMembers) {
                                if (!referUserIdList.contains(vo.getUserId())) {
                                    referUserIdList.add(vo.getUserId());
                                }
                            }
                            dataBean.setReferUserIdList(referUserIdList);
                        }

                        dataBean.setAvatar(teamGroupAvatar);
                        // Unlike the voice path, a text message is sent before it is added to the
                        // adapter. Clearing the editor afterwards drops the mention spans and,
                        // through the TextWatcher, shows Add again.
                        SnapChatManager.getInstance().sendChatMessage(dataBean);
                        mChatAdapter.add(dataBean);
                        mListView.setSelection(mListView.getCount() - 1);
                        editUserComment.setText("");
                    }
                }
                break;
            case R.id.tv_camera:
                goToCamera();
                break;
            case R.id.tv_picture:
                selectImageFromLocal();
                break;
            case R.id.tv_location:
                //位置信息
                selectLoactionFromMap();
                break;
            case R.id.tv_card:
                selectCard();
                break;
            case R.id.tv_video:
                getSmallVideo();
                break;
            // Online-disk send mode: each selected file becomes its own message with its path set
            // to "0", is shown and sent, and then all disk activities are closed.
            case R.id.tv_pan: {
                intent1 = new Intent();
                intent1.setClass(this, OnlineDiskActivity.class);
                intent1.putExtra(PanUtils.PAN_SEND_MODE, true);
                intent1.putExtra(PanUtils.CURRENT_PATH_ID, Constant.PAN_ROOT_ID);
                intent1.putExtra(PanUtils.CURRENT_PATH_NAME, getString(R.string.my_online_disk));

                PanUtils.setCurrentSelectListener(new PanSelectFilesListener() {
                    @Override
                    public void onSaveDatas(List<FileVO> listDatas, List<Activity> activitys) {
                        for (FileVO fileVO : listDatas) {
                            //创建消息
                            fileVO.setPath("0");
                            ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfPanFile(
                                    groupId, groupName, getMessageType(), fileVO);

                            mChatAdapter.add(sendMsg);
                            mListView.setSelection(mListView.getCount() - 1);
                            SnapChatManager.getInstance().sendChatMessage(sendMsg);
                            layoutMore.setVisibility(View.GONE);
                        }
                        PanUtils.finishAllActivity(activitys);
                    }
                });
                startActivity(intent1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A camera shot is read back from the saved path. Request code 2 is one gallery picture and 3
     * is an online-disk file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and online-disk results are covered above; every other handled result
        // also becomes a message that is shown and then sent.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_CAMERA:
                    //设置完成时.
                    sendImageMsg(SharePreUtil.getInstance().getChatCameraPicPath());
                    //将信息传递方法中去.
                    break;
                case 2:
                    // 解析sd卡返回的数据
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String localSelectPath = MyFileUtils.getFilePathFromUri(selectedImage);
                        if (!NMafStringUtils.isEmpty(localSelectPath)) {
                            sendImageMsg(localSelectPath);
                        } else {
                            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 3:
                    String fileId = data.getStringExtra("fileId");
                    String fileuId = data.getStringExtra("fileuId");
                    String fileName = data.getStringExtra("fileName");
                    String totalSize = data.getStringExtra("totalSize");
                    String pathId = data.getStringExtra("pathId");
                    String ext = data.getStringExtra("ext");
                    FileVO fileVO = new FileVO();
                    fileVO.setId(fileId);
                    fileVO.setUid(fileuId);
                    fileVO.setName(fileName);
                    fileVO.setSizeInBytes(totalSize);
                    fileVO.setType(ext);
                    fileVO.setPath(pathId);
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfPanFile(
                            groupId, groupName, getMessageType(), fileVO);
                    mChatAdapter.add(sendMsg);
                    mListView.setSelection(mListView.getCount() - 1);
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                    layoutMore.setVisibility(View.GONE);
                    break;
                // A result without a place name shows a toast, and the break leaves the switch
                // without sending. The location message uses getTargetId and getTargetName, which
                // return groupId and groupName.
                case ACTIVITY_RESULT_LOCATION:
                    if (data != null) {
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String locationAddress = data.getStringExtra("address");
                        String addressName = data.getStringExtra("name");
                        if (addressName == null || addressName.equals("")) {
                            SnapToast.showToast(this.getActivity(), R.string.unable_to_get_loaction);
                            break;
                        }
                        ReceivedMessageBodyBean sendLocationMsg = SnapChatManager.getInstance().createSendMsgOfLocation(
                                getTargetId(), getTargetName(), getMessageType(), latitude, longitude, locationAddress, addressName, "baidu");
                        mChatAdapter.add(sendLocationMsg);
                        mListView.setSelection(mListView.getCount() - 1);
                        SnapChatManager.getInstance().sendChatMessage(sendLocationMsg);
                        layoutMore.setVisibility(View.GONE);
                    }
                    break;
                case ACTIVITY_RESULT_SMALL_VIDEO:
                    if (data != null) {
                        String videoUri = data.getStringExtra("video_uri");
                        String videoScreenshot = data.getStringExtra("video_screenshot");
                        ReceivedMessageBodyBean videoMsg = SnapChatManager.getInstance().createSendMsgOfVideo(
                                getTargetId(), getTargetName(), getMessageType(), videoUri, videoScreenshot);
                        mChatAdapter.add(videoMsg);
                        mListView.setSelection(mListView.getCount() - 1);
                        SnapChatManager.getInstance().sendChatMessage(videoMsg);
                    }
                    break;
                // Each path picked in the image selector is sent as its own compressed image
                // message, in list order.
                case ImageSelectorActivity.REQUEST_IMAGE:
                    if (data != null) {
                        ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");
                        if (imageList != null && imageList.size() > 0) {
                            for (String localSelectPath : imageList) {
                                sendImageMsg(localSelectPath);
                            }
                        }
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case ACTIVITY_RESULT_CAMERA:
                    //权限验证
                    PermissionUtil.checkCamera(this);
                    break;
            }
        } else if (resultCode == ImageSelectorActivity.RESULT_ORIGINAL) {
            if (data != null) {
                ArrayList<String> imageListTwo = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (imageListTwo != null && imageListTwo.size() > 0) {
                    for (String localSelectPath : imageListTwo) {
                        sendOriginalImageMsg(localSelectPath);
                    }
                }
            }
        }
    }

    /**
     * Returns the bar to text mode: the editor shows and takes focus, and the voice toggle
     * replaces the keyboard toggle. In emoji mode the keyboard is hidden and the attachment grid
     * is hidden 50 ms later; otherwise the keyboard is requested.
     */
    private void showEditState(boolean isEmo) {
        editUserComment.setVisibility(View.VISIBLE);
        btnChatKeyboard.setVisibility(View.GONE);
        btnChatVoice.setVisibility(View.VISIBLE);
        btnSpeak.setVisibility(View.GONE);
        editUserComment.requestFocus();
        if (isEmo) {
            hideSoftInputView();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutAdd.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            showSoftInputView();
        }
    }

    /**
     * softInputMode is compared as a whole value, so the keyboard is requested only when it equals
     * the hidden state with no adjust flags and a view has focus.
     */
    public void showSoftInputView() {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() == null) {
                // 不处理
            } else {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editUserComment, 0);
            }
        }
    }

    public void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editUserComment.getWindowToken(), 0);
    }

    /**
     * Announces to the server that this group chat is open. The handler removes itself on any
     * reply whose destination starts with the chat-start topic, so it lives until the first such
     * reply. eventOnSocketConnSuccess calls this again after reconnecting.
     */
    private void subGroupChatStartHandler() {
        List<String> params = new ArrayList<>();
        params.add(groupId);
        provider.subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(), params, new IMessageHandler() {
            @Override
            public String unSub() {
                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + groupId;
            }

            @Override
            public void handlMessage(String message) {

            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().startsWith(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr())) {
                    provider.removeHandler(Constant.Topic.MOBILE_GROUP_CHAT_START, groupId);
                }
            }
        });
    }

    /**
     * The current-chat markers in ImHelper are cleared at once. The chat-end announcement and the
     * removal of the live, change and history handlers run 500 ms later on a new Handler, after
     * super.onDestroy has returned. The chat-end handler removes itself on any reply, without
     * checking the destination.
     */
    @Override
    protected void onDestroy() {
        hideSoftInputView();
        ImHelper.CURRENT_CHAT_USERID = "";
        ImHelper.CURRENT_CHAT_TYPE = "";
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> params = new ArrayList<>();
                params.add(groupId);
                provider.subscribe(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(), params, new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + groupId;
                    }

                    @Override
                    public void handlMessage(String message) {

                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {
                        provider.removeHandler(this);
                    }
                });
                provider.removeHandler(receiveGroupMessageHandler);
                provider.removeHandler(groupChangeHandler);
                if (historyHandler != null) {
                    provider.removeHandler(historyHandler);
                }
            }
        }, 500);
        super.onDestroy();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji taps and backspace from the fragment edit editUserComment directly, at its cursor.
        EmojiconsFragment.backspace(editUserComment);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(editUserComment, emojicon);
    }

    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent uiEvent) {
        subGroupChatStartHandler();
    }

    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent uiEvent) {
        String targetId = uiEvent.getString("targetId");
        String msgType = uiEvent.getString("messageType");
        if (NMafStringUtils.equals(targetId, groupId)
                && NMafStringUtils.equals(msgType, getMessageType())) {
            mHandler.sendEmptyMessage(MSG_RELOAD_MSG);
        }
    }

    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent uiEvent) {
        String targetId = uiEvent.getString("targetUserId");
        String msgType = uiEvent.getString("message_type");
        if (TextUtils.equals(msgType, getMessageType()) &&
                TextUtils.equals(targetId, groupId)) {
            ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) uiEvent.getData("message");
            List<ReceivedMessageBodyBean> list = mChatAdapter.getMyMessages();
            if (list != null) {
                boolean find = false;
                int messageSize = list.size();
                if (messageSize > 0) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (msg.equals(list.get(i))) {
                            find = true;
                            list.set(i, msg);
                            break;
                        }
                    }
                    if (!find) {
                        list.add(msg);
                    }
                } else if (messageSize == 0) {
                    list.add(msg);
                }
                Collections.sort(list);
                mChatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A resend is offered only for the current user's own messages in this chat whose
     * getLocalMsgStatus() is LOCAL_MSG_STATUS_FAIL.
     */
    @UIEventHandler(UIEventType.UIChatMessageFailIconClick)
    public void eventOnUIChatMessageFailIconClick(UIEvent uiEvent) {
        // The failed message is kept in mCurrentContextMenuMsg while the dialog is open, and
        // confirming resends it through doRecendMsg.
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        if (canHandleBubbleLongClick(message) &&
                MessageUtil.isSendMsg(message)) {
            Log.d("snap_im_test", "eventOnUIChatMessageFailIconClick:" + message);
            if (message.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_FAIL) {
                mCurrentContextMenuMsg = message;
                SnapConfirmDialog confirmDialog = getConfirmDialog();
                confirmDialog.setContent(R.string.confirm_resend_message);
                confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentContextMenuMsg != null) {
                            doRecendMsg();
                        }
                    }
                });
                confirmDialog.show();
            }
        }
    }

    /**
     * A message belongs to this screen when its type equals groupType and its recipient equals
     * groupId. The fail-icon and send-fail handlers use the same test.
     */
    @Override
    protected boolean canHandleBubbleLongClick(ReceivedMessageBodyBean message) {
        return NMafStringUtils.equals(message.getType(), groupType) &&
                NMafStringUtils.equals(message.getRecipient(), groupId);
    }

    /**
     * A failed send shows the server text and reloads the whole list.
     */
    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        String errmsg = uiEvent.getString("errmsgstr");
        if (canHandleBubbleLongClick(message) &&
                MessageUtil.isSendMsg(message)) {
            // The toast shows errmsgstr as delivered with the event.
            SnapToast.showToast(getActivity(), errmsg);
            mHandler.sendEmptyMessage(MSG_RELOAD_MSG);
        }
    }

    @UIEventHandler(UIEventType.UIChatAvatarLongClick)
    public void eventOnUIChatAvatarLongClick(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        if (NMafStringUtils.equals(message.getType(), groupType) &&
                NMafStringUtils.equals(message.getRecipient(), groupId)
                && !MessageUtil.isSendMsg(message)) {
            ContactsInfoVO vo = new ContactsInfoVO();
            vo.setUserId(message.getSender());
            vo.setUserName(message.getSenderName());
            addOneAtMember(vo);
        }
    }

    @Override
    public String getAvatarUrl() {
        if (NMafStringUtils.equals(groupType, "teamGroup") &&
                NMafStringUtils.isNotEmpty(teamGroupAvatar)) {
            return UrlConstant.getUserAvatarUrlSmall(teamGroupAvatar);
        } else {
            return UrlConstant.getGroupAvatarUrl(groupId);
        }
    }

    @Override
    public String getMessageType() {
        return groupType;
    }

    @Override
    public String getTargetId() {
        return groupId;
    }

    @Override
    public String getTargetName() {
        return groupName;
    }

    /**
     * What codes used here: 1 adds a live message, 2
     * adds an older page from pull-to-refresh, 5 renames and 6 shows the group-change dialog.
     */
    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Replaces everything shown with msgList. The first element after sorting
                    // gives both cursors, localCursorTime for the next database page and
                    // cursorTime for the next server request. Search results open at the top;
                    // normal history opens at the bottom.
                    case INIT_MESSAGE_DATA:
                        mChatAdapter.getMyMessages().clear();
                        mChatAdapter.addAll(msgList);
                        Collections.sort(msgList);

                        if (msgList.size() > 0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime());
                        }

                        if (searchFlag) {
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                        break;
                    // Messages from others are always shown. The user's own messages are shown
                    // when the fmfb id is empty. With a non-empty id they are shown only when the
                    // self flag is false and no voice send has just cleared receiveCallBack. A
                    // true self flag drops them.
                    case 1:
                        ReceivedMessageBodyBean mReceivedMessageBodyBean = (ReceivedMessageBodyBean) msg.obj;

                        if (!mReceivedMessageBodyBean.getSender().equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
                            mChatAdapter.add(mReceivedMessageBodyBean);
                        } else {
                            if (TextUtils.isEmpty(mReceivedMessageBodyBean.getMessage().getFmfb().getId())) {
                                mChatAdapter.add(mReceivedMessageBodyBean);
                            } else if (!mReceivedMessageBodyBean.getMessage().getFmfb().isSelfFlag()) {
                                if (receiveCallBack) {
                                    mChatAdapter.add(mReceivedMessageBodyBean);
                                } else {
                                    receiveCallBack = true;
                                }
                            }
                        }

                        mListView.setSelection(mListView.getCount() - 1);
                        break;
                    case 5:
                        String name = (String) msg.obj;
                        updateGroupName(name);
                        break;
                    case 6:
                        String contentText = (String) msg.obj;
                        showGroupChangeInfoDialog(contentText);
                        break;
                    // Adds an older page to the adapter, moves both cursors and closes the refresh
                    // header. The selection works out to msgList.size() - 1: with 50 rows after
                    // adding 20, 50 - (50 - 20) - 1 gives 19, the last row of the new page.
                    case 2:
                        mChatAdapter.addAll(msgList);
                        Collections.sort(msgList);

                        if (msgList.size() > 0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime());
                        }
                        mPtrFrame.refreshComplete();

                        mListView.setSelection(mListView.getCount() - (mListView.getCount() - msgList.size()) - 1);
                        break;
                    // A full reload starts again from the newest local rows, because
                    // localCursorTime is reset to 0 before initData runs.
                    case MSG_RELOAD_MSG:
                        mChatAdapter.getMyMessages().clear();
                        localCursorTime = 0;
                        initData();
                        break;
                }
            }
        };
    }

    @Override
    protected void onStop() {
        // The draft and a recent-chat record are saved every time the screen stops, not only on
        // exit, so a half-typed message survives leaving the app.
        SnapChatManager.getInstance().updateDraft(editUserComment.getText().toString(), makeRecentChatVO());
        super.onStop();
    }

    /**
     * Describes this chat for the recent-chat list: target id, name, type, avatar URL, group id
     * and creator. The last shown message's text is used as the preview.
     */
    private RecentChatVO makeRecentChatVO() {
        RecentChatVO recentChatVO = new RecentChatVO();
        recentChatVO.setTargetId(getTargetId());
        recentChatVO.setTargetName(getTargetName());
        recentChatVO.setMsgType(getMessageType());
        recentChatVO.setAvatar(getAvatarUrl());
        recentChatVO.setDiscussionGroupId(groupId);
        recentChatVO.setCreatorId(creatorId);
        // With an empty list shown, the recent-chat record gets no message text.
        List<ReceivedMessageBodyBean> shown = mChatAdapter.getMyMessages();
        if (shown != null && !shown.isEmpty()) {
            recentChatVO.setMessage(shown.get(shown.size() - 1).getMessage().getMsg());
        }
        return recentChatVO;
    }
}
