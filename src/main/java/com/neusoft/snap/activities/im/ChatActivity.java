/*
 * Runs a one-to-one chat screen: it reads the peer id, name, search flag, timestamp and draft from
 * the launching intent, fills the message list from the local store, and, when fewer than 20 local
 * rows exist and the IM connection is up, subscribes to a history topic and merges the server page
 * ahead of the local rows. Every list rebuild goes through mHandler, built in initHandler, whose
 * what-codes replace the list, add a pulled page, append one message or reload from scratch. The
 * fields msgList, cursorTime, localCursorTime and isGetDataFromServer carry state from the loaders
 * to that handler. Bottom-bar actions build outgoing messages through SnapChatManager, add them to
 * the adapter first and then send them. UI events for incoming messages, send acks, failures,
 * friendship changes and log clears are applied only when their peer id and message type "user"
 * match this screen.
 */
package com.neusoft.snap.activities.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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
import com.neusoft.libuicustom.SnapPopupMenu;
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
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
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
import com.neusoft.snap.views.RecordPlayClickListener;
import com.neusoft.snap.views.ptr.ImChatHeader;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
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
 * 单聊界面
 *
 */
public class ChatActivity extends BaseChatActivity implements View.OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener{
    /**
     * Peer id taken from the "userId" intent extra in onCreate. It is used to build chat ids and
     * topic strings and to filter UI events, so it must be set before initView and initData run.
     */
    public String targetUserId = "";
    /**
     * Posted by initData and by the unread-history handler; it reaches the "replace the whole
     * list" branch of mHandler.
     */
    private static final int INIT_MESSAGE_HISTORY = 0;

    /**
     * what-code 3 of mHandler: the Message's obj is cast to a message bean, appended to the
     * adapter, and the list scrolls to the last row.
     */
    private static final int SEND_MESSAGE_FLAG = 0x3;
    /**
     * Peer display name from the "name" extra, used as the title, in the not-friend hint and as
     * the recipient name on outgoing messages.
     */
    private String targetUserName = "";
    /**
     * Not-friend hint: the R.string.not_friend pattern formatted with targetUserName in
     * initBottomView.
     */
    private String waitHint = "";
    /**
     * Running byte total of the currently selected gallery pictures. It is reset to 0 on every
     * selection change and then summed again from file lengths.
     */
    public long sizes;
    /**
     * Key of the last selected-picture entry copied during iteration. Because the source is a
     * HashMap, this is whichever key the iteration visits last, not necessarily the picture tapped
     * last.
     */
    public int lastSelectedPicKey;
    /**
     * Title-bar drop-down menu, created on first use by getPopupMenu.
     */
    private SnapPopupMenu popupMenu;
    /**
     * Holds the handler of the most recent history subscription so onDestroy can remove it. Each
     * load overwrites it, so only the latest one is removed there.
     */
    private IMessageHandler historyHandler;

    /**
     * Builds the menu once and caches it. The pan-file item is added only if the pan feature is
     * enabled at first build, so a later change to that setting does not alter an existing menu.
     */
    SnapPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new SnapPopupMenu(getActivity());
            if (UserProfileManager.getInstance().isEnablePan()) {
                popupMenu.addItem(R.string.chat_file,
                        R.drawable.micon_file,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the shared-file browser at the pan root for this peer,
                                // passing both user ids and the chat type "user".
                                Intent intent = new Intent(getActivity(), GroupFileActivity.class);
                                intent.putExtra(PanUtils.TARGETUSER_ID, targetUserId);
                                intent.putExtra(PanUtils.PERSONAL_ID, UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
                                intent.putExtra(PanUtils.MESSAGE_TYPE, "user");
                                intent.putExtra(PanUtils.CURRENT_PATH_ID, Constant.PAN_ROOT_ID);
                                intent.putExtra(PanUtils.CURRENT_PATH_NAME, getString(R.string.share_file));
                                startActivity(intent);
                            }
                        });
            }
            popupMenu.addItem(R.string.chat_image,
                    R.drawable.micon_image,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The image browser receives literal extra keys rather than PanUtils
                            // constants, so the receiving screen must read these exact names.
                            Intent intent = new Intent(getActivity(), GroupImageActivity.class);
                            intent.putExtra("targetUserId", targetUserId);
                            intent.putExtra("personalId", UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
                            intent.putExtra("type", "user");
                            startActivity(intent);
                        }
                    });

            popupMenu.addItem(R.string.chat_mgr,
                    R.drawable.micon_group_mgr,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isFriendFlag is read when the item is clicked, so a friendship
                            // change delivered through the friend events is reflected here.
                            Intent intent = new Intent(getActivity(), ChatDetailInfoActivity.class);
                            intent.putExtra("targetUserId", targetUserId);
                            intent.putExtra("targetUserName", targetUserName);
                            intent.putExtra("isFriend", isFriendFlag);
                            startActivity(intent);
                        }
                    });
            // init is called only after all items are added.
            popupMenu.init();
        }
        return popupMenu;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the adapter, provider and DB manager must exist before initView
        // attaches the adapter and initData reads the store or subscribes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        targetUserId = getIntent().getStringExtra("userId");
        targetUserName = getIntent().getStringExtra("name");
        // When true, the screen was opened from a search result: initData loads messages around
        // msgTime and the first render scrolls to the top instead of the bottom.
        searchFlag = getIntent().getBooleanExtra("searchFlag", false);
        msgTime = getIntent().getLongExtra("time", 0);
        // Decides in initBottomView whether the input bar or the not-friend bar is shown when the
        // friend-only setting is on.
        isFriendFlag = ContactUtils.isFriendByUserId(targetUserId);
        newMsgCtr = getIntent().getIntExtra("newMsgCtr", 0);
        // The adapter is built around the myMessages list of the base class. Later code reads and
        // edits the displayed rows through mChatAdapter.getMyMessages().
        mChatAdapter = new ChatAdapter(this,myMessages,targetUserId,"user");
        provider = ImProvider.getInstance();
        // Registers the chat-start handler, which removes itself when the start reply for this
        // peer arrives.
        provider.addHandler(startChatHandler);
        mSnapDBManager = SnapDBManager.getInstance(SnapApplication.getApplication());
        gson = new Gson();
        initView();
        initData();
        // Restores a saved draft after the views exist. The text watcher then toggles the send/add
        // buttons to match.
        editUserComment.setText(getIntent().getStringExtra("DRAFT"));
        // Marks the recent-chat entry for this peer as read on entry. doGoBack does the same on
        // exit.
        ImListUtil.setRecentMsgAllReadIfExist(targetUserId, "user");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (btnSpeak != null) {
            // Forwards the pause to the record button so the recorder can react when the screen
            // leaves the foreground.
            btnSpeak.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. doGoBack still runs afterwards to stop voice playback and
        // mark the chat read.
        super.onBackPressed();
        doGoBack();
    }

    protected void doGoBack(){
        // Stops the voice clip that is playing through the shared static listener before leaving,
        // shared by the title-bar back and the system back.
        if(RecordPlayClickListener.isPlaying) {
            RecordPlayClickListener.currentPlayListener
                    .stopPlayRecord();
        }
        ImListUtil.setRecentMsgAllReadIfExist(targetUserId, "user");
        finish();
    }

    @UIEventHandler(value = UIEventType.WebSocketConnSuccess)
    public void eventOnSocketConnSuccess(UIEvent uiEvent) {
        // Registers startChatHandler with the provider again each time the socket reports a
        // successful connection.
        provider.addHandler(startChatHandler);
    }

    /**
     * 下拉时从本地数据库加载，本地不足 20 条时转为从服务器加载
     */
    private void loadDataFromDB() {
        // Pull-down loader while the local store still has rows. It reads the page older than
        // localCursorTime. With fewer than 20 rows it switches to server mode and, if connected,
        // fetches a server page before those rows. With exactly Constant.MESSAGE_NUM_PER_PAGE rows
        // it shows them. Any other count of 20 or more posts no message. Results reach the list
        // through mHandler what-code 2.
        String chatId = MessageUtil.constructBothId(currentUserId, targetUserId);
        List<MessageVO> messageVOs = mSnapDBManager.obtainMessages(chatId, getMessageType(), localCursorTime);
        // Fewer than 20 rows means the local history is running out, so server history is needed
        // from here on.
        if (messageVOs.size() < 20) {
            // From now on every pull goes to loadDataFromServer. Nothing in this file sets the
            // flag back to false.
            isGetDataFromServer = true;
            final List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
            // After the sort, element 0 supplies the server cursor. With no local rows, cursorTime
            // keeps its previous value, unlike initData, which falls back to "now".
            Collections.sort(localDBdatas);
            if (localDBdatas.size() > 0) {
                cursorTime = String.valueOf(localDBdatas.get(0).getTime());
            }
            // Offline: the local rows alone are shown. msgList is rebuilt from messageVOs, and the
            // handler sorts it.
            if (!ImHelper.isImConnected()) {
                msgList = constructMessageList(messageVOs);
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } else {
                // The parameters fill the id and cursor slots of the history topic template
                // through CommonUtils.replaceStr. For example, cursor "1000" asks for messages
                // before that time.
                final Map<String, String> topicParams = new HashMap<>();
                topicParams.put("id", targetUserId);
                topicParams.put("cursor", cursorTime);
                // The handler is stored in historyHandler as it is created, so a subscription
                // still pending at onDestroy can be removed.
                provider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
                    @Override
                    public void handlMessage(ReceivedMessageBean message) {
                        // Only the reply whose destination equals this exact peer-and-cursor topic
                        // is handled. Anything else delivered to this handler is ignored.
                        if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams))) {
                            try {
                                ReceivedMessageBodyBean data = message.getData();
                                // msgList is replaced by the server list, sorted, and each row is
                                // stored locally as a "user" message before the local rows are
                                // appended after the server rows.
                                msgList = data.getDatas();
                                Collections.sort(msgList);
                                for (ReceivedMessageBodyBean bean : msgList) {
                                    bean.setType("user");
                                    SnapChatManager.getInstance().saveHistoryMessage(bean, "user", false);
                                }
                                msgList.addAll(localDBdatas);
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                msgList = new ArrayList<>(localDBdatas);
                                mHandler.sendEmptyMessage(2);
                            } finally {
                                // Runs whether or not parsing succeeded, so each subscription
                                // handles a single reply.
                                provider.removeHandler(Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                            }
                        }
                    }

                    @Override
                    public void handlMessage(String message) {

                    }

                    @Override
                    public String unSub() {
                        // Returns the concrete topic string, with the parameters filled in, that
                        // this handler is subscribed to.
                        return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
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
     * 下拉时从服务器加载历史消息
     */
    private void loadDataFromServer() {
        // Pull-down loader once the local store is exhausted. It asks the server for the page
        // before cursorTime, stores each row locally and posts what-code 2. Unlike loadDataFromDB,
        // it merges no local rows. On failure it only ends the pull animation, posted through
        // mHandler so that refreshComplete runs on mHandler's looper.
        final Map<String, String> topicParams = new HashMap<>();
        topicParams.put("id", targetUserId);
        topicParams.put("cursor", cursorTime);
        provider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
            @Override
            public void handlMessage(ReceivedMessageBean message) {
                // Replies for any other peer or cursor are ignored, which keeps an old reply from
                // being applied to a newer pull.
                if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams))) {
                    try {
                        ReceivedMessageBodyBean data = message.getData();
                        msgList = data.getDatas();
                        Collections.sort(msgList);
                        for (ReceivedMessageBodyBean bean : msgList) {
                            bean.setType("user");
                            SnapChatManager.getInstance().saveHistoryMessage(bean, "user", false);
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
                        // The subscription is removed after the first matching reply, whether it
                        // succeeded or not.
                        provider.removeHandler(Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                    }
                }
            }

            @Override
            public void handlMessage(String message) {

            }

            @Override
            public String unSub() {
                return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
            }
        });
    }

    /**
     * 初始化消息列表：本地不足 20 条且非搜索时从服务器补充
     */
    private void initData() {
        // First load and reload. A search opens around msgTime and never contacts the server.
        // Otherwise the page before localCursorTime is read. With 20 or more rows they are shown
        // directly. With fewer rows, the screen switches to server mode and merges a server page
        // when connected. Example: 5 local rows while connected means cursorTime becomes the time
        // of element 0 after sorting, the server page arrives, the 5 rows are appended, and
        // INIT_MESSAGE_HISTORY replaces the whole list.
        String chatId = MessageUtil.constructBothId(currentUserId, targetUserId);
        // The empty list is replaced in both branches below.
        List<MessageVO> messageVOs = new ArrayList<>();
        if (searchFlag) {
            messageVOs = mSnapDBManager.obtainMessagesByTime(chatId, getMessageType(), msgTime);
        } else {
            messageVOs = mSnapDBManager.obtainMessages(chatId, getMessageType(), localCursorTime);
        }
        if (messageVOs.size() < 20) {
            if (searchFlag) {
                // Search results show only local rows, even when there are fewer than 20.
                msgList = constructMessageList(messageVOs);
                Message msg = new Message();
                msg.what = INIT_MESSAGE_HISTORY;
                mHandler.sendMessage(msg);
            } else {
                isGetDataFromServer = true;
                final List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
                Collections.sort(localDBdatas);
                if (localDBdatas.size() > 0) {
                    cursorTime = String.valueOf(localDBdatas.get(0).getTime());
                } else {
                    // With no local history at all, the server is asked from "now", the same
                    // cursor chatUnreadHandler and chatHistoryHandler use.
                    cursorTime = "now";
                }
                if (!ImHelper.isImConnected()) {
                    // Offline: msgList is cleared and refilled in place rather than replaced.
                    msgList.clear();
                    msgList.addAll(localDBdatas);
                    Message msg = new Message();
                    msg.what = INIT_MESSAGE_HISTORY;
                    mHandler.sendMessage(msg);
                } else {
                    final Map<String, String> topicParams = new HashMap<>();
                    topicParams.put("id", targetUserId);
                    topicParams.put("cursor", cursorTime);
                    provider.subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
                        @Override
                        public void handlMessage(ReceivedMessageBean message) {
                            // Same exact-destination filter as the pull loaders, keyed by the
                            // cursor chosen above.
                            if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams))) {
                                try {
                                    ReceivedMessageBodyBean data = message.getData();
                                    msgList = data.getDatas();
                                    Collections.sort(msgList);
                                    for (ReceivedMessageBodyBean bean : msgList) {
                                        bean.setType("user");
                                        SnapChatManager.getInstance().saveHistoryMessage(bean, "user", false);
                                    }
                                    msgList.addAll(localDBdatas);
                                    Message msg = new Message();
                                    msg.what = INIT_MESSAGE_HISTORY;
                                    mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On failure, the local rows are shown alone through the same
                                    // what-code.
                                    msgList = new ArrayList<>(localDBdatas);
                                    mHandler.sendEmptyMessage(INIT_MESSAGE_HISTORY);
                                } finally {
                                    // Unsubscribes after the first matching reply in every case.
                                    provider.removeHandler(Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                                }
                            }
                        }

                        @Override
                        public void handlMessage(String message) {

                        }

                        @Override
                        public String unSub() {
                            return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
                        }
                    });
                }
            }
        } else {
            // Twenty or more local rows: no server request, and isGetDataFromServer stays as it
            // was.
            msgList = constructMessageList(messageVOs);
            Message msg = new Message();
            msg.what = INIT_MESSAGE_HISTORY;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent for the same peer goes to the base class and this instance stays. For
        // another peer, this screen finishes and a fresh one is started with that intent.
        String username = intent.getStringExtra("userId");
        if (targetUserId.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    private void initView() {
        // Wires the title bar, message list, pull-to-refresh frame and bottom bar. initBottomView
        // must run before initListView, whose touch listener uses the panels it looks up.
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);

        mTitleBar.setTitle(targetUserName);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the cached menu below the right title-bar area, 10 px lower.
                getPopupMenu().showAsDropDown(v, 0, 10);
            }
        });
        //初始化标题
        initTitle();
        mListView = (ListView) findViewById(R.id.mListView);
        // Over-scroll effects are turned off, so pulling at the top is handled only by the pull
        // frame.
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(mChatAdapter);

        mPtrFrame = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        // 阻尼系数，越大，感觉下拉时越吃力。
        mPtrFrame.setResistance(1.7f);
        // 触发刷新时移动的位置比例，移动达到头部高度1.2倍时可触发刷新操作。
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // 回弹延时，回弹到刷新高度所用时间
        mPtrFrame.setDurationToClose(200);
        // 头部回弹时间
        mPtrFrame.setDurationToCloseHeader(300);
        // 下拉时不立即刷新，释放后才刷新
        mPtrFrame.setPullToRefresh(false);
        // 刷新时保持头部
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // One ImChatHeader instance is used as the header view and a second, separate instance is
        // registered as a UI handler.
        mPtrFrame.setHeaderView(new ImChatHeader(this));
        mPtrFrame.addPtrUIHandler(new ImChatHeader(this));
        // On release, loads older history: from the store until isGetDataFromServer is set, from
        // the server after that.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (isGetDataFromServer) {
                    loadDataFromServer();
                } else {
                    loadDataFromDB();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Whether a pull may start is left to PtrDefaultHandler, given the frame, content
                // and header.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        //初始化
        initBottomView();
        initListView();
    }

    /**
     * 本地相册
     */
    private void initLocalPicGallery() {
        // Loads the device image paths asynchronously and, in the callback, installs a new
        // PhotoAdapter. Any earlier selection in the strip is dropped, and the send-type row is
        // shown again.
        new LocalPicUtil(this).getImages(new LocalPicUtil.OnImagesListener() {
            @Override
            public void onResult(ArrayList<String> images) {
                layoutSendType.setVisibility(View.VISIBLE);
                layoutSendPic.setVisibility(View.GONE);
                photoAdapter = new PhotoAdapter(ChatActivity.this, images);
                photoRecyclerView.setAdapter(photoAdapter);
                photoAdapter.setItemClickListener(new PhotoAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(HashMap<Integer, String> mSelectUriMap) {


                        // Every click rebuilds selectPicUriMap from the adapter's whole selection
                        // map, so the two always hold the same entries.
                        Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet().iterator();
                        selectPicUriMap.clear();
                        // The size total is reset here and summed again below, so deselecting a
                        // picture lowers it.
                        sizes=0;
                        while (iter.hasNext()) {
                            Map.Entry entry = iter.next();
                            int key = (Integer) entry.getKey();
                            String localSelectPath = entry.getValue().toString();
                            if (!selectPicUriMap.containsKey(key)) {
                                selectPicUriMap.put(key, localSelectPath);
                                lastSelectedPicKey = key;
                            }
                        }
                        // An empty selection restores the send-type row and hides the send
                        // buttons.
                        if (mSelectUriMap.size() != 0) {
                            layoutSendType.setVisibility(View.GONE);
                            layoutSendPic.setVisibility(View.VISIBLE);
                            String sendPicDefault = getResources().getString(R.string.local_pic_send);
                            // The selected count is passed as a string into the send label
                            // pattern, for example "3" for three pictures.
                            String sendPic = String.format(sendPicDefault, mSelectUriMap.size() + "");
                            btnAddPicSend.setText(sendPic);
                            String sendPicDefaultTwo = getResources().getString(R.string.local_pic_send_two);
                            String sendPicTwo = String.format(sendPicDefaultTwo, mSelectUriMap.size() + "");
                            Set<Map.Entry<Integer, String>> entries = selectPicUriMap.entrySet();
                            for (Map.Entry<Integer, String> entry : entries) {
                                Log.d("ChatActivity",
                                        entry.getKey() + ":" + entry.getValue());
                                // File.length returns 0 for a path that no longer exists, so a
                                // missing file adds nothing to the total.
                                File file = new File(selectPicUriMap.get(entry.getKey()));
                                sizes=file.length()+sizes;
                            }
                            // Example: two pictures of 300000 and 200000 bytes give sizes 500000,
                            // which Utils.bytes2kbShort turns into the figure shown in
                            // parentheses.
                            btnAddPicSendOriginal.setText(sendPicTwo+"(共"+ Utils.bytes2kbShort(sizes)+")");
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
     * 初始化添加界面
     */
    private void initAddView() {
        //获取添加界面控件
        tvPicture = (TextView) findViewById(R.id.tv_picture);
        // Binds the add panel: the tool entries route to onClick, and the picture-strip buttons
        // send or cancel the current selection.
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvCard = (TextView) findViewById(R.id.tv_card);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        tvPan = (TextView) findViewById(R.id.tv_pan);
        tvSecurityChat = (TextView) findViewById(R.id.tv_sec_chat);
        // The secure-chat entry is always shown in a one-to-one chat. Its click opens the confirm
        // dialog.
        tvSecurityChat.setVisibility(View.VISIBLE);
        // The pan entry is shown only when the pan feature is enabled for the current user.
        if (UserProfileManager.getInstance().isEnablePan()) {
            tvPan.setVisibility(View.VISIBLE);
        } else {
            tvPan.setVisibility(View.GONE);
        }
        //对添加界面中的控件设置监听事件
        tvPicture.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvCard.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvPan.setOnClickListener(this);
        tvSecurityChat.setOnClickListener(this);

        //本地图片
        btnAddPicSend = (TextView) findViewById(R.id.chat_add_pic_send);
        btnAddPicSendOriginal = (TextView) findViewById(R.id.chat_add_pic_sendtwo);
        btnAddPicCancle = (TextView) findViewById(R.id.chat_add_pic_cancle);
        layoutSendType = (LinearLayout) findViewById(R.id.layout_send_type);
        layoutSendPic = (LinearLayout) findViewById(R.id.layout_send_pic);
        photoRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The picture strip scrolls horizontally.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(linearLayoutManager);

        //原图模式
        btnAddPicSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends every selected picture through sendBatchLocalPic, then closes the panel.
                // The selection map is left as it is.
                sendBatchLocalPic(selectPicUriMap);
                layoutMore.setVisibility(View.GONE);
            }
        });
        //缩略图模式
        btnAddPicSendOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the selected pictures through sendBatchOriginalLocalPic.
                sendBatchOriginalLocalPic(selectPicUriMap);
                layoutMore.setVisibility(View.GONE);
            }
        });
        //取消发送
        btnAddPicCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the panel. The selection and size total stay until the gallery
                // is rebuilt.
                layoutMore.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化表情布局
     */
    private void initEmoView() {
        // Places a new emoji grid fragment in the R.id.emojicons container. Clicks and backspace
        // come back through the two listener interfaces this activity implements.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();
    }

    /**
     * 底部编辑区域
     */
    private void initBottomView() {

        // Binds the input bar. In friend-only mode, a non-friend peer gets the waiting bar and no
        // input bar; otherwise the input bar is always shown.
        waitTextView = (TextView) findViewById(R.id.wait_user_comment);
        waitLayout = (LinearLayout) findViewById(R.id.wait_user_container);
        chatLayout = (LinearLayout) findViewById(R.id.security_chat_bar_container);
        // The hint is formatted with the peer name, for example, the not-friend pattern with
        // targetUserName inserted.
        waitHint = getResources().getString(R.string.not_friend);
        waitHint = String.format(waitHint, targetUserName);
        waitTextView.setText(waitHint);

        // 非好友处理
        if (UserProfileManager.getInstance().isFriendChatOnly()) {
            // This choice is made again in eventOnFriendMsgAccept and eventOnFriendMsgDelete when
            // the friendship changes.
            if (isFriendFlag) {
                waitLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.VISIBLE);
            } else {
                waitLayout.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(View.GONE);
            }
        } else
        {
            waitLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.VISIBLE);
        }

        //表情按钮
        btnChatEmo = (Button) findViewById(R.id.btn_chat_emo);
        btnChatEmo.setOnClickListener(this);

        //toolbox添加按钮
        btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
        btnChatAdd.setOnClickListener(this);

        //切换键盘按钮
        btnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
        btnChatKeyboard.setOnClickListener(this);

        //语音按钮
        btnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
        btnChatVoice.setOnClickListener(this);

        //发送按钮
        btnChatSend = (Button) findViewById(R.id.btn_chat_send);
        btnChatSend.setOnClickListener(this);

        //添加按钮下布局
        layoutMore = (LinearLayout) findViewById(R.id.layout_more);
        layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        // layoutMore is the outer panel; layoutAdd and layoutEmo are its two alternative contents,
        // toggled in onClick.
        layoutEmo = (LinearLayout) findViewById(R.id.layout_emo);

        //初始化添加布局
        initAddView();

        //初始化表情布局
        initEmoView();

        //语音按钮
        btnSpeak = (AudioRecorderButton) findViewById(R.id.btn_speak);
        btnSpeak.setChatType(1);
        btnSpeak.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinshRecoderListener() {
            @Override
            public void onFinish(double seconds, String path) {
                // Builds a voice message from the recorded file path and duration in seconds for
                // this peer.
                ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfVoice( targetUserId,  targetUserName,  getMessageType(),  path,  seconds);
                // 先加入到list中，当消息发送后更改状态
                mChatAdapter.add(sendMsg);
                // Scrolls to the new last row before sending, so the pending message is visible.
                mListView.setSelection(mListView.getCount() - 1);
                SnapChatManager.getInstance().sendChatMessage(sendMsg);
            }
        });

        //编辑框
        editUserComment = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        //对按钮设置监听事件

        editUserComment.setOnClickListener(this);

        //文本为空时显示添加按钮，否则显示发送按钮
        editUserComment.addTextChangedListener(new TextWatcher() {
            // Only onTextChanged acts. TextUtils.isEmpty checks length, so text of spaces alone
            // still shows the send button.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!TextUtils.isEmpty(s)) {

                    btnChatSend.setVisibility(View.VISIBLE);
                    btnChatAdd.setVisibility(View.GONE);
                } else {
                    btnChatSend.setVisibility(View.GONE);
                    btnChatAdd.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 初始化 ListView，设置监听
     */
    private void initListView() {
        // Any touch on the list hides the keyboard and both panels. Returning false leaves
        // scrolling and row clicks to the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                hideSoftInputView();
                layoutMore.setVisibility(View.GONE);
                layoutAdd.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * 添加界面控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches all clicks from the input bar and the add panel by view id. Camera, picture,
        // location, card and video are delegated to base-class methods.
        int id = v.getId();

        // 点击输入框，让listview滚动到底部，底部布局设置为gone
        if (id == R.id.edit_user_comment) {
            // The scroll to the last row is posted with a 100 ms delay rather than done at once.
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
            // The add grid is hidden on any tap on the input field, whether or not the panel was
            // open.
            layoutAdd.setVisibility(View.GONE);
        } else if (id == R.id.btn_chat_emo) {
            // The emoji button has three outcomes: with the panel closed, it opens the emoji view;
            // with the add grid showing, it swaps to emoji; with emoji already showing, it closes
            // the panel.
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

        } else if (id == R.id.btn_chat_add) {
            // Reloads the gallery each time the add button is pressed, then shows the panel with
            // the add grid 50 ms later.
            hideSoftInputView();
            initLocalPicGallery();
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         layoutMore.setVisibility(View.VISIBLE);
                                         layoutAdd.setVisibility(View.VISIBLE);
                                         layoutEmo.setVisibility(View.GONE);
                                     }
                                 }
                    , 50);

        } else if (id == R.id.btn_chat_voice) {
            // Hides the keyboard before switchVoice changes the input mode.
            hideSoftInputView();
            switchVoice();
        } else if (id == R.id.btn_chat_keyboard) {
            showEditState(false);
        } else if (id == R.id.btn_chat_send) {
            // The send path checks for empty text, then the length limit, then chooses a link or
            // plain-text message, adds it to the list, sends it and clears the field.
            String msgContent = editUserComment.getText().toString();
            if (msgContent.equals("")) {
                Toast.makeText(this, "发送内容不能为空!",
                        Toast.LENGTH_SHORT).show();
            } else {
                int len = msgContent.length();
                // String.length counts UTF-16 units, so a character outside the basic plane, such
                // as many emoji, counts as 2 toward Constant.MSG_MAX_LENGTH.
                if (len > Constant.MSG_MAX_LENGTH) {
                    showMaxLengthTipDialog(getString(R.string.tip_msg_max_length));
                } else {
                    ReceivedMessageBodyBean sendMsg = null;
                    // Text that SnapUtils.isUrl accepts as a whole is sent as a web-link message;
                    // everything else is sent as plain text.
                    if (SnapUtils.isUrl(msgContent)) {
                        sendMsg = SnapChatManager.getInstance().createSendMsgOfWebUrl(targetUserId, targetUserName, getMessageType(), msgContent);
                    } else {
                        sendMsg = SnapChatManager.getInstance().createSendMsgOfText(targetUserId, targetUserName, getMessageType(), msgContent);
                    }
                    mChatAdapter.add(sendMsg);
                    mListView.setSelection(mListView.getCount() - 1);
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                    // Clearing the field fires the text watcher, which swaps the send button back
                    // to the add button.
                    editUserComment.setText("");
                }
            }
        } else if (id == R.id.tv_camera) {
            goToCamera();
        } else if (id == R.id.tv_picture) {
            selectImageFromLocal();
        } else if (id == R.id.tv_location) {
            selectLoactionFromMap();
        } else if (id == R.id.tv_card) {
            selectCard();
        } else if (id == R.id.tv_video) {
            getSmallVideo();
        } else if (id == R.id.tv_pan) {
            // Opens the online disk in send mode at its root. The selection comes back through the
            // static listener set in PanUtils before the activity starts.
            Intent intent = new Intent();
            intent.setClass(ChatActivity.this, OnlineDiskActivity.class);
            intent.putExtra(PanUtils.PAN_SEND_MODE, true);
            intent.putExtra(PanUtils.CURRENT_PATH_ID, Constant.PAN_ROOT_ID);
            intent.putExtra(PanUtils.CURRENT_PATH_NAME, getString(R.string.my_online_disk));

            PanUtils.setCurrentSelectListener(new PanSelectFilesListener() {
                @Override
                public void onSaveDatas(List<FileVO> listDatas, List<Activity> activitys) {
                    // Each chosen file becomes its own pan-file message with path "0", added to
                    // the list before it is sent.
                    for (FileVO fileVO : listDatas) {
                        fileVO.setPath("0");
                        ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfPanFile(targetUserId, targetUserName, getMessageType(), fileVO);
                        // 先加入到list中，当消息发送后更改状态
                        mChatAdapter.add(sendMsg);
                        mListView.setSelection(mListView.getCount() - 1);
                        SnapChatManager.getInstance().sendChatMessage(sendMsg);
                        layoutMore.setVisibility(View.GONE);
                    }
                    // After all files are sent, the disk screens opened for the selection are
                    // closed.
                    PanUtils.finishAllActivity(activitys);
                }
            });

            startActivity(intent);
        } else if (id == R.id.tv_sec_chat) {
            // Asks for confirmation before switching to a secure chat.
            getConfirmClearChatLog().show();
        }
    }

    /**
     * Confirm dialog for switching to a secure chat, created once on first use.
     */
    private SnapConfirmDialog mConfirmSecChatDlg;
    public SnapConfirmDialog getConfirmClearChatLog() {
        // The dialog and its listener are built on first call only. Later calls return the same
        // instance.
        if (mConfirmSecChatDlg == null) {
            mConfirmSecChatDlg = new SnapConfirmDialog(getActivity());
            mConfirmSecChatDlg.setTitle(R.string.security_chat_tip_title);
            mConfirmSecChatDlg.setContent(R.string.security_chat_tip_content);
            mConfirmSecChatDlg.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm, opens the secure chat for the same peer with the extras "from" 4
                    // and "tag" "private", then closes this screen.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SecurityChatActivity.class);
                    intent.putExtra("userId", getTargetId());
                    intent.putExtra("name", getTargetName());
                    intent.putExtra("from", 4);
                    intent.putExtra("tag", "private");
                    startActivity(intent);
                    finish();
                }
            });
        }
        return mConfirmSecChatDlg;
    }

    //接收消息事件
    @UIEventHandler(value = UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent uiEvent) {
        // The local targetUserId shadows the field. It is compared with getTargetId, which returns
        // the field.
        String targetUserId = (String) uiEvent.getData("targetUserId");
        String msgType = (String) uiEvent.getData("message_type");
        // Only a message for this peer and of type "user" is added. Messages for other chats are
        // left to other screens.
        if (TextUtils.equals(targetUserId, getTargetId()) && TextUtils.equals(msgType, getMessageType())) {
            //接收消息
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) uiEvent.getData("message");
            if (bean != null) {
                // The incoming message is appended without scrolling the list.
                mChatAdapter.add(bean);
            }
        }
    }
    /**
     * Handles results only when resultCode is RESULT_OK, by request code. Each branch turns the
     * result into one or more outgoing messages. A cancelled camera triggers a camera permission
     * check. A RESULT_ORIGINAL result from the image selector sends full-quality images whatever
     * the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unnamed request codes used here: 2 gallery, 3 pan file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:        //相册
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // A URI that cannot be resolved to a file path ends handling with a toast
                        // and sends nothing.
                        String localSelectPath = MyFileUtils.getFilePathFromUri(selectedImage);
                        if (NMafStringUtils.isEmpty(localSelectPath)) {
                            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendImageMsg(localSelectPath);
                    }
                    break;
                case ACTIVITY_RESULT_CAMERA:   //拍照
                    // The camera result carries no path. The photo location is read from the
                    // stored chat camera path.
                    String path = SharePreUtil.getInstance().getChatCameraPicPath();
                    sendImageMsg(path);
                    break;
                case 3:
                    String fileId = data.getStringExtra("fileId");
                    String fileuId = data.getStringExtra("fileuId");
                    String fileName = data.getStringExtra("fileName");
                    String totalSize = data.getStringExtra("totalSize");
                    String pathId = data.getStringExtra("pathId");
                    String ext = data.getStringExtra("ext");
                    // Rebuilds a file description from the extras returned by the pan picker and
                    // sends it as a pan-file message.
                    FileVO fileVO = new FileVO();
                    fileVO.setId(fileId);
                    fileVO.setUid(fileuId);
                    fileVO.setName(fileName);
                    fileVO.setSizeInBytes(totalSize);
                    fileVO.setType(ext);
                    fileVO.setPath(pathId);

                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfPanFile(targetUserId, targetUserName, getMessageType(), fileVO);
                    // 先加入到list中，当消息发送后更改状态
                    mChatAdapter.add(sendMsg);
                    mListView.setSelection(mListView.getCount() - 1);
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                    layoutMore.setVisibility(View.GONE);
                    break;
                case ACTIVITY_RESULT_LOCATION:
                    if (data != null) {
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String locationAddress = data.getStringExtra("address");

                        String addressName = data.getStringExtra("name");

                        // A location without a place name is rejected with a toast. Latitude and
                        // longitude default to 0 when missing.
                        if (addressName == null || addressName.equals("")) {
                            SnapToast.showToast(getActivity(), R.string.unable_to_get_loaction);
                        } else {
                            // 此处须注意传给百度地图的是 纬度，经度
                            ReceivedMessageBodyBean sendLocationMsg = SnapChatManager.getInstance().createSendMsgOfLocation(getTargetId(), getTargetName(), getMessageType(), latitude, longitude, locationAddress, addressName, "baidu");
                            mChatAdapter.add(sendLocationMsg);
                            mListView.setSelection(mListView.getCount() - 1);
                            SnapChatManager.getInstance().sendChatMessage(sendLocationMsg);
                            layoutMore.setVisibility(View.GONE);
                        }
                    }
                    break;
                // A recorded video is sent with its URI and a screenshot path taken from the
                // result.
                case ACTIVITY_RESULT_SMALL_VIDEO:  //视频
                    if (data != null) {
                        String videoUri = data.getStringExtra("video_uri");
                        String videoScreenshot = data.getStringExtra("video_screenshot");
                        ReceivedMessageBodyBean videoMsg = SnapChatManager.getInstance().createSendMsgOfVideo(targetUserId, targetUserName, getMessageType(), videoUri, videoScreenshot);
                        mChatAdapter.add(videoMsg);
                        mListView.setSelection(mListView.getCount() - 1);
                        SnapChatManager.getInstance().sendChatMessage(videoMsg);
                    }
                    break;
                case ImageSelectorActivity.REQUEST_IMAGE: //本地图片
                    if (data != null) {
                        ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");
                        if (imageList != null && imageList.size() > 0) {
                            // Each returned path is sent as its own image message, in list order.
                            for (String localSelectPath : imageList) {
                                sendImageMsg(localSelectPath);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Only a cancelled camera request triggers the permission check; other cancels are
            // ignored.
            if (requestCode == ACTIVITY_RESULT_CAMERA) {
                PermissionUtil.checkCamera(this);
            }
        } else if (resultCode == ImageSelectorActivity.RESULT_ORIGINAL) {
            // Checked by result code rather than request code. Every path in "outputList" is sent
            // through sendOriginalImageMsg.
            ArrayList<String> imageListTwo = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (imageListTwo != null && imageListTwo.size() > 0) {
                for (String localSelectPath : imageListTwo) {
                    sendOriginalImageMsg(localSelectPath);
                }
            }
        }
    }


    /**
     * 改变编辑状态
     *
     * @param isEmo
     */
    private void showEditState(boolean isEmo) {

        // Puts the bar into text mode: input field visible, keyboard button hidden, voice button
        // shown, record button hidden, focus on the field. With isEmo true, the keyboard is hidden
        // and the add grid is hidden 50 ms later. Otherwise, the keyboard is requested.
        editUserComment.setVisibility(View.VISIBLE);
        btnChatKeyboard.setVisibility(View.GONE);
        btnChatVoice.setVisibility(View.VISIBLE);
        btnSpeak.setVisibility(View.GONE);
        editUserComment.requestFocus();
        if (isEmo) {
            hideSoftInputView();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    layoutAdd.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            showSoftInputView();
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInputView() {
        // Shows the keyboard only when the window's softInputMode equals SOFT_INPUT_STATE_HIDDEN
        // as a whole value and some view has focus. If an adjust flag is combined into the mode,
        // the comparison does not match and nothing happens.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() == null) {
                // 没焦点
            } else {
                // 打开软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editUserComment, 0);
            }

        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputView() {
        // Hides the keyboard using the input field's window token, which closes it for the window
        // whatever view there has focus.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(editUserComment.getWindowToken(), 0);

    }

    @Override
    protected void onStop() {
        // The draft is saved together with a fresh recent-chat record before super.onStop, so the
        // conversation list can show it.
        SnapChatManager.getInstance().updateDraft(
                editUserComment.getText().toString(), makeRecentChatVO());
        super.onStop();
    }

    private RecentChatVO makeRecentChatVO() {
        // Builds the recent-chat record for this peer: id, name, type "user", avatar URL and, when
        // any rows are shown, a preview.
        RecentChatVO recentChatVO = new RecentChatVO();
        recentChatVO.setTargetId(getTargetId());
        recentChatVO.setTargetName(getTargetName());
        recentChatVO.setMsgType(getMessageType());
        recentChatVO.setAvatar(getAvatarUrl());
        // The preview text is taken from the last element of the adapter's list, which holds the
        // newest message shown.
        List<ReceivedMessageBodyBean> shown = mChatAdapter.getMyMessages();
        // With an empty or null list, the record's message is left unset.
        if (shown != null && !shown.isEmpty()) {
            recentChatVO.setMessage(shown.get(shown.size() - 1).getMessage().getMsg());
        }
        return recentChatVO;
    }

    @Override
    protected void onDestroy() {
        // On teardown, hides the keyboard, clears the global current-chat markers so incoming
        // messages are no longer treated as belonging to an open chat, registers the end-chat
        // handler and removes the last history subscription.
        hideSoftInputView();
        ImHelper.CURRENT_CHAT_USERID = "";
        ImHelper.CURRENT_CHAT_TYPE = "";
        List<String> params = new ArrayList<>();
        params.add(targetUserId);
        provider.addHandler(endChatHandler);
        // historyHandler stays null if no server request was made, for example offline, during a
        // search, or with 20 or more local rows.
        if (historyHandler != null) {
            provider.removeHandler(historyHandler);
        }
        super.onDestroy();
    }

    /**
     * Listens for the chat-start reply whose destination is the start topic string with the peer
     * id appended, then unsubscribes from that topic.
     */
    private IMessageHandler startChatHandler = new IMessageHandler() {

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            Log.d("单人聊天", "Starting...");
            // Example: with start topic string T and peer id P, only destination T+P matches.
            if (message.getDestination().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId)) {
                provider.removeHandler(Constant.Topic.MOBILE_CHAT_START, targetUserId);
            }

        }


        @Override
        public void handlMessage(String message) {

        }

        @Override
        public String unSub() {
            Log.d("Chat-Single","单人莱特unsub////");
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId;
        }
    };
    /**
     * Counterpart of startChatHandler for the end-chat topic, registered in onDestroy and removed
     * on its first matching reply.
     */
    private IMessageHandler endChatHandler = new IMessageHandler() {

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetUserId)) {
                provider.removeHandler(Constant.Topic.MOBILE_CHAT_END, targetUserId);
            }
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public String unSub() {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetUserId;
        }
    };

    /**
     * Handles the unread-messages reply for this peer. It posts the reply body as the Message's
     * obj with INIT_MESSAGE_HISTORY, then unsubscribes. If anything throws first, the subscription
     * is left in place.
     */
    private IMessageHandler chatUnreadHandler = new IMessageHandler() {

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.MOBILE_CHAT_UNREAD.getTopicStr() + targetUserId)) {
                try {
                    ReceivedMessageBodyBean data = message.getData();
                    Message msg = new Message();
                    msg.what = INIT_MESSAGE_HISTORY;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                    provider.removeHandler(Constant.Topic.MOBILE_CHAT_UNREAD, targetUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public String unSub() {
            return Constant.Topic.MOBILE_CHAT_UNREAD.getTopicStr() + targetUserId;
        }
    };
    /**
     * History handler with a fixed cursor of "now". It sets voice state 1 on every received row,
     * appends the rows to the adapter, scrolls to the bottom and unsubscribes.
     */
    private IMessageHandler chatHistoryHandler = new IMessageHandler() {
        @Override
        public void handlMessage(ReceivedMessageBean message) {
            // The topic is rebuilt on each call so it matches the same string that unSub returns.
            Map<String, String> topicParams = new HashMap<>();
            topicParams.put("id", targetUserId);
            topicParams.put("cursor", "now");
            if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams))) {
                try {
                    ReceivedMessageBodyBean data = message.getData();
                    for (ReceivedMessageBodyBean item : data.getDatas()) {
                        item.getMessage().getFmfb().setVoiceState(1);
                    }
                    List<ReceivedMessageBodyBean> datas = data.getDatas();
                    mChatAdapter.addAll(datas);
                    mListView.setSelection(mListView.getCount() - 1);
                    provider.removeHandler(Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public String unSub() {
            Map<String, String> topicParams = new HashMap<>();
            topicParams.put("id", targetUserId);
            topicParams.put("cursor", "now");
            return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
        }
    };

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace from the emoji panel deletes from the input field through the fragment's
        // static helper.
        EmojiconsFragment.backspace(editUserComment);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the clicked emoji into the input field.
        EmojiconsFragment.input(editUserComment, emojicon);
    }

    @UIEventHandler(value = UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent uiEvent) {
        String targetId = uiEvent.getString("targetId");
        String msgType = uiEvent.getString("messageType");
        // A clear for this chat reloads the list from scratch.
        if ((NMafStringUtils.equals(targetId, targetUserId)) && (NMafStringUtils.equals(msgType, getMessageType()))) {
            mHandler.sendEmptyMessage(MSG_RELOAD_MSG);
        }
    }

    @UIEventHandler(value = UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent uiEvent) {
        // Applies a send acknowledgement to the list. The matching row, found by bean equality
        // while searching from the newest end, is replaced by the acknowledged copy. If no row
        // matches, the copy is appended. The list is then re-sorted and the adapter notified.
        String targetId = uiEvent.getString("targetUserId");
        String msgType = uiEvent.getString("message_type");
        boolean find = false;
        if (TextUtils.equals(msgType, getMessageType()) && TextUtils.equals(targetId, targetUserId)) {
            ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) uiEvent.getData("message");
            List<ReceivedMessageBodyBean> list = mChatAdapter.getMyMessages();
            if (list != null) {
                int messageSize = list.size();
                if (messageSize > 0) {
                    // Searching backwards finds recent sends first. For example, in a list of 10
                    // rows, an ack for the newest row matches at index 9 on the first step.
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
                // Re-sorting after an append keeps an ack that arrives late in its time-ordered
                // place.
                Collections.sort(list);
                mChatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean canHandleBubbleLongClick(ReceivedMessageBodyBean message) {
        // True only for "user" messages where the peer is the sender or the recipient. The
        // fail-icon and send-fail events use the same test.
        return NMafStringUtils.equals(message.getType(), getMessageType()) &&
                (NMafStringUtils.equals(targetUserId, message.getSender()) ||
                        NMafStringUtils.equals(message.getRecipient(), targetUserId));
    }

    @UIEventHandler(value = UIEventType.UIChatMessageFailIconClick)
    public void eventOnUIChatMessageFailIconClick(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        // The resend prompt appears only for this chat's own outgoing messages whose local status
        // is the failure status.
        if (canHandleBubbleLongClick(message) && MessageUtil.isSendMsg(message)) {
            // 仅对发送失败的消息提示重发
            if (message.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_FAIL) {
                // The message is kept in mCurrentContextMenuMsg, which doRecendMsg works from when
                // the dialog is confirmed.
                mCurrentContextMenuMsg = message;
                SnapConfirmDialog confirmDialog = getConfirmDialog();
                confirmDialog.setContent(R.string.confirm_resend_message);
                // The shared confirm dialog gets a new OK listener each time, replacing any
                // listener set earlier.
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

    @UIEventHandler(value = UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        String errmsg = uiEvent.getString("errmsgstr");
        if (canHandleBubbleLongClick(message) && MessageUtil.isSendMsg(message)) {
            // Shows the error text delivered with the event.
            SnapToast.showToast(getActivity(), errmsg);
            // After a failed send, the list is reloaded from the store.
            mHandler.sendEmptyMessage(MSG_RELOAD_MSG);
        }
    }

    @UIEventHandler(value = UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");
        String myUserId = UserProfileManager.getInstance().getCurrentUserId();
        // && binds tighter than ||, so this matches when the peer sent the event, or when the
        // current user sent it to the peer.
        if (NMafStringUtils.equals(data.getSender(), targetUserId)
                || NMafStringUtils.equals(data.getSender(), myUserId) &&
                NMafStringUtils.equals(data.getRecipient(), targetUserId) ) {
            // Outside friend-only mode the input bar is always visible, so nothing needs changing
            // there.
            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                isFriendFlag = true;
                waitLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @UIEventHandler(value = UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");
        String myUserId = UserProfileManager.getInstance().getCurrentUserId();
        // Same precedence as in eventOnFriendMsgAccept: peer as sender, or current user as sender
        // with the peer as recipient.
        if (NMafStringUtils.equals(data.getSender(), targetUserId)
                || NMafStringUtils.equals(data.getSender(), myUserId) &&
                NMafStringUtils.equals(data.getRecipient(), targetUserId)) {
            // 非好友处理
            if (UserProfileManager.getInstance().isFriendChatOnly()) {
                // This local waitHint shadows the field, which keeps its earlier text.
                String waitHint = getActivity().getResources().getString(R.string.not_friend);
                isFriendFlag = false;
                waitHint = String.format(waitHint, targetUserName);
                waitLayout.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(View.GONE);
                waitTextView.setText(waitHint);
            }
        }
    }

    @Override
    public String getAvatarUrl() {
        // Small avatar URL for the peer, also stored in the recent-chat record.
        return UrlConstant.getUserAvatarUrlSmall(getTargetId());
    }

    @Override
    public String getMessageType() {
        // Fixed chat type used in every store query, message builder and event filter of this
        // screen.
        return "user";
    }

    @Override
    public String getTargetId() {
        return targetUserId;
    }

    @Override
    public String getTargetName() {
        return targetUserName;
    } 
    
	@Override
	protected void initHandler() {
        //处理消息的handler
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_RELOAD_MSG:
                        // Reload: empties the shown rows and resets the local cursor to 0 before
                        // initData reads the first page again. isGetDataFromServer is not reset.
                        mChatAdapter.getMyMessages().clear();
                        localCursorTime = 0;
                        initData();
                        break;
                    case INIT_MESSAGE_HISTORY:
                        //告诉Chat Adapter写新的信息来更新UI
                        mChatAdapter.getMyMessages().clear();
                        mChatAdapter.addAll(msgList);
                        // The sort here orders msgList before its element 0 is taken as the next
                        // cursor.
                        Collections.sort(msgList);
                        if(msgList.size()>0) {
                            // localCursorTime keeps the numeric time for store queries, and
                            // cursorTime keeps the same time as text for the server topic.
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime()); //用于从服务器动态下拉消息
                        }
                        if (searchFlag) {
                            // A search result opens at the top; a normal open scrolls to the
                            // newest row.
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                        break;
                    case 2:
                        //告诉Chat Adapter写新的信息来更新UI
                        mChatAdapter.addAll(msgList);
                        Collections.sort(msgList);
                        if(msgList.size()>0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime()); //用于从服务器动态下拉消息
                        }

                        // Ends the pull animation. Only what=2 and a failed server page do this.
                        mPtrFrame.refreshComplete();
                        // The expression reduces to msgList.size() - 1. For example, with 50 rows
                        // after adding a page of 20, it is 50 - 30 - 1 = 19, the last row of the
                        // new page.
                        mListView.setSelection(mListView.getCount() - (mListView.getCount() - msgList.size()) - 1);
                        break;
                    case SEND_MESSAGE_FLAG:
                        // The obj must be a message bean; it is appended and the list scrolls to
                        // it.
                        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) msg.obj;
                        //告诉Chat Adapter写新的信息来更新UI
                        mChatAdapter.add(data);
                        mListView.setSelection(mListView.getCount() - 1);
                        break;
                    default:
                        break;
                }
            }
        };
	}

}
