package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.EscapeUtil;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ImContactsAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.vo.RecentChatVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 公众号动态列表
 */
public class OfficialAccountsDynamicListActivity extends NmafFragmentActivity {

    private ListView mListView;

    private SnapTitleBar mTitleBar;

    // 联系人列表adapter
    private ImContactsAdapter mAdapter;

    /**
     * 当前聊天目标ID
     */
    private String targetUserId = "public_account";

    /**
     * 总群聊列表
     */
    private static List<Map.Entry<String, ReceivedMessageBodyBean>> contactsList;

    /**
     * 总群聊map
     */
    private static ConcurrentHashMap<String, ReceivedMessageBodyBean> contactsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unread for the official-account entry is reset both here on open and when the title
        // bar's back button is pressed.
        setContentView(R.layout.activity_official_accounts_dynamic_list);
        initView();
        initListeners();
        initData();
        //设置当前未读消息为0
        ImListUtil.setRecentMsgAllReadIfExist(targetUserId, "public_account");
    }

    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.mListView);
    }

    public void initListeners() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置当前未读消息为0
                ImListUtil.setRecentMsgAllReadIfExist(targetUserId, "public_account");
                finish();
            }
        });
        // 绑定滑动监听
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The start-topic subscription is registered before the list is built, keyed by
        // targetUserId "public_account".
        subChatStartHandler();
        mAdapter = new ImContactsAdapter(this.getActivity());
        // 绑定adapter
        mListView.setAdapter(mAdapter);
        // 群聊列表初始化
        contactsMap = new ConcurrentHashMap<>(30);
        // 从数据库获取数据
        getDataFromDB();
        //从服务器获取数据
        getDataFromServer();

    }

    /**
     * 从DB获取列表信息
     */
    public void getDataFromDB() {
        // 从数据库获取数据
        List<RecentChatVO> recentChatVOs = SnapDBManager.getInstance(getApplicationContext()).obtainOfficialAccountsDynamicRecent();
        // DB rows are shown first so the list is filled before, or without, the server reply.
        List<ReceivedMessageBodyBean> dataList = new ArrayList<>();
        // 构造Item
        constructContactList(dataList, recentChatVOs);
        // 构造群聊列表
        MessageUtil.constructContatcMap(contactsMap, dataList);
        // The sort result replaces contactsList; the adapter is given the new list before
        // notifying.
        contactsList = ImListUtil.sortContact(contactsMap);
        // 将list数据设置给群聊列表
        mAdapter.setList(contactsList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务器获取列表信息
     */
    public void getDataFromServer() {
        //如果网络有效，则从服务器取数据
        if (CheckNetUtil.isNetworkAvailable()) {
            // With no network this request is skipped and only the DB rows are shown.
            String refreshURL = UrlConstant.getImUrl() + "panel-recent-public-account";
            //获取聊天列表
            SnapHttpClient.getDirect(refreshURL, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.json.JSONObject response) {
                    super.onSuccess(statusCode, response);
                    // A missing "code" reads as -1, so only an explicit 0 updates the list.
                    int code = MyJsonUtils.getInt(response, "code", -1);
                    MyJsonUtils.getString(response, "msg");
                    if (code == 0) {
                        // A missing "data" array leaves the list as loaded from the DB.
                        org.json.JSONArray jsonArray = MyJsonUtils.getJSONArray(response, "data");
                        if (jsonArray != null) {
                            List<ReceivedMessageBodyBean> dataList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReceivedMessageBodyBean itemBodyBean;
                                try {
                                    itemBodyBean = new ReceivedMessageBodyBean();
                                    ReceivedMessageBaseBean itemBaseBean = new ReceivedMessageBaseBean();
                                    org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray.get(i);
                                    // 设置Body及System相关属性
                                    EscapeUtil.fillFromJson(itemBodyBean, itemBaseBean, jsonObject);
                                    // 群聊数据需设定时间为最新聊天时间
                                    itemBodyBean.setTime(itemBodyBean.getChatTime());
                                    dataList.add(itemBodyBean);
                                } catch (JSONException e) {
                                    // An element that fails to parse is skipped; the rest of the
                                    // array is still processed.
                                    e.printStackTrace();
                                }
                            }
                            //保存最新数据到数据库
                            MessageUtil.handleOfficailAccountsOptionalRecentChatList(dataList);
                            // 构造群聊列表
                            MessageUtil.constructContatcMap(contactsMap, dataList);
                            // Server rows are merged into the same map as the DB rows, so entries
                            // with the same key are replaced rather than duplicated.
                            contactsList = ImListUtil.sortContact(contactsMap);
                            // 将list数据设置给群聊列表
                            mAdapter.setList(contactsList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }
            });
        }
    }

    /**
     * 刷新群聊列表
     */
    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecent(UIEvent uiEvent) {
        notifyListDataChanged(true);
    }

    /**
     * 公众号订阅状态改变
     * 取消订阅，从列表中删除该公众号
     */
    @UIEventHandler(UIEventType.OfficialAccountsFollowStatusMsg)
    public void eventOnOfficailAccountsFollowStatus(UIEvent uiEvent) {
        String officialAccountsId = uiEvent.getString("id");
        String followStatus = uiEvent.getString("OFFICIAL_ACCOUNT_FOLLOW_STATUS");
        //取消关注公众号信息
        String key = officialAccountsId + "public_account_1";
        // Only status "0" (not followed) removes the entry; any other status leaves the list
        // unchanged.
        if (TextUtils.equals("0", followStatus)) {
            //0未关注
            contactsMap.remove(key);
            notifyListDataChanged(true);
        }
    }

    /**
     * 公众号重命名事件处理
     * 更新列表信息
     */
    @UIEventHandler(UIEventType.OfficialAccountsRenameMsg)
    public void eventOnOfficailAccountsRename(UIEvent uiEvent) {
        String officialAccountsId = uiEvent.getString("id");
        String officailAccountsName = uiEvent.getString("OFFICIAL_ACCOUNT_NAME");
        String key = officialAccountsId + "public_account_1";
        // A rename for an account not in the list is ignored.
        if (contactsMap.containsKey(key)) {
            ReceivedMessageBodyBean bean = contactsMap.get(key);
            bean.setName(officailAccountsName);
            bean.setRecipientName(officailAccountsName);
            notifyListDataChanged(true);
        }
    }

    /**
     * 清空聊天记录同步聊天列表
     */
    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent uiEvent) {
        String targetId = uiEvent.getString("targetId");
        String msgType = uiEvent.getString("messageType");
        // Only clears for official-account messages. The follow-up event below uses type
        // "public_account", so this handler ignores it and it does not loop.
        if (TextUtils.equals("public_account_1", msgType)) {
            String key = targetId + msgType;
            contactsMap.remove(key);
            notifyListDataChanged(true);
            // Once the last account is cleared, the parent "public_account" entry is cleared too.
            if (contactsMap.isEmpty()) {
                UIEvent uiEvent1 = new UIEvent();
                uiEvent1.setType(UIEventType.ClearChatRecent);
                uiEvent1.putData("targetId", "public_account");
                uiEvent1.putData("messageType", "public_account");
                UIEventManager.getInstance().broadcast(uiEvent1);
            }
        }
    }

    /**
     * 接收消息
     */
    @UIEventHandler(UIEventType.ReceivedSingleMsg)
    public void eventOnReceivedMsg(UIEvent uiEvent) {
        String targetUserId = (String) uiEvent.getData("targetUserId");
        String data = (String) uiEvent.getData("message_type");
        ReceivedMessageBodyBean bodyBean = (ReceivedMessageBodyBean) uiEvent.getData("message");
        // Events without a message body are ignored.
        if (null == bodyBean) return;
        if (TextUtils.equals("public_account_1", bodyBean.getType())) {
            String msgType = bodyBean.getType();
            // The key is built from the event's targetUserId, not from the body's sender.
            String key = targetUserId + msgType;
            if (!contactsMap.containsKey(key)) {
                ReceivedMessageBodyBean dataBodyBean = new ReceivedMessageBodyBean();
                dataBodyBean.setSecurityFlag(bodyBean.getSecurityFlag());
                dataBodyBean.setType(msgType);
                dataBodyBean.setUserId(targetUserId);
                dataBodyBean.setName(bodyBean.getName());
                //消息内容
                dataBodyBean.setMessage(bodyBean.getMessage());
                // The preview text is prefixed with the account name, e.g. name "A" and msg "hi"
                // give "A：hi".
                dataBodyBean.getMessage().setMsg(bodyBean.getName() + "：" + bodyBean.getMessage().getMsg());
                //时间
                dataBodyBean.setTime(bodyBean.getTime());
                //是否发送消息，不是则为消息未读
                if (!MessageUtil.isSendMsg(bodyBean)) {
                    // A message for the chat that is open now stays unread-free; any other chat
                    // starts at 1.
                    if (ImHelper.CURRENT_CHAT_USERID.equals(bodyBean.getSender())
                            && ImHelper.CURRENT_CHAT_TYPE.equals(bodyBean.getType())) {
                        dataBodyBean.setNewMsgCtr(0);
                    } else {
                        dataBodyBean.setNewMsgCtr(1);
                    }
                }
                // A new entry always needs a full re-sort to find its position.
                contactsMap.put(key, dataBodyBean);
                notifyListDataChanged(true);
            } else {
                ReceivedMessageBodyBean item = contactsMap.get(key);
                // 填充消息内容
                item.setMessage(bodyBean.getMessage());
                // 填充群主/聊天对象
                item.setSenderName(bodyBean.getSenderName());
                // 填充时间
                item.setTime(bodyBean.getTime());
                //重置发送状态
                item.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_SUCCESS);
                // The incoming type is aligned with the stored entry's type before the open-chat
                // comparison below.
                bodyBean.setType(item.getType());
                item.setName(bodyBean.getSenderName());

                //未读消息+1
                if (!MessageUtil.isSendMsg(bodyBean)) {
                    if (ImHelper.CURRENT_CHAT_USERID.equals(bodyBean.getSender())
                            && ImHelper.CURRENT_CHAT_TYPE.equals(bodyBean.getType())) {
                        item.setNewMsgCtr(0);
                    } else {
                        // Each received message that was not sent by this user adds one to the
                        // unread count.
                        item.setNewMsgCtr(item.getNewMsgCtr() + 1);
                    }
                    //设置接收的名字
                    item.setName(bodyBean.getSenderName());
                }
                //关注位置
                Boolean isAttacted = true;
                // contactsList is null until the first load. If this key is already first, the
                // current order is kept and the list is not re-sorted.
                if (null != contactsList && contactsList.size() > 0) {
                    if (key.equals(contactsList.get(0).getKey())) {
                        //第一条数据不需要重新排序
                        isAttacted = false;
                    } else {
                        //重新置顶
                        isAttacted = true;
                    }
                }
                notifyListDataChanged(isAttacted);
            }
        }
    }

    public String getMessageType() {
        return "public_account";
    }

    public String getTargetId() {
        return "public_account";
    }


    /**
     * 通知列表数据改变
     *
     * @param isNeedReSet 是否重新排序
     */
    public void notifyListDataChanged(boolean isNeedReSet) {
        // With false, the previous order is kept and only the adapter is refreshed.
        if (isNeedReSet) {
            contactsList = ImListUtil.sortContact(contactsMap);
        }
        mAdapter.setList(contactsList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 构造群聊列表
     *
     * @param datas
     * @param recentChatVOs
     */
    private void constructContactList(List<ReceivedMessageBodyBean> datas, List<RecentChatVO> recentChatVOs) {
        // DB rows carry no separate sender, so the sender id and name are taken from the target.
        for (RecentChatVO recentChatVO : recentChatVOs) {
            ReceivedMessageBodyBean messageBodyBean = new ReceivedMessageBodyBean();
            messageBodyBean.setUserId(recentChatVO.getTargetId());
            messageBodyBean.setName(recentChatVO.getTargetName());
            // 设置消息
            messageBodyBean.getMessage().setMsg(recentChatVO.getMessage());
            messageBodyBean.setTime(recentChatVO.getTime());
            messageBodyBean.setType(recentChatVO.getMsgType());
            // 未读消息数量
            messageBodyBean.setNewMsgCtr(recentChatVO.getNewMsgCount());
            // 消息组ID
            messageBodyBean.setDiscussionGroupId(recentChatVO.getDiscussionGroupId());
            // 创建者ID
            messageBodyBean.setCreatorId(recentChatVO.getCreatorId());
            messageBodyBean.setDept(recentChatVO.getDept());
            // 消息状态
            messageBodyBean.setLocalMsgStatus(recentChatVO.getLocalSendState());
            // 消息发送者
            messageBodyBean.setSender(messageBodyBean.getUserId());
            // 发送者名称
            messageBodyBean.setSenderName(messageBodyBean.getName());
            // 头像
            messageBodyBean.setAvatar(recentChatVO.getAvatar());
            // 置顶时间
            messageBodyBean.setTopTime(recentChatVO.getTopTime());
            // 置顶标识
            messageBodyBean.setTopFlag(recentChatVO.getTopFlag());
            datas.add(messageBodyBean);
        }
    }

    @Override
    protected void onDestroy() {
        // On destroy the end topic is subscribed for the same target, pairing with the start
        // subscription from initData.
        subChatEndHandler();
        super.onDestroy();
    }

    /**
     * 通道句柄注册（群聊历史消息）
     */
    private void subChatStartHandler() {
        List<String> pathParams = new ArrayList<>();
        pathParams.add(targetUserId);
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr(),
                pathParams,
                new IMessageHandler() {
                    @Override
                    public String unSub() {
                        // unSub returns the topic plus target id, e.g. topic + "public_account",
                        // as this handler's key.
                        return Constant.Topic.MOBILE_GROUP_CHAT_START.getTopicStr() + targetUserId;
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean receivedMessageBean) {
                    }

                    @Override
                    public void handlMessage(String message) {
                        // The handler removes itself after the first text message on this topic.
                        ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_GROUP_CHAT_START, targetUserId);
                    }
                });
    }

    /**
     * 通道句柄注册（群聊历史消息）
     */
    private void subChatEndHandler() {
        List<String> pathParams = new ArrayList<>();
        pathParams.add(targetUserId);
        ImProvider.getInstance().subscribe(Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr(),
                pathParams,
                new IMessageHandler() {
                    @Override
                    public String unSub() {
                        return Constant.Topic.MOBILE_GROUP_CHAT_END.getTopicStr() + targetUserId;
                    }

                    @Override
                    public void handlMessage(ReceivedMessageBean receivedMessageBean) {
                    }

                    @Override
                    public void handlMessage(String message) {
                        // The handler removes itself after the first text message on the end
                        // topic.
                        ImProvider.getInstance().removeHandler(Constant.Topic.MOBILE_GROUP_CHAT_END, targetUserId);
                    }
                });
    }
}
