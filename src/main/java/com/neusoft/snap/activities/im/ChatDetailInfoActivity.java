/*
 * Shows the details of a one-to-one chat: a grid with the current user and the chat partner, an
 * optional add button that leads to creating a group, and a row that clears the chat history after
 * confirmation. onCreate reads the partner from the launching Intent through the lazy getters and
 * builds a two-entry member list. It hands that list to the inner ViewHolder, which builds the
 * grid items on a background thread and posts them to the UI thread. The confirm dialog is created
 * on first use and dismissed in onDestroy if it is still showing.
 */
package com.neusoft.snap.activities.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatDetailInfoActivity extends NmafFragmentActivity {

	/**
	 * Created when the field is initialised, but initView calls findViewById, so it must only run
	 * after setContentView.
	 */
	private final ViewHolder viewHolder = new ViewHolder();
	/**
	 * Limits only the member cells; the add button is appended after them, so the grid can hold up
	 * to 33 items.
	 */
	private static final int MAX_SHOW_MEMBERS = 32;
	private String targetUserId = null;
	private String targetUserName = null;
	private boolean isFriendFlag = false;

	/**
	 * Reads the "targetUserId" extra once and caches it; if the extra is missing the field stays
	 * null and the Intent is read again on every call.
	 */
	public String getTargetUserId() {
		if (targetUserId == null) {
			targetUserId = this.getIntent().getStringExtra("targetUserId");
		}
		return targetUserId;
	}

	public String getTargetUserName() {
		if (targetUserName == null) {
			targetUserName = this.getIntent().getStringExtra("targetUserName");
		}
		return targetUserName;
	}

	/**
	 * Unlike the other getters, this re-reads the "isFriend" extra on every call, defaulting to
	 * false when it is absent.
	 */
	public boolean getIsFriendFlag() {
		isFriendFlag = this.getIntent().getBooleanExtra("isFriend", false);
		return isFriendFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chat_detail_info);
		// 初始化组件
		viewHolder.initView();
		// 初始化组员列表相关对象
		final List<MyGridData> listMembers = new ArrayList<MyGridData>();
		// 先添加当前用户
		MyGridData currentUserData = new MyGridData();
		// Assumes the current user has at least one avatar entry; get(0) on an empty list throws
		// IndexOutOfBoundsException.
		currentUserData.setAvatar(UserProfileManager.getInstance().getCurrentUserInfo().getAvatars().get(0));
		currentUserData.setName(UserProfileManager.getInstance().getCurrentUserInfo().getUserName());
		currentUserData.setId(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
		listMembers.add(currentUserData);
		// 再添加聊天对象
		MyGridData targetUserData = new MyGridData();
		// The partner's avatar URL is derived from the user id, not taken from profile data.
		targetUserData.setAvatar(UrlConstant.getUserAvatarUrlLarge(this.getTargetUserId()));
		targetUserData.setName(this.getTargetUserName());
		targetUserData.setId(this.getTargetUserId());
		// The current user is added first, so it is the first cell in the grid and the partner is
		// the second.
		listMembers.add(targetUserData);
		// 加入成员列表、创建按钮
		viewHolder.setListMembers(listMembers);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing before the activity goes away, so its window is
		// not left attached to a destroyed activity.
		viewHolder.onDestory();
		super.onDestroy();
	}

	private class ViewHolder {
		SnapTitleBar titleBar;
		SnapFormRow formrowClearChatLog;
		SnapIconTextGridView gridViewGroupMembers;
		/**
		 * Stays null until the clear-history row is first tapped; getConfirmClearChatLog creates
		 * it then and reuses it afterwards.
		 */
		protected SnapConfirmDialog confirmClearChatLog = null;
		private List<MyGridData> listMembers = new ArrayList<MyGridData>();

		public void initView() {
			titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
			formrowClearChatLog = (SnapFormRow) findViewById(R.id.formrow_clear_chatlog);
			gridViewGroupMembers = (SnapIconTextGridView) findViewById(R.id.gridview_groups_members);

			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}
			});
			formrowClearChatLog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getConfirmClearChatLog().show();
				}
			});
			// 设置默认头像
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(0)
					.showImageForEmptyUri(R.drawable.icon_default_person_small)
					.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
			// Routes the grid's image requests to Universal Image Loader using the options above;
			// cancelDisplayTask lets the grid stop a pending load for a view it is reusing.
			gridViewGroupMembers.setImageLoader(new SnapIconTextGridView.MyImageLoader() {

				@Override
				public void displayImage(String imgUri, ImageView img) {
					ImageLoader.getInstance().displayImage(imgUri, img, options);
				}

				@Override
				public void cancelDisplayTask(ImageView img) {
					ImageLoader.getInstance().cancelDisplayTask(img);
				}
			});
		}

		/**
		 * Shared by every member cell; it opens the contact detail page for the tapped user,
		 * always marked as not a friend.
		 */
		SnapIconTextGridView.MyItem.OnItemClickListener memberClickListener = new SnapIconTextGridView.MyItem.OnItemClickListener() {

			@Override
			public void onClick(View view, SnapIconTextGridView.MyItem item) {
				MyGridData data = (MyGridData) item.getData();
				ContactUtils.ContactDetailInfo contact = new ContactUtils.ContactDetailInfo();
				contact.setIsFriend(false);
				contact.setUserId(data.getId());
				ContactUtils.goToContactDetailInfoPage(getActivity(), contact);
			}
		};

		public SnapConfirmDialog getConfirmClearChatLog() {
			if (confirmClearChatLog == null) {
				confirmClearChatLog = new SnapConfirmDialog(getActivity());
				confirmClearChatLog.setContent(R.string.confirm_clear_chatlog);
				confirmClearChatLog.setOkButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLoading();
						// Clears the history for the "user" conversation type with the partner id.
						// Both callbacks hide the loading indicator, so it is removed whether the
						// call succeeds or fails.
						SnapChatManager.getInstance().clearChatLog(getTargetUserId(), "user", new SnapCallBack() {

							@Override
							public void onSuccess(Object data) {
								hideLoading();
								SnapToast.showToast(getActivity(), R.string.clear_chat_log_success);
							}

							@Override
							public void onError(int errorCode, String message) {
								hideLoading();
								SnapToast.showToast(getActivity(), message);
							}
						});
					}
				});
			}
			return confirmClearChatLog;
		}

		/**
		 * 资源销毁
		 */
		public void onDestory() {
			if (confirmClearChatLog != null && confirmClearChatLog.isShowing()) {
				confirmClearChatLog.dismiss();
			}
		}

		/**
		 * Stores the list, then builds the grid items off the UI thread; only the runOnUiThread
		 * block touches the grid view.
		 */
		public void setListMembers(final List<MyGridData> listMembers) {
			this.listMembers = listMembers;

			new Thread(new Runnable() {

				@Override
				public void run() {
					List<SnapIconTextGridView.MyItem> gridItems = new ArrayList<SnapIconTextGridView.MyItem>();
					// 添加群组成员
					for (int i = 0; i < listMembers.size(); i++) {
						// With the two entries built in onCreate this limit is never reached; a
						// longer list would show only its first 32 entries.
						if (i >= MAX_SHOW_MEMBERS)
							break;// 超出最大限制则直接跳出
						MyGridData msg = listMembers.get(i);
						SnapIconTextGridView.MyItem item = new SnapIconTextGridView.MyItem();
						gridItems.add(item);

						item.setData(msg);
						item.setImg(msg.getAvatar());
						item.setTitle(msg.getName());
						item.setOnItemClickListener(memberClickListener);
					}

					// When friend-only chat is enabled, the add button appears only if the
					// "isFriend" extra is true; otherwise it always appears. Both branches build
					// the same item, which opens group creation with the partner id passed in both
					// list arguments.
					if (UserProfileManager.getInstance().isFriendChatOnly()) {
						if (getIsFriendFlag()) {
							// 只有是好友时才可以显示按钮
							SnapIconTextGridView.MyItem addItem = new SnapIconTextGridView.MyItem();
							addItem.setTitle("");
							// The image is a drawable resource id rather than a URL string, and a
							// radius of 0 keeps the icon square instead of rounding it like an
							// avatar.
							addItem.setImg(new Integer(R.drawable.icon_add));
							addItem.setImgRoundRadius(0);
							addItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {

								@Override
								public void onClick(View view, SnapIconTextGridView.MyItem item) {
									ArrayList<String> defaultUserIds = new ArrayList<String>();
									defaultUserIds.add(getTargetUserId());
									ContactUtils.goToCreateTalkGroupAndAddMembers(getActivity(), defaultUserIds, defaultUserIds);
								}
							});
							gridItems.add(addItem);
						}
					} else {
						SnapIconTextGridView.MyItem addItem = new SnapIconTextGridView.MyItem();
						addItem.setTitle("");
						addItem.setImg(new Integer(R.drawable.icon_add));
						addItem.setImgRoundRadius(0);
						addItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {

							@Override
							public void onClick(View view, SnapIconTextGridView.MyItem item) {
								ArrayList<String> defaultUserIds = new ArrayList<String>();
								defaultUserIds.add(getTargetUserId());
								ContactUtils.goToCreateTalkGroupAndAddMembers(getActivity(), defaultUserIds, defaultUserIds);
							}
						});
						gridItems.add(addItem);
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Clears the grid before adding, so a repeated call replaces the items
							// rather than appending to them.
							gridViewGroupMembers.clearData();
							gridViewGroupMembers.addAllItems(gridItems);
							gridViewGroupMembers.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}

	class MyGridData {
		String id;
		String name;
		String avatar;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

	}

	private Handler mHandler = new MyHandler(this);

	/** 使用弱引用，以防内存泄漏 */
	static class MyHandler extends Handler {
		/**
		 * Holds the activity weakly so a queued message does not keep it alive; handleMessage
		 * returns early once the activity has been collected.
		 */
		WeakReference<ChatDetailInfoActivity> instance;

		MyHandler(ChatDetailInfoActivity fragment) {
			instance = new WeakReference<ChatDetailInfoActivity>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatDetailInfoActivity ins = instance.get();
			if (ins == null) {
				return;
			}
			switch (msg.what) {
			}
		}
	}

}
