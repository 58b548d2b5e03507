package com.neusoft.nmaf.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.beans.BaseFileBean;
import com.neusoft.nmaf.im.beans.BaseMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.SendMessageBean;
import com.neusoft.nmaf.im.beans.StompCommandBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.MyKeyValuesStore;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.File;
import java.net.URLEncoder;
import java.nio.channels.NotYetConnectedException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.SSLContext;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImProvider
 * im服务提供商，提供使用IM服务功能接口
 */
public final class ImProvider {

    private final static String TAG = "snap_im_provider";

    //发送心跳间隔
    public static final long HEART_BEAT_INTERVAL = 20000;

    //判断是否已读的状态
    private static final String WEB_READ_STATE = "open";

    public boolean isRegisteredHandlers() {
        if (this.msgHandlers.size() > 0) {
            return true;
        }
        return false;
    }

    //创建定时器
    private Timer timer;
    private Timer getTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        return this.timer;
    }

    //im监听器列表
    private List<ImListener> listImListeners = Collections.synchronizedList(new ArrayList<ImListener>());

    //创建消息处理器的map
    private ConcurrentMap<String, Set<IMessageHandler>> msgHandlers = new ConcurrentHashMap<String, Set<IMessageHandler>>();

    //当前webscoketclient
    private WebSocketClient mWebSocketClient = null;

    //群组列表
    private List<ReceivedMessageBodyBean> mGroupList = Collections.synchronizedList(new ArrayList<ReceivedMessageBodyBean>());

    //需要检查更新的头像id
    final Set<String> updateAvatarIds = new HashSet<>();

    /**
     * 添加一个websocket监听器 add an websocket listener
     *
     * @param listener
     */
    public void addImListener(ImListener listener) {
        this.listImListeners.add(listener);
    }

    /**
     * 删除websocket监听器 remove an websocket listener
     *
     * @param listener
     */
    public void removeImListener(ImListener listener) {
        this.listImListeners.remove(listener);
    }

    /**
     * 定时发送心跳，与服务端保持联系
     */
    private void sendHeartBeat() {
        this.mWebSocketClient
                .send("[\"SEND\\ndestination:/app/mobile-heartbeat\\n\\n\\u0000\"]");
        this.mWebSocketClient.send("[\"\\n\"]");
        Log.d("im_heart", "heart beat at " + Utils.getCurrentTime());
    }

    /**
     * 打开websocket连接 if the connection has not create,it will create .
     */
    public void openconnection() {
        if (this.mWebSocketClient.getConnection() == null) { // 判断websocket是否第一次启动
            this.mWebSocketClient.connect();
        } else {
            if (!this.mWebSocketClient.getConnection().isConnecting()) {
                this.mWebSocketClient.close();
                this.mWebSocketClient.connect();
            }
        }
    }

    /**
     * 关闭websocket连接 close the websocket connection if has a connection.
     */
    public void close() {
        if (this.mWebSocketClient != null
                && this.mWebSocketClient.getConnection() != null
                && !this.mWebSocketClient.getConnection().isClosed()) {
            this.mWebSocketClient.close();
        }
        if (subids != null && subids.size() > 0) {
            // 清缓存值,因为服务端断开联系，再次连接id值需要重新设定
            Set<String> keys = subids.keySet();
            for (String key : keys) {
                subids.put(key, "");
            }
        }
        // 关闭定时发送心跳的定时器
        cancelTimerTask();
    }

    /**
     * 清空保存的订阅信息 clear all topics (all subid).
     */
    public void clearAllTopics() {
        //清空所有的消息处理器
        this.msgHandlers.clear();
        subids.clear();
    }

    /**
     * 开启定时器，定时发送心跳，周期为20秒
     */
    private void startHeartBeatTimer() {
        Log.i(TAG, "startHeartBeat()");
        // 关闭之前有可能开启的定时器
        cancelTimerTask();
        this.getTimer().scheduleAtFixedRate(new HeartBeatTimerTask(), 0,
                HEART_BEAT_INTERVAL);
    }

    /**
     * 线程安全的取消定时器.
     */
    public synchronized void cancelTimerTask() {
        Log.d(TAG, "cancelTimerTask");
        // 取消定时器
        if (this.timer != null) {
            this.timer.cancel();
            //清除已被中止的定时器任务占用的内存
            this.timer.purge();
            this.timer = null;
        }
    }

    /**
     * 心跳服务
     */
    private class HeartBeatTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                sendHeartBeat();
            } catch (Exception ex) {
                ex.printStackTrace();
                cancelTimerTask();
                ImHelper.setIsImConnected(false);
                Log.e("im_heart", "HeartBeatTimerTask  is stopped");
            }
        }
    }

    /**
     * 清除所有的订阅id subid
     */
    public void removeAllSubids() {
        subids.clear();
    }

    /**
     * 判断是否连接
     *
     * @return
     */
    public boolean isWebSocketConnected() {
        boolean rtn = false;
        if (this.mWebSocketClient != null
                && this.mWebSocketClient.getConnection() != null
                && this.mWebSocketClient.getConnection().isOpen()) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * 判断是否正在连接
     *
     * @return
     */
    public boolean isWebSocketConnecting() {
        boolean rtn = false;
        if (this.mWebSocketClient != null
                && this.mWebSocketClient.getConnection() != null
                && this.mWebSocketClient.getConnection().isConnecting()) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * 订阅联系人列表、聊天对象变化相关主题
     * if the web socket connected success . subscribe
     * all the topic here.
     */
    private void subScribeTopics() {
        // 1.订阅先前订阅过的topic
        if (subids != null && subids.size() > 0) {
            Set<String> keys = subids.keySet();
            for (String keyTopic : keys) {
                doSubScribe(keyTopic);
            }
        }

        if (this.isChatting()) {
            ImHelper.subChatStartHandler();
        }

        // 2.针对没有订阅过的主题，代码中添加消息处理器中已设置的主题
        addHandler(this.initContactsHandler); // Message:初始化联系人
        addHandler(this.singleMsgHandler); // Message:单聊消息
        addHandler(this.unReadMsgHandler); // Message:未读消息通知
        addHandler(this.getGroupListHandler); // Message:初始化群聊列表
        addHandler(this.securityMsgHandler); // Message:收发安全聊天相关消息
        addHandler(this.newGroupHandler); // Message:新群聊列表
        addHandler(this.refreshMsgHandler); // Message:刷新用户信息事件
        addHandler(this.teleConfrenceMsgHandler); // Message:电话会议状态变化
        addHandler(this.friendMsgHandler); // Message:接受或删除对方为好友通知
        addHandler(this.groupQuestMsgHandler); //Message: 新的群申请通知
        addHandler(this.offlineMsgHandler); //监听其他用户的离线事件
    }

    /**
     * 订阅一个主题
     */
    public void subscribe(String destination) {
        this.subscribe(destination, null, null);
    }

    /**
     * 订阅一个主题，并设置消息处理handler
     *
     * @param destination
     * @param handler
     */
    public void subscribe(String destination, IMessageHandler handler) {
        this.subscribe(destination, null, handler);
    }

    /**
     * 订阅一个主题
     *
     * @param destination
     * @param params      : 一组参数，转换为字符串后拼接到destination之后
     */
    public void subscribe(String destination, List<String> params) {
        this.subscribe(destination, params, null);
    }

    /**
     * 订阅
     *
     * @param destination
     * @param params
     * @param handler
     */
    public void subscribe(String destination, List<String> params, IMessageHandler handler) {
        if (handler != null) {
            this.addOneMsgHandler(handler);
        }
        this.doSubScribe(params != null
                // 拼接参数的订阅
                ? destination + CommonUtils.List2String(params)
                : destination);
    }

    /**
     * app订阅主题
     *
     * @param destination
     */
    private void doSubScribe(String destination) {
        boolean needSub = false;
        String subid;
        if (this.isAppRequestTopic(destination)) { // 以App开头的主题
            needSub = true; // 需要订阅
            subid = createSubId(); // 重新生成subid
        } else { // destination不是以App开头
            subid = subids.get(destination);
            if (subid == null || "".equals(subid)) { // 订阅id为空
                subid = createSubId();
                subids.put(destination, subid);
                needSub = true; // 需要重新订阅
            }
        }
        if (needSub && this.isWebSocketConnected()) { //如果需要订阅并且webscoket已链接
            StompCommandBean scb = new StompCommandBean(
                    "SUBSCRIBE", subid, destination);
            websocketSend(Constant.createStompCommand(scb));
        }
    }

    /**
     * 是否app的请求主题，即以/app开头的主题
     *
     * @param destination
     * @return true：是app请求主题
     */
    private boolean isAppRequestTopic(String destination) {
        return destination != null
                && destination.startsWith("/app");
    }

    /**
     * 订阅一个带有{}参数的主题
     *
     * @param destination
     * @param params:     一组参数，当destination服务地址中的变量时，将会按照key value替换掉{}中的内容
     */
    public void subscribeWithParams(String destination,
                                    Map<String, String> params) {
        this.subscribeWithParams(destination, params, null);
    }

    /**
     * 订阅
     *
     * @param destination
     * @param params
     * @param handler
     */
    public void subscribeWithParams(String destination,
                                    Map<String, String> params, IMessageHandler handler) {
        if (handler != null) {
            this.addOneMsgHandler(handler);
        }

        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                destination = destination.replaceAll("\\{" + key + "\\}",
                        params.get(key));
            }
        }
        this.doSubScribe(destination);
    }

    /**
     * 取消订阅
     *
     * @param topic
     */
    public void unSubscribe(Constant.Topic topic) {
        this.unSubscribe(topic, null);
    }

    /**
     * 取消订阅
     *
     * @param topic
     * @param param
     */
    public void unSubscribe(Constant.Topic topic, String param) {
        String topicStr = topic.getTopicStr();
        this.doUnSubscribe(topicStr, param);
    }

    public void unSubscribe(Constant.App app, String param) {
        this.doUnSubscribe(app.getAppStr());
    }

    /**
     * 取消带参数主题的订阅
     *
     * @param baseTopicStr
     * @param param
     */
    private void doUnSubscribe(String baseTopicStr, String param) {
        String topicStr = baseTopicStr;
        if (param != null && !param.isEmpty()) {
            topicStr += param;
        }
        this.doUnSubscribe(topicStr);
    }

    /**
     * 取消某一主题的订阅
     *
     * @param topicStr
     */
    private void doUnSubscribe(String topicStr) {
        Set<String> keySet = subids.keySet();
        for (String key : keySet) {
            if (key.equals(topicStr) && !this.isAppRequestTopic(topicStr)) {
                Log.d("UnSubScribe::::", topicStr);
                StompCommandBean unsub = new StompCommandBean(
                        "UNSUBSCRIBE", subids.get(key), "");
                this.websocketSend(Constant.createStompCommand(unsub));
                subids.remove(key);
            }
        }
    }

    public void unSubscribe(Constant.Queue queue, String param) {
        this.doUnSubscribe(queue.getQueueStr(), param);
    }

    public void unSubscribeMap(Constant.Topic topic, Map<String, String> param) {
        String topicStr = CommonUtils.replaceStr(topic.getTopicStr(), param);
        this.doUnSubscribe(topicStr);
    }

    public void sendDeleteRecentContact(Map<String, String> param) {
        String appString = CommonUtils.replaceStr(Constant.App.DELETE_RENCENT_CONTACT.getAppStr(), param);
        Log.e(TAG, "appString = " + appString);
        SendMessageBean smb = new SendMessageBean("SEND", appString, null, new BaseMessageBean("删除联系人"));
        String msg = smb.toString();
        this.websocketSend(msg);
    }

    /**
     * 在新线程中通过websocket发送信息
     *
     * @param message
     */
    private void websocketSend(final String message) {
        new Thread() {
            public void run() {
                Log.d("im_msg_send", message);
                try {
                    if (message != null) {
                        mWebSocketClient.send(message);
                    }
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 根据消息类型以适当的方式发送消息
     *
     * @param recipient 信通:聊天对象id 安全聊天:邀请人（即登录用户），或是发送目标，或是确认人
     * @param message   : 消息内容
     * @param type      : 消息类型 "user"：单聊，"group"/"teamGroup"：群聊，"security"：安全聊天
     * @param msgId     : 消息id
     */
    public void sendMessage(String recipient, String message, BaseFileBean file, String type, String msgId) {
        String destination = null;
        if ("user".equals(type)) { // 单聊发送消息
            destination = Constant.Topic.SEND_DESTINATION.getTopicStr();
        } else if ("group".equals(type) || "teamGroup".equals(type)) { // 群聊中发送消息
            destination = Constant.Topic.SEND_MSG_FOR_GROUP.getTopicStr();
        } else if ("security".equals(type)) { // 安全聊天发送消息
            destination = Constant.App.SECURITY_CHAT_SENDMSG.getAppStr();
        }
        this.sendMessage(recipient, destination, message, null, file, msgId);
    }

    public void sendmessage(String targetUserId, String message
            , String type) {
        this.sendMessage(targetUserId, message, null, type, null);
    }

    /**
     * 向指定destination发送消息 send a message
     */
    private void sendMessage(String recipient, String destination,
                            String message, IMessageHandler handler, BaseFileBean file, String msgId) {
        if (handler != null) {
            this.addOneMsgHandler(handler);
        }
        BaseMessageBean bmb = new BaseMessageBean(msgId, message, file);
        SendMessageBean smb = new SendMessageBean("SEND", destination,
                recipient, bmb);
        String strMsg = smb.toString();

        this.websocketSend(strMsg);
    }

    /**
     * 发送已读或确认消息
     *
     * @param recipient
     * @param messageid
     */
    public void sendConfirmMsg(String recipient, String messageid) {
        this.sendMessage(recipient, Constant.App.SECURITY_CHAT_CONFIRM.getAppStr()
                + messageid, messageid, null, null, null);
    }

    /**
     * 发送邀请消息
     *
     * @param recipient
     */
    public void sendInviteMsg(String recipient) {
        this.sendMessage(recipient, Constant.App.SECURITY_CHAT_INVITE.getAppStr()
                + recipient, recipient, null, null, null);
    }

    /**
     * 添加handler回调，用处理保存的消息
     *
     * @param handler
     * @return true
     */
    public boolean addHandler(IMessageHandler handler) {
        this.subscribe(handler.unSub(), null, handler);
        return true;
    }

    public boolean removeHandler(IMessageHandler handler) {
        return this.removeOneMsgHandler(handler);
    }

    public void removeHandler(Constant.Topic topic) {
        this.removeAllMsgHandlersOfOneTopic(topic.getTopicStr());
    }

    public void removeHandler(Constant.Topic topic, String params) {
        this.removeAllMsgHandlersOfOneTopic(topic.getTopicStr() + params);
    }

    public void removeHandler(Constant.App app, String params) {
        this.removeAllMsgHandlersOfOneTopic(app.getAppStr() + params);
    }

    public void removeHandler(Constant.Queue queue, String params) {
        this.removeAllMsgHandlersOfOneTopic(queue.getQueueStr() + params);
    }

    public void removeHandler(Constant.Topic topic, Map<String, String> params) {
        String topicStr = topic.getTopicStr();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            topicStr = topicStr.replaceAll("\\{" + key + "\\}",
                    params.get(key));
        }
        this.removeAllMsgHandlersOfOneTopic(topicStr);
    }

    private static final Constant.WebsocketVersion DEF_SOCKET_VERSION = Constant.WebsocketVersion.V17;

    /**
     * 初始化用来初始化一个websocket 创建websocket对象，并添加一个监听 init a websocket
     */
    public void init(List<Cookie> cookies) {
        WebsocketClientCreater wcc = new WebsocketClientCreater(cookies);
        Constant.WebsocketVersion version = DEF_SOCKET_VERSION;
        switch (version.getVersion()) {
            case 10:
                this.mWebSocketClient = wcc.default10WebSocketClient(
                        mWebSocketLintener);
                break;
            case 17:
                this.mWebSocketClient = wcc.default17WebSocketClient(
                        mWebSocketLintener);
                if (UserProfileManager.getInstance().isUseHttps()) {
                    try {
                        SSLContext sc = SSLContext.getInstance("TLS");
                        // 使用系统默认的证书校验
                        sc.init(null, null, new SecureRandom());
                        this.mWebSocketClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 75:
                this.mWebSocketClient = wcc.default75WebSocketClient(
                        mWebSocketLintener);
                break;
            case 76:
                this.mWebSocketClient = wcc.default76WebSocketClient(
                        mWebSocketLintener);
                break;
        }
    }

    /**
     * 初始化一个web-socket的监听器
     */
    private final WebsocketClientCreater.WebSocketLintener mWebSocketLintener = new WebsocketClientCreater.WebSocketLintener() {

        @Override
        public void onOpen() {
            Log.d(TAG, "open");
        }

        @Override
        public void onMessage(String message) {
            try {
                notifyHandler(message);
            } catch (Exception ex) {
                Log.e("error", "处理消息出现异常" + ex);
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Exception e) {
            Log.e("error", "websocket连接异常" + e.getMessage());
            e.printStackTrace();
            // 退出登录后被替换的实例，其连接迟到的错误或关闭不能影响新登录的连接
            if (ImProvider.this != provider) {
                return;
            }
            ImHelper.setImConnecting(false);
            if (ImHelper.isImLogined()) {
                ImHelper.setIsImConnected(false);
            }
            for (ImListener listener : new ArrayList<ImListener>(listImListeners)) { // 监听器可在回调中移除自己
                listener.connectError(e);
            }
            // 连接错误时，所有正在发送的消息标记为发送失败
            for (ReceivedMessageBodyBean msg : getMapSendMsgs().values()) {
                onSendMsgError(msg, "发送消息失败，请检查网络连接");
            }
            getMapSendMsgs().clear();

            cancelTimerTask();
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // 退出登录后被替换的实例，其连接迟到的错误或关闭不能影响新登录的连接
            if (ImProvider.this != provider) {
                return;
            }
            ImHelper.setImConnecting(false);
            if (ImHelper.isImLogined()) {
                ImHelper.setIsImConnected(false);
            }
            for (ImListener listener : new ArrayList<ImListener>(listImListeners)) { // 监听器可在回调中移除自己
                listener.connectClosed(code, reason, remote);
            }

            cancelTimerTask();
        }

    };

    private static final int GET_UNREAD_FRIEND_REQUEST = 0;
    private static final int NOTIFICTION_SCREENSHOT_CONFIRM = 1;
    private static final int GET_UNPUSH_MSG = 2;
    private static final int UPDATE_AVATARS = 3;
    private static final int UPDATE_INFO = 4;
    //子id存放map
    private static Map<String, String> subids = new ConcurrentHashMap<String, String>();
    private static ImProvider provider = null;
    private Map<String, ReceivedMessageBodyBean> mapSendMsgs;
    //上下文对象
    private final Context mContext = SnapApplication.getApplication();
    // 主线程消息处理
    private final MyHandler mHandler = new MyHandler();

    class MyHandler extends Handler {

        MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case GET_UNREAD_FRIEND_REQUEST:
                    ContactUtils.getUnReadFriendRequest();
                    break;

                case NOTIFICTION_SCREENSHOT_CONFIRM:
                    Bundle bundle = msg.getData();
                    String targetId = bundle.getString("targetUserId");
                    String type = bundle.getString("message_type");
                    MessageUtil.screenShotConfirm(targetId, type);
                    break;

                case GET_UNPUSH_MSG:
                    getUnPushedSingleMessages();
                    break;

                case UPDATE_AVATARS:
                    updateAvatar(updateAvatarIds);
                    break;

                case UPDATE_INFO:
                    ContactUtils.getConfrenceMsg();
                    ContactUtils.getUnReadFriendRequest();
                    ContactUtils.filledFriendsData();
                    ContactUtils.getRefreshMsg();
                    break;
            }
        }
    }


    /**
     * 消息处理处理器：接受单聊消息处理
     */
    private IMessageHandler singleMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (MessageUtil.isTaskMsg(message.getData()) || MessageUtil.isGroupTaskSysMsg(message.getData())) { // 任务消息不处理
                return;
            }

            if (message.getDestination().equals(
                    Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr())
                    && !message.getContentLength().equals("0")) {
                ReceivedMessageBodyBean bean = message.getData();
                // 订阅取消发送消息确认的更新消息状态处理器
                subRemoveUnPushedMsgHandler("single", bean.getId());
                MessageUtil.handleSingleMsg(bean);

            }
        }
    };

    /**
     * 消息处理处理器：获取最近活动的群列表，用于自己是群成员，给自己的推送消息
     */
    private IMessageHandler getGroupListHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(
                    Constant.Topic.GET_GROUP_LIST.getTopicStr())) {
                // 避免重复添加同一个群
                synchronized (mGroupList) {
                    List<ReceivedMessageBodyBean> listData = message.getData()
                            .getDatas();
                    if (null != listData) {
                        for (ReceivedMessageBodyBean group : listData) {
                            if (!mGroupList.contains(group)) {
                                mGroupList.add(group);
                            }
                        }
                    }
                }
                Set<String> currentGroupIds = new HashSet<String>();
                for (ReceivedMessageBodyBean data : mGroupList) {
                    String groupId = data.getId();
                    currentGroupIds.add(groupId);
                    //将服务器返回的群类型转换为消息类型
                    String groupType = ImListUtil.getGroupMsgType(data.getType());
                    subOneGroupMsgHandler(groupId, groupType);
                }
                // 将不在当前群内的群聊天记录删除
                SnapDBManager.getInstance(mContext).deleteGroupMsgNotCurrent(currentGroupIds);
                ImProvider.provider.removeHandler(this);
            }
        }
    };

    /**
     * 消息处理处理器：会议状态变化消息
     */
    private IMessageHandler teleConfrenceMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.TELE_CONFRENCE.getTopicStr();
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(
                    Constant.Topic.TELE_CONFRENCE.getTopicStr())
                    && !message.getContentLength().equals("0")) {
                ReceivedMessageBodyBean bean = message.getData();
                if (bean != null) {
                    String conferenceId = bean.getTeleconfrenceId(); // 会议id
                    String conferenceType = bean.getConferenceType(); // 会议类型
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.ConferenceMsg);
                    event.putData("conferenceId", conferenceId);
                    event.putData("conferenceType", conferenceType);
                    UIEventManager.getInstance().broadcast(event);
                }
            }
        }

        @Override
        public void handlMessage(String message) {
        }
    };

    /**
     * 消息处理处理器：新的群申请通知处理,获取到未处理的群申请数
     */
    private IMessageHandler groupQuestMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_GROUP_REQUEST_MSG.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            int unReadCount = message.getData().getCount(); //获取未读消息
            //发送未处理群申请的消息
            UIEvent event = new UIEvent();
            event.setType(UIEventType.GetUnReadGroupApply);
            event.putData("unReadCount", Integer.valueOf(unReadCount));
            UIEventManager.getInstance().broadcast(event);
        }
    };

    /**
     * 消息处理处理器：好友通知接受与删除
     */
    private IMessageHandler friendMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_FRIEND_MSG.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(
                    Constant.Topic.RECEIVE_FRIEND_MSG.getTopicStr()) && !message.getContentLength().equals("0")) {
                ReceivedMessageBodyBean bean = message.getData();
                mHandler.sendEmptyMessage(GET_UNREAD_FRIEND_REQUEST); // 获取未通过验证好友的请求

                if (TextUtils.equals("accept", bean.getMessage().getType())) {
                    SnapDBManager.getInstance(mContext).updateContactRelation("2", bean.getSender());

                    //对方接受好友通知消息
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.FriendMsgAccept);
                    event.putData("data", bean);
                    UIEventManager.getInstance().broadcast(event);
                } else if (TextUtils.equals("delete", bean.getMessage().getType())) {
                    SnapDBManager.getInstance(mContext).updateContactRelation("0", bean.getSender());

                    //对方删除好友通知消息
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.FriendMsgDelete);
                    event.putData("data", bean);
                    UIEventManager.getInstance().broadcast(event);
                }
            }
        }
    };

    /**
     * 消息处理处理器：获取最近聊天列表
     */
    private IMessageHandler initContactsHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.GET_LAST_CHAT_LIST.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().startsWith(
                    Constant.Topic.GET_LAST_CHAT_LIST.getTopicStr())) {
                removeHandler(Constant.Topic.GET_LAST_CHAT_LIST);
                List<ReceivedMessageBodyBean> datas = message.getData()
                        .getDatas();

                for (ReceivedMessageBodyBean messageBodyBean : datas) {
                    String type = messageBodyBean.getType();
                    if (TextUtils.equals(
                            "security", type)) {
                        MessageUtil.updateSecurityUnReadCount(messageBodyBean);
                    }
                    if (TextUtils.equals(
                            "group", type)
                            || TextUtils.equals(
                            "teamGroup",
                            type)) {
                        if (TextUtils.isEmpty(messageBodyBean.getAvatar())) {
                            updateAvatarIds.add(messageBodyBean.getUserId() +
                                    "_discussionGroup");
                        } else {
                            updateAvatarIds.add(messageBodyBean.getAvatar() +
                                    "_user_mobile_middle");
                        }
                    } else {
                        updateAvatarIds.add(messageBodyBean.getUserId() +
                                "_user_mobile_middle");
                    }
                }
                MessageUtil.handleRecentChatList(datas);

                // 发送cmd更新RecentChatActivity
                UIEvent event = new UIEvent(UIEventType.RefreshImList);
                UIEventManager.getInstance().broadcast(event);

                // 接收服务端推送消息后，获取未推送消息
                mHandler.sendEmptyMessage(GET_UNPUSH_MSG);
                mHandler.sendEmptyMessage(UPDATE_AVATARS);
            }
        }
    };

    /**
     * 消息处理处理器：接收安全聊天相关消息
     */
    private IMessageHandler securityMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(
                    Constant.Queue.SECURITY_CHAT_RECEIVEMSG.getQueueStr())
                    && !message.getContentLength().equals("0")) {
                ReceivedMessageBodyBean bean = message.getData();
                if (bean != null) {
                    MessageUtil.handleSecurityMsg(bean);
                }
            }
        }
    };

    /**
     * 消息处理处理器：新的群消息处理
     */
    private IMessageHandler newGroupHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr())) {
                String currentUserId = UserProfileManager.getInstance().getCurrentUserId();
                ReceivedMessageBodyBean bean = message.getData();
                if (bean != null) {
                    List<String> userIdList = bean.getUserIdList();
                    if (userIdList.contains(currentUserId)) { // 自己在新群成员中
                        String groupId = bean.getId(); // 群id对应消息中id字段
                        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
                        String groupName = bean.getName(); // 群名称
                        String groupType = ImListUtil.getGroupMsgType(bean.getType()); // 群类型
                        String creatorId = bean.getCreatorId(); // 创建者id
                        ReceivedMessageBodyBean newBean = new ReceivedMessageBodyBean();
                        newBean.setTime(System.currentTimeMillis()); // 当前时间
                        newBean.setDiscussionGroupId(groupId); // 群id
                        newBean.setName(groupName); // 群名称
                        newBean.setRecipientName(groupName); // 接收方名称
                        newBean.setCreatorId(creatorId); // 创建者id
                        newBean.setId(groupId); // id
                        newBean.setType(groupType); // 群类型
                        newBean.setRecipient(newBean.getId()); // 投递id
                        newBean.setAvatar(bean.getAvatar());
                        String recentMsgPrefix = mContext.getResources().getString(R.string.add_group_message);
                        //如果主动创建，处理为自己新消息为0
                        if (TextUtils.equals(currentUserId, creatorId)) {
                            newBean.setNewMsgCtr(0);
                            recentMsgPrefix = mContext.getResources().getString(R.string.create_group_message);
                        } else {
                            newBean.setNewMsgCtr(1);
                        }
                        String recentMsg = bean.getMessage().getMsg();
                        if (MessageUtil.isCreateGroupMsg(bean)) {
                            recentMsg = recentMsgPrefix + recentMsg;
                        }
                        newBean.getMessage().setMsg(recentMsg);  //群消息体
                        //将新群加入到群列表中
                        synchronized (mGroupList) {
                            if (!mGroupList.contains(newBean)) {
                                mGroupList.add(newBean);
                            }
                        }
                        // 将新建的会话存到最近会话列表中
                        RecentChatVO recentChatVO =
                                new RecentChatVO(newBean.getRecipient(), newBean.getRecipientName(),
                                        recentMsg, newBean.getTime(), newBean.getType(), newBean.getNewMsgCtr(), groupId, newBean.getDept(), newBean.getCreatorId(), 0, newBean.getAvatar());
                        SnapDBManager.getInstance(mContext).saveRecent(recentChatVO, true, false);
                        //保存新群组到本地
                        SnapTalkGroupManager.getInstance().addNewTalkGroupToFile(newBean);
                        // 添加群id订阅
                        subOneGroupMsgHandler(groupId, groupType);
                        // 在群聊会话中显示“有新建群”
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.NewGroupMsg);
                        event.putData("targetUserId", groupId);
                        event.putData("message_type", groupType);
                        event.putData("message", newBean);
                        UIEventManager.getInstance().broadcast(event);
                    }
                }

            }
        }
    };

    /**
     * 消息处理处理器：处理刷新用户信息事件
     */
    private IMessageHandler refreshMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_REFRESH_MSG.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            final ReceivedMessageBodyBean bodyBean = message.getData();
            if (MessageUtil.isTaskMsg(bodyBean)) { // 任务消息不处理
                return;
            }

            UIEvent event = new UIEvent();

            if (TextUtils.equals("refresh_public_account_follow_status", bodyBean.getType())) {
                String officialAccountsId = bodyBean.getContactId();
                String followStatus = bodyBean.getState();
                event.setType(UIEventType.OfficialAccountsFollowStatusMsg);
                event.putData("id", officialAccountsId);
                event.putData("OFFICIAL_ACCOUNT_FOLLOW_STATUS", followStatus);
                UIEventManager.getInstance().broadcast(event);
                //如果取消关注，删除该公众号的消息
                if (TextUtils.equals("0", followStatus)) {
                    SnapDBManager.getInstance(mContext).deleteMsgByOfficailAccountsId(officialAccountsId);
                }

                if (TextUtils.equals("1", bodyBean.getValue())) {//全部取消关注
                    SnapDBManager.getInstance(mContext).deleteRecent("public_account", "public_account");
                    event.setType(UIEventType.DeleteRecentMsg);
                    event.putData("targetUserId", "public_account");
                    event.putData("message_type", "public_account");
                    UIEventManager.getInstance().broadcast(event);
                }
            } else if (TextUtils.equals("refresh_public_account_name", bodyBean.getType())) {
                String officialAccountsId = bodyBean.getContactId();
                String newName = bodyBean.getValue();
                SnapDBManager.getInstance(mContext).updateRecentName(officialAccountsId, newName);
                event.setType(UIEventType.OfficialAccountsRenameMsg);
                event.putData("id", officialAccountsId);
                event.putData("OFFICIAL_ACCOUNT_NAME", newName);
                UIEventManager.getInstance().broadcast(event);
            } else if (TextUtils.equals("refresh_microblog_publish", bodyBean.getType())) {
                event.setType(UIEventType.RefreshMicroBlog);
                UIEventManager.getInstance().broadcast(event);
            } else if (TextUtils.equals("notification_screenshot", bodyBean.getType())) {
                // 通知主线程发送截屏确认
                String targetId = bodyBean.getSender();
                String type = bodyBean.getType();
                android.os.Message msg = mHandler.obtainMessage();
                msg.what = NOTIFICTION_SCREENSHOT_CONFIRM;
                Bundle bundle = new Bundle();
                bundle.putString("targetUserId", targetId);
                bundle.putString("message_type", type);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                try {
                    event.setType(UIEventType.SrceenShotMsg);
                    event.putData("message", bodyBean
                            .getMessage().getMsg());
                    UIEventManager.getInstance().broadcast(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.equals("notification_logon_request", bodyBean.getType())) {
                String token = bodyBean.getValue();
                QrcodeLoginResultActivity.startActivity(SnapApplication.getApplication(), token, "pc");
            }

            if (!TextUtils.equals("android", bodyBean.getSender())) {
                if (TextUtils.equals(bodyBean.getType(),
                        "refresh_avatar")) { // 更新用户信息
                    ContactUtils.clearUserIvatarCache(UserProfileManager.getInstance().getCurrentUserId());
                    UIEvent updateAvatarEvent = new UIEvent();
                    updateAvatarEvent.setType(UIEventType.UpdateUserInfoMsg);
                    UIEventManager.getInstance().broadcast(updateAvatarEvent);
                } else if (TextUtils.equals(bodyBean.getType(),
                        "refresh_recent")) { // 会话列表置顶
                    String contactId = bodyBean.getContactId();
                    String type = bodyBean.getValue();
                    event.setType(UIEventType.RecentTopMsg);
                    event.putData("targetUserId", contactId);
                    event.putData("message_type", type);
                    event.putData("message", bodyBean);
                    UIEventManager.getInstance().broadcast(event);
                } else if (TextUtils.equals(bodyBean.getType(),
                        "refresh_delete_single_recored")
                        || TextUtils.equals(bodyBean.getType(),
                        "refresh_clear_single_recored") || TextUtils.equals(bodyBean.getType(),
                        "refresh_delete_group_recored") || TextUtils.equals(bodyBean.getType(),
                        "refresh_clear_group_recored")) { // 删除聊天消息 或 清空消息
                    Log.d(TAG, "dev.test delete or clear chat log,type= " + bodyBean.getType());
                    String messageId = bodyBean.getValue();
                    String contactId = bodyBean.getContactId();
                    String messageType;
                    if (TextUtils.isEmpty(bodyBean.getCode())) {
                        messageType = "user";
                    } else {
                        messageType = bodyBean.getCode();
                    }
                    if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(contactId) && !TextUtils.isEmpty(messageType)) {
                        //参考置顶消息处理，直接处理未读消息
                        event.setType(UIEventType.RecentAllRead);
                        event.putData("targetUserId", contactId);
                        event.putData("message_type", messageType);
                        UIEventManager.getInstance().broadcast(event);
                        if (TextUtils.equals(bodyBean.getType(),
                                "refresh_clear_single_recored")
                                ||
                                TextUtils.equals(bodyBean.getType(),
                                        "refresh_clear_group_recored")) {
                            ImProvider.getInstance().clearSingleLocalMessageByTime(contactId, messageId, messageType);
                        } else {
                            ImProvider.getInstance().deleteSingleLocalChatMessage(contactId, messageId, messageType);
                        }
                    }

                } else if (TextUtils.equals(bodyBean.getType(),
                        "refresh_recent_delete")) { // 删除最近聊天

                    String type = bodyBean.getValue();
                    String targetId = bodyBean.getContactId();
                    SnapDBManager.getInstance(mContext).deleteRecent(targetId, type);
                    event.setType(UIEventType.ClearChatRecent);
                    event.putData("targetId", targetId);
                    event.putData("messageType", type);
                    UIEventManager.getInstance().broadcast(event);
                }
            }
        }
    };

    /**
     * 消息处理处理器：处理未读消息相关问题
     */
    private IMessageHandler unReadMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.GET_CHAT_USER_STATE.getTopicStr();
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            ReceivedMessageBodyBean bodyBean = message.getData();//获取消息body内容
            UIEvent event = new UIEvent();
            Log.d("unReadMsgBean", bodyBean.toString());
            if (bodyBean.getState().equals(WEB_READ_STATE)) { // 状态为open
                String contactId = bodyBean.getContactId();//联系人id
                String messageType = bodyBean.getType();//联系人类型
                if (!TextUtils.isEmpty(contactId) && !TextUtils.isEmpty(messageType)) {
                    event.setType(UIEventType.RecentAllRead);
                    event.putData("targetUserId", contactId);
                    event.putData("message_type", messageType);
                    UIEventManager.getInstance().broadcast(event);
                }
            }
        }
    };

    /**
     * 消息处理处理器：移动端下线通知
     */
    private IMessageHandler offlineMsgHandler = new IMessageHandler() {

        @Override
        public String unSub() {
            return Constant.Topic.MOBILE_OFFLINE.getTopicStr();
        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(
                    Constant.Topic.MOBILE_OFFLINE.getTopicStr())) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(event);
            }
        }

        @Override
        public void handlMessage(String deviceId) {
            String myDeviceId = SnapUtils.getDeviceToken(mContext);
            if(!NMafStringUtils.equals(deviceId, myDeviceId)){
                UIEvent event = new UIEvent();
                event.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(event);
            }
        }
    };

    /**
     * 添加一个群聊消息队列
     *
     * @param groupId
     */
    private void subOneGroupMsgHandler(String groupId, String groupType) {
        IMessageHandler oneGroupMsgHandler = new IMessageHandler() {

            @Override
            public String unSub() {
                return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr()
                        + groupId;
            }

            @Override
            public void handlMessage(String message) {
            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().equals(
                        Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr()
                                + groupId)) {
                    //处理获取的群聊消息
                    ReceivedMessageBodyBean bean = message.getData();
                    // 订阅取消发送消息确认的更新消息状态处理器
                    subRemoveUnPushedMsgHandler("group", bean.getId());
                    MessageUtil.handleGroupMsg(bean);
                }

            }
        };

        // 群变化消息处理器
        IMessageHandler oneGroupChangeMsgHandler = new IMessageHandler() {

            @Override
            public String unSub() {
                return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr()
                        + groupId;
            }

            @Override
            public void handlMessage(String message) {
            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().equals(
                        Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr()
                                + groupId)) {
                    ReceivedMessageBodyBean bean = message.getData();
                    MessageUtil.handleGroupChangeMsg(bean, groupId, groupType);
                }
            }
        };
        // 对群聊消息，添加订阅
        provider.addHandler(oneGroupMsgHandler);
        // 对群聊变化消息添加订阅
        provider.addHandler(oneGroupChangeMsgHandler);
    }

    /**
     * 添加一个删除发送消息记录，并取消订阅的消息处理器
     *
     * @param recordId 消息记录id
     */
    private void subRemoveUnPushedMsgHandler(final String type, final String recordId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("recordId", recordId);
        paramsMap.put("type", type);

        IMessageHandler removeUnPushedMsgHandler = new IMessageHandler() {

            @Override
            public String unSub() {
                return CommonUtils.replaceStr(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), paramsMap);
            }

            @Override
            public void handlMessage(String message) {

            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().equals(
                        CommonUtils.replaceStr(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), paramsMap))) {

                    //收到确认消息后，移除Handler并取消订阅
                    provider.removeHandler(Constant.Topic.CONFIRM_SINGLE_MSG, paramsMap);
                }
            }
        };
        provider.addHandler(removeUnPushedMsgHandler);
    }

    /**
     * 判断当前是否在聊天界面
     *
     * @return
     */
    public boolean isChatting() {
        Activity currActivity = NMafApplication.getApplication().getAppManager().currentActivity();
        return (currActivity instanceof ChatActivity
                || currActivity instanceof TalkGroupChatActivity
                || currActivity instanceof OfficialAccountsChatActivity
                || currActivity instanceof MicroAppChatActivity);
    }

    /**
     * 判断该消息是否正在聊天
     *
     * @param data
     * @return
     */
    private boolean isChatting(ReceivedMessageBodyBean data) {
        //返回activity栈中压入stack的activity
        Activity currActivity = NMafApplication.getApplication().getAppManager().currentActivity();
        //判断当前activity是否正在与该消息对象聊天(单聊 或者 群聊)
        return ((currActivity instanceof ChatActivity && TextUtils.equals(
                data.getSender(), ImHelper.CURRENT_CHAT_USERID)) || (currActivity instanceof TalkGroupChatActivity && TextUtils
                .equals(data.getRecipient(), ImHelper.CURRENT_CHAT_USERID)));
    }

    /**
     * 判断收到消息的群聊的通知状态是否为"0"
     *
     * @param groupId
     * @return
     */
    public boolean isInNotifyGroup(String groupId) {
        MyKeyValuesStore store = new MyKeyValuesStore("talkgroupdata", true);
        String jsonStr = store.getString("list", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            List<TalkGroupVO> list = MyJsonUtils.fromJsonArray(jsonStr, TalkGroupVO.class);
            for (TalkGroupVO groupVO : list) {
                if (TextUtils.equals(groupId, groupVO.getId())) {
                    if (TextUtils.equals(groupVO.getNotifyStatus(), "0")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 增加消息处理器
     * add an message handler
     *
     * @param msgHandler : do something with the incoming message
     * @return true:success
     */
    private boolean addOneMsgHandler(IMessageHandler msgHandler) {
        boolean rtn = false;
        if (msgHandler != null) {
            String unSubStr = msgHandler.unSub();
            if (unSubStr != null) {
                Set<IMessageHandler> lstHandler = msgHandlers.get(unSubStr);
                if (lstHandler == null) {
                    lstHandler = Collections.synchronizedSet(new HashSet<IMessageHandler>());
                    msgHandlers.put(unSubStr, lstHandler);
                }
                boolean find = false;
                for (IMessageHandler h : lstHandler) {
                    if (isSameHandler(msgHandler, h)) {
                        // 群聊消息按主题判断是否为同一处理器
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    lstHandler.add(msgHandler);
                    rtn = true;
                }
            }
        }
        return rtn;
    }

    /**
     * 判断两个主题的消息处理handler是否相同的Handler，如果不是群聊内的消息，直接判断引用是否相同；对于所有群聊内的消息，直接判断handler的主题是否一样。
     *
     * @param msgHandler1
     * @param msgHandler2
     * @return
     */
    private boolean isSameHandler(IMessageHandler msgHandler1,
                                  IMessageHandler msgHandler2) {
        if (msgHandler1 == null || msgHandler2 == null
                || msgHandler1.unSub() == null || msgHandler2.unSub() == null) {
            return msgHandler2 == msgHandler1;
        }
        if (msgHandler1.unSub().startsWith(
                Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())
                && msgHandler2.unSub().startsWith(
                Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP
                        .getTopicStr())) { // 同是群聊内的消息
            return TextUtils.equals(msgHandler1.unSub(), msgHandler2.unSub());
        } else {
            return msgHandler2 == msgHandler1;
        }
    }

    /**
     * remove an message handler.
     *
     * @param msgHandler : do something with the incoming message
     * @return always false
     */
    private boolean removeOneMsgHandler(IMessageHandler msgHandler) {
        boolean rtn = false;
        if (msgHandler != null) {
            String unSubStr = msgHandler.unSub();
            if (unSubStr != null) {
                Set<IMessageHandler> lstHandler = msgHandlers.get(unSubStr);
                if (lstHandler != null) {
                    lstHandler.remove(msgHandler);
                    if (lstHandler.size() == 0) {
                        msgHandlers.remove(unSubStr);
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * 取消订阅并删除指定主题的所有handler
     *
     * @param topicStr : 主题
     */
    private void removeAllMsgHandlersOfOneTopic(String topicStr) {
        this.doUnSubscribe(topicStr);
        if (topicStr != null && !topicStr.isEmpty()) {
            if (msgHandlers.containsKey(topicStr)) {
                msgHandlers.remove(topicStr);
            }
        }
    }

    public static ImProvider getInstance() {
        if (provider == null) {
            provider = new ImProvider();
        }
        return provider;
    }

    private static String createSubId() {
        return "android-" + CommonUtils.getRandomStr(6);
    }

    public static void clearInstance() {
        provider = null;
    }

    /**
     * 处理websocket收到的消息
     */
    public void notifyHandler(String message) {
        if (message.startsWith("a[\"MESSAGE")) {
            ReceivedMessageBean receivedBean = EscapeUtil.str2Bean(message);

            String destination = receivedBean.getDestination();
            String myUserId = UserProfileManager.getInstance().getCurrentUserId();
            ReceivedMessageBodyBean data = receivedBean.getData();
            if (!TextUtils.equals(destination, Constant.Topic.TOPIC_PANELMINIMUM.getTopicStr())) {
                //接收到此条推送消息
                Log.d("im_msg", message);
            }
            // 收到接收者是自己的消息
            boolean handled = false;
            if (TextUtils.equals(destination, Constant.Topic.RECEIVE_SINGLE_MSG
                    .getTopicStr()) || destination
                    .startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP
                            .getTopicStr())) { // 接收到自己或其他登录用户的单聊消息

                if (MessageUtil.isTaskMsg(data) || MessageUtil.isGroupTaskSysMsg(data)) { // 任务消息不处理
                    return;
                }

                if (TextUtils.equals(data.getSender(), myUserId)) { // 接收到自己发送的消息，自己的另一个登录端的消息
                    ReceivedMessageBodyBean sendMsg;
                    if (getMapSendMsgs().containsKey(data.getId())) {
                        sendMsg = getMapSendMsgs().get(data.getId());
                        getMapSendMsgs().remove(data.getId());
                    } else { // 本地不存在该发送记录
                        sendMsg = data;
                    }

                    if (TextUtils.equals(destination, Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr())) {
                        sendMsg.setType("user");
                    } else if (destination.startsWith(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr())) {
                        sendMsg.setType(data.getType());
                    }

                    sendMsg.getMessage().setMsgJson(data.getMessage().getMsgJson());//把服务器发回的message_json保存
                    sendMsg.getMessage().setType(data.getMessage().getType());
                    sendMsg.getMessage().setMsg(data.getMessage().getMsg());
                    sendMsg.setMessageType(1);
                    sendMsg.setTime(data.getTime()); // 消息发送时间
                    sendMsg.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_SUCCESS);
                    String chatId = MessageUtil.getBothId(sendMsg);
                    String body = MyJsonUtils.toJsonStr(sendMsg);
                    MessageUtil.handleRecallMsg(sendMsg); // 处理撤回消息
                    getSnapDBManager().updateMessageStatus(sendMsg.getLocalMsgStatus(), chatId, sendMsg.getId(),
                            sendMsg.getTime(), body);
                    updateRecentMsg(sendMsg);
                    // 发送cmd，更新"发送中"消息状态到"发送成功"
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.ReceivedSendMsgAck);
                    event.putData("message_type", sendMsg.getType());
                    event.putData("msgId", sendMsg.getId());
                    event.putData("targetUserId", sendMsg.getRecipient());
                    event.putData("message", sendMsg);
                    UIEventManager.getInstance().broadcast(event);

                    // 此次接收到服务器推送消息，修改消息体中内容，并发送到各聊天界面
                    receivedBean.setData(sendMsg);
                } else if ((!isInNotifyGroup(TextUtils.isEmpty(data.getDiscussionGroupId()) ? data.getRecipient() : data.getDiscussionGroupId())
                        || data.getReferUserIdList() != null && data.getReferUserIdList().contains(UserProfileManager.getInstance().getCurrentUserId()))
                        && !this.isChatting(data)) {
                    // 接收到其他人发送的消息，根据群通知设置和@列表决定是否震动并播放提示音
                    SnapUtils.viberateAndPlayTone();
                }
            }
            if (!handled) {
                //通知所有handler对消息的处理
                Set<String> keySets = msgHandlers.keySet();
                for (String key : keySets) {
                    if (key.indexOf(destination) > -1) {
                        Set<IMessageHandler> lstHandler = msgHandlers.get(key);
                        if (lstHandler != null && lstHandler.size() > 0) {
                            for (IMessageHandler h : lstHandler) {
                                if (NMafStringUtils.isNotEmpty(data.getStrMsg())) {
                                    h.handlMessage(data.getStrMsg());
                                } else {
                                    h.handlMessage(receivedBean);
                                }
                            }
                        }
                    }
                }
            }
        } else if (!message.equals("\n")) {
            //其他情况
            if (message.equals("o")) { //连接打开
                mWebSocketClient
                        .send("[\"CONNECT\\naccept-version:1.1,1.0\\nheart-beat:20000,20000\\nlogin:snap\\npasscode:STOMP_PASSCODE\\n\\n\\u0000\"]");
            } else { //连接成功
                if (message.indexOf("CONNECTED") >= 0) {
                    ImHelper.setIsImConnected(true);
                    // 启动定时发送心跳线程
                    startHeartBeatTimer();
                    for (ImListener listener : new ArrayList<ImListener>(listImListeners)) { // 监听器可在回调中移除自己
                        listener.connectSuccess(message);
                    }
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.WebSocketConnSuccess);
                    UIEventManager.getInstance().broadcast(event);
                    //当socket连接成功的时候，重新订阅之前的topic
                    subScribeTopics();
                    mHandler.sendEmptyMessage(UPDATE_INFO);
                    ImHelper.setDoRetryConn(true);
                    ImHelper.setImConnecting(false);
                }
            }
        } else {
            Log.i("error", message);
        }
    }

    /**
     * 删除本地消息
     */
    private void deleteLocalMessage(JSONArray deleteArray) {
        if (deleteArray != null) {
            String contactId = null;
            String messageType = null;
            int length = deleteArray.length();
            JSONArray valueArray = null;
            ArrayList<String> valueIds = null; // 需要删除的消息ids
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject deleteObject = deleteArray.getJSONObject(i);
                    valueArray = null;
                    valueIds = null;
                    if (deleteObject.has("id")) {
                        contactId = deleteObject.getString("id"); // 联系人的id
                    }
                    if (deleteObject.has("value")) {
                        valueArray = deleteObject.getJSONArray("value");
                    }
                    if (deleteObject.has("type")) {
                        messageType = deleteObject.getString("type");
                    }
                    int valueLength = valueArray == null ? 0 : valueArray.length();
                    for (int j = 0; j < valueLength; j++) {
                        String messageId = valueArray.optString(j);
                        if (SnapDBManager.getInstance(mContext).isMsgExist(messageId)) {
                            if (valueIds == null) {
                                valueIds = new ArrayList<>();
                            }
                            valueIds.add(messageId);
                        }
                    }
                    if (TextUtils.isEmpty(messageType)) {
                        messageType = "user";
                    }
                    if (valueIds != null && valueIds.size() > 0) {
                        deleteMultipleLocalChatMessage(contactId, valueIds, messageType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清空本地消息
     */
    private void clearLocalMessage(JSONArray clearArray) {
        if (clearArray != null) {
            String contactId = null;
            String messageType = null;
            int length = clearArray.length();
            String clearTime = null;
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject clearObject = clearArray.getJSONObject(i);
                    if (clearObject.has("id")) {
                        contactId = clearObject.getString("id");
                    }
                    if (clearObject.has("value")) {
                        clearTime = clearObject.getString("value");
                    }
                    if (clearObject.has("type")) {
                        messageType = clearObject.getString("type");
                    }
                    if (TextUtils.isEmpty(messageType)) {
                        messageType = "user";
                    }
                    clearMultipleLocalMessageByTime(contactId, messageType, clearTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取未推送的群消息，包含登录用户正在活动的群列表的群消息。
     */
    private void getUnPushedGroupMessages() {
        final Map<String, String> groupMsgIdMap = new HashMap<String, String>();
        final List<ReceivedMessageBodyBean> unPushedGroupList = new ArrayList<ReceivedMessageBodyBean>();
        ImHelper.getImHttpClient().get(UrlConstant.getUnPushedGroupMsgUrl(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        UIEvent event = new UIEvent(UIEventType.GetUnPushedMsg);
                        UIEventManager.getInstance().broadcast(event);
                        String code = MyJsonUtils.getString(response, "code"); // 获取服务器返回码
                        if ("0".equals(code)) {
                            JSONArray dataArr = MyJsonUtils.getJSONArray(response, "data"); // 未推送消息数组
                            try {
                                if (dataArr == null) {
                                    dataArr = new JSONArray();
                                }
                                if (dataArr.length() == 0) { // 接收数据为空时，处理”撤回消息“数据
                                    JSONArray recallArray = MyJsonUtils.getJSONArray(response, "recall");
                                    if (recallArray != null) {
                                        int length = recallArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject arrObj = (JSONObject) recallArray.get(i);
                                            JSONArray recallDetailArr = arrObj.getJSONArray("value");
                                            int detailLength = recallDetailArr.length();
                                            for (int j = 0; j < detailLength; j++) {
                                                dataArr.put(recallDetailArr.get(j));
                                            }
                                        }
                                    }
                                }

                                for (int i = 0; i < dataArr.length(); i++) {
                                    // 将当前json数组中的所有数据解析成对象
                                    ReceivedMessageBodyBean item = new ReceivedMessageBodyBean();
                                    ReceivedMessageBaseBean itemBaseBean = new ReceivedMessageBaseBean();
                                    JSONObject jsonObject = (JSONObject) dataArr.get(i);
                                    EscapeUtil.fillFromJson(item, itemBaseBean, jsonObject);
                                    if (MessageUtil.isTaskMsg(item) || MessageUtil.isGroupTaskSysMsg(item)) { // 任务消息不处理
                                        continue;
                                    }
                                    unPushedGroupList.add(item);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Collections.sort(unPushedGroupList); //	将所有对象排序
                            //记录每个群最后一条消息的recordId
                            for (ReceivedMessageBodyBean bean : unPushedGroupList) {
                                String discussionGroupId = bean.getDiscussionGroupId();
                                String groupIdAndMsgId = discussionGroupId + ":" + bean.getId();
                                groupMsgIdMap.put(discussionGroupId, groupIdAndMsgId);
                            }

                            //在新线程中处理数据
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageUtil.handleGroupUnPushedMsg(unPushedGroupList);
                                    UIEvent event = new UIEvent(UIEventType.RefreshImList);
                                    UIEventManager.getInstance().broadcast(event);
                                }
                            }).start();
                            // 确认当前最新消息，传参格式为"groupId:recordId,groupId:recordId"
                            ArrayList<String> groupRecordIdList = new ArrayList<String>();
                            Set<String> groupIds = groupMsgIdMap.keySet();
                            for (String groupId : groupIds) {
                                groupRecordIdList.add(groupMsgIdMap.get(groupId));
                            }
                            RequestParams params = new RequestParams();
                            params.put("groupLastRecordIds", NMafStringUtils.mergeStr(groupRecordIdList, ",", ""));
                            ImHelper.getImHttpClient().post(UrlConstant.getConfirmUnPushedMsgUrl(),
                                    params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode,
                                                              JSONObject response) {
                                            super.onSuccess(statusCode, response);
                                        }

                                        @Override
                                        public void onFailure(Throwable e, String content) {
                                            super.onFailure(e, content);
                                        }
                                    });

                            JSONArray deleteArray = MyJsonUtils.getJSONArray(response, "delete");
                            if (deleteArray != null && deleteArray.length() > 0) {
                                Log.d("snap_im_provider", "dev.test getUnPushedGroupMessages()  deleteArray,deleteArray.length = " + deleteArray.length());
                                deleteLocalMessage(deleteArray);
                            }
                            JSONArray clearArray = MyJsonUtils.getJSONArray(response, "clear");
                            if (clearArray != null && clearArray.length() > 0) {
                                Log.d("snap_im_provider", "dev.test getUnPushedGroupMessages()  clearArrayArray,clearArrayArray.length = " + clearArray.length());
                                clearLocalMessage(clearArray);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // 请求失败时，以空参数确认消息
                        RequestParams params = new RequestParams();
                        params.put("groupLastRecordIds", "");
                        ImHelper.getImHttpClient().post(UrlConstant.getConfirmUnPushedMsgUrl(),
                                params, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          JSONObject response) {
                                        super.onSuccess(statusCode, response);
                                    }

                                    @Override
                                    public void onFailure(Throwable e, String content) {
                                        super.onFailure(e, content);
                                    }
                                });
                    }
                });
    }

    /**
     * 获取未推送的单聊消息
     */
    public void getUnPushedSingleMessages() {
        final List<ReceivedMessageBodyBean> unPushedSingleList = new ArrayList<ReceivedMessageBodyBean>();
        ImHelper.getImHttpClient().get(UrlConstant.getUnPushedSingleMsgUrl(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        String code = MyJsonUtils.getString(response, "code");
                        if ("0".equals(code)) {
                            JSONArray dataArr = MyJsonUtils.getJSONArray(response, "data");
                            try {
                                if (dataArr == null) {
                                    dataArr = new JSONArray();
                                }
                                if (dataArr.length() == 0) {
                                    // 接收数据为空时，处理”撤回消息“数据
                                    JSONArray recallArray = MyJsonUtils.getJSONArray(response, "recall");
                                    if (recallArray != null) {
                                        int length = recallArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject arrObj = (JSONObject) recallArray.get(i);
                                            JSONArray recallDetailArr = arrObj.getJSONArray("value");
                                            int detailLength = recallDetailArr.length();
                                            for (int j = 0; j < detailLength; j++) {
                                                dataArr.put(recallDetailArr.get(j));
                                            }
                                        }
                                    }
                                }

                                for (int i = 0; i < dataArr.length(); i++) {
                                    // 将当前json数组中的所有数据解析成对象
                                    ReceivedMessageBodyBean item = new ReceivedMessageBodyBean();
                                    ReceivedMessageBaseBean itemBaseBean = new ReceivedMessageBaseBean();
                                    JSONObject jsonObject = (JSONObject) dataArr.get(i);
                                    EscapeUtil.fillFromJson(item, itemBaseBean, jsonObject);
                                    if (MessageUtil.isTaskMsg(item)) { // 任务消息不处理
                                        continue;
                                    }

                                    unPushedSingleList.add(item);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 存入数据库的过程在子线程中
                            if (unPushedSingleList.size() != 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageUtil.handleSingleUnPushedMsg(unPushedSingleList);
                                        UIEvent event = new UIEvent(UIEventType.RefreshImList);
                                        UIEventManager.getInstance().broadcast(event);
                                    }
                                }).start();
                            }

                            JSONArray deleteArray = MyJsonUtils.getJSONArray(response, "delete");
                            if (deleteArray != null && deleteArray.length() > 0) {
                                deleteLocalMessage(deleteArray);
                            }
                            JSONArray clearArray = MyJsonUtils.getJSONArray(response, "clear");
                            if (clearArray != null && clearArray.length() > 0) {
                                clearLocalMessage(clearArray);
                            }
                        }

                        getUnPushedGroupMessages();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        getUnPushedGroupMessages();
                    }
                });
    }

    private void updateAvatar(Collection<String> currentTargetIds) {
        if (currentTargetIds == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.add("avatarIdList", NMafStringUtils.mergeStr(currentTargetIds, ",", ""));
        String url = UrlConstant.getFileUrl() + "avatar/obtain/uploaddates";
        url = UrlConstant.getTenantUrl(url);
        SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (MyJsonUtils.getString(response, "code").equals("0")) {
                        JSONArray avatarTimeArray = MyJsonUtils.getJSONArray(response, "data");
                        List<RecentChatVO> recentChatVOList = new ArrayList<>();
                        List<RecentChatVO> recentChatVOListPre = SnapDBManager.getInstance(mContext).obtainRecent();
                        for (int i = 0; i < avatarTimeArray.length(); i++) {
                            JSONObject item = avatarTimeArray.getJSONObject(i);
                            String imageId = MyJsonUtils.getString(item, "imageId");
                            String uploadDate = MyJsonUtils.getString(item, "uploadDate");
                            RecentChatVO recentChatVO = new RecentChatVO();
                            //群组头像另外处理
                            if (imageId.endsWith("_discussionGroup")) {
                                imageId = imageId.substring(0, imageId.indexOf("_discussionGroup"));
                                recentChatVO.setTargetId(imageId);
                                recentChatVO.setAvatarUploadTime(uploadDate);
                                for (RecentChatVO recentChatVOTemp : recentChatVOListPre) {
                                    if (imageId.equals(recentChatVOTemp.getTargetId())
                                            && !uploadDate.equals(recentChatVOTemp.getAvatarUploadTime())) {
                                        recentChatVOList.add(recentChatVO);
                                        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(imageId));
                                        break;
                                    }
                                }
                            } else if (imageId.endsWith("_user_mobile_middle")) {
                                imageId = imageId.substring(0, imageId.indexOf("_user_mobile_middle"));
                                recentChatVO.setTargetId(imageId);
                                recentChatVO.setAvatarUploadTime(uploadDate);
                                for (RecentChatVO recentChatVOTemp : recentChatVOListPre) {
                                    if ((imageId.equals(recentChatVOTemp.getTargetId())
                                            || imageId.equals(recentChatVOTemp.getAvatar()))
                                            && !uploadDate.equals(recentChatVOTemp.getAvatarUploadTime())) {
                                        recentChatVOList.add(recentChatVO);
                                        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlSmall(imageId));
                                        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlMiddle(imageId));
                                        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlLarge(imageId));
                                        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlOriginal(imageId));
                                        break;
                                    }
                                }
                            }
                        }
                        SnapDBManager.getInstance(mContext).batchUpdateRecentAvatarTime(recentChatVOList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
            }
        });
    }

    // 重发消息
    public void reSendChatMessage(final ReceivedMessageBodyBean msg) {
        String oldMsgId = msg.getId();
        getMapSendMsgs().remove(oldMsgId);
        //将重发的之前的消息从数据库删除，需要重新生成消息id
        SnapDBManager.getInstance(mContext).deleteMessages(oldMsgId);
        msg.setId(MessageUtil.generateNewMessageId());
        msg.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_ING);
        sendChatMessage(msg);
    }

    /**
     * 删除消息
     */
    public void deleteChatMessage(final ReceivedMessageBodyBean msg,SnapCallBack callBack) {
        String targetId = "";
        String errstr = mContext.getString(R.string.delete_msg_fail);
        RequestParams params = new RequestParams();
        String url = "";
        // 从当前数据库查找最后一条消息，如果是要删除的消息，就更新为item数据库的最后一条消息，否则什么都不干
        if (NMafStringUtils.equals(msg.getType(), "user") //单聊消息
                || TextUtils.equals("micro_app_msg", msg.getType())//微应用消息
                ) {
            // 删除对方，还是删除自己
            if (MessageUtil.isSendMsg(msg)) {
                targetId = msg.getRecipient();
            } else {
                targetId = msg.getSender();
            }
            url = UrlConstant.getImUrl() + "mobile/record/delete/single";
        } else if (NMafStringUtils.equals(msg.getType(), "group") //普通群聊
                   || NMafStringUtils.equals(msg.getType(), "teamGroup") //系统群聊
                   || NMafStringUtils.equals(msg.getType(), "public_account_1") //公众号消息
                   || NMafStringUtils.equals(msg.getType(), "public_account_0")) { //公众号消息
            if (MessageUtil.isSendMsg(msg)) {
                targetId = msg.getRecipient();
            } else {
                targetId = msg.getRecipient();
            }
            url = UrlConstant.getImUrl() + "mobile/record/delete/group";
        }

        params.put("chatObjectId", targetId);
        params.put("recordId", msg.getId());
        params.put("deviceType", "android");

        final String targetId1 = targetId;
        if (msg.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS) { //发送成功的消息，发送请求去服务器删除
            SnapHttpClient.getClient().post(mContext, url, params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (NMafStringUtils.equals(MyJsonUtils.getString(response, "code"),
                            "0")) {
                        //返回最后一条的消息,查看是不是删除消息
                        MessageVO lastMessageVO = getSnapDBManager().obtainTheLastMessage(targetId1,
                                msg.getType());
                        ReceivedMessageBodyBean lastMessageBody = MyJsonUtils.fromJson(lastMessageVO.getBody(), ReceivedMessageBodyBean.class);

                        boolean isLastMsg = false;
                        if (NMafStringUtils.equals(lastMessageBody.getId(), msg.getId())) {
                            isLastMsg = true;
                        }

                        getMapSendMsgs().remove(msg.getId());//内存中删除
                        getSnapDBManager().deleteMessages(msg.getId());//数据库中删除
                        //判断如果是最后一条，就更新最近聊天列表为上一条数据库留下的消息
                        if (isLastMsg) {
                            MessageVO vo = getSnapDBManager().obtainTheLastMessage(targetId1, msg.getType());
                            ReceivedMessageBodyBean lastMsg = null;
                            if (null != vo) {
                                lastMsg = MyJsonUtils.fromJson(vo.getBody(),
                                        ReceivedMessageBodyBean.class);
                                updateRecentMsg(lastMsg);
                            } else {
                                SnapDBManager.getInstance(mContext).deleteRecentChatMsgBody(targetId1, msg.getType());
                            }
                            UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                            event.putData("targetId", targetId1);
                            event.putData("messageType", msg.getType());
                            event.putData("lastMsg", lastMsg);
                            UIEventManager.getInstance().broadcast(event);
                        }
                        //删除消息成功
                        UIEventManager.getInstance().sendSuccessCallBack(callBack, msg);

                    } else {
                        UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errstr);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errstr);
                }

                @Override
                public void onFinish() {
                }

            });
        } else {
            //未发送成功的消息只在本地删除
            //返回最后一条的消息,查看是不是删除消息
            MessageVO lastMessageVO = getSnapDBManager().obtainTheLastMessage(targetId1,
                    msg.getType());
            ReceivedMessageBodyBean lastMessageBody = MyJsonUtils.fromJson(lastMessageVO.getBody(), ReceivedMessageBodyBean.class);

            //和当前数据库的最后一条一致
            boolean isLastMsg = false;
            if (NMafStringUtils.equals(lastMessageBody.getId(), msg.getId())) {
                isLastMsg = true;
            }

            getMapSendMsgs().remove(msg.getId());
            getSnapDBManager().deleteMessages(msg.getId());
            if (isLastMsg) {
                MessageVO vo = getSnapDBManager().obtainTheLastMessage(targetId1, msg.getType());
                ReceivedMessageBodyBean lastMsg = null;
                if (null != vo) {
                    lastMsg = MyJsonUtils.fromJson(vo.getBody(),
                            ReceivedMessageBodyBean.class);
                    updateRecentMsg(lastMsg);
                } else {
                    getSnapDBManager().deleteRecentChatMsgBody(targetId1, msg.getType());
                }
                UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                event.putData("targetId", targetId1);
                event.putData("messageType", msg.getType());
                event.putData("lastMsg", lastMsg);
                UIEventManager.getInstance().broadcast(event);
            }

            //删除消息成功
            UIEventManager.getInstance().sendSuccessCallBack(callBack, msg);
        }
    }

    public void clearChatLog(final String targetId, final String messageType, SnapCallBack callBack) {
        String url = "";
        String errstr = mContext.getString(R.string.clear_msg_fail);
        RequestParams params = new RequestParams();
        if (NMafStringUtils.equals(messageType, "user")
                || NMafStringUtils.equals(messageType, "micro_app_msg")) {
            url = UrlConstant.getImUrl() + "mobile/record/clear/single";
        } else if (NMafStringUtils.equals(messageType, "group")
                || NMafStringUtils.equals(messageType, "teamGroup")
                || NMafStringUtils.equals(messageType, "public_account")
                || NMafStringUtils.equals(messageType, "public_account_1")) {
            url = UrlConstant.getImUrl() + "mobile/record/clear/group";
        }

        params.put("chatObjectId", targetId);
        params.put("deviceType", "android");

        SnapHttpClient.getClient().post(mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (NMafStringUtils.equals(MyJsonUtils.getString(response, "code"),
                        "0")) {
                    getSnapDBManager().clearChatLog(targetId, messageType);
                    UIEvent event = new UIEvent();
                    event.setType(UIEventType.ClearChatLog);
                    event.putData("messageType", messageType);
                    event.putData("targetId", targetId);
                    UIEventManager.getInstance().broadcast(event);
                    //清空消息成功
                    Map<String, Object> data = new HashMap<>();
                    data.put("messageType", messageType);
                    data.put("targetId", targetId);
                    UIEventManager.getInstance().sendSuccessCallBack(callBack, data);
                } else {
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errstr);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                UIEventManager.getInstance().sendErrorCallBack(callBack, -1, errstr);
            }

            @Override
            public void onFinish() {
            }

        });
    }

    /**
     * 转发消息
     *
     * @param msg
     */
    public void forwardChatMessage(final ReceivedMessageBodyBean msg) {
        saveSendMessage(msg);
        updateRecentMsg(msg);
        getMapSendMsgs().put(msg.getId(), msg);
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        try {
            if (NMafStringUtils.equals(fmfb.getFrom(), "") || TextUtils.equals(fmfb.getFrom(), "GroupQRCard") || TextUtils.equals(fmfb.getFrom(), "public_account") ||
                    TextUtils.equals(fmfb.getFrom(), "public_account_article") || TextUtils.equals(msg.getMessage().getType(), "url")) { //文字等直接发送的类型
                doWebSocketSendChatMessage(msg);
                return;
            } else if (NMafStringUtils.equals(fmfb.getFrom(), "image")) {
                doWebSocketSendChatMessage(msg);
                return;
            } else if (NMafStringUtils.equals(fmfb.getFrom(), "CloudFile")) {//云盘文件
                RequestParams params = new RequestParams();
                if (NMafStringUtils.equals(msg.getType(),
                        "user")) {
                    params.put("id", fmfb.getId());
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    params.put("pathId", "0");
                    params.put("sizeInBytes", fmfb.getSize());
                    params.put("user1", UserProfileManager.getInstance()
                            .getCurrentUserInfo().getUserId());
                    params.put("user2", msg.getRecipient());
                    params.put("isImage", 0);
                } else if (NMafStringUtils.equals(msg.getType(),
                        "group") || NMafStringUtils.equals(msg.getType(),
                        "teamGroup")) {
                    params.put("id", fmfb.getId());
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    params.put("pathId", "0");
                    params.put("sizeInBytes", fmfb.getSize());
                    params.put("groupId", msg.getDiscussionGroupId()); // 本地会话群id
                    params.put("isImage", 0);
                }

                String ext = fmfb.getExt(); // 文件的扩展名
                String url;
                if (MyImageUtils.isImageMessageByExt(ext)) { // 则是图片文件
                    url = UrlConstant.getPanGroupUrl() + "uploadimage";
                    msg.getMessage().setMsg(
                            mContext.getString(R.string.msg_body_image));
                    fmfb.setFrom("image");
                    fmfb.setImageHeight(100);
                    fmfb.setImageWidth(100);
                } else {
                    url = UrlConstant.getPanGroupUrl() + "uploadfile";
                    fmfb.setFrom("CloudFile");
                    msg.getMessage().setMsg(
                            mContext.getString(R.string.msg_body_file));
                }

                SnapHttpClient.getDirect(url, params,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  JSONObject response) {
                                try {
                                    int code = response.getInt("errcode");
                                    String errMsg = MyJsonUtils.getString(response, "errmsg");
                                    if ((0 == code) || (-6 == code)) { // 0或-6时继续发送
                                        String uId = response.getString("uid");
                                        msg.getMessage().getFmfb().setuId(uId);
                                        doWebSocketSendChatMessage(msg);
                                    } else {
                                        onSendMsgError(msg, errMsg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSendMsgError(msg, "发送消息出错啦");
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {

                                onSendMsgError(msg, "发送消息出错啦");
                            }

                            @Override
                            public void onFinish() {
                            }

                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onSendMsgError(msg, "发送消息出错啦");
        }
    }

    /**
     * 将信息发送到服务器
     * 先保存消息并放入发送中的map，需要上传的文件上传成功后再通过websocket发送
     *
     * @param msg : 要发送的消息
     */
    public void sendChatMessage(final ReceivedMessageBodyBean msg) {
        saveSendMessage(msg);
        updateRecentMsg(msg);

        getMapSendMsgs().put(msg.getId(), msg);

        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        try {
            if (NMafStringUtils.equals(fmfb.getFrom(), "")
                    || NMafStringUtils.equals(fmfb.getFrom(), "location")
                    || NMafStringUtils.equals(fmfb.getFrom(), ("contact"))//通讯录名片
                    || TextUtils.equals(fmfb.getFrom(), "GroupQRCard")
                    || TextUtils.equals(fmfb.getFrom(), "public_account")
                    || TextUtils.equals(fmfb.getFrom(), "public_account_article")
                    || TextUtils.equals(msg.getMessage().getType(), "url")) {
                doWebSocketSendChatMessage(msg);
                return; // 无需上传，直接发送
            } else if (NMafStringUtils.equals(fmfb.getFrom(), "file")) { // 文件类型
                // 如果是语音文件，就发送到服务器保存
                RequestParams params = new RequestParams();
                params.put("creator", UserProfileManager.getInstance()
                        .getCurrentUserInfo().getUserId());
                params.put("mfile", new File(fmfb.getThumbnailPath()));
                SnapHttpClient.postFile(mContext,
                        "mobile/file/voice/upload", params,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  JSONObject response) {
                                try {
                                    if (response.getInt("code") == 0) {
                                        String fileId = response.getJSONObject("data").getString("fileId");
                                        fmfb.setId(fileId);
                                        doWebSocketSendChatMessage(msg);
                                    } else {
                                        onSendMsgError(msg, "发送消息出错啦");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSendMsgError(msg, "发送消息出错啦");
                                }
                            }

                            @Override
                            public void onFailure(Throwable e, String content) {
                                onSendMsgError(msg, "发送消息出错啦");
                            }

                            @Override
                            public void onFinish() {
                            }

                        });
            } else if (NMafStringUtils.equals(fmfb.getFrom(), "video")) { // 视频类型
                if (!MyImageUtils.isValidImageFile(fmfb.getVideoImageRealPath())) { // 视频略缩图文件无效
                    onSendMsgError(msg, "视频缩略图生成错误");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("creator", UserProfileManager.getInstance()
                            .getCurrentUserInfo().getUserId());
                    params.put("name", "image");
                    params.put("image", new File(fmfb.getVideoImageRealPath()));

                    SnapHttpClient.postFile(mContext, "image/upload",
                            params, new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                                      JSONObject response) {

                                    try {
                                        int code = response.getInt("code");
                                        if (code == 0) {
                                            String imageId = MyJsonUtils
                                                    .getJSONObject(
                                                            response,
                                                            "data").getString(
                                                            "imageId");

                                            // 保存视频略缩图Id
                                            fmfb.setVideoImage(imageId);

                                            RequestParams paramsVideo = new RequestParams();
                                            paramsVideo
                                                    .put("creator",
                                                            UserProfileManager
                                                                    .getInstance()
                                                                    .getCurrentUserInfo()
                                                                    .getUserId());
                                            paramsVideo
                                                    .put("mfiles",
                                                            new File(
                                                                    fmfb.getRealPath()));
                                            paramsVideo.put("needCompress", false);

                                            SnapHttpClient.postFile(
                                                    mContext,
                                                    "file/upload",
                                                    paramsVideo,
                                                    new JsonHttpResponseHandler() {

                                                        @Override
                                                        public void onSuccess(
                                                                int statusCode,
                                                                JSONObject response) {
                                                            try {
                                                                int code = MyJsonUtils
                                                                        .getInt(response,
                                                                                "code",
                                                                                -1);
                                                                JSONObject jsonObject = MyJsonUtils
                                                                        .getJSONObjectOfArray(
                                                                                MyJsonUtils
                                                                                        .getJSONArray(
                                                                                                response,
                                                                                                "data"),
                                                                                0);
                                                                if (code == 0) {
                                                                    String fileId = MyJsonUtils
                                                                            .getString(
                                                                                    jsonObject,
                                                                                    "fileId");
                                                                    fmfb.setId(fileId);
                                                                    doWebSocketSendChatMessage(msg);

                                                                } else {
                                                                    onSendMsgError(msg, "发送消息出错啦");
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                onSendMsgError(msg, "发送消息出错啦");
                                                            }

                                                        }

                                                        @Override public void onFailure(Throwable e, String content) {

                                                            onSendMsgError(msg, "发送消息出错啦");
                                                        }

                                                    });

                                        } else {
                                            onSendMsgError(msg, "发送消息出错啦");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onSendMsgError(msg, "发送消息出错啦");
                                    }

                                }

                                @Override public void onFailure(Throwable e, String content) {

                                    onSendMsgError(msg, "发送消息出错啦");
                                }

                            });
                }
            } else if (NMafStringUtils.equals(fmfb.getFrom(), "image")) {
                if (!MyImageUtils.isValidImageFile(fmfb
                        .getThumbnailPath())) { // 压缩后的图片文件无效
                    onSendMsgError(msg, "您发送的不是一个有效的图片文件");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("creator", UserProfileManager.getInstance()
                            .getCurrentUserInfo().getUserId());
                    params.put("name", "image");
                    params.put("image", new File(fmfb.getThumbnailPath()));
                    params.put("imgType", fmfb.getHaveOriginal());
                    SnapHttpClient.postFile(mContext, "image/upload",
                            params, new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                                      JSONObject response) {

                                    try {
                                        int code = response.getInt("code");
                                        if (code == 0) {
                                            String imageId = response.getJSONObject("data").getString("imageId");
                                            int imageWidth = response.getJSONObject("data").getInt("imageWidth");
                                            int imageHeight = response.getJSONObject("data").getInt("imageHeight");
                                            int mthumbnailWidth = response.getJSONObject("data").getInt("mthumbnailWidth");
                                            int mthumbnailHeight = response.getJSONObject("data").getInt("mthumbnailHeight");
                                            fmfb.setId(imageId);
                                            fmfb.setImageWidth(imageWidth);
                                            fmfb.setImageHeight(imageHeight);
                                            fmfb.setMthumbnailWidth(mthumbnailWidth);
                                            fmfb.setMthumbnailHeight(mthumbnailHeight);

                                            doWebSocketSendChatMessage(msg);
                                        } else {
                                            onSendMsgError(msg, "发送消息出错啦");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onSendMsgError(msg, "发送消息出错啦");
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e,
                                                      String content) {
                                    onSendMsgError(msg, "发送消息出错啦");
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                }

            } else if (NMafStringUtils.equals(fmfb.getFrom(), "CloudFile")) {//云盘文件
                RequestParams params = new RequestParams();
                if (NMafStringUtils.equals(msg.getType(),
                        "user")) {
                    params.put("id", fmfb.getId());
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    params.put("pathId", "0");
                    params.put("sizeInBytes", fmfb.getSize());
                    params.put("user1", UserProfileManager.getInstance()
                            .getCurrentUserInfo().getUserId());
                    params.put("user2", msg.getRecipient());
                    params.put("isImage", 0);
                } else if (NMafStringUtils.equals(msg.getType(),
                        "group") || NMafStringUtils.equals(msg.getType(),
                        "teamGroup")) {
                    params.put("id", fmfb.getId());
                    params.put("filename", URLEncoder.encode(fmfb.getName()));
                    params.put("pathId", "0");
                    params.put("sizeInBytes", fmfb.getSize());
                    params.put("groupId", msg.getDiscussionGroupId()); // 本地会话群id
                    params.put("isImage", 0);
                }

                String ext = fmfb.getExt(); // 文件的扩展名
                String url;
                if (MyImageUtils.isImageMessageByExt(ext)) { // 则是图片文件
                    url = UrlConstant.getPanGroupUrl() + "uploadimage";
                    msg.getMessage().setMsg(mContext.getString(R.string.msg_body_image));
                    fmfb.setFrom("image");
                    fmfb.setImageHeight(100);
                    fmfb.setImageWidth(100);
                } else {
                    url = UrlConstant.getPanGroupUrl() + "uploadfile";
                    fmfb.setFrom("CloudFile");
                    msg.getMessage().setMsg(mContext.getString(R.string.msg_body_file));
                }

                SnapHttpClient.getDirect(url, params,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  JSONObject response) {
                                try {
                                    int code = response.getInt("errcode");
                                    if ((0 == code) || (-6 == code)) { // 0或-6时继续发送
                                        String uId = response.getString("uid");
                                        msg.getMessage().getFmfb().setuId(uId);
                                        doWebSocketSendChatMessage(msg);
                                    } else {
                                        String errMsg = MyJsonUtils.getString(response, "errmsg");
                                        onSendMsgError(msg, errMsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSendMsgError(msg, "发送消息出错啦");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                onSendMsgError(msg, "发送消息出错啦");
                            }

                            @Override
                            public void onFinish() {
                            }

                        });
            } else if (NMafStringUtils.equals(fmfb.getFrom(), "folder")) { // 云盘文件夹
                RequestParams params = new RequestParams();
                params.put("dirId", fmfb.getId());
                params.put("shareToId", msg.getRecipient());
                if (NMafStringUtils.equals(msg.getType(), "user")) {
                    params.put("shareType", "0"); // 单聊为0，群聊为1
                } else if (NMafStringUtils.equals(msg.getType(),
                        "group") || NMafStringUtils.equals(msg.getType(),
                        "teamGroup")) {
                    params.put("shareType", "1");
                }
                String url = UrlConstant.getPanBaseUrl() + "fileDirShare/share";
                SnapHttpClient.getDirect(url, params,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  JSONObject response) {

                                try {
                                    int code = MyJsonUtils.getInt(response, "errcode", -1);
                                    String errMsg = MyJsonUtils.getString(response, "errmsg");
                                    if (code == 0) {
                                        String shareId = MyJsonUtils.getString(response, "shareId");
                                        msg.getMessage().getFmfb().setshareId(shareId); // 文件夹分享生成的分享id
                                        doWebSocketSendChatMessage(msg);
                                    } else {
                                        onSendMsgError(msg, errMsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSendMsgError(msg, "发送消息出错啦");
                                }
                            }

                            @Override public void onFailure(Throwable e, String content)
 {

                                onSendMsgError(msg, "发送消息出错啦");
                            }

                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onSendMsgError(msg, "发送消息出错啦");
        }
    }

    /**
     * 统一的发送失败接口
     *
     * @param errstr 失败的信息
     */
    private void onSendMsgError(ReceivedMessageBodyBean msg, String errstr) {
        msg.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_FAIL);
        String chatId = MessageUtil.getBothId(msg);
        String body = MyJsonUtils.toJsonStr(msg);
        Log.d("snap_im_test", "notifyHandler:\t" + body);
        getMapSendMsgs().remove(msg.getId());
        getSnapDBManager().updateMessageStatus(
                msg.getLocalMsgStatus(), chatId, msg.getId(),
                msg.getTime(), body);
        updateRecentMsg(msg);
        UIEvent event = new UIEvent(UIEventType.SendMsgFail);
        event.putData("message", msg);
        event.putData("errmsgstr", errstr);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 获取正在发送的消息
     *
     * @return
     */
    public Map<String, ReceivedMessageBodyBean> getMapSendMsgs() {
        if (this.mapSendMsgs == null) {
            mapSendMsgs = new ConcurrentHashMap<String, ReceivedMessageBodyBean>();
        }
        return mapSendMsgs;
    }

    /**
     * 通过web-socket发送消息
     *
     * @param msg
     */
    public void doWebSocketSendChatMessage(ReceivedMessageBodyBean msg) {
        if (!this.isWebSocketConnected() || !CheckNetUtil.isNetworkAvailable()) {
            onSendMsgError(msg, "发送消息失败,请检查网络连接！");
            return;
        } else if (!NMafStringUtils.equals(msg.getType(),
                "user") && !NMafStringUtils.equals(msg.getType(),
                "group") && !NMafStringUtils.equals(msg.getType(),
                "teamGroup")) {
            throw new RuntimeException("不支持的消息类型" + msg.getType());
        }

        String destination = null;
        if ("user".equals(msg.getType())) { // 单聊发送消息
            destination = Constant.Topic.SEND_DESTINATION.getTopicStr();
        } else if ("group".equals(msg.getType()) || "teamGroup".equals(msg.getType())) { // 群聊中发送消息
            destination = Constant.Topic.SEND_MSG_FOR_GROUP.getTopicStr();
        } else if ("security".equals(msg.getType())) { // 安全聊天发送消息
            destination = Constant.App.SECURITY_CHAT_SENDMSG.getAppStr();
        }

        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        BaseFileBean fileBean = null;
        if (!NMafStringUtils.equals(fmfb.getFrom(), "")) {
            fileBean = new BaseFileBean();
            fileBean.setId(fmfb.getId());
            fileBean.setName(fmfb.getName());
            fileBean.setSize(fmfb.getSize());
            fileBean.setExt(fmfb.getExt());
            fileBean.setFrom(fmfb.getFrom());
            fileBean.setuId(fmfb.getuId());
            fileBean.setPathId(fmfb.getPathId());
            fileBean.setshareId(fmfb.getshareId()); // 分享id
            fileBean.setOwner(fmfb.getOwner());
            fileBean.setOwnerName(fmfb.getOwnerName());
            fileBean.setSecond(fmfb.getSecond());
            fileBean.setImageWidth(fmfb.getImageWidth());
            fileBean.setImageHeight(fmfb.getImageHeight());
            fileBean.setMthumbnailWidth(fmfb.getMthumbnailWidth());
            fileBean.setMthumbnailHeight(fmfb.getMthumbnailHeight());
            fileBean.setHaveOriginal(fmfb.getHaveOriginal());
            fileBean.setLocation(fmfb.getLocation());
            fileBean.setContact(fmfb.getContact());
            fileBean.setVideoImage(fmfb.getVideoImage());
            fileBean.setInfo(fmfb.getInfo());
            fileBean.setContent(fmfb.getContent());
        }

        BaseMessageBean bmb = new BaseMessageBean(msg.getId(), msg.getMessage().getMsg(), fileBean);
        SendMessageBean smb = new SendMessageBean("SEND", destination,
                msg.getRecipient(), bmb);
        smb.setReferUserIdList(msg.getReferUserIdList());
        String strMsg = smb.toString();
        this.websocketSend(strMsg);
    }

    /**
     * 保存该条消息到本地数据库
     *
     * @param data
     */
    private void saveSendMessage(ReceivedMessageBodyBean data) {
        MessageVO messageVO = new MessageVO(data);
        String ext = data.getMessage().getFmfb().getExt();
        if (MyImageUtils.isImageMessageByExt(ext)) {
            messageVO.setMediaType("image");
        }
        messageVO.setDate(new Date().getTime());
        messageVO.setReadState(1);
        messageVO.setSendState(data.getLocalMsgStatus());
        String chatId = MessageUtil.getBothId(data);
        messageVO.setBothId(chatId);
        getSnapDBManager().addMessageIfNotExist(messageVO);
    }

    /**
     * 更新最近聊天列表
     *
     * @param data
     */
    public void updateRecentMsg(ReceivedMessageBodyBean data) {
        if (data == null) {
            return;
        }
        String targetUserId;
        String targetUserName;
        if (NMafStringUtils.equals(data.getType(), "user") || TextUtils.equals(data.getType(), "micro_app_msg")) {
            if (MessageUtil.isSendMsg(data)) {
                targetUserId = data.getRecipient();
                targetUserName = data.getRecipientName();
            } else {
                targetUserId = data.getSender();
                targetUserName = data.getSenderName();
            }
        } else if (NMafStringUtils.equals(data.getType(), "group") || NMafStringUtils.equals(data.getType(),
                "teamGroup") || NMafStringUtils.equals(data.getType(), "public_account_0") || NMafStringUtils.equals(data.getType(),
                "public_account_1")) {
            if (MessageUtil.isSendMsg(data)) {
                targetUserId = data.getRecipient();
                targetUserName = data.getName();
            } else {
                targetUserId = data.getRecipient();
                targetUserName = data.getRecipientName();
            }
        } else {
            throw new RuntimeException("不支持的保存的消息类型" + data.getType());
        }
        RecentChatVO recentChatVO =
                new RecentChatVO(targetUserId, targetUserName, data.getMessage()
                        .getMsg(), data.getTime(), data.getType(),
                        data.getNewMsgCtr(), data.getDiscussionGroupId(), data.getDept(), data.getCreatorId(), data.getLocalMsgStatus(), data.getAvatar());
        if (data.getMessage().getMsgJson() != null) {
            recentChatVO.setMsgShow(data
                    .getMessage().getMsgJson().title);
        }

        getSnapDBManager().saveRecent(recentChatVO, false, false);
    }

    /**
     * 获取数据库操作管理类
     *
     * @return
     */
    private SnapDBManager getSnapDBManager() {
        return SnapDBManager.getInstance(mContext);
    }

    public void deleteSingleLocalChatMessage(String targetId, String messageId, String msgType) {
        // 从当前数据库查找最后一条消息，如果是要删除的消息，就更新为item数据库的最后一条消息，否则什么都不干
        MessageVO lastMessageVO = getSnapDBManager().obtainTheLastMessage(targetId,
                msgType);
        if (lastMessageVO != null) {
            ReceivedMessageBodyBean lastMessageBody = MyJsonUtils.fromJson(lastMessageVO.getBody(), ReceivedMessageBodyBean.class);
            boolean isLastMsg = false;
            // 将该消息从存储删除。
            MessageVO messageContent;
            String chatId;
            if (msgType.equals("user") || msgType.equals("security")) {
                chatId = MessageUtil.constructBothId(UserProfileManager.getInstance().getCurrentUserId(), targetId);
            } else {
                chatId = targetId;
            }
            //删除前查询是否存在该条聊天记录
            messageContent = getSnapDBManager().obtainMessagesById(chatId, msgType, messageId);
            getMapSendMsgs().remove(messageId);
            getSnapDBManager().deleteMessages(messageId);


            //更新最近聊天列表
            if (NMafStringUtils.equals(lastMessageBody.getId(), messageId)) {
                isLastMsg = true;
            }
            if (isLastMsg) {
                MessageVO vo = getSnapDBManager().obtainTheLastMessage(targetId, msgType);
                ReceivedMessageBodyBean lastMsg = null;
                if (null != vo) {
                    lastMsg = MyJsonUtils.fromJson(vo.getBody(),
                            ReceivedMessageBodyBean.class);
                    updateRecentMsg(lastMsg);
                } else {
                    getSnapDBManager().deleteRecentChatMsgBody(targetId, msgType);
                }
                UIEvent event = new UIEvent(UIEventType.RefreshRecentChatLastMsg);
                event.putData("targetId", targetId);
                event.putData("messageType", msgType);
                event.putData("lastMsg", lastMsg);
                UIEventManager.getInstance().broadcast(event);
            }

            Activity currentActivity = NMafApplication
                    .getApplication().getAppManager().currentActivity();
            boolean isChatting = currentActivity instanceof BaseChatActivity;
            if (isChatting) {
                String currentTargetId = ((BaseChatActivity) currentActivity).getTargetId();
                //目标session相符，刷新聊天界面
                if (targetId.equals(currentTargetId)) {
                    List<ReceivedMessageBodyBean> deletedBodyBeanList = null;
                    if (messageContent != null) {
                        ReceivedMessageBodyBean deletedBodyBean = MyJsonUtils.fromJson(messageContent
                                .getBody(), ReceivedMessageBodyBean.class);
                        if (deletedBodyBeanList == null) {
                            deletedBodyBeanList = new ArrayList<>();
                        }
                        if (deletedBodyBean != null) {
                            deletedBodyBeanList.add(deletedBodyBean);
                        }
                    }

                    if (deletedBodyBeanList != null && deletedBodyBeanList.size() > 0) {

                        UIEvent event = new UIEvent(UIEventType.RefreshChatMessage);
                        event.putData("messageType", msgType);
                        event.putData("targetId", targetId);
                        event.putData("deletedMsgBodyBean", deletedBodyBeanList);
                        UIEventManager.getInstance().broadcast(event);
                    }
                }
            }
        }
    }

    /**
     * 删除多条消息
     *
     * @param targetId
     * @param messageIds
     */
    public void deleteMultipleLocalChatMessage(String targetId, ArrayList<String> messageIds, String messageType) {

        List<ReceivedMessageBodyBean> deletedBodyBeanList = null;
        Activity currentActivity = NMafApplication.getApplication().getAppManager()
                .currentActivity();
        boolean isChatting = currentActivity instanceof BaseChatActivity;
        if (!isChatting) { // 当前不在聊天界面
            SnapDBManager.getInstance(currentActivity).deleteMultipleMessages(messageIds);

        } else if (isChatting) { // 正在查看当前聊天消息
            String currentTargetId = ((BaseChatActivity) currentActivity).getTargetId();
            if (targetId.equals(currentTargetId)) { //删除就回刷新
                int length = messageIds.size();
                String chatId;
                if (messageType.equals("user") || messageType.equals("security")) {
                    chatId = MessageUtil.constructBothId(UserProfileManager.getInstance().getCurrentUserId(), targetId);
                } else {
                    chatId = targetId;
                }
                for (int j = 0; j < length; j++) {
                    String messageId = messageIds.get(j);
                    //删除前查询是否存在该条聊天记录
                    MessageVO messageContent = getSnapDBManager().obtainMessagesById(chatId, messageType, messageId);
                    if (messageContent != null) {
                        ReceivedMessageBodyBean deletedBodyBean = MyJsonUtils.fromJson(messageContent.getBody(), ReceivedMessageBodyBean.class);
                        if (deletedBodyBeanList == null) {
                            deletedBodyBeanList = new ArrayList<>();
                        }
                        if (deletedBodyBean != null) {
                            deletedBodyBeanList.add(deletedBodyBean);
                        }
                    }
                    getMapSendMsgs().remove(messageId);
                }

                // 在数据库删除该条消息记录
                SnapDBManager.getInstance(currentActivity).deleteMultipleMessages(messageIds);
                //刷新单聊聊天记录
                if (deletedBodyBeanList != null && deletedBodyBeanList.size() > 0) {
                    UIEvent event = new UIEvent(UIEventType.RefreshChatMessage);
                    event.putData("deletedMsgBodyBean", deletedBodyBeanList);
                    event.putData("messageType", messageType);
                    event.putData("targetId", targetId);
                    UIEventManager.getInstance().broadcast(event);
                }
            } else {
                SnapDBManager.getInstance(currentActivity).deleteMultipleMessages(messageIds);
            }
        }
    }

    /**
     * 删除deleteTime之前的消息
     * @param targetId  单聊对象id
     * @param deleteTime 清空时间
     * @param messageType 消息类型
     */
    public void clearSingleLocalMessageByTime(String targetId, String deleteTime, String messageType) {
        getSnapDBManager().clearChatLogByTime(targetId, messageType, deleteTime);
        Log.d(TAG, "dev.test clearSingleLocalMessageByTime ");
        UIEvent event = new UIEvent();
        event.setType(UIEventType.ClearChatLog);
        event.putData("messageType", messageType);
        event.putData("targetId", targetId);
        UIEventManager.getInstance().broadcast(event);
    }

    public void clearMultipleLocalMessageByTime(String targetId, String messageType, String
            deleteTime) {
        getSnapDBManager().clearChatLogByTime(targetId, messageType, deleteTime);
        Activity currentActivity = NMafApplication
                .getApplication().getAppManager().currentActivity();
        boolean isChatting = currentActivity instanceof BaseChatActivity;
        //刷新单聊聊天记录
        if (isChatting) {
            //目标session相符，刷新聊天界面
            String currentTargetId = ((BaseChatActivity) currentActivity).getTargetId();
            if (targetId.equals(currentTargetId)) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.ClearChatLog);
                event.putData("messageType", messageType);
                event.putData("targetId", targetId);
                UIEventManager.getInstance().broadcast(event);
            }
        }
    }
}
