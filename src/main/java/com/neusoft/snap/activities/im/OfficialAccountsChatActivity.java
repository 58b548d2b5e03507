/*
 * Shows the chat with one official account: the target id, name, avatar and account type come from
 * the launching Intent, and messages load into a ChatAdapter behind a pull-to-refresh list.
 * Loading reads pages from the local database, keyed by localCursorTime, until fewer than 20 rows
 * come back. It then switches to one-shot subscriptions on the MOBILE_GROUP_HISTORY topic, keyed
 * by cursorTime. Every loader fills the shared msgList and posts a message to mHandler, which
 * redraws the adapter on the UI thread and moves both cursors. Live messages arrive through the
 * ReceivedSingleMsg UI event and are appended only when their target and type match this chat.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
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
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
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

public class OfficialAccountsChatActivity extends BaseChatActivity {

    /**
     * List that shows the adapter's messages; selection calls on it scroll to the newest message
     * or keep position after an older page is added.
     */
    private ListView mListView;

    //接收到的聊天对象的Id
    private String targetUserId = "";
    //接收到的聊天对象的name
    private String targetUserName = "";
    //头像
    private String avatar = "";
    //公众号所属类别（订阅号、服务号、微公告等）
    private String type = "";
    //聊天记录查看标志位
    private boolean isHistoryMessageFlag = false;

    /**
     * Pull-down container; a pull triggers the next older page, and refreshComplete must be called
     * from each loader's result or failure path to close the header.
     */
    private PtrFrameLayout mPtrFrame;
    /**
     * Holds the most recent history subscription so onDestroy can remove it; each new request
     * overwrites it, so only the latest pending one is tracked.
     */
    private IMessageHandler historyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three init calls run in this order because initListener and initData use the views
        // that initView looks up.
        setContentView(R.layout.activity_officail_accounts_chat);

        initView();
        initListener();
        initData();


        // 把未读信息设成已读
        ImListUtil.setRecentMsgAllReadIfExist(getTargetId(), getMessageType());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored Intent so that initData reads the new account's extras rather than
        // those the activity was first created with.
        setIntent(intent);
        // 刷新初始的时间戳，每次切换到这个页面，都是从最新的开始取数据
        localCursorTime = 0L;
        // Reruns the whole setup for the new account, including a new adapter and new chat-start
        // subscription.
        initData();
    }

    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.mListView);
        // Turns off the overscroll glow so it does not compete with the pull-down header.
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.mlistview_frame);
    }

    public void initListener() {

        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把未读信息设成已读
                ImListUtil.setRecentMsgAllReadIfExist(getTargetId(), getMessageType());

                finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击展示公众号详情页面
                OfficialAccountDetailActivity.actionStart(getActivity(), getTargetId());
            }
        });

        // Configures the pull header: resistance 1.7 slows the drag, the header must be pulled to
        // 1.2 times its height, and with pull-to-refresh off the refresh starts on release rather
        // than mid-pull; the header stays visible while loading.
        mPtrFrame = (PtrFrameLayout)findViewById(R.id.mlistview_frame);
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

                // 本地缓存已取完时从服务器请求，否则继续从本地数据库取
                if(isGetDataFromServer){

                    getDataFromServer();
                }else {
                    getDataFromDB();
                }
            }

            // Lets a pull start only when PtrDefaultHandler's content check allows it, so a pull
            // mid-list scrolls instead of loading.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
    }

    public void initData() {
        //检查网络是否可用
        if(!CheckNetUtil.isNetworkAvailable()){
            showDialog(getString(R.string.network_error));
        }

        //初始化值
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        avatar = getIntent().getStringExtra("officail_accounts_avatar");
        type = getIntent().getStringExtra("officail_accounts_type");
        // Read from the Intent but not referred to anywhere else in this class.
        isHistoryMessageFlag = getIntent().getBooleanExtra("officail_accounts_history_flag", false);

        mTitleBar.setTitle(targetUserName);

        initTitle();

        // Subscribes the chat-start topic for the new target before any messages are loaded.
        subChatStartHandler();

        // A new adapter is built on each call, so onNewIntent and MSG_RELOAD_MSG start from an
        // empty list.
        mChatAdapter = new ChatAdapter(OfficialAccountsChatActivity.this,
                myMessages, targetUserId, type);
        mListView.setAdapter(mChatAdapter);

        //获取数据
        getMsgData();


        // Reports a custom event keyed by the account name each time the chat is set up.
        CIUtil.eventCustom("NEUSOFT_SUBSCRIBE_NUMBER", "subscribeNumberType", targetUserName);
    }

    @Override
    protected void onDestroy() {
        //退出聊天界面，清空im全局参数
        ImHelper.CURRENT_CHAT_USERID = "";
        ImHelper.CURRENT_CHAT_TYPE = "";

        // Subscribes the chat-end topic for this target, then removes any history request still
        // pending so its reply cannot post into a destroyed activity.
        subChatEndHandler();
        if (historyHandler != null) {
            ImProvider.getInstance().removeHandler(historyHandler);
        }

        super.onDestroy();
    }

    /**
     * 先从本地数据库取，取不到的话网络获取
     */
    public void getMsgData() {
        //先取本地数据库的数据
        List<MessageVO> messageVOs = SnapDBManager.getInstance(getApplicationContext())
                .obtainMessages(targetUserId, getMessageType(), localCursorTime);

        // Fewer than 20 rows means the local store has no full page left. For example, 12 rows set
        // isGetDataFromServer, so later pulls go to the server. The cursor comes from the first of
        // those 12 after sorting, or is the literal "now" when there are none.
        if (messageVOs.size() < 20) {

            //到最早的时间了，以后的拉取动作，都不从本地数据库取了，直接从服务器拉（查看历史消息也是这发）
            isGetDataFromServer = true;

            List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
            Collections.sort(localDBdatas);
            if (localDBdatas.size() > 0) {
                cursorTime = String.valueOf(localDBdatas.get(0).getTime());
            } else {
                cursorTime = "now";
            }

            //数据库数据没有或者取完了没有数据了,没有网后，将界面显示的定为本地数据库最后一刻聊天内容
            if (!ImHelper.isImConnected()) {
                msgList.clear();
                msgList.addAll(localDBdatas);
                Message msg = new Message();
                msg.what = INIT_MESSAGE_DATA;
                mHandler.sendMessage(msg);
                //订阅最新的聊天记录topic
            } else {
                // The request carries the target id and cursor; the same map is reused to build
                // the expected destination and to unsubscribe.
                Map<String, String> topicParams = new HashMap<String, String>();
                topicParams.put("id", getTargetId());
                topicParams.put("cursor", cursorTime);
                ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                        topicParams, historyHandler = new IMessageHandler() {
                            @Override
                            public String unSub() {
                                return CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                        topicParams);
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                                // Only a reply whose destination equals the topic with these
                                // parameters substituted is handled; anything else is ignored and
                                // the handler stays registered.
                                if (message.getDestination()
                                        .equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                                topicParams))) {
                                    try {
                                        ReceivedMessageBodyBean data = message.getData();
                                        // The server page replaces msgList and each row is saved
                                        // to the database, so the next local read can find it.
                                        msgList = data.getDatas();

                                        //将历史消息存如数据库
                                        for (ReceivedMessageBodyBean bean : msgList) {
                                            SnapChatManager.getInstance().saveHistoryMessage(bean, getMessageType(), false);
                                        }

                                        // Local rows are appended to the server page;
                                        // INIT_MESSAGE_DATA then clears the adapter and shows this
                                        // combined list.
                                        msgList.addAll(localDBdatas);
                                        Message msg = new Message();
                                        msg.what = INIT_MESSAGE_DATA;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On any failure while reading the reply, the list falls
                                        // back to the local rows alone, so the screen still gets
                                        // filled.
                                        msgList = new ArrayList<ReceivedMessageBodyBean>(localDBdatas);
                                        mHandler.sendEmptyMessage(INIT_MESSAGE_DATA);
                                    } finally {
                                        // Runs after success or failure, making the subscription
                                        // one-shot: one matching reply ends it.
                                        ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_GROUP_HISTORY, topicParams);
                                    }
                                }
                            }

                            @Override
                            public void handlMessage(String message) {

                            }
                        });
            }

        } else {
            //取到了数据,更新UI
            msgList = constructMessageList(messageVOs);

            Message msg = new Message();
            msg.what = INIT_MESSAGE_DATA;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 对话开始事件
     */
    private void subChatStartHandler() {
        // The target id is the only topic parameter; unSub builds the same key by appending the id
        // to the topic string.
        final List<String> params = new ArrayList<String>();
        params.add(targetUserId);
        ImProvider.getInstance()
                .subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(),
                        params, new IMessageHandler() {
                            // 向他人发起对话开始事件时，需要针对一个特定的对象，不能泛用
                            // 必须记录对话的接收者（这里用户uuid）
                            @Override
                            public String unSub() {
                                return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr()
                                        + targetUserId;
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                            }

                            @Override
                            public void handlMessage(String message) {
                                // A plain-string reply removes this handler, so the chat-start
                                // subscription ends after one such reply.
                                ImProvider.getInstance().removeHandler(
                                        Constant.Topic.MOBILE_GROUP_CHAT_START,
                                        targetUserId);

                            }
                        });
    }

    private void subChatEndHandler() {
        final List<String> params = new ArrayList<String>();
        params.add(targetUserId);
        ImProvider.getInstance()
                .subscribe(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(),
                        params, new IMessageHandler() {
                            // 向他人发起对话结束事件时，需要针对一个特定的对象，不能泛用
                            // 必须记录对话的接收者（这里用户uuid）
                            @Override
                            public String unSub() {
                                return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr()
                                        + targetUserId;
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {

                            }

                            @Override
                            public void handlMessage(String message) {
                                // Same one-shot pattern as the chat-start handler, keyed by the
                                // target id on the chat-end topic.
                                ImProvider.getInstance().removeHandler(
                                        Constant.Topic.MOBILE_GROUP_CHAT_END,
                                        targetUserId);

                            }
                        });
    }

    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent uiEvent) {
        String targetUserId = (String) uiEvent.getData("targetUserId");
        String msgType = (String) uiEvent.getData("message_type");
        // Events for another account, or for the same id under another message type, are ignored;
        // a null message payload is also skipped.
        if (TextUtils.equals(targetUserId, getTargetId())
                && TextUtils.equals(msgType, getMessageType())) {
            ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean)uiEvent.getData("message");
            if(bean != null){
                mChatAdapter.add(bean);
            }
        }
    }

    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // MSG_RELOAD_MSG reloads from the newest message. It empties the adapter, resets the
                    // local cursor to 0 and reruns initData, which starts a new load and later
                    // posts its own INIT_MESSAGE_DATA. The fall-through then redraws the list from the
                    // msgList held at this moment.
                    case MSG_RELOAD_MSG:
                        // 需要刷新一下时间戳，从最新的往上拉
                        mChatAdapter.getMyMessages().clear();
                        localCursorTime = 0L;
                        initData();
                        // 注意这里不能加break，需要走到下面的刷新列表的操作
                    case INIT_MESSAGE_DATA:
                        //初次进入时显示
                        //需要先清空缓存，因为推送时，也会一条一条的塞
                        mChatAdapter.getMyMessages().clear();
                        // The adapter takes msgList first; msgList is then sorted and its first
                        // element sets both localCursorTime for the database and cursorTime for
                        // the server.
                        mChatAdapter.addAll(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime());
                        }

                        //跳转到指定位置
                        if (searchFlag) {
                            mListView.setSelection(0);
                        } else {
                            mListView.setSelection(mListView.getCount() - 1);
                        }

                        break;
                    case LOAD_MORE_MESSAGE_HISTORY:
                        // 下拉加载更多，几乎都走这里

                        mChatAdapter.addAll(msgList);
                        Collections.sort(msgList);
                        if (msgList.size() > 0) {
                            localCursorTime = msgList.get(0).getTime();
                            cursorTime = String.valueOf(msgList.get(0).getTime());
                        }

                        // 结束刷新
                        mPtrFrame.refreshComplete();

                        //跳转到指定位置
                        mListView.setSelection(mListView.getCount() - (mListView.getCount() - msgList.size()) - 1);

                        break;
                    case RECEIVE_NEW_MESSAGE:
                        //接收 or 发送成功后添加显示
                        ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) msg.obj;
                        mChatAdapter.add(data);

                        //跳转到最末尾
                        mListView.setSelection(mListView.getCount() - 1);
                        break;
                }
            }
        };
    }

    /**
     * 下拉刷新时，先从本地数据库取，不足时从服务器获取
     */
    public void getDataFromDB() {
        //先取本地数据库的数据
        List<MessageVO> messageVOs = SnapDBManager.getInstance(getApplicationContext())
                .obtainMessages(targetUserId, getMessageType(), localCursorTime);

        // Same 20-row page rule as getMsgData. Here results are posted with LOAD_MORE_MESSAGE_HISTORY, so they are
        // appended as an older page rather than replacing the list.
        if (messageVOs.size() < 20) {

            //到最早的时间了，以后的拉取动作，都不从本地数据库取了，直接从服务器拉（查看历史消息也是这发）
            isGetDataFromServer = true;

            // Unlike getMsgData, an empty result leaves cursorTime unchanged, so the server
            // request continues from the last known cursor.
            List<ReceivedMessageBodyBean> localDBdatas = constructMessageList(messageVOs);
            Collections.sort(localDBdatas);
            if (localDBdatas.size() > 0) {
                cursorTime = String.valueOf(localDBdatas.get(0).getTime());
            }

            //数据库数据没有或者取完了没有数据了
            if (!ImHelper.isImConnected()) {
                // Offline, only the short local page is posted as the older page, and the pull
                // header is closed by the handler.
                msgList = constructMessageList(messageVOs);

                Message msg = new Message();
                msg.what = LOAD_MORE_MESSAGE_HISTORY;
                mHandler.sendMessage(msg);
                //订阅最新的聊天记录topic
            } else {
                Map<String, String> topicParams = new HashMap<String, String>();
                topicParams.put("id", targetUserId);
                topicParams.put("cursor", cursorTime);
                // This subscription uses the MOBILE_GROUP_HISTORY topic. unSub, the destination
                // check and removeHandler must all name the same topic and parameters, or the
                // one-shot handler is never matched or removed.
                ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                        topicParams, historyHandler = new IMessageHandler() {
                            @Override
                            public String unSub() {
                                return CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                        topicParams);
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                                if (message.getDestination()
                                        .equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                                topicParams))) {
                                    try {
                                        ReceivedMessageBodyBean data = message.getData();
                                        msgList = data.getDatas();
                                        // The server page is sorted and each row is stamped with
                                        // this chat's message type before saving, so it matches
                                        // later local queries and the long-click check.
                                        Collections.sort(msgList);

                                        //将历史消息存如数据库
                                        for (ReceivedMessageBodyBean bean : msgList) {
                                            bean.setType(getMessageType());
                                            SnapChatManager.getInstance().saveHistoryMessage(bean, getMessageType(), false);
                                        }

                                        // The short local page is added after the server rows so
                                        // both show as one older page.
                                        msgList.addAll(localDBdatas);
                                        Message msg = new Message();
                                        msg.what = LOAD_MORE_MESSAGE_HISTORY;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On failure only the local rows are posted;
                                        // LOAD_MORE_MESSAGE_HISTORY still closes the pull header.
                                        msgList = new ArrayList<ReceivedMessageBodyBean>(localDBdatas);
                                        mHandler.sendEmptyMessage(LOAD_MORE_MESSAGE_HISTORY);
                                    } finally {
                                        ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_GROUP_HISTORY, topicParams);
                                    }
                                }
                            }

                            @Override
                            public void handlMessage(String message) {

                            }
                        });
            }
        } else if (messageVOs.size() == Constant.MESSAGE_NUM_PER_PAGE) {

            // Only a count equal to Constant.MESSAGE_NUM_PER_PAGE posts a page here.
            msgList = constructMessageList(messageVOs);

            Message msg = new Message();
            msg.what = LOAD_MORE_MESSAGE_HISTORY;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 从服务器获取游标时间之前的历史消息
     */
    private void getDataFromServer() {

        // Requests server history older than cursorTime; this path runs once the local store has
        // been used up.
        Map<String, String> topicParams = new HashMap<String, String>();
        topicParams.put("id", targetUserId);
        topicParams.put("cursor", cursorTime);
        ImProvider.getInstance().subscribeWithParams(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                topicParams, historyHandler = new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                topicParams);
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean message) {
                        if (message.getDestination()
                                .equals(CommonUtils.replaceStr(Constant.Topic.MOBILE_GROUP_HISTORY.getTopicStr(),
                                        topicParams))) {
                            try {
                                ReceivedMessageBodyBean data = message.getData();
                                msgList = data.getDatas();


                                //将历史消息存如数据库
                                for (ReceivedMessageBodyBean bean : msgList) {
                                    // The type is copied from the embedded message, and recipient
                                    // fields are set to the sender. A message from the account
                                    // then carries its id in both fields, which
                                    // canHandleBubbleLongClick matches.
                                    bean.setType(bean.getMessage().getType());
                                    bean.setRecipient(bean.getSender());
                                    bean.setRecipientName(bean.getSenderName());
                                    SnapChatManager.getInstance().saveHistoryMessage(bean, bean.getMessage().getType(), false);
                                }

                                Message msg = new Message();
                                msg.what = LOAD_MORE_MESSAGE_HISTORY;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On failure no page is posted, so the pull header is closed
                                // directly on the UI thread and the list is left as it was.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPtrFrame.refreshComplete();
                                    }
                                });
                            } finally {
                                ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_GROUP_HISTORY, topicParams);
                            }
                        }
                    }

                    @Override
                    public void handlMessage(String message) {

                    }
                });
    }

    /**
     * Returns true only when the message type matches this chat and the target account is its
     * sender or its recipient.
     */
    @Override
    protected boolean canHandleBubbleLongClick(ReceivedMessageBodyBean message) {
        // TODO: 此处不用区分是从哪里获取一个公众号的聊天消息类型了么？
        return NMafStringUtils.equals(message.getType(), getMessageType()) &&
                (NMafStringUtils.equals(targetUserId, message.getSender())
                        || NMafStringUtils.equals(message.getRecipient(), targetUserId));
    }

    @Override
    public String getMessageType() {
        return type;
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
        // Builds the middle-size avatar URL from the avatar value passed in the Intent.
        return UrlConstant.getOfficialAccountsAvatarUrlMiddle(avatar);
    }

    /**
     * 提示弹框提示
     *
     * @param content
     */
    public void showDialog(String content) {
        // The dialog cannot be cancelled with back or an outside tap; only the OK button dismisses
        // it.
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

}
