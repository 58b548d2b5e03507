/*
 * Shows the user's talk groups in a searchable list and keeps that list current. initData fetches
 * all groups into `datas`. Pushed changes arrive through the annotated UI event handlers (exit,
 * member change, rename) and the new-group topic handler, which pass them to dataHandler.
 * dataHandler applies each change while holding the lock on `datas` and refreshes the adapter. A
 * TextWatcher filters the list by name substring or pinyin initials into searchDataList and
 * switches which list the adapter shows. The unread join-request count is shown on this page and
 * on the main tab.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.adapters.ImGroupAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.TalkGroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends NmafFragmentActivity {

	/** 消息类型：群名称修改 */
	public static final int MSG_GROUP_RENAME = 4;
	/**
	 * Message code for a member change; it is handled by reloading the whole list from the server.
	 */
	public static final int MSG_GROUP_MEMBERS_CHANGE = 5;

	/**
	 * INIT hands `datas` back to the adapter before notifying; UPDATE only notifies the adapter of
	 * the data it already holds.
	 */
	private static final int MSG_GROUP_LIST_INIT = 1;
	private static final int MSG_GROUP_LIST_UPDATE = 2;
	/** 消息类型：退群删群 */
	public static final int MSG_GROUP_EXIT_DELETE = 3;

	// 群组列表
	private final List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();
	// 搜索结果列表
	private List<ReceivedMessageBodyBean> searchDataList = new ArrayList<ReceivedMessageBodyBean>();
	/**
	 * Created in initView, which onCreate calls after initData, so initData's success callback
	 * relies on arriving after onCreate returns.
	 */
	private ImGroupAdapter mAdapter;
	private ImProvider provider;
	private TextView mRequestCountTv;

	/**
	 * 群退出通知
	 * 
	 * @param uiEvent
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent uiEvent) {
		// Sends the group id as msg.obj so the removal runs in handleMessage while the lock on
		// `datas` is held.
		String exitGroupId = (String) uiEvent.getData("groupId");
		Message message = dataHandler.obtainMessage(MSG_GROUP_EXIT_DELETE, exitGroupId);
		dataHandler.sendMessage(message);
	}

	/**
	 * 群成员变化通知
	 * 
	 * @param uiEvent
	 */
	@UIEventHandler(UIEventType.GroupMemChangeMsg)
	public void eventOnGroupMemChange(UIEvent uiEvent) {
		// Sends the group id as msg.obj to dataHandler, which reloads the whole list through
		// initData.
		String groupId = (String) uiEvent.getData("groupId");
		Message msg = dataHandler.obtainMessage(MSG_GROUP_MEMBERS_CHANGE, groupId);
		dataHandler.sendMessage(msg);
	}

	/**
	 * 群名称变化通知
	 * 
	 * @param uiEvent
	 */
	@UIEventHandler(UIEventType.GroupNameChangeMsg)
	public void eventOnGroupNameChange(UIEvent uiEvent) {
		String groupId = (String) uiEvent.getData("groupId");
		String name = (String) uiEvent.getData("group_new_name");
		// A null or empty new name is ignored. The id and the name travel in a Bundle because
		// msg.obj can carry only one object.
		if (!TextUtils.isEmpty(name)) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("groupId", groupId);
			msg.setData(bundle);

			msg.what = MSG_GROUP_RENAME;
			dataHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group);
		provider = ImProvider.getInstance();
		this.initData();
		provider.addHandler(getNewGroupHandler);
		initView();
	}

	private void initData() {
		// Without a network connection the existing list is left unchanged and only a toast is
		// shown.
		if (!CheckNetUtil.isNetworkAvailable()) {
			hideLoading();
			SnapToast.showToast(this, getString(R.string.network_error));
		} else {
			// 刷新未阅读申请新增会话消息提示
			ContactUtils.requestUnReadGroupRequest();
			showLoading();
			// On success the result must be a Map whose "list" entry is a List of TalkGroupVO. Any
			// cast failure or null list is caught and printed, which can leave `datas` cleared or
			// partly rebuilt.
			SnapTalkGroupManager.getInstance().getListAll(new SnapCallBack() {

				@Override
				public void onSuccess(Object data) {
					hideLoading();
					try {
						Map<String, Object> map = (Map<String, Object>) data;
						List<TalkGroupVO> list = (List<TalkGroupVO>) map.get("list");
						// Rebuilds from scratch. Each bean is added before its fields are set,
						// which works because the list holds the same object.
						datas.clear();
						for (TalkGroupVO vo : list) {
							ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
							datas.add(bean);
							bean.setId(vo.getId());
							bean.setName(vo.getName());
							bean.setCount(vo.getCount());
							bean.setType(vo.getType());
							bean.setAvatar(vo.getAvatar());
							bean.setCreatorId(vo.getCreatorId());
						}
						mAdapter.setDatas(datas);
						dataHandler.sendEmptyMessage(MSG_GROUP_LIST_UPDATE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					hideLoading();
					SnapToast.showToast(getActivity(), R.string.txt_get_talkgroup_list_error);
				}
			});
		}
	}

	private void initView() {
		SnapTitleBar titleBar = (SnapTitleBar) this.findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes null for both user lists, so group creation starts with nobody
				// preselected.
				ContactUtils.goToCreateTalkGroupAndAddMembers(getActivity(), null, null);
			}
		});
		EditText mEditText = (EditText) findViewById(R.id.imGroupSearchEdt);
		mEditText.addTextChangedListener(watcher);
		ListView mListView = (ListView) findViewById(R.id.imGroupList);
		mAdapter = new ImGroupAdapter(this);
		mListView.setAdapter(mAdapter);

		View groupApplyLayout = findViewById(R.id.group_request);
		mRequestCountTv = (TextView) findViewById(R.id.group_request_unread_count);
		groupApplyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 进入群聊申请页面
				Intent intent = new Intent(GroupListActivity.this, GroupRequestActivity.class);
				GroupListActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both the group-list topic and the new-group handler that onCreate
		// registered.
		provider.removeHandler(Constant.Topic.GET_GROUP_LIST);
		provider.removeHandler(getNewGroupHandler);
	}

	/** 使用弱引用，以防内存泄漏 */
	static class MyHandler extends Handler {

		WeakReference<GroupListActivity> mActivityReference;

		public MyHandler(GroupListActivity activity) {
			mActivityReference = new WeakReference<GroupListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final GroupListActivity activity = mActivityReference.get();
			if (activity != null) {
				// Every message hides the loading indicator, including the rename and exit cases.
				activity.hideLoading();
				// Uses the same lock as getNewGroupHandler and filterData, so the list is not read
				// while another thread rebuilds it.
				synchronized (activity.datas) {
					switch (msg.what) {
					// There is no break here, so INIT falls through to UPDATE and the adapter is
					// notified twice.
					case MSG_GROUP_LIST_INIT:
						activity.mAdapter.setDatas(activity.datas);
						activity.mAdapter.notifyDataSetChanged();
					case MSG_GROUP_LIST_UPDATE:
						activity.mAdapter.notifyDataSetChanged();
						break;
					case MSG_GROUP_EXIT_DELETE: {
						// 删除群组列表中相应条目 并且更新列表
						String groupId = (String) msg.obj;
						// Drops the cached avatar image for the group before removing the group's
						// entry from the list.
						SnapUtils.clearImageCacheByUrl(UrlConstant.getGroupAvatarUrl(groupId));
						ImListUtil.removeGroup(groupId, activity.datas);
						activity.mAdapter.setDatas(activity.datas);
						activity.mAdapter.notifyDataSetChanged();
						break;
					}
					case MSG_GROUP_RENAME: {
						// The loop keeps the last matching index. If no id matches, existFlag
						// stays false and nothing changes. An item with a null id would throw at
						// equals.
						int position = 0;
						boolean existFlag = false;
						String id = msg.getData().getString("groupId");
						String name = msg.getData().getString("name");
						for (int i = 0; i < activity.datas.size(); i++) {
							ReceivedMessageBodyBean item = activity.datas.get(i);
							String mGroupId = item.getId();
							// 匹配群组id
							if (mGroupId.equals(id)) {
								position = i;
								existFlag = true;
							}
						}
						if (existFlag) {
							// 找到原来的项
							ReceivedMessageBodyBean modifyItem = activity.datas.get(position);
							// 修改匹配项名
							modifyItem.setName(name);
							// 更新列表项
							activity.datas.set(position, modifyItem);
							activity.mAdapter.setDatas(activity.datas);
							activity.mAdapter.notifyDataSetChanged();
						}
						break;
					}
					case MSG_GROUP_MEMBERS_CHANGE:
						// Member counts are not patched locally; the full list is fetched again,
						// which also clears `datas`.
						activity.initData();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/** 消息处理器 */
	private MyHandler dataHandler = new MyHandler(this);

	private IMessageHandler getNewGroupHandler = new IMessageHandler() {

		@Override
		public String unSub() {
			return Constant.Topic.GET_NEW_GROUPS.getTopicStr();
		}

		@Override
		public void handlMessage(String message) {
		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
			// Ignores any message whose destination is not the new-group topic.
			if (message.getDestination().equals(Constant.Topic.GET_NEW_GROUPS.getTopicStr())) {
				String userId = UserProfileManager.getInstance().getCurrentUserId();
				ReceivedMessageBodyBean group = message.getData();
				String groupId = group.getId();
				List<String> userIdList = group.getUserIdList();
				// Only groups whose userIdList contains the current user are added. The count is
				// taken from that list's size and the unread count starts at 0.
				if (userIdList.contains(userId)) {
					ReceivedMessageBodyBean newGroup = new ReceivedMessageBodyBean();
					newGroup.setName(group.getName());
					newGroup.setType(group.getType());
					newGroup.setCount(userIdList.size());
					newGroup.setUnreadCount(0);
					newGroup.setAvatar(group.getAvatar());
					newGroup.setCreatorId(group.getCreatorId());
					newGroup.setId(groupId);
					newGroup.setDiscussionGroupId(groupId);
					// Prepends the new group by building a temporary list: for example, [A, B]
					// becomes [N, A, B].
					synchronized (datas) {
						List<ReceivedMessageBodyBean> datasTemp = new ArrayList<ReceivedMessageBodyBean>();
						datasTemp.add(newGroup);
						datasTemp.addAll(datas);
						datas.clear();
						datas.addAll(datasTemp);
					}
					// 消息建立列表更新
					dataHandler.sendEmptyMessage(MSG_GROUP_LIST_INIT);
				}
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 过滤列表数据
	private synchronized void filterData(String filterStr) {
		// An empty query, including clearing the field, restores the full list.
		if (TextUtils.isEmpty(filterStr)) {
			searchDataList.clear();
			mAdapter.setDatas(datas);
			dataHandler.sendEmptyMessage(MSG_GROUP_LIST_UPDATE);
		} else {
			searchDataList.clear();
			synchronized (datas) {
				for (ReceivedMessageBodyBean item : datas) {
					String name = item.getName();
					// An entry matches if its raw name contains the query (case-sensitive) or its
					// pinyin initials contain the query ignoring case; for example "Team" matches
					// "ea" through the first check. A null name would throw here.
					if (name.contains(filterStr) || ChineseToPinyin.getPinYinHeadChar(name).toUpperCase().contains(filterStr.toUpperCase())) {
						searchDataList.add(item);
					}
				}
			}
			// The adapter now shows searchDataList; later changes to `datas` appear only when the
			// adapter is given `datas` again.
			mAdapter.setDatas(searchDataList);
			dataHandler.sendEmptyMessage(MSG_GROUP_LIST_UPDATE);
		}
	}

	@UIEventHandler(UIEventType.GetUnReadGroupApply)
	public void eventOnGetUnReadGroupApplyRequest(UIEvent uiEvent) {
		// The value is unboxed, so a missing "unReadCount" entry throws NullPointerException. The
		// same count updates both the main tab's contact label and this page's request badge.
		int unReadCount = (Integer) uiEvent.getData("unReadCount");
		// 所有未阅读会话消息提示
		ContactUtils.displayAllUnRead(2, unReadCount, MainTabActivity.contactTabTxt);
		ContactUtils.displayUnRead(unReadCount, mRequestCountTv);
	}
}
