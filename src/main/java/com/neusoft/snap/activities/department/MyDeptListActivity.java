/*
 * Shows the user's departments, fetched from "dept/mydepts", in a pull-to-refresh list. Tapping a
 * row opens that department's organization list, either plainly or, in select-member mode, passing
 * on the current selection and waiting for the updated one. onCreate reads the mode flags from the
 * intent, wires the bottom selection bar, creates mHandler and then, if a group id is known,
 * listens for changes to that group. VG then builds the list and asks it to refresh; onRefresh and
 * onLoadMore both call loadData, which refills the adapter and lets onListDataLoad decide whether
 * load-more stays on. Group-change events reach a dialog through mHandler.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.views.SelectMembersBottomView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.vo.SelectBaseVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDeptListActivity extends NmafFragmentActivity {

	private ImProvider imProvider;
	Handler mHandler;
	/**
	 * Stays empty unless onCreate finds a group id. It is part of the subscribed topic, and
	 * onDestroy checks whether it is empty to decide whether the listener must be removed.
	 */
	private String currentGroupId = "";

	/**
	 * 群组消息，注册监听函数
	 */
	private IMessageHandler groupChangeHandler = new IMessageHandler() {

		@Override
		public String unSub() {
			// Builds the same topic-plus-group-id string that handlMessage compares destinations
			// against.
			return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr()
					+ currentGroupId;
		}

		@Override
		public void handlMessage(String message) {

		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
			UserProfileManager.getInstance()
					.getCurrentUserInfo().getUserId();

			// Messages for any other topic or group are ignored.
			if (message.getDestination().equals(
					Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr()
							+ currentGroupId)) {
				String type = message.getData().getType();
				String value = message.getData().getValue();

				if (type.equals("dissolved")) {
					// 群组解散
					String contentText = getString(R.string.title_group_dissolved);
					// The text is built here but shown through mHandler, so the dialog runs on the
					// thread whose looper the handler was created with in onCreate.
					Message msg = mHandler.obtainMessage(
							SelectMembersUtils.MSG_GROUP_CHANGE_INFO,
							contentText);
					MyDeptListActivity.this.mHandler.sendMessage(msg);
				} else if (type.equals("user")) {
					// 用户变化
					String contentText = "";
					// An empty value means a generic member change. A value naming the logged-in
					// user means this user was removed, and any other user gives the generic text.
					if (NMafStringUtils.isEmpty(value)) {
						// 成员变化
						contentText = getString(R.string.title_group_member_changed);
					} else {
						boolean isCurrentLogined = ContactUtils
								.isCurrentLoginedUser(value);
						if (isCurrentLogined) {
							// 自己被移除了
							contentText = getString(R.string.title_group_removed);
						} else {
							// 成员变化
							contentText = getString(R.string.title_group_member_changed);
						}
					}
					Message msg = mHandler.obtainMessage(
							SelectMembersUtils.MSG_GROUP_CHANGE_INFO,
							contentText);
					MyDeptListActivity.this.mHandler.sendMessage(msg);
				} else if (type.equals("name")) {
					if (!value.isEmpty()) {
					}
				}
			}
		}
	};

	/**
	 * Created with the activity, but its views are only looked up in initView, which needs the
	 * layout set in onCreate first.
	 */
	VG vg = new VG();
	/**
	 * Replaced by the intent's list in initCurrentSelect and by a child's result in
	 * onActivityResult. Whatever list is current at the time is what save, the child intent and
	 * doBack pass on.
	 */
	private ArrayList<SelectBaseVO> lstCurrentSelectMembers = new ArrayList<SelectBaseVO>();
	SelectMembersBottomView selectMembersBottom;
	private ArrayList<String> excludeUserIds = null;
	/**
	 * Request code used when a row opens OrganizationListActivity in select-member mode;
	 * onActivityResult only accepts results carrying this code.
	 */
	public static final int ACTIVITY_REQ_CODE_GET_MEMBERS = 10;

	boolean isSelectMemberMode = false;
	boolean isAddFriendMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_list);

		// 是否是选择成员
		isSelectMemberMode = SelectMembersUtils.isSelectMemberMode(getIntent());
		isAddFriendMode = SelectMembersUtils.isAddFriendMode(getIntent());// 是否是添加朋友

		// 如果是选取成员
		if (isSelectMemberMode) {
			// 添加到activity任务栈
			SelectMembersUtils.addToActivityStacks(this);

			// Looked up only in select-member mode and null otherwise, so only select-member paths
			// touch it.
			selectMembersBottom = (SelectMembersBottomView) findViewById(R.id.selectMembersBottom);

			// 初始化当前已经选择了的成员
			initCurrentSelect();

			// 保存按钮事件
			this.selectMembersBottom
					.setSaveButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Read at click time, so the save uses the latest list even after it
							// has been replaced.
							ArrayList<SelectBaseVO> selectedMembers = lstCurrentSelectMembers;
							SelectMembersUtils
									.doOnSaveBtnClick(getActivity(),
											selectedMembers,
											selectMembersBottom);
						}
					});

			// 注册选择条的删除事件
			this.selectMembersBottom
					.setOnItemClickListener(new StretchedListView.OnItemClickListener() {

						@Override
						public void onItemClick(StretchedListView parent,
								View view, int position, long id) {
							// Removes the member shown at the tapped position, then redraws the
							// bar from the shortened list.
							lstCurrentSelectMembers.remove(lstCurrentSelectMembers.get(position));
							selectMembersBottom.updateListView(lstCurrentSelectMembers);
						}
					});

		}

		// Created before groupChangeHandler is registered, so an incoming group event never finds
		// mHandler null.
		mHandler = new MyHandler(this);
		imProvider = ImProvider.getInstance();

		if (NMafStringUtils.isNotEmpty(SelectMembersUtils.getCurrentGroupID())) {
			currentGroupId = SelectMembersUtils.getCurrentGroupID();
			imProvider.addHandler(groupChangeHandler);
		}

		vg.initView();
	}

	public String getDeptId() {
		return getIntent().getStringExtra("deptId");
	}

	public boolean isTitleChanged() {
		// Defaults to true when the extra is absent.
		return getIntent().getBooleanExtra("isTitleChanged", true);
	}

	public void loadData(int pageNo, int pageSize) {
		RequestParams params = new RequestParams();
		String url = "dept/mydepts";
		SnapHttpClient.get(url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {

						try {
							// Every successful response replaces the whole list, whether it came
							// from a refresh or a load-more.
							vg.myAdapter.clearData();

							JSONArray organizationsArray = MyJsonUtils
									.getJSONArray(response, "result");

							// A missing or empty "result" array leaves the list empty.
							if (organizationsArray != null
									&& organizationsArray.length() > 0) {
								for (int i = 0; i < organizationsArray.length(); i++) {
									JSONObject organization = organizationsArray
											.getJSONObject(i);
									String deptId = MyJsonUtils.getString(
											organization, "deptId");
									String name = MyJsonUtils.getString(
											organization, "name");

									// Rows keep the default type V_TYPE_DEPT, which is what
									// getSubDeptRowCount counts.
									MyDeptRowItem item = new MyDeptRowItem();
									item.name = name;
									item.id = deptId;

									MyListItem row = new MyListItem();
									row.data = item;

									vg.myAdapter.addOneData(row);
								}
							}

							vg.onListDataLoad();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						vg.myAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error, String content) {

						error.printStackTrace();
						if (getActivity() != null)
							SnapToast.showToast(getActivity(),
									R.string.request_error);

					}

					@Override
					public void onFinish() {

						// Runs after either success or failure, so both list indicators and the
						// loading view are always cleared.
						if (vg != null)
							vg.loadStop();
						hideLoading();
					}
				});
	}

	/**
	 * Read from the intent once and cached; after the first call it never returns null.
	 */
	public ArrayList<String> getExcludeUserIds() {
		if (excludeUserIds == null) {
			excludeUserIds = getIntent().getStringArrayListExtra(
					"myExcludeUserIds");
		}
		if (excludeUserIds == null) {
			excludeUserIds = new ArrayList<String>();
		}
		return excludeUserIds;
	}

	/**
	 * In select-member mode the current selection goes back to the caller as "mySelectUserVOs"
	 * with RESULT_OK, so edits made here are kept whether the user leaves by the back key or by
	 * the title bar.
	 */
	private void doBack() {
		if (isSelectMemberMode) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("mySelectUserVOs",
					lstCurrentSelectMembers);
			setResult(RESULT_OK, data); // 回传结果
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	protected void onDestroy() {

		// Mirrors the conditions onCreate used to register, so only what was added gets removed.
		if (isSelectMemberMode) {
			// 从activity任务栈移除
			SelectMembersUtils.removeFromActivityStacks(this);
		}

		if (NMafStringUtils.isNotEmpty(currentGroupId)) {
			imProvider.removeHandler(groupChangeHandler);
		}
		super.onDestroy();
	}

	private void initCurrentSelect() {
		// A caller that passed no selection gets an empty list instead of null.
		lstCurrentSelectMembers = this.getIntent()
				.getParcelableArrayListExtra("mySelectUserVOs");
		if (lstCurrentSelectMembers == null) {
			lstCurrentSelectMembers = new ArrayList<SelectBaseVO>();
		}
		selectMembersBottom.updateListView(lstCurrentSelectMembers);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_REQ_CODE_GET_MEMBERS) {// 取得了选择用户列表
			if (resultCode == RESULT_OK) {
				// The child screen's list replaces this one, so members chosen or removed there
				// show up here.
				lstCurrentSelectMembers = data
						.getParcelableArrayListExtra("mySelectUserVOs");// 刷新列表
				selectMembersBottom.updateListView(lstCurrentSelectMembers);
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		final List<MyListItem> list = new ArrayList<MyListItem>();

		public void clearData() {
			list.clear();
		}

		public void addOneData(MyListItem item) {
			list.add(item);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Counts only department rows; onListDataLoad compares this count with the expected number
		 * of child departments.
		 */
		public int getSubDeptRowCount() {
			int c = 0;
			for (MyListItem row : list) {
				if (row.type == MyListItem.V_TYPE_DEPT) {
					c++;
				}
			}
			return c;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One listener is shared by all rows; getView stores each row's MyDeptRowItem as the
		 * view's tag so the listener knows which department was tapped.
		 */
		final View.OnClickListener onItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDeptRowItem item = (MyDeptRowItem) v.getTag();

				if (item != null) {
					String deptId = item.id;
					if (isSelectMemberMode) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								OrganizationListActivity.class);
						intent.putExtra("deptId", deptId);

						SelectMembersUtils.setSelectMemberMode(intent);
						SelectMembersUtils.copyCommonExtraData(getIntent(),
								intent);

						intent.putParcelableArrayListExtra("mySelectUserVOs",
								lstCurrentSelectMembers);
						// The result comes back through onActivityResult under
						// ACTIVITY_REQ_CODE_GET_MEMBERS.
						startActivityForResult(intent,
								ACTIVITY_REQ_CODE_GET_MEMBERS);
					} else {
						ContactUtils.goToOrganizationList(getActivity(), deptId);
					}
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final MyListItem row = list.get(position);
			// The holder and click listener are set up only when a view is first inflated.
			// Recycled views reuse them, and only the row data below is rebound.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.list_item_organization, null);
				VH vh = new VH();
				vh.formRowOrg = (SnapFormRow) convertView
						.findViewById(R.id.formrow1);

				vh.formRowOrg.setOnClickListener(onItemClickListener);

				vh.formRowMembers = (SnapFormRow) convertView
						.findViewById(R.id.formrow2);

				convertView.setTag(vh);
			}

			switch (row.type) {
			case MyListItem.V_TYPE_DEPT: {

				VH vh = (VH) convertView.getTag();
				// Only the department row is shown; any other row type falls to default and keeps
				// whatever the recycled view last showed.
				vh.formRowMembers.setVisibility(View.GONE);
				vh.formRowOrg.setVisibility(View.VISIBLE);

				MyDeptRowItem item = (MyDeptRowItem) row.data;
				vh.formRowOrg.setText(item.name);
				vh.formRowOrg.setLabel("");
				// This tag is the department the click listener reads, while convertView's own tag
				// stays the VH holder.
				vh.formRowOrg.setTag(item);

				break;
			}
			default:
				break;
			}

			return convertView;
		}

		class VH {
			SnapFormRow formRowOrg;
			SnapFormRow formRowMembers;
		}
	}

	public static class MyDeptRowItem {
		private String id;
		private String name;
		private Integer memberCount;
		private Integer childDeptsCount;
	}

	/**
	 * A list row: type chooses how getView draws it, and data holds the matching payload, a
	 * MyDeptRowItem for department rows.
	 */
	public static class MyListItem {
		static final int V_TYPE_UNASIGN_MEMBERS = 2;
		static final int V_TYPE_DEPT = 1;

		Integer type = V_TYPE_DEPT;

		Object data;
	}

	class VG implements XListView.IXListViewListener {

		XListView mListView;
		MyAdapter myAdapter;
		MyData myData;
		/**
		 * Reset to 1 by onRefresh and raised by onLoadMore; onListDataLoad can step it back once
		 * everything is loaded.
		 */
		int pageNo = 1;
		SnapTitleBar mTitleBar;

		public void setTitle(String title) {
			if (mTitleBar != null) {
				mTitleBar.setTitle(title);
			}
		}

		public void initView() {

			mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			mTitleBar.setTitle(getString(R.string.my_dept_list));
			mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doBack();
				}
			});
			mListView = (XListView) findViewById(R.id.listView1);
			myAdapter = new MyAdapter();
			mListView.setAdapter(myAdapter);

			// 设置下拉刷新
			mListView.setPullRefreshEnable(true);
			// 设置上拉加载更多
			mListView.setPullLoadEnable(true);
			// 设置自动加载更多
			mListView.setAutoLoadEnable(false);
			// 设置监听Listener
			mListView.setXListViewListener(this);
			// 设置刷新时间
			mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
			// 主动刷新
			mListView.autoRefresh();
		}

		@Override
		public void onRefresh() {
			pageNo = 1;
			loadData(pageNo, SnapUtils.getCommonListPageSize());
		}

		@Override
		public void onLoadMore() {
			pageNo++;
			loadData(pageNo, SnapUtils.getCommonListPageSize());
		}

		/**
		 * Called from loadData's onFinish, so the pull indicators stop after each request whatever
		 * its outcome.
		 */
		public void loadStop() {
			// 加载完毕后隐藏下拉刷新
			mListView.stopRefresh();
			// 加载完毕后隐藏上拉加载更多
			mListView.stopLoadMore();
			// 设置刷新时间
			mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
		}

		/**
		 * Stores the department summary onListDataLoad checks against and, unless the intent
		 * turned it off, shows its name as the title.
		 */
		public void initData(MyData data) {
			myData = data;
			if (isTitleChanged()) {
				vg.setTitle(myData.name);
			}
		}

		public void onListDataLoad() {

			// 如果不在第一页，则需要减一页
			int deptCount = myAdapter.getSubDeptRowCount();
			// All department rows are counted as loaded once their number equals
			// myData.childDeptsCount, or at once when no MyData is set, since the request is not
			// paged. The page step from the last load-more is then undone, never
			// below 1: pageNo 3 becomes 2. Further load-more is also switched off.
			if (myData == null || deptCount == myData.childDeptsCount) {
				pageNo--;
				if (pageNo <= 0) {
					pageNo = 1;
				}
				// 加载完全部，无需加载更多
				mListView.setPullLoadEnable(false);
			} else {
				// Fewer department rows than expected, so load-more stays available.
				mListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * Department summary used by VG; childDeptsCount is the target that switches off load-more in
	 * onListDataLoad.
	 */
	public static class MyData {
		private String id;
		private String name;
		private Integer listTotalCount;
		private Integer memberCount;
		private Integer childDeptsCount;
	}

	// 消息处理Handler
	class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages don't keep a finished activity alive; once it is
		 * collected, messages are dropped.
		 */
		WeakReference<MyDeptListActivity> activityRef;

		MyHandler(MyDeptListActivity activity) {
			activityRef = new WeakReference<MyDeptListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyDeptListActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case SelectMembersUtils.MSG_GROUP_CHANGE_INFO:
					// obj carries the text chosen in groupChangeHandler.
					String contentText = (String) msg.obj;
					showGroupChangeInfoDialog(contentText);
					break;

				default:
					break;
				}
			}
		}
	}

}
