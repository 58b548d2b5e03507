/*
 * Shows one conversation with a micro-app account: it reads the target id, name and avatar key
 * from the launching intent, binds a ChatAdapter to a ListView and fills it page by page from the
 * local database and, while the IM connection is up, from a history topic. Every load path writes
 * into the shared msgList and the paging cursors (localCursorTime for the database, cursorTime for
 * the server) and then posts a code to mHandler. The handler's switch refreshes the adapter, moves
 * both cursors to the first sorted row and scrolls the list. Pull-to-refresh loads older rows from
 * the database until a short page sets isGetDataFromServer, and from the server after that.
 * Incoming messages and clear-log events arrive through UI event handlers and a broadcast
 * receiver, each filtered by target id and, for the events, by message type.
 */
package com.neusoft.snap.activities.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.ptr.ImChatHeader;
import com.neusoft.snap.views.ptr.PtrDefaultHandler;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on BaseChatActivity, from whose superclass chain come the title bar, adapter, message
 * lists, cursors, handler codes and loading helpers used here; this class adds the micro-app
 * target and its paging rules.
 */
public class MicroAppChatActivity extends BaseChatActivity {

    /**
     * Shows mChatAdapter; initData gives it a new adapter each time it runs, and the handler cases
     * scroll it after every load.
     */
    private ListView mListView;

    // 微应用账号,默认为空
    private String targetUserId = "";
    /**
     * Title text, taken from the targetUserName extra in initData.
     */
    private String targetUserName = "";
    /**
     * Avatar key from the officail_accounts_avatar extra; it is turned into a URL only in
     * getAvatarUrl.
     */
    private String avatar = "";
    /**
     * Fixed type returned by getMessageType; events, database reads and long clicks are filtered
     * by it.
     */
    private String type = "micro_app_msg";

    private boolean isHistoryMessageFlag = false;
    /**
     * Pull-to-refresh container around the list; its refresh callback loads older history, and
     * case LOAD_MORE_MESSAGE_HISTORY closes its header.
     */
    private PtrFrameLayout mPtrFrame;
    /**
     * Holds the latest history subscription handler; getMsgData, getDataFromDB and
     * getDataFromServer each overwrite it, and onDestroy removes only the one stored last.
     */
    private IMessageHandler historyHandler;

    /**
     * Built lazily by getConfirmClearChatLog and reused for every right-button click.
     */
    protected SnapConfirmDialog mConfirmClearChatLog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView finds the views that initListener and initData use, and initData
        // must set targetUserId from the intent before the unread count for getTargetId is reset.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_app_chat);
        initView();
        initListener();
        initData();
        // 当该会话存在时，将未读数置为0
        ImListUtil.setRecentMsgAllReadIfExist(getTargetId(), getMessageType());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so initData reads its extras, and localCursorTime is set back
        // to 0, as MSG_RELOAD_MSG also does, so the first database page is read again for the new
        // target.
        setIntent(intent);
        localCursorTime = 0;
        initData();
    }

    /**
     * Only looks views up; mPtrFrame is looked up again in initListener.
     */
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
    }

    /**
     * Must run after initView because it uses mTitleBar; it wires both title buttons and the
     * pull-to-refresh frame.
     */
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets this conversation's unread count before leaving, as onCreate does on
                // entry.
                ImListUtil.setRecentMsgAllReadIfExist(getTargetId(), getMessageType());
                finish();
            }
        });

        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button clears the chat log only after the user confirms in the dialog.
                getConfirmClearChatLog().show();
            }
        });

        mPtrFrame = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
        // Pull tuning: resistance 1.7, refresh once the pull reaches 1.2 times the header height,
        // and close animations of 200 ms and 300 ms.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(300);
        // With pull-to-refresh off, the refresh starts when the finger is released past the
        // threshold, not while still pulling.
        mPtrFrame.setPullToRefresh(false);
        // 下拉刷新保持
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // The header is both the shown view and a UI handler, so it gets the pull state changes it
        // draws.
        ImChatHeader header = new ImChatHeader(this);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // isGetDataFromServer becomes true once a database page came back with fewer than
                // 20 rows; after that pulls ask the server with cursorTime, before that they read
                // the database with localCursorTime.
                if (isGetDataFromServer) {
                    getDataFromServer();
                } else {
                    getDataFromDB();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list cannot scroll further up, so a pull in the
                // middle of the list just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Called from onCreate, onNewIntent and case MSG_RELOAD_MSG; each call reads the intent again,
     * subscribes the chat-start topic again, builds a new adapter and starts the first page load.
     */
    public void initData() {
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        avatar = getIntent().getStringExtra("officail_accounts_avatar");
        // getStringExtra returns null for a missing extra, so the title and target id can be null
        // here.
        mTitleBar.setTitle(targetUserName);
        initTitle();
        // 创建发布订阅
        subChatStartHandler();
        // The adapter wraps myMessages; the handler cases fill it through mChatAdapter afterwards.
        mChatAdapter = new ChatAdapter(this, myMessages, targetUserId, "micro_app_msg");
        mListView.setAdapter(mChatAdapter);
        getMsgData();
    }

    public SnapConfirmDialog getConfirmClearChatLog() {
        if (mConfirmClearChatLog == null) {
            mConfirmClearChatLog = new SnapConfirmDialog(getActivity());
            mConfirmClearChatLog.setContent(R.string.confirm_clear_chatlog);
            mConfirmClearChatLog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loading is hidden in both callbacks. On success the right button is hidden
                    // because the log is empty; the list itself is reloaded only when a matching
                    // ClearChatLog event arrives, see eventOnClearChatLog.
                    showLoading();
                    SnapChatManager.getInstance().clearChatLog(targetUserId, "micro_app_msg", new SnapCallBack() {

                        @Override
                        public void onSuccess(Object data) {
                            hideLoading();
                            hideTitleBarRightLayout();
                            SnapToast.showToast(getActivity(), R.string.clear_chat_log_success);
                        }

                        @Override
                        public void onError(int code, String s) {
                            hideLoading();
                            // On error the text passed as s is shown as the toast.
                            SnapToast.showToast(getActivity(), s);
                        }
                    });
                }
            });
        }
        return mConfirmClearChatLog;
    }

    @Override
    protected void onDestroy() {
        //将当前获取聊天记录的参数置空
        ImHelper.CURRENT_CHAT_USERID = "";
        ImHelper.CURRENT_CHAT_TYPE = "";
        //取消发布订阅
        subChatEndHandler();
        if (historyHandler != null) {
            ImProvider.getInstance().removeHandler(historyHandler);
        }
        super.onDestroy();
    }

    /**
     * 向服务器请求历史数据
     */
    public void getMsgData() {
        // Reads one database page for this target at localCursorTime; fewer than 20 rows means the
        // local store is used up, so the server becomes the source for later pages.
        List<MessageVO> messageVOs = SnapDBManager.getInstance(getApplicationContext()).obtainMessages(targetUserId, getMessageType(), localCursorTime);
        if (messageVOs.size() < 20) {
            // 读取本地数据库的全部数据
            isGetDataFromServer = true;
            final List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
            Collections.sort(localDBdatas);
            if (localDBdatas.size() > 0) {
                // cursorTime is the time of the first row after sorting, or "now" when there are
                // no local rows. Example: with local rows at 1500 and 1200, if the sort puts 1200
                // first the server is asked with cursor "1200".
                cursorTime = String.valueOf(localDBdatas.get(0).getTime());
            } else {
                cursorTime = "now";
            }
            if (!ImHelper.isImConnected()) {
                //服务器未连接，直接读取本地数据库
                msgList.clear();
                msgList.addAll(localDBdatas);
                Message msg = new Message();
                msg.what = INIT_MESSAGE_DATA;
                mHandler.sendMessage(msg);
            } else {
                //服务器已连接，去服务器进行历史数据的获取
                final Map<String, String> topicParams = new HashMap<>();
                // The id and cursor are passed to CommonUtils.replaceStr with the history topic;
                // the same map builds the destination compared in handlMessage and the string
                // unSub returns.
                topicParams.put("id", getTargetId());
                topicParams.put("cursor", cursorTime);
                ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams,
                        historyHandler = new IMessageHandler() {
                            @Override
                            public String unSub() {
                                return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                                // Replies on any other destination are ignored, so only the answer
                                // for this id and cursor is handled.
                                if (message.getDestination().equals(
                                        CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams))) {
                                    try {
                                        ReceivedMessageBodyBean data = message.getData();
                                        // msgList now points to the server's own list object, and
                                        // the local rows are added to that object.
                                        msgList = data.getDatas();
                                        for (ReceivedMessageBodyBean bean : msgList) {
                                            //将数据保存到本地数据库
                                            SnapChatManager.getInstance().saveHistoryMessage(bean, getMessageType(), false);
                                        }
                                        // The server page comes first and the local rows are
                                        // appended after it; case INIT_MESSAGE_DATA sorts the combined list.
                                        // Saving passes false as the third argument for every row.
                                        msgList.addAll(localDBdatas);
                                        Message msg = new Message();
                                        msg.what = INIT_MESSAGE_DATA;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A copy of the local rows is posted, so later changes to
                                        // msgList leave localDBdatas as it was.
                                        msgList = new ArrayList<>(localDBdatas);
                                        mHandler.sendEmptyMessage(INIT_MESSAGE_DATA);
                                    } finally {
                                        // The handler is removed after the first matching reply,
                                        // so each request is answered once. If parsing throws, the
                                        // local rows are posted and the handler is removed too.
                                        ImProvider.getInstance().removeHandler(
                                                Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                                    }
                                }
                            }

                            @Override
                            public void handlMessage(String message) {

                            }
                        });
            }

        } else {
            // 直接读取本地数据库的数据
            msgList = constructMessageList(messageVOs);
            // A full page means the database still holds older rows, so no server call is made.
            Message msg = new Message();
            msg.what = INIT_MESSAGE_DATA;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 发布订阅
     */
    private void subChatStartHandler() {
        // Subscribes the chat-start topic with the target id as its one parameter; the text
        // callback removes the subscription at the first reply, and unSub returns the topic string
        // with the id appended.
        final List<String> params = new ArrayList<>();
        params.add(targetUserId);
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_CHAT_START.getTopicStr(),
                params, new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + targetUserId;
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {

                    }

                    @Override
                    public void handlMessage(String msg) {
                        ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_CHAT_START,
                                targetUserId);
                    }
                });
    }

    /**
     * 取消发布订阅
     */
    private void subChatEndHandler() {
        // Same one-shot subscription as subChatStartHandler but on the chat-end topic; onDestroy
        // calls it.
        final List<String> params = new ArrayList<>();
        params.add(targetUserId);
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_CHAT_END.getTopicStr(), params,
                new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + targetUserId;
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {

                    }

                    @Override
                    public void handlMessage(String msg) {
                        ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_CHAT_END,
                                targetUserId);
                    }
                });
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent uiEvent) {
        // The local targetUserId shadows the field, so the match uses getTargetId(). A bean is
        // added only when both the id and the type match, and the right button is shown since the
        // log is no longer empty.
        String targetUserId = (String) uiEvent.getData("targetUserId");
        String msgType = (String) uiEvent.getData("message_type");
        if (TextUtils.equals(targetUserId, getTargetId()) && TextUtils.equals(msgType, getMessageType())) {
            final ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) uiEvent.getData("message");
            if (bean != null) {
                mChatAdapter.add(bean);
                if (mTitleBar != null) {
                    mTitleBar.showRightLayout();
                }
            }
        }
    }

    @Override
    protected void initHandler() {
        // Handler() with no arguments uses the looper of the thread that calls initHandler; every
        // load path updates the adapter and list only through this switch.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // MSG_RELOAD_MSG reloads the chat after its log is cleared elsewhere. It empties
                    // the adapter, resets the local paging cursor and re-runs initData. It then
                    // deliberately falls into case INIT_MESSAGE_DATA, which refills the adapter from msgList as
                    // msgList stands when the message is handled.
                    case MSG_RELOAD_MSG:
                        mChatAdapter.getMyMessages().clear();
                        localCursorTime = 0;
                        msgList.clear();
                        initData();
                        // 继续执行 case INIT_MESSAGE_DATA
                    case INIT_MESSAGE_DATA:
                        // The adapter list is emptied first, so INIT_MESSAGE_DATA replaces the
                        // whole conversation with msgList.
                        mChatAdapter.getMyMessages().clear();
                        mChatAdapter.addAll(msgList);
                        // The sort runs after the copy into the adapter, so it decides which row
                        // is index 0 and thus sets both cursors.
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime());
                            if (mTitleBar != null) {
                                mTitleBar.showRightLayout();
                            }
                        } else {
                            // No rows, so the clear-log button is hidden.
                            hideTitleBarRightLayout();
                        }
                        // With searchFlag set the list stays at the top; otherwise it jumps to the
                        // last row.
                        if (searchFlag) {
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                        break;
                    case LOAD_MORE_MESSAGE_HISTORY:
                        // Unlike INIT_MESSAGE_DATA the adapter is not cleared, so the older page
                        // is added to the rows already shown.
                        mChatAdapter.addAll(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime());
                        }
                        mPtrFrame.refreshComplete();
                        // The expression reduces to msgList.size() - 1. Example: 50 rows in the
                        // list and a page of 20 give 50 - 30 - 1 = 19, the last row of the new
                        // page if the adapter keeps that page before the earlier rows.
                        mListView.setSelection(mListView.getCount() - (mListView.getCount() - msgList.size()) - 1);
                        break;
                    case RECEIVE_NEW_MESSAGE:
                        // msg.obj must hold a ReceivedMessageBodyBean; the new row is added and
                        // the list scrolls to the bottom.
                        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) msg.obj;
                        mChatAdapter.add(data);
                        mListView.setSelection(mListView.getCount() - 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 从数据库获取数据
     */
    public void getDataFromDB() {
        // Called from the refresh callback while isGetDataFromServer is false; reads the database
        // page at localCursorTime.
        List<MessageVO> messageVOs = SnapDBManager.getInstance(getApplicationContext()).obtainMessages(targetUserId, getMessageType(), localCursorTime);
        // Same 20-row page rule as getMsgData, but the rows are posted as LOAD_MORE_MESSAGE_HISTORY, which
        // prepends them and closes the pull header.
        if (messageVOs.size() < 20) {
            // 读取本地数据库的全部数据
            isGetDataFromServer = true;
            final List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
            Collections.sort(localDBdatas);
            if (localDBdatas.size() > 0) {
                // With no local rows cursorTime keeps its earlier value, unlike getMsgData, which
                // sets "now".
                cursorTime = String.valueOf(localDBdatas.get(0).getTime());
            }
            if (!ImHelper.isImConnected()) {
                //服务器连接成功之前，直接从本地获取数据并刷新
                msgList = constructMessageList(messageVOs);
                Message msg = new Message();
                msg.what = LOAD_MORE_MESSAGE_HISTORY;
                mHandler.sendMessage(msg);
            } else {
                final Map<String, String> topicParams = new HashMap<>();
                topicParams.put("id", targetUserId);
                topicParams.put("cursor", cursorTime);
                ImProvider.getInstance().subscribeWithParams(
                        Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams, historyHandler = new IMessageHandler() {
                            @Override
                            public String unSub() {
                                return CommonUtils.replaceStr(
                                        Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                                if (message.getDestination().equals(
                                        CommonUtils.replaceStr(
                                                Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                                                topicParams))) {
                                    try {
                                        ReceivedMessageBodyBean data = message.getData();
                                        msgList = data.getDatas();
                                        // The server page is sorted, and each row is given this
                                        // chat's message type before it is saved.
                                        Collections.sort(msgList);
                                        for (ReceivedMessageBodyBean bean : msgList) {
                                            bean.setType(getMessageType());
                                            //将数据保存到本地数据库
                                            SnapChatManager.getInstance().saveHistoryMessage(bean, getMessageType(), false);
                                        }
                                        msgList.addAll(localDBdatas);
                                        Message msg = new Message();
                                        msg.what = LOAD_MORE_MESSAGE_HISTORY;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On a parse failure a copy of the local rows is posted,
                                        // so the pull header is still closed by the handler case.
                                        msgList = new ArrayList<>(localDBdatas);
                                        mHandler.sendEmptyMessage(LOAD_MORE_MESSAGE_HISTORY);
                                    } finally {
                                        ImProvider.getInstance().removeHandler(
                                                Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                                    }
                                }
                            }

                            @Override
                            public void handlMessage(String message) {

                            }
                        });
            }
        } else if (messageVOs.size() == Constant.MESSAGE_NUM_PER_PAGE) {
            // 直接取本地库
            msgList = constructMessageList(messageVOs);
            Message msg = new Message();
            msg.what = LOAD_MORE_MESSAGE_HISTORY;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 直接从服务器获取聊天记录
     */
    private void getDataFromServer() {
        // Used by pull-to-refresh once the database is used up; it asks the history topic for rows
        // at cursorTime and adds no local rows to the result.
        final Map<String, String> topicParams = new HashMap<>();
        topicParams.put("id", targetUserId);
        topicParams.put("cursor", cursorTime);
        ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                topicParams,
                historyHandler = new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                                topicParams);
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {
                        if (message.getDestination()
                                .equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(),
                                        topicParams))) {
                            try {
                                ReceivedMessageBodyBean data = message.getData();
                                msgList = data.getDatas();
                                for (ReceivedMessageBodyBean bean : msgList) {
                                    // The type is first taken from the inner message, and the
                                    // recipient fields are set to the sender; the bean's own type
                                    // is then set to micro_app_msg, while the save is given the
                                    // inner message type.
                                    bean.setType(bean.getMessage().getType());//设置消息的类型
                                    bean.setRecipient(bean.getSender());
                                    bean.setRecipientName(bean.getSenderName());
                                    bean.setType("micro_app_msg");
                                    //保存历史消息
                                    SnapChatManager.getInstance().saveHistoryMessage(bean, bean.getMessage().getType(), false);
                                }
                                Message msg = new Message();
                                msg.what = LOAD_MORE_MESSAGE_HISTORY;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On failure no page is posted, so the pull header is closed here
                                // on the handler's thread instead.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPtrFrame.refreshComplete();
                                    }
                                });
                            } finally {
                                ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_CHAT_HISTORY, topicParams);
                            }
                        }
                    }

                    @Override
                    public void handlMessage(String message) {

                    }
                });
    }


    @Override
    protected boolean canHandleBubbleLongClick(ReceivedMessageBodyBean message) {
        // Long clicks are handled only for rows of this chat's type where the micro-app account is
        // the sender or the recipient.
        return NMafStringUtils.equals(message.getType(), getMessageType()) &&
                (NMafStringUtils.equals(targetUserId, message.getSender()) || NMafStringUtils.equals(message.getRecipient(), targetUserId));
    }

    /**
     * Adds a broadcast message only when its sender is the current target; any exception, such as
     * missing extras or an extra of another type, is printed and the broadcast is dropped.
     */
    class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) intent
                        .getExtras().getSerializable("message");
                if (bean != null) {
                    String targetId = bean.getSender();
                    if (TextUtils.equals(getTargetId(), targetId)) {
                        mChatAdapter.add(bean);
                        if (mTitleBar != null) {
                            mTitleBar.showRightLayout();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getMessageType() {
        // Always micro_app_msg, as set on the type field.
        return this.type;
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
    public String getAvatarUrl() {
        // Builds the middle-size official-account avatar URL from the key stored by initData.
        return UrlConstant.getOfficialAccountsAvatarUrlMiddle(avatar);
    }


    /**
     * Shows an alert that cannot be cancelled by back or outside taps; its only OK button
     * dismisses it.
     */
    public void showDialog(String content) {
        final SnapAlertDialog mDialog = new SnapAlertDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setContent(content);
        mDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @UIEventHandler(UIEventType.ClearChatLog)
    public void eventOnClearChatLog(UIEvent uiEvent) {
        String targetId = uiEvent.getString("targetId");
        String msgType = uiEvent.getString("messageType");
        // Reloads only when the cleared log belongs to this target and type; the reload runs in
        // the handler, see case MSG_RELOAD_MSG.
        if (NMafStringUtils.equals(targetId, this.targetUserId) && NMafStringUtils.equals(msgType, getMessageType())) {
            mHandler.sendEmptyMessage(MSG_RELOAD_MSG);
        }
    }

    @Override
    protected void hideTitleBarRightLayout() {
        // Checks for null so a call before initView sets mTitleBar does nothing.
        if (mTitleBar != null) {
            mTitleBar.hideRightLayout();
        }
    }
}
