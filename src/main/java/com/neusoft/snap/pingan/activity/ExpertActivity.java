/*
 * Opens a chat with a contact or group chosen by the server, lets the user send a first message
 * from a simple input bar, and then moves to the full chat screen. onCreate posts a request for
 * the user's role: role 2 then fetches one contact (getData), and role 3 reads an existing group
 * or creates one (createGroupHttp, then upGroup). Once IM is connected, topic handlers store
 * incoming single and group messages in SnapDBManager, keep the shared groupDataList and static
 * contactsMap up to date, and send broadcast intents. A send acknowledgement or a matching send
 * failure goes through changePageHandler to changePage, which opens the chat screen for the
 * current Role and finishes this one.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Context;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImListener;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.adapters.PhotoAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.LocalPicUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and emoji listener interfaces itself, so one onClick dispatches every
 * bottom-bar button and advert tile, and the emoji fragment's callbacks edit editUserComment
 * directly.
 */
public class ExpertActivity extends BaseChatActivity implements
        View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Seven advert tiles, wired in setAdvertClick; onClick maps them in order to the indexes 1 to
     * 7 passed to toAdvertView.
     */
    private View AdvertOne, AdvertTwo, AdvertThree, AdvertFour,
            AdvertFive, AdvertSix, AdvertServen;

    private LinearLayout ExpertShow;
    /**
     * Posted by getData with a "role" parameter; for role 2 the response carries the contact under
     * data.customerMgrVO.
     */
    private String ExpertUrl = PingAnUtils.Url_PingAn + "mobile/quickQA/getquickaqInfo";
    /**
     * First request made by initData; its data object gives the role, the organisation name,
     * whether a team group exists, and either the group info or the manager list.
     */
    String AdUrl = PingAnUtils.Url_PingAn + "AdInfo/adInfo/getMaxUpdTimeAdInfo";
    /**
     * Receives the id, name and creator of a group after createGroupHttp has created it through
     * the IM server.
     */
    String upGroupUrl = PingAnUtils.Url_PingAn + "AdInfo/adInfo/creategroup";
    private String orgName = "";
    /**
     * Parsed from "existTeam" for role 3; 0 means no group exists yet, so one is created. Any
     * other value means groupInfo is read.
     */
    private int ExistGroup = 1;
    /**
     * Filled by getData for role 2. It is also the value returned by getTargetId and the peer
     * matched in canHandleBubbleLongClick.
     */
    public String targetUserId = "";
    private String targetUserName = "";
    private String targetUserAvatarUrl = "";
    private String Phone = "";
    /**
     * Set either from the groupInfo of the role response or from the create-group response.
     * isCurrentGroupMessage and the role 3 send paths compare against it.
     */
    public String groupId = "";
    private String creatorId = "";
    private String groupName = "";

    /**
     * Set to false each time a voice recording finishes in initBottomView.
     */
    private boolean receiveCallBack = true;
    protected LinearLayout layoutAdd;
    protected LinearLayout layoutEmo;
    protected LinearLayout layoutMore;

    /**
     * Groups known to this screen, filled by groupListHandler and getNewGroupHandler. Both add
     * inside synchronized(groupDataList) and skip beans that contains() already finds, so
     * duplicates depend on the bean's equals. onReceivedGroupMsg reads it to look up a group's
     * creator.
     */
    private final List<ReceivedMessageBodyBean> groupDataList = new ArrayList<ReceivedMessageBodyBean>();// 数据队列
    /**
     * Sent to two different handlers: on changePageHandler it triggers changePage, while on
     * mHandler (see initHandler) it is only queued by notifyListDataChanged.
     */
    final static public int MSG_CODE_LIST_DATA_CHANGED = 1;
    final static public int MSG_START_CONFRENCE = 2;
    /**
     * Static, so it is shared across instances and replaced with a new map each time initView
     * runs. Keys are a peer user id plus "user". handleSingleMsg reads it, so it needs initView to
     * have run first.
     */
    private static ConcurrentHashMap<String, ReceivedMessageBodyBean> contactsMap ;
    /**
     * Created during construction of the activity, so its messages are handled on the thread that
     * built the activity. Only MSG_CODE_LIST_DATA_CHANGED does anything, and it leads to
     * changePage.
     */
    private Handler changePageHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_LIST_DATA_CHANGED:
                    changePage();
                    break;
            }
        }
    };
    /**
     * Static values that are read here but not written here. handleSingleMsg and
     * setContatctExistInfo compare them with a message's sender, recipient and type to decide
     * whether an unread count is cleared or raised.
     */
    public static String CURRENT_CHAT_USERID = "";
    public static String CURRENT_CHAT_TYPE = "";
    /**
     * Starts at 0 and is set from the role response in initData, where 4 is folded into 3. The
     * send, voice, failure and changePage paths act only for 2 (a single contact) or 3 (a group).
     */
    private int Role = 0;
    /**
     * Static handle to the live screen. onDestroy clears it only while it still points at this
     * instance, so a newer instance's reference stays in place.
     */
    public static ExpertActivity inStance = null;
    /**
     * The per-group handlers that subOneGroupMsgHandler registered, removed again in onDestroy.
     */
    private final List<IMessageHandler> groupMsgHandlers = new CopyOnWriteArrayList<IMessageHandler>();
    /**
     * Returns true only for messages whose type equals getMessageType() ("user") and that were
     * sent by targetUserId or sent to it. eventOnSendMsgFail uses it to ignore role 2 failures
     * that belong to other chats.
     */
    @Override
    protected boolean canHandleBubbleLongClick(ReceivedMessageBodyBean message) {
        return NMafStringUtils.equals(message.getType(),getMessageType())
                && (NMafStringUtils.equals(targetUserId,message.getSender()) ||
                NMafStringUtils.equals(message.getRecipient(),targetUserId));
    }
    /**
     * Returns the static map, which is null until some instance has run initView.
     */
    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> getContactsMap() {
        return contactsMap;
    }
    /**
     * Builds the small avatar URL from getTargetId, so it is only meaningful after getData has
     * filled targetUserId.
     */
    public String getAvatarUrl() {
        return UrlConstant.getUserAvatarUrlSmall(getTargetId());
    }

    /**
     * Order matters here. initData only starts the role request. The DB manager is set before any
     * IM handler can use it. initView creates contactsMap and initBottomView finds the panels that
     * the touch listener hides. initIm runs last because it may call connectSuccess right away,
     * which registers handlers that need all of these.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_expert);
        initData();
        inStance = this;
        mSnapDBManager = SnapDBManager.getInstance(SnapApplication.getApplication());
        initAdvert();
        initView();
        initBottomView();
        initIm();
    }

    @Override
    protected void onDestroy() {
        // The provider is a singleton that outlives this screen. Every handler added here is
        // removed so that no later IM message reaches callbacks of a destroyed activity.
        super.onDestroy();
        if (inStance == this) {
            inStance = null;
        }
        provider.removeImListener(imListener);
        provider.removeHandler(singleMsgHandler);
        provider.removeHandler(groupListHandler);
        provider.removeHandler(offlineMsgHandler);
        provider.removeHandler(getNewGroupHandler);
        // Covers the two handlers subOneGroupMsgHandler added for each group, including groups
        // added after the first list arrived.
        for (IMessageHandler handler : groupMsgHandlers) {
            provider.removeHandler(handler);
        }
    }
    /**
     * Reads the role response. Role 2 goes on to getData. Role 3 either creates a group from the
     * product managers (existTeam 0) or reads groupInfo. Role 1 does nothing further. Any
     * JSONException only logs and stops the rest of this callback.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        SnapHttpClient.postDirect(AdUrl, params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.e("广告的数据", response.toString());
                    String status = response.getString("code");
                    if (PingAnUtils.isNetSuccess(status)) {
                        JSONObject obj = response.getJSONObject("data");
                        // The returned object is not kept. A response without "adinfo" still
                        // throws JSONException here and skips everything below.
                        obj.getJSONObject("adinfo");
                        String roleTemp = obj.getString("role");
                        // "role" must be a numeric string, or parseInt throws.
                        Role = Integer.parseInt(roleTemp);
                        // From here on, a role of 4 is handled exactly like 3, including the group
                        // lookup and the group send paths.
                        if (Role == 4){
                            Role = 3;
                        }
                            // orgName is read only for roles above 2. createGroupHttp uses it to
                            // name a new group, for example "Org" gives "Org-服务群".
                            if (Role > 1) {
                                if (Role > 2) {
                                    orgName = obj.getString("orgName");
                                }
                            }
                        if (Role == 3 || Role == 4) {
                            // "existTeam" must also be numeric. With 0 and role 3, a group is
                            // created; with any other value, the existing group's fields are read
                            // from groupInfo.
                            String exist = obj.getString("existTeam");
                            ExistGroup = Integer.parseInt(exist);
                            if (ExistGroup == 0) {
                                if (Role == 3) {
                                    // productMgrs is joined into one comma-separated string, e.g.
                                    // ["a","b"] gives "a,b". The trailing comma is cut off by
                                    // substring, so at least one manager is needed: an empty array
                                    // shows a toast and goes back.
                                    JSONArray arr = obj.getJSONArray("productMgrs");
                                    if (arr.length() == 0) {
                                        Toast.makeText(getApplicationContext(), "对不起，您的客户经理群为空", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        return;
                                    }
                                    StringBuffer sb = new StringBuffer();
                                    for (int j = 0; j < arr.length(); j++) {
                                        sb.append(arr.get(j).toString() + ",");
                                    }
                                    String managerIds = sb.substring(0, sb.length() - 1).toString();
                                    createGroupHttp(managerIds);

                                }
                            } else {
                                // These three fields feed changePage and the group send calls. An
                                // empty groupid shows a toast and leaves the screen.
                                JSONObject objgr = obj.getJSONObject("groupInfo");
                                groupId = objgr.getString("groupid");
                                groupName = objgr.getString("groupname");
                                creatorId = objgr.getString("creatorid");
                                if(TextUtils.isEmpty(groupId)){
                                    Toast.makeText(getApplicationContext(), "对不起，您的客户经理群为空", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            }
                        } else {
                            // Role 1 gets no contact or group, so neither send path nor changePage
                            // has a target for it.
                            if(Role == 1){

                            }else if(Role==2){
                                getData(Role);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }  private void createGroupHttp(String ids) {
        // Asks the IM server to create a group owned by the current user with the given
        // comma-separated member ids. On success the returned id and name replace groupId and
        // groupName, and upGroup reports them to the role server. A failure only shows a toast, so
        // groupId stays empty.
        RequestParams params = new RequestParams();
        params.put("creatorId", UserProfileManager.getInstance().getCurrentUserInfo().getUserId().toString().trim());
        params.put("ids", ids);
        // Type "1" is the group type sent to the create endpoint; the shown code does not
        // interpret it further.
        params.put("type", "1");
        params.put("groupName", orgName + "-" + "服务群");
        SnapHttpClient.postDirect(UrlConstant.getImUrl() + "api/group/create",
                params, new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("利用http接口创建群组", "返回:" + response);
                        try {
                            String status = response.getString("code");
                            if (PingAnUtils.isNetSuccess(status)) {
                                JSONObject obj = response.getJSONObject("data");
                                // creatorId is taken from the current user rather than the
                                // response, matching the "creatorId" sent in the request.
                                groupId = obj.getString("discussionGroupId");
                                groupName = obj.getString("discussionGroupName");
                                creatorId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId().toString().trim();
                                upGroup();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(getApplicationContext(),"创建群组信息失败",Toast.LENGTH_SHORT).show();
                    }

                });
    }
    /**
     * Sends the group id, name and creator to upGroupUrl. The response code is checked, but
     * neither outcome changes any state.
     */
    private void upGroup() {
        RequestParams params = new RequestParams();
        params.put("groupid",groupId);
        params.put("groupname",groupName);
        params.put("creatorid",creatorId);
        Log.e("上传群组信息",upGroupUrl);
        SnapHttpClient.postDirect(upGroupUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String status = response.getString("code");
                    if (PingAnUtils.isNetSuccess(status)){

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * When IM is already connected, connectSuccess is called directly to register the topic
     * handlers. Otherwise the listener is added and a connection is started, and the same
     * registration happens when the provider reports success.
     */
    private void initIm() {
        provider = ImProvider.getInstance();
        if (ImHelper.isImConnected()) {
            Log.e("jw", "im is connected");
            imListener.connectSuccess("");
        } else {
            Log.e("expertActivity", "初始化IM服务");
            // These flags are set before connectToIm so that the helper retries, does not treat a
            // connection as already in progress, and counts the user as logged in.
            // handleOfflineMsg later relies on isImLogined.
            ImHelper.setDoRetryConn(true);
            ImHelper.setImConnecting(false);
            ImHelper.setImLogined(true);
            ImProvider.getInstance().addImListener(imListener);
            ImHelper.connectToIm(false);
        }
    }

    /**
     * mHandler only runs the default handling for messages. Messages queued by
     * notifyListDataChanged cause no work, and its main use here is postDelayed for the panel
     * timing in onClick and showEditState.
     */
    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }
    //------------------------------------------------------------------------------------------------------------------------------------
    private ImListener imListener = new ImListener() {
        // Registers the four long-lived topic handlers. Per-group handlers are added later, once
        // groups are known.
        @Override
        public void connectSuccess(String message) {
            provider.addHandler(singleMsgHandler);
            provider.addHandler(groupListHandler);
            provider.addHandler(offlineMsgHandler);
            provider.addHandler(getNewGroupHandler);
        }

        @Override
        public void connectClosed(int arg0, String arg1, boolean arg2) {
            // A closed connection hides any loading indicator and shows the network error toast.
            // No handler is re-registered here.
            hideLoading();
            SnapToast.showToast(getActivity(),getActivity().getString(R.string.network_error));
        }

        @Override
        public void connectError(Exception arg0) {
            hideLoading();
            if (null != getActivity()) {
                SnapToast.showToast(getActivity(),getActivity().getString(R.string.network_error));
            }
        }
    };

    /**
     * Only logs key actions. Returning false lets the key event continue to normal handling.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    Log.e("一键问答a", "键盘松开");
                case KeyEvent.ACTION_DOWN:
                    Log.e("一键问答a", "键盘按下");
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private IMessageHandler getNewGroupHandler = new IMessageHandler() {

        @Override
        public void handlMessage(String message) {

        }

        // Acts only on GET_NEW_GROUPS pushes that list the current user as a member. It builds a
        // group bean whose id also serves as recipient, adds it to groupDataList, saves a
        // recent-chat row, subscribes to the group's topics, requests a refresh, and writes the
        // group to the group file.
        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr())) {
                String userId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
                List<String> userIdList = message.getData().getUserIdList();
                if (userIdList.contains(userId)) {
                    String groupId = message.getData().getId();
                    String groupName = message.getData().getName();
                    String creatorId = message.getData().getCreatorId();
                    final ReceivedMessageBodyBean newBean = new ReceivedMessageBodyBean();
                    newBean.setTime(System.currentTimeMillis());
                    newBean.setDiscussionGroupId(groupId);
                    newBean.setName(groupName);
                    newBean.setRecipientName(groupName);
                    newBean.setCreatorId(creatorId);
                    newBean.setId(groupId);
                    // 填充type类型
                    newBean.setType("group");
                    // 兼容所有recipient的接受者
                    newBean.setRecipient(newBean.getId());
                    // The name is split on "、" and the first part is treated as the creator's name
                    // in the note, for example "A、B、C" gives "A 创建了群组". A name without the
                    // separator is used whole.
                    String[] members = groupName.split("、");
                    // 自己创建的群不计新消息
                    if (NMafStringUtils.equals(creatorId, userId)) {
                        // A group the user created starts with 0 unread; any other new group
                        // starts with 1.
                        newBean.setNewMsgCtr(0);
                    } else {
                        newBean.setNewMsgCtr(1);
                    }
                    // 添加默认显示在Item下面备注
                    newBean.getMessage().setMsg(members[0] +  " 创建了群组");
                    // 添加到列表中
                    synchronized (groupDataList) {
                        if (!groupDataList.contains(newBean)) {
                            groupDataList.add(newBean);
                        }
                    }
                    // 保存到最近会话
                    RecentChatVO recentChatVO = new RecentChatVO(newBean.getRecipient(),
                            newBean.getRecipientName(), newBean.getMessage().getMsg(),
                            newBean.getTime(), newBean.getType(), newBean.getNewMsgCtr(), newBean.getId(), newBean.getDept(), newBean.getCreatorId(), 0,
                            newBean.getAvatar());
                    // The second argument updates the stored new-message count and the third
                    // leaves the at-me info alone, the same flags saveReceivedMessage passes
                    // through.
                    mSnapDBManager.saveRecent(recentChatVO, true, false);
                    subOneGroupMsgHandler(groupId);
                    // 刷新列表
                    notifyListDataChanged();
                    SnapTalkGroupManager.getInstance().addNewTalkGroupToFile(newBean);
                }
            }
        }

        @Override
        public String unSub() {
            return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
        }
    };

    private IMessageHandler singleMsgHandler = new IMessageHandler() {

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr()) && !message.getContentLength().equals("0")) {
                final ReceivedMessageBodyBean bean = message.getData();
                subRemoveUnPushedMsgHandler("single", bean.getId());
                handleSingleMsg(bean);
            }
        }

        @Override
        public void handlMessage(String message) {

        }

        @Override
        public String unSub() {
            return Constant.Topic.RECEIVE_SINGLE_MSG.getTopicStr();
        }
    };

    private IMessageHandler groupListHandler = new IMessageHandler() {

        @Override
        public void handlMessage(String message) {
        }

        // Merges the server's group list into groupDataList, skipping entries it already holds. It
        // then subscribes to each group's topics and deletes recent chats of groups that are no
        // longer present.
        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.GET_GROUP_LIST.getTopicStr())) {
                synchronized (groupDataList) {
                    List<ReceivedMessageBodyBean> listData = message.getData().getDatas();
                    if (listData != null) {
                        for (ReceivedMessageBodyBean m : listData) {
                            if (!groupDataList.contains(m)) {
                                groupDataList.add(m);
                            }
                        }
                    }
                }
                // 订阅每个群的消息，并清理已不存在的群的最近会话
                Set<String> currentGroupIds = new HashSet<String>();
                for (ReceivedMessageBodyBean data : groupDataList) {
                    String groupId = data.getId();
                    currentGroupIds.add(groupId);
                    subOneGroupMsgHandler(groupId);
                }
                // updateRecentRemoveNoUsed returns how many recent rows were removed; a refresh is
                // requested only when that number is above 0.
                if (SnapDBManager.getInstance(SnapApplication.getApplication())
                        .updateRecentRemoveNoUsed(currentGroupIds) > 0) {
                    notifyListDataChanged();
                }
                // The handler removes itself after the first matching list, so later list
                // responses are not processed here.
                provider.removeHandler(this);
            }
        }

        @Override
        public String unSub() {
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }
    };

    /**
     * Handler.hasMessages with an object matches by identity. Autoboxed true is always the cached
     * Boolean.TRUE, so repeated calls with true leave at most one pending message of this kind on
     * mHandler.
     */
    private void notifyListDataChanged(Boolean needReset) {
        if (!mHandler.hasMessages(MSG_CODE_LIST_DATA_CHANGED, needReset)) {
            final Message msg = mHandler.obtainMessage(MSG_CODE_LIST_DATA_CHANGED, needReset);
            mHandler.sendMessage(msg);
        }
    }
    private void notifyListDataChanged() {
        notifyListDataChanged(true);
    }

    /**
     * Creates two handlers bound to one group id: one for its chat messages and one for membership
     * or name changes. Both are added to the provider and kept in groupMsgHandlers so onDestroy
     * can remove them.
     */
    private void subOneGroupMsgHandler(final String groupId) {
        IMessageHandler oneGroupMsgHandler = new IMessageHandler() {
            @Override
            public void handlMessage(String message) {
            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                // The topic is the group-message prefix followed by the group id, so each handler
                // only reacts to its own group.
                if (message.getDestination().equals(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId)) {
                    final ReceivedMessageBodyBean bean = message.getData();
                    final String myUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();

                    subRemoveUnPushedMsgHandler("group", bean.getId());

                    // 查找当前会话聊天的id
                    String userId = "null".equals(bean.getRecipient()) || bean.getRecipient().isEmpty() ? groupId :
                            bean.getRecipient();

                    // Messages from others, or with no sender, are stored as received. A message
                    // whose sender is the current user is the echo of an own send, so only its
                    // stored status is updated.
                    if (NMafStringUtils.isNotEmpty(bean.getSender())) {
                        if (!bean.getSender().equals(myUserId)) {
                            onReceivedGroupMsg(bean, myUserId, groupId);
                        } else {
                            // Marks the echo with message type 1 and stores status 0 under the
                            // recipient, together with the bean as JSON.
                            bean.setMessageType(1);
                            mSnapDBManager.updateMessageStatus(0, bean.getRecipient(), bean
                                            .getId(),
                                    bean.getTime(), new Gson().toJson(bean));
                        }
                    } else {
                        onReceivedGroupMsg(bean, myUserId, groupId);
                    }
                }
            }

            @Override
            public String unSub() {
                return Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP.getTopicStr() + groupId;
            }
        };

        IMessageHandler oneGroupChangeMsgHandler = new IMessageHandler() {
            @Override
            public void handlMessage(String message) {
            }

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                    final String type = message.getData().getType();
                    final String value = message.getData().getValue();

                    // Covers a dissolved group, or the current user being removed from it. Both
                    // topics are unhandled and unsubscribed, the group's recent chat is deleted,
                    // and the avatar cache is cleared so a stale group image is not shown.
                    if (type.equals("dissolved") || (type.equals("user") && currentUserId.equals(value))) {
                        // 群解散
                        // 清除缓存
                        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
                        provider.removeHandler(Constant.Topic.RECEIVE_GROUP_CHANGE, groupId);
                        provider.removeHandler(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, groupId);
                        provider.unSubscribe(Constant.Topic.RECEIVE_SINGLE_MSG_FOR_GROUP, groupId);
                        provider.unSubscribe(Constant.Topic.RECEIVE_GROUP_CHANGE, groupId);
                        mSnapDBManager.deleteRecent(groupId, "group");
                        notifyListDataChanged(true);
                    } else if (type.equals("name") && value.isEmpty()) {
                        // 说明群名称未修改

                    } else if (type.equals("user")) {
                        // 其他人退退出了 只发通知刷新头像 定向刷新
                        SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
                        notifyListDataChanged();
                    }
                }
            }

            @Override
            public String unSub() {
                return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
            }
        };

        provider.addHandler(oneGroupMsgHandler);
        provider.addHandler(oneGroupChangeMsgHandler);
        groupMsgHandlers.add(oneGroupMsgHandler);
        groupMsgHandlers.add(oneGroupChangeMsgHandler);
    }

    /**
     * Forces the type to "group" and copies the creator from groupDataList before saving, with the
     * unread count updated. It then broadcasts the message id with the group as target so other
     * screens can react.
     */
    private void onReceivedGroupMsg(final ReceivedMessageBodyBean bean, final String myUserId, String
            groupId) {
        bean.setType("group");
        bean.setCreatorId(ImListUtil.getGroupCreaterId(groupId, groupDataList));
        saveReceivedMessage(bean, "group", true);

        final Intent intent = new Intent();
        intent.setAction("com.neusoft.snap.GROUP_MESSAGE");
        intent.putExtra("userId", myUserId);
        intent.putExtra("targetId", bean.getRecipient());
        intent.putExtra("msgId", bean.getId());
        Log.e("广告页面群消息发送广播","msgId:"+bean.getId()+" targetId:"+bean.getRecipient()+" userId:"+myUserId);
        if (null != getActivity()) {
            getActivity().sendBroadcast(intent);
        }
    }
    /**
     * Stores one incoming message and updates its recent-chat row. For "user" and "security", the
     * chat key is built from recipient and sender and the sender is the target. For "group", the
     * recipient (the group id) serves as key, target and discussion group id. Any other type
     * leaves these empty.
     */
    public void saveReceivedMessage(final ReceivedMessageBodyBean bean, String msgType, boolean
            isUpdateNewMsgCount) {
        String bothId = "";
        String targetId = "";
        String targetName = "";
        String discussionGroupId = "";

        final MessageVO messageVO = new MessageVO(bean);
        if (msgType.equals("user") || msgType.equals("security")) {
            bothId = MessageUtil.constructBothId(bean.getRecipient(), bean.getSender());
            targetId = bean.getSender();
            targetName = bean.getSenderName();
        } else if (msgType.equals("group")) {
            bothId = bean.getRecipient();
            targetId = bean.getRecipient();
            targetName = bean.getRecipientName();
            discussionGroupId = bean.getRecipient();
        }
        messageVO.setBothId(bothId);
        // addMessageIfNotExist is used so a message delivered twice is stored once.
        mSnapDBManager.addMessageIfNotExist(messageVO);

        final RecentChatVO recentChatVO = new RecentChatVO(targetId, targetName, bean
                .getMessage().getMsg(), bean.getTime(), bean.getType(), bean.getNewMsgCtr(), discussionGroupId, bean.getDept(), bean.getCreatorId(), 0,
                bean.getAvatar());
        boolean isUpdateAtMeInfo = false;
        // Only group messages that mention the user record the sender's name as at-me info, and
        // only then is that info updated in the recent row.
        if (msgType.equals("group") && bean.isAtMe()) {
            recentChatVO.setRecentAtMeInfos(bean.getSenderName());
            isUpdateAtMeInfo = true;
        }
        mSnapDBManager.saveRecent(recentChatVO, isUpdateNewMsgCount, isUpdateAtMeInfo);
    }

    /**
     * Subscribes to the confirmation topic built from the CONFIRM_SINGLE_MSG template filled with
     * recordId and type. When a message arrives on exactly that topic, the handler is removed, so
     * it acts once per message id.
     */
    private void subRemoveUnPushedMsgHandler(String type, String recordId) {
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("recordId", recordId);
        paramsMap.put("type", type);

        IMessageHandler removeUnPushedMsgHandler = new IMessageHandler() {

            @Override
            public void handlMessage(ReceivedMessageBean message) {
                if (message.getDestination().equals(CommonUtils.replaceStr(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), paramsMap))) {
                    provider.removeHandler(Constant.Topic.CONFIRM_SINGLE_MSG, paramsMap);
                }
            }

            @Override
            public void handlMessage(String message) {

            }

            @Override
            public String unSub() {
                return CommonUtils.replaceStr(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), paramsMap);
            }

        };
        provider.addHandler(removeUnPushedMsgHandler);
        provider.subscribeWithParams(Constant.Topic.CONFIRM_SINGLE_MSG.getTopicStr(), paramsMap, removeUnPushedMsgHandler);
    }

    /**
     * The peer is the other party: the recipient when the current user sent the message, otherwise
     * the sender. Friend messages are left alone. For other messages, the peer's contact entry is
     * created or updated, and the message is then either saved as received or marked as sent.
     */
    private void handleSingleMsg(ReceivedMessageBodyBean bean){
        final  String myUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
        String userId = "";
        if (bean.getSender().equals(myUserId)) {
            userId = bean.getRecipient();

        } else {
            userId = bean.getSender();
        }
        String userName = "";
        if (bean.getSender().equals(myUserId)) {
            userName = bean.getRecipientName();
        } else {
            userName = bean.getSenderName();
        }

        if(MessageUtil.isFriendMsg(bean)){
            if (bean.getMessage().getFriendId().equals(myUserId)) {
            }
        }
        else{
            // For example, peer "u1" gives the key "u1user", the same form getContactsMap callers
            // see.
            final String key = userId + "user";

            if (!contactsMap.containsKey(key)) {
                // 记录个数 刷新
                Log.e("snap_number", "not exist");
                final ReceivedMessageBodyBean newBean = new ReceivedMessageBodyBean();

                newBean.setSecurityFlag(bean.getSecurityFlag());
                newBean.setType("user");
                newBean.setUserId(userId);
                newBean.setName(userName);
                newBean.setMessage(bean.getMessage());
                newBean.setTime(bean.getTime());

                final List<String> params = new ArrayList<String>();
                final String id = newBean.getUserId();
                params.add(id);
                if(!MessageUtil.isSendMsg(bean)) {
                    if (CURRENT_CHAT_USERID.equals(bean.getSender()) && CURRENT_CHAT_TYPE.equals(bean.getType())) {
                        newBean.setNewMsgCtr(0);
                    } else {
                        newBean.setNewMsgCtr(1);
                    }
                }
                else {
                    newBean.setNewMsgCtr(1);
                }
                // 如果当前的聊天恰好不是这个userId/type，并且退出聊天界面，小圆点计数+1
                if(!CURRENT_CHAT_USERID.equals(bean.getSender())&& !CURRENT_CHAT_TYPE.equals("user")
                        && !CURRENT_CHAT_USERID.equals(bean.getRecipient())&& bean.getState().equals("close")){
                    newBean.setNewMsgCtr(bean.getNewMsgCtr() + 1);
                }
                // 如果当前的聊天恰好是这个userId/type的群，并且退出聊天界面，小圆点计数清零
                else if(!CURRENT_CHAT_USERID.equals(bean.getSender())&& !CURRENT_CHAT_TYPE.equals("user")
                        && CURRENT_CHAT_USERID.equals(bean.getRecipient()) && bean.getState().equals("close")) {
                    newBean.setName(bean.getRecipientName());
                    newBean.setNewMsgCtr(0);
                }
                else {
                    newBean.setNewMsgCtr(0);
                }
                // The count is copied back to the message so saveReceivedMessage stores it with
                // the recent row.
                bean.setNewMsgCtr(newBean.getNewMsgCtr());
                // The contact is put into contactsMap only when the online-status reply for this
                // peer arrives. Until then, another message from the same peer also takes the
                // not-exist branch.
                provider.subscribe(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr(), params,
                        new IMessageHandler() {

                            @Override
                            public void handlMessage(String message) {
                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                                String destination = message.getDestination();
                                if (destination.equals(Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + id)) {
                                    final List<ReceivedMessageBodyBean> datas = message
                                            .getData().getDatas();
                                    // An empty reply leaves the handler registered and the contact
                                    // unrecorded. The first item supplies avatar, online flag and
                                    // department.
                                    if (datas.size() > 0) {
                                        final ReceivedMessageBodyBean item = datas.get(0);
                                        final String userAvatar = item.getAvatar();
                                        final Integer online = item.getOnline(); // 用户在线状态
                                        final String dept = item.getDept();
                                        newBean.setDept(dept);
                                        newBean.setAvatar(userAvatar);
                                        newBean.setOnline(online);
                                        contactsMap.put(key, newBean);
                                        // 刷新列表
                                        notifyListDataChanged();

                                        // The status handler removes itself once the contact has
                                        // been stored.
                                        provider.removeHandler(Constant.Topic.GET_USERS_ONLINE_STATUS, id);
                                    }
                                }
                            }

                            @Override
                            public String unSub() {
                                return Constant.Topic.GET_USERS_ONLINE_STATUS.getTopicStr() + id;
                            }
                        });
            } else {
                // 存在记录则 找到原记录
                final ReceivedMessageBodyBean beanExist = contactsMap.get(key);
                // 更新新消息条数
                Log.e("snap_number", "exist");
                // Updates the stored entry in place, then copies its count onto the message so the
                // saved recent row matches.
                setContatctExistInfo(myUserId, bean, beanExist);
                bean.setNewMsgCtr(beanExist.getNewMsgCtr());
                notifyListDataChanged(true);
            }

            // A message from someone else is saved as a user message with online 0 and broadcast
            // with its id. Otherwise it is the echo of an own send and only its stored status
            // changes, keyed by the chat id of the current user and the recipient.
            if(!bean.getSender().equals(myUserId)) {
                bean.setType("user");
                bean.setOnline(0);
                saveReceivedMessage(bean, "user", true);
                final Intent intent = new Intent();
                intent.setAction("com.neusoft.snap.SINGLE_MESSAGE");
                intent.putExtra("userId", myUserId);
                intent.putExtra("targetId", bean.getSender());
                intent.putExtra("msgId", bean.getId());
                intent.putExtra("msg", "Single_Message_Reached");
                if (null != getActivity()) {
                    getActivity().sendBroadcast(intent);
                }
            }else{
                bean.setMessageType(1);
                String chatId = MessageUtil.constructBothId(myUserId, bean.getRecipient());
                mSnapDBManager.updateMessageStatus(0, chatId, bean.getId(),
                        bean.getTime(), new Gson().toJson(bean));
            }
        }
    }

    /**
     * Copies the latest message and time into the existing entry and marks it as successfully
     * delivered. For a received message, the count is cleared when that sender's chat of the same
     * type is open and is otherwise raised by one, for example 2 becomes 3. Sent messages keep the
     * count.
     */
    private void setContatctExistInfo(String myUserId, ReceivedMessageBodyBean bean, ReceivedMessageBodyBean beanExist) {
        beanExist.setMessage(bean.getMessage());
        beanExist.setTime(bean.getTime());
        beanExist.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_SUCCESS);
        bean.setType(beanExist.getType());
        if(!MessageUtil.isSendMsg(bean)) {
            if (CURRENT_CHAT_USERID.equals(bean.getSender()) && CURRENT_CHAT_TYPE.equals(bean.getType())) {
                beanExist.setNewMsgCtr(0);
            } else {
                beanExist.setNewMsgCtr(beanExist.getNewMsgCtr() + 1);
            }
        }

    }

    private IMessageHandler offlineMsgHandler = new IMessageHandler() {

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            // A non-empty MOBILE_OFFLINE push is turned into an OfflineMsg UI event, which
            // handleOfflineMsg receives through its annotation.
            if (message.getDestination().equals(Constant.Topic.MOBILE_OFFLINE.getTopicStr()) && !message.getContentLength().equals("0")) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.OfflineMsg);
                UIEventManager.getInstance().broadcast(event);
            }
        }

        @Override
        public void handlMessage(String message) {
        }

        @Override
        public String unSub() {
            return Constant.Topic.MOBILE_OFFLINE.getTopicStr();
        }
    };

    /**
     * Kept so repeated offline events reuse one dialog; the isShowing check below prevents showing
     * it twice.
     */
    private SnapAlertDialog offlineDialog = null;

    @Override
    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(UIEvent uiEvent) {
        Log.e("一件问答页", "接收下线通知");
        if (NMafAppManager.getAppManager().currentActivity() == getActivity() && ImHelper.isImLogined()) {
            // 本地注销当前用户
            SnapSdkMain.getInstance().doLocalLogoutUser();
            // 开子线程处理数据库
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SnapDBManager.getInstance(getApplicationContext()).deleteAllMessages();
                }
            }).start();

            if (offlineDialog == null) {
                offlineDialog = new SnapAlertDialog(getActivity());
            }
            offlineDialog.setCancelable(false);
            offlineDialog.setCanceledOnTouchOutside(false);
            String offlineMsg = getResources().getString(R.string.offline_msg);
            // The pattern, including its trailing space, formats the current time, which fills the
            // placeholder in the offline_msg resource.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String strDate = formatter.format(curDate);
            offlineMsg = String.format(offlineMsg, strDate);
            offlineDialog.setContent(offlineMsg);
            offlineDialog.setOkButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                    if (null != getActivity()) {
                        ContactUtils.goToLoginPage(getActivity());
                        finish();
                    }
                }
            });
            if (!offlineDialog.isShowing()) {
                offlineDialog.show();
            }
        }
    }

    /**
     * The views must exist in pingan_activity_expert, because setAdvertClick sets listeners on all
     * seven without null checks.
     */
    private void initAdvert() {
        AdvertOne = findViewById(R.id.expert_one);
        AdvertTwo = findViewById(R.id.expert_two);
        AdvertThree = findViewById(R.id.expert_three);
        AdvertFour = findViewById(R.id.expert_four);
        AdvertFive = findViewById(R.id.expert_five);
        AdvertSix = findViewById(R.id.expert_six);
        AdvertServen = findViewById(R.id.expert_serven);
        setAdvertClick();
    }

    private void setAdvertClick() {
        AdvertOne.setOnClickListener(this);
        AdvertTwo.setOnClickListener(this);
        AdvertThree.setOnClickListener(this);
        AdvertFour.setOnClickListener(this);
        AdvertFive.setOnClickListener(this);
        AdvertSix.setOnClickListener(this);
        AdvertServen.setOnClickListener(this);
    }
    /**
     * Requests the contact for a role. For type 2, a non-empty user_id fills the target fields,
     * shows the call button and builds the medium avatar URL; an empty one leaves the screen. A
     * non-success code leaves the screen for any type, while a network failure leaves it only for
     * type 2.
     */
    private void getData(final int type) {
        RequestParams params = new RequestParams();
        params.put("role", type);
        Log.e("请求客户经理方法",ExpertUrl);
        SnapHttpClient.postDirect(ExpertUrl, params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    String status = response.getString("code");
                    Log.e("一键问答接口返回数据", response.toString());
                    if (PingAnUtils.isNetSuccess(status)) {
                        JSONObject obj = response.getJSONObject("data");
                        if (type == 2 ) {
                            JSONObject man = obj.getJSONObject("customerMgrVO");
                            // getString throws JSONException when a key is missing, which the
                            // catch below only logs.
                            if(!man.getString("user_id").equals("")) {
                                targetUserId = man.getString("user_id");
                                targetUserName = man.getString("name");
                                Phone = man.getString("mobilephone");
                                setPhone(Phone);
                                targetUserAvatarUrl = UrlConstant.getUserAvatarUrlMiddle(targetUserId);
                                Log.e("头像地址", targetUserAvatarUrl);
                            }else{
                                Toast.makeText(getApplicationContext(), "用户初始化信息失败,返回上一页", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "用户初始化信息失败,返回上一页", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if(type == 2 ) {
                    Log.e("一键问答", "请求客户经理方法失败");
                    Toast.makeText(getApplicationContext(), "用户初始化信息失败,返回上一页", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }

        });
    }

    /**
     * Opens the chat screen for the resolved target with "from" set to 1. Role 2 opens a single
     * chat with the contact's id, name and avatar; role 3 opens the group chat with its id,
     * creator and name. The screen then finishes, so back does not return here.
     */
    private void changePage() {
        Intent intent = new Intent();
        intent.putExtra("from", 1);
        if (Role == 2) {
            intent.putExtra("userId", targetUserId);
            intent.putExtra("name", targetUserName);
            intent.putExtra("avatarUrl", targetUserAvatarUrl);
            intent.setClass(this, ChatActivity.class);
        } else if (Role == 3) {
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("creatorId", creatorId);
            intent.putExtra("name", groupName);
            intent.setClass(this, TalkGroupChatActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
    /**
     * Any send acknowledgement is handled the same way, without checking which message it belongs
     * to. Posting to changePageHandler runs changePage from its message queue.
     */
    @UIEventHandler(UIEventType.ReceivedSendMsgAck)
    public void eventOnReceivedSendMsgAck(UIEvent uiEvent) {
        Log.e("一键问答","接收到发送消息之后的返回，跳转页面");
         final Message msg = changePageHandler.obtainMessage();
         msg.what = MSG_CODE_LIST_DATA_CHANGED;
         changePageHandler.sendMessage(msg);
}
    /**
     * Reacts only to failures of outgoing messages for this screen's target: role 2 checks the
     * contact, role 3 checks the group. The error text is shown and the chat screen still opens,
     * so the failed message can be seen there.
     */
    @UIEventHandler(UIEventType.SendMsgFail)
    public void eventOnSendMsgFail(UIEvent uiEvent) {
        final ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("message");
        Log.e("一键问答","发送消息失败的返回:"+message);
        final String errmsg = uiEvent.getString("errmsgstr");
        if(Role == 2) {
            if (canHandleBubbleLongClick(message) && MessageUtil.isSendMsg(message)) {
                SnapToast.showToast(getActivity(),errmsg);
                final Message msg = changePageHandler.obtainMessage();
                msg.what = MSG_CODE_LIST_DATA_CHANGED;
                changePageHandler.sendMessage(msg);
            }
        }else if(Role == 3){
            if(isCurrentGroupMessage(message) && MessageUtil.isSendMsg(message)){
                SnapToast.showToast(getActivity(),errmsg);
                final Message msg = changePageHandler.obtainMessage();
                msg.what = MSG_CODE_LIST_DATA_CHANGED;
                changePageHandler.sendMessage(msg);
            }
        }
    }
    /**
     * True only for "group" messages whose recipient is the current groupId.
     */
    protected boolean isCurrentGroupMessage(ReceivedMessageBodyBean message) {
        return NMafStringUtils.equals(message.getType(), "group")
                && NMafStringUtils.equals(message.getRecipient(), groupId);
    }

    /**
     * Shows the header's right button and makes it open the dialer with the number prefilled.
     * ACTION_DIAL does not place the call by itself.
     */
    private void setPhone(final String phoneNum) {
        View right = findViewById(R.id.expert_head_right_lin);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phoneNum);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * The left header button returns to the main tab screen and finishes this one. A touch on the
     * content area hides the keyboard and both bottom panels, then returns false so the touch is
     * still delivered.
     */
    private void initView() {
        if(Role == 2) {
            View right = findViewById(R.id.expert_head_right_lin);
            right.setVisibility(View.VISIBLE);
        }
        View left = findViewById(R.id.expert_head_left_lin);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExpertActivity.this, MainTabActivity.class));
                overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
        ExpertShow = (LinearLayout) findViewById(R.id.expert_show);
        ExpertShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                hideSoftInputView();
                layoutMore.setVisibility(View.GONE);
                layoutAdd.setVisibility(View.GONE);
                return false;
            }
        });
        // Replaces the static map with a fresh one with initial capacity 30, so contacts recorded
        // by an earlier instance are dropped.
        contactsMap = new ConcurrentHashMap<String, ReceivedMessageBodyBean>(30);
    }
    /**
     * Finds the input-bar views, builds the add and emoji panels, and sets up voice recording. The
     * chat type given to the recorder is 1 for role 2 and 2 for role 3.
     */
    private void initBottomView() {
        btnChatEmo = (Button) findViewById(R.id.btn_chat_emo);
        btnChatEmo.setOnClickListener(this);
        btnChatAdd = (Button) findViewById(R.id.btn_chat_add);
        btnChatAdd.setOnClickListener(this);
        btnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
        btnChatKeyboard.setOnClickListener(this);
        btnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
        btnChatVoice.setOnClickListener(this);
        btnChatSend = (Button) findViewById(R.id.btn_chat_send);
        btnChatSend.setOnClickListener(this);

        layoutMore = (LinearLayout) findViewById(R.id.layout_more);
        layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        layoutEmo = (LinearLayout) findViewById(R.id.layout_emo);
        initAddView();
        initEmoView();

        btnSpeak = (AudioRecorderButton) findViewById(R.id.btn_speak);
        if(Role == 2){
            btnSpeak.setChatType(1);
        }else if (Role == 3){
            btnSpeak.setChatType(2);
        }
        btnSpeak.setFrom(1);
        btnSpeak.setAudioFinshRecoderListener(new AudioRecorderButton.AudioFinshRecoderListener() {

            @Override
            public void onFinish(double seconds, String path) {
                // A finished recording becomes a voice message for the contact (role 2) or the
                // group (role 3). Any other role creates no message, so nothing is sent.
                receiveCallBack = false;
                Log.e("发送语音消息","seconds:" + seconds + " path:" + path);
                ReceivedMessageBodyBean sendMsg = null;
                if(Role == 2) {
                    sendMsg = SnapChatManager.getInstance()
                            .createSendMsgOfVoice(targetUserId, targetUserName, "user", path, seconds);
                }else if(Role == 3){
                    sendMsg = SnapChatManager.getInstance()
                            .createSendMsgOfVoice(groupId, groupName, "group", path, seconds);
                }
                if (sendMsg != null) {
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                }
            }
        });

        editUserComment = (EmojiconEditText) findViewById(R.id.edit_user_comment);
        editUserComment.setHint("输入业务问题");
        editUserComment.setOnClickListener(this);
        editUserComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Non-empty text shows the send button in place of the add button, and clearing
                // the text reverses it.
                if (!TextUtils.isEmpty(s)) {
                    btnChatSend.setVisibility(View.VISIBLE);
                    btnChatAdd.setVisibility(View.GONE);
                } else {
                    btnChatSend.setVisibility(View.GONE);
                    btnChatAdd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Wires the picture, camera, location and pan options and the horizontal photo strip. The send
     * button passes the current selectPicUriMap to sendBatchLocalPic and closes the panel.
     */
    private void initAddView() {
        tvPicture = (TextView) findViewById(R.id.tv_picture);
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvPan = (TextView) findViewById(R.id.tv_pan);
        tvPicture.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvPan.setOnClickListener(this);
        btnAddPicSend = (TextView) findViewById(R.id.chat_add_pic_send);
        btnAddPicCancle = (TextView) findViewById(R.id.chat_add_pic_cancle);
        layoutSendType = (LinearLayout) findViewById(R.id.layout_send_type);
        layoutSendPic = (LinearLayout) findViewById(R.id.layout_send_pic);
        photoRecyclerView = (RecyclerView) findViewById(R.id.id_list_chat_photo);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(linearLayoutManager);
        btnAddPicSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBatchLocalPic(selectPicUriMap);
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

    @Override
    protected void sendBatchLocalPic(HashMap<Integer, String> mSelectUriMap) {
        // Sends the selected paths one by one in the map's order. The first null or "null" path
        // shows a toast and returns, so images before it are already sent and the selection is not
        // cleared.
        Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String localSelectPath = entry.getValue().toString();
            if (localSelectPath == null || localSelectPath.equals("null")) {
                Toast.makeText(getApplicationContext(), "找不到图片", Toast.LENGTH_SHORT).show();
                return;
            }
            sendImageMsg(localSelectPath);
        }
        selectPicUriMap.clear();

    }

    private void initEmoView() {
        // Places the emoji fragment in the emojicons container; its clicks come back through
        // onEmojiconClicked and onEmojiconBackspaceClicked.
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    @Override
    public void onClick(View v) {
        int id =  v.getId();
        if (id == R.id.edit_user_comment) {
            // Tapping the text field closes both bottom panels so the keyboard is not shown on top
            // of them.
            if (layoutMore.getVisibility() == View.VISIBLE) {
                layoutMore.setVisibility(View.GONE);
            }
            if (layoutAdd.getVisibility() == View.VISIBLE) {
                layoutAdd.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_chat_emo) {
// 点击emoji表情分为两种情况
// 1.当前是录音状态，这时要切换到文字状态,输入法消失，emoji显示
// 2.当前是文字状态，emoji按钮切换emoji与输入法, 如果emoji显示则输入法显示，
// emoji隐藏，如果emoji显示则输入法显示
            if (layoutMore.getVisibility() == View.GONE || layoutMore.getVisibility() == View.INVISIBLE) {
                showEditState(true);
                layoutAdd.setVisibility(View.GONE);
                layoutEmo.setVisibility(View.VISIBLE);
                layoutMore.setVisibility(View.VISIBLE);
            } else if (layoutAdd.getVisibility() == View.VISIBLE) {
                layoutAdd.setVisibility(View.GONE);
                layoutEmo.setVisibility(View.VISIBLE);
            } else {
                layoutMore.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_chat_add) {
            // The keyboard is hidden and the gallery starts loading before the panel appears 50 ms
            // later.
            hideSoftInputView();// 隐藏软件盘

            // 这里为了更好的体验,做了一个延时操作
            initLocalPicGallery();
            // The pan-file option is hidden on this screen.
            tvPan.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutMore.setVisibility(View.VISIBLE);
                    layoutAdd.setVisibility(View.VISIBLE);
                    layoutEmo.setVisibility(View.GONE);
                }
            }, 50);
        } else if (id == R.id.btn_chat_voice) {
            // Switches to voice mode: the text field and panel are hidden and the hold-to-talk
            // button shown; the keyboard button later restores text mode through
            // showEditState(false).
            hideSoftInputView(); // 隐藏软件盘
            editUserComment.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);
            btnChatVoice.setVisibility(View.GONE);
            btnChatKeyboard.setVisibility(View.VISIBLE);
            btnSpeak.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_chat_keyboard) {
            showEditState(false);
        } else if (id == R.id.btn_chat_send) {
            String msgContent = editUserComment.getText().toString();
            Log.e("发送的消息内容",msgContent);
            // Only an empty string is rejected; whitespace-only text is still sent.
            if (msgContent.equals("")) {
                Toast.makeText(this, "发送内容不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                ReceivedMessageBodyBean sendMsg = null;
                // Role 2 sends to the contact with getMessageType(), role 3 sends to the group as
                // "group". For other roles no message is created.
                if(Role == 2) {
                   sendMsg = SnapChatManager.getInstance()
                            .createSendMsgOfText(targetUserId, targetUserName, getMessageType(), msgContent);
                }
                else if(Role == 3){
                    Log.e("给群发送消息",msgContent);
                    sendMsg = SnapChatManager.getInstance()
                            .createSendMsgOfText(groupId, groupName, "group", msgContent);
                }
                if (sendMsg != null) {
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                }
            }
        } else if (id == R.id.tv_camera) {
            // The photo's path is read back from SharePreUtil when the camera result arrives in
            // onActivityResult.
            IntentUtil.gotoCamera(getActivity(), null, ACTIVITY_RESULT_CAMERA);
        } else if (id == R.id.tv_picture) {
            selectImageFromLocal();
        } else if (id == R.id.tv_location) {
        }else if (id == R.id.expert_one){
            toAdvertView(1);
        }else if (id == R.id.expert_two){
            toAdvertView(2);
        }else if (id == R.id.expert_three){
            toAdvertView(3);
        }else if (id == R.id.expert_four){
            toAdvertView(4);
        }else if (id == R.id.expert_five){
            toAdvertView(5);
        }else if(id == R.id.expert_six){
            toAdvertView(6);
        }else if (id == R.id.expert_serven){
            toAdvertView(7);
        }
    }
    /**
     * Opens the product list with the tile index (1 to 7) as "from" and 2 as "where", then
     * finishes this screen.
     */
    private void toAdvertView(int i){
        Intent intent = new Intent();
        intent.setClass(this, ProductListSecondActivity.class);
        intent.putExtra("from",i);
        intent.putExtra("where",2);
        startActivity(intent);
        finish();
    }
    /**
     * Each gallery load resets the add panel to the option row and installs a new adapter. Item
     * clicks replace selectPicUriMap with the adapter's full selection, so deselected pictures
     * drop out. A non-empty selection shows the send row with its count, for example 3 selected
     * fills local_pic_send with "3".
     */
    private void initLocalPicGallery() {
        new LocalPicUtil(this).getImages(new LocalPicUtil.OnImagesListener() {
            @Override
            public void onResult(ArrayList<String> images) {
                layoutSendType.setVisibility(View.VISIBLE);
                layoutSendPic.setVisibility(View.GONE);
                photoAdapter = new PhotoAdapter(ExpertActivity.this, images);
                photoRecyclerView.setAdapter(photoAdapter);
                //点击事件
                photoAdapter.setItemClickListener(new PhotoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(HashMap<Integer, String> mSelectUriMap) {
                        Iterator<Map.Entry<Integer, String>> iter = mSelectUriMap.entrySet().iterator();
                        selectPicUriMap.clear();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            int key = (Integer) entry.getKey();
                            String localSelectPath = entry.getValue().toString();
                            if (!selectPicUriMap.containsKey(key)) {
                                selectPicUriMap.put(key, localSelectPath);
                            }
                        }
                        if (mSelectUriMap.size() != 0) {
                            layoutSendType.setVisibility(View.GONE);
                            layoutSendPic.setVisibility(View.VISIBLE);
                            String sendPicDefault = getResources().getString(R.string.local_pic_send);
                            String sendPic = String.format(sendPicDefault, "" + mSelectUriMap.size());
                            btnAddPicSend.setText(sendPic);
                        } else {
                            layoutSendType.setVisibility(View.VISIBLE);
                            layoutSendPic.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 mean gallery and pan file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_CAMERA:
                    // 拍照返回
                    sendImageMsg(SharePreUtil.getInstance().getChatCameraPicPath());
                    break;
                case 2:
                    // 相册选取照片后返回
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String localSelectPath = MyFileUtils.getFilePathFromUri(selectedImage);
                        // A URI that yields no file path shows a toast and sends nothing.
                        if (NMafStringUtils.isEmpty(localSelectPath)) {
                            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendImageMsg(localSelectPath);
                    }
                    break;
                case 3:
                    final String fileId = data.getStringExtra("fileId");
                    final String fileName = data.getStringExtra("fileName");
                    final String totalSize = data.getStringExtra("totalSize");
                    final String pathId = data.getStringExtra("pathId");
                    final String ext = data.getStringExtra("ext");
                    FileVO fileVO = new FileVO();
                    fileVO.setId(fileId);
                    fileVO.setName(fileName);
                    fileVO.setSizeInBytes(totalSize);
                    fileVO.setType(ext);
                    fileVO.setPath(pathId);
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfPanFile
                            (targetUserId, targetUserName, getMessageType(), fileVO);
                    // The message is shown in the list and scrolled to before sending, so it
                    // appears right away.
                    mChatAdapter.add(sendMsg);
                    mListView.setSelection(mListView.getCount() - 1);
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                    layoutMore.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 底部菜单编辑状态下，切换键盘功能与Emoji功能。
     */
    private void showEditState(boolean isEmo) {
        // Restores text mode. For emoji, the keyboard is hidden and the add page hidden 50 ms
        // later. Otherwise the keyboard is requested.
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
     * 显示软键盘
     */
    public void showSoftInputView() {
        Log.e("一键问答","打开软键盘");
        // Acts only when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN exactly and
        // some view has focus; otherwise nothing is shown.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager mInputManager = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                mInputManager.showSoftInput(editUserComment, 0);
            }
        }
    }

    /**
     * 关闭软键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService
                (Context.INPUT_METHOD_SERVICE));
        // Uses the text field's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        manager.hideSoftInputFromWindow(editUserComment.getWindowToken(), 0);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes from and inserts into editUserComment, keeping emoji as single units.
        EmojiconsFragment.backspace(editUserComment);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(editUserComment, emojicon);
    }

    @Override
    public String getMessageType() {
        // Always "user", even for role 3. The group paths pass "group" explicitly instead of using
        // this value.
        return "user";
    }

    @Override
    public String getTargetId() {
        // Returns the contact id, which stays empty when the screen works with a group.
        return targetUserId;
    }

    @Override
    public String getTargetName() {
        return targetUserName;
    }
}
