/*
 * Shows the recent conversations stored in the local database as a sorted list with unread counts,
 * and keeps that list in step with UI events. Data flows one way: loadRecentFromDB reads
 * RecentChatVO rows, turns each into a ReceivedMessageBodyBean with toBodyBean, and rebuilds the
 * static contactsMap through MessageUtil.constructContatcMap. Then notifyListDataChanged sorts the
 * map into the adapter and writes the total unread count to the tab label. The map is static and
 * shared: getContactsMap hands it out, and resetListStatic reaches the live instance through a
 * weak reference on the main thread. Event handlers either reload from the database or remove one
 * key and re-sort.
 */
package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.adapters.ImContactsAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.vo.RecentChatVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息Tab：本地数据库中的最近会话（公众号文章除外），带未读数；聊天代码发出的界面事件到来时刷新，点击进入对应会话
 */
public class ImFragment extends NmafBaseFragment {

    /** 最近会话，key 为 对方id + 消息类型 */
    private static final ConcurrentHashMap<String, ReceivedMessageBodyBean> contactsMap =
            new ConcurrentHashMap<String, ReceivedMessageBodyBean>();
    /** 当前显示的会话列表页，供 resetListStatic 刷新 */
    private static WeakReference<ImFragment> sCurrent = new WeakReference<ImFragment>(null);
    /**
     * Bound to the main looper, so resetListStatic can be called from any thread and the adapter
     * is still only touched on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ImContactsAdapter mAdapter;
    /**
     * Sorted snapshot last given to the adapter; it is rebuilt from contactsMap on every
     * notifyListDataChanged.
     */
    private List<Map.Entry<String, ReceivedMessageBodyBean>> contactsList;

    /**
     * Returns the live shared map itself, so callers that change it should then call
     * resetListStatic to re-sort and redraw.
     */
    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> getContactsMap() {
        return contactsMap;
    }

    /** 会话数据在别处改动后，按置顶与时间重新排序并刷新列表 */
    public static void resetListStatic() {
        // The refresh is posted rather than run inline, and the fragment is looked up only when
        // the task runs, because by then the view may already be gone.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImFragment fragment = sCurrent.get();
                // mAdapter is null until onCreateView has run, and the weak reference is empty
                // after onDestroyView or garbage collection.
                if (fragment != null && fragment.mAdapter != null) {
                    fragment.notifyListDataChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im, container, false);
        SnapTitleBar titleBar = (SnapTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setTitle("消息");
        titleBar.hideLeftLayout();
        titleBar.hideRightLayout();
        ListView listView = (ListView) view.findViewById(R.id.im_list);
        listView.setEmptyView(view.findViewById(R.id.im_list_empty));
        mAdapter = new ImContactsAdapter(getActivity());
        listView.setAdapter(mAdapter);
        // Registers this instance as the one resetListStatic refreshes, replacing any earlier one.
        sCurrent = new WeakReference<ImFragment>(this);
        // The load comes after the adapter is created because loadRecentFromDB returns early while
        // mAdapter is null.
        loadRecentFromDB();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从会话返回时未读数已在数据库中清零
        loadRecentFromDB();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, for example on a tab switch, it
        // reloads so the list and counts match the database.
        if (!hidden) {
            loadRecentFromDB();
        }
    }

    @Override
    public void onDestroyView() {
        // The reference is cleared only if it still points here, so a newer instance that
        // registered in its own onCreateView is not dropped.
        if (sCurrent.get() == this) {
            sCurrent = new WeakReference<ImFragment>(null);
        }
        super.onDestroyView();
    }

    /** 从数据库重新读取最近会话 */
    private void loadRecentFromDB() {
        // Event handlers can reach this before onCreateView has made an adapter, and then there is
        // nothing to fill.
        if (mAdapter == null) {
            return;
        }
        List<RecentChatVO> recentChatVOs = SnapDBManager.getInstance(SnapApplication.getApplication()).obtainRecent();
        List<ReceivedMessageBodyBean> dataList = new ArrayList<ReceivedMessageBodyBean>();
        for (RecentChatVO recentChatVO : recentChatVOs) {
            dataList.add(toBodyBean(recentChatVO));
        }
        // Clearing first means conversations no longer in the database drop out, because the map
        // is rebuilt entirely from the query.
        contactsMap.clear();
        MessageUtil.constructContatcMap(contactsMap, dataList);
        notifyListDataChanged();
    }

    /** 按置顶与时间排序后交给列表，并更新Tab上的未读数 */
    private void notifyListDataChanged() {
        contactsList = ImListUtil.sortContact(contactsMap);
        mAdapter.setList(contactsList);
        mAdapter.notifyDataSetChanged();
        // The static tab label may not exist yet; in that case only the list is updated and the
        // badge is skipped.
        if (MainTabActivity.imTabTxt != null) {
            ContactUtils.displayUnRead(ImListUtil.getAllUnread(contactsMap), MainTabActivity.imTabTxt);
        }
    }

    /**
     * Copies one database row into the bean shape used by the adapter and MessageUtil; the target
     * id and name fill both the user fields and the sender fields.
     */
    private ReceivedMessageBodyBean toBodyBean(RecentChatVO recentChatVO) {
        ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
        bean.setUserId(recentChatVO.getTargetId());
        bean.setName(recentChatVO.getTargetName());
        bean.getMessage().setMsg(recentChatVO.getMessage());
        bean.setTime(recentChatVO.getTime());
        bean.setType(recentChatVO.getMsgType());
        bean.setNewMsgCtr(recentChatVO.getNewMsgCount());
        bean.setDiscussionGroupId(recentChatVO.getDiscussionGroupId());
        bean.setCreatorId(recentChatVO.getCreatorId());
        bean.setDept(recentChatVO.getDept());
        bean.setLocalMsgStatus(recentChatVO.getLocalSendState());
        bean.setSender(recentChatVO.getTargetId());
        bean.setSenderName(recentChatVO.getTargetName());
        bean.setAvatar(recentChatVO.getAvatar());
        bean.setTopTime(recentChatVO.getTopTime());
        bean.setTopFlag(recentChatVO.getTopFlag());
        bean.setDraft(recentChatVO.getDraft());
        bean.setDraftTime(recentChatVO.getDraftTime());
        // When the row is flagged as mentioning the user, the current user id becomes the single
        // entry in the referred-user list.
        if (recentChatVO.isShowAtMe()) {
            bean.setReferUserIdList(Collections.singletonList(UserProfileManager.getInstance().getCurrentUserId()));
        }
        // 系统类会话的头像为本地图标（列表按资源id显示）
        if (MessageUtil.isMeetingMsg(bean)) {
            bean.setAvatar(String.valueOf(R.drawable.icon_meeting));
        } else if (TextUtils.equals("public_account", bean.getType())) {
            bean.setAvatar(String.valueOf(R.drawable.official_acount_msg_default_small));
        } else if ("sysapp".equals(bean.getType()) || MessageUtil.isSystemWorkMsg(bean) || MessageUtil.isMailMsg(bean)) {
            bean.setAvatar(String.valueOf(R.drawable.micro_app_default_image));
        }
        return bean;
    }

    /** 会话列表有变化（收到消息、草稿、未推送消息、群变化等，均已写入数据库） */
    @UIEventHandler(UIEventType.RefreshImList)
    public void eventOnRefreshImList(UIEvent uiEvent) {
        loadRecentFromDB();
    }

    /** 本地置顶或取消置顶后重新排序 */
    @UIEventHandler(UIEventType.RefreshRecentMsg)
    public void eventOnRefreshRecentMsg(UIEvent uiEvent) {
        // Only re-sorts the current map; nothing is read from the database.
        notifyListDataChanged();
    }

    /** 其他端置顶或取消置顶：以消息中的置顶标识更新数据库 */
    @UIEventHandler(UIEventType.RecentTopMsg)
    public void eventOnRecentTopMsg(UIEvent uiEvent) {
        String targetUserId = uiEvent.getString("targetUserId");
        String messageType = uiEvent.getString("message_type");
        ReceivedMessageBodyBean bodyBean = (ReceivedMessageBodyBean) uiEvent.getData("message");
        // A missing bean or an empty target skips the database write, but the list is still
        // reloaded below.
        if (bodyBean != null && !TextUtils.isEmpty(targetUserId)) {
            // A positive top time from the message is used as is; if it is 0, the current time in
            // milliseconds is used instead.
            long topTime = bodyBean.getTopTime() > 0 ? bodyBean.getTopTime() : System.currentTimeMillis();
            SnapDBManager.getInstance(SnapApplication.getApplication())
                    .updateRecentTop(targetUserId, messageType, bodyBean.getTopFlag(), topTime);
        }
        loadRecentFromDB();
    }

    /** 其他端已读：清除该会话的未读数 */
    @UIEventHandler(UIEventType.RecentAllRead)
    public void eventOnRecentAllRead(UIEvent uiEvent) {
        // Passes the target id and message type to ImListUtil; this handler does not itself call
        // notifyListDataChanged.
        ImListUtil.setRecentMsgAllReadIfExist(uiEvent.getString("targetUserId"), uiEvent.getString("message_type"));
    }

    /** 会话被删除（本端或其他端） */
    @UIEventHandler(UIEventType.ClearChatRecent)
    public void eventOnClearChatRecent(UIEvent uiEvent) {
        // The key is the id followed by the message type, the same form contactsMap uses; only the
        // in-memory map changes here, not the database.
        contactsMap.remove(uiEvent.getString("targetId") + uiEvent.getString("messageType"));
        notifyListDataChanged();
    }

    @UIEventHandler(UIEventType.DeleteRecentMsg)
    public void eventOnDeleteRecentMsg(UIEvent uiEvent) {
        // Same removal as ClearChatRecent, but this event carries its values under the keys
        // "targetUserId" and "message_type".
        contactsMap.remove(uiEvent.getString("targetUserId") + uiEvent.getString("message_type"));
        notifyListDataChanged();
    }

    /** 会话的最后一条消息被删除或撤回后，数据库中的会话已更新 */
    @UIEventHandler(UIEventType.RefreshRecentChatLastMsg)
    public void eventOnRefreshRecentChatLastMsg(UIEvent uiEvent) {
        loadRecentFromDB();
    }

    /** 新建的群会话已存入数据库 */
    @UIEventHandler(UIEventType.NewGroupMsg)
    public void eventOnNewGroupMsg(UIEvent uiEvent) {
        loadRecentFromDB();
    }

    /** 开始获取离线消息时以数据库中的会话刷新 */
    @UIEventHandler(UIEventType.GetUnPushedMsg)
    public void eventOnGetUnPushedMsg(UIEvent uiEvent) {
        loadRecentFromDB();
    }
}
