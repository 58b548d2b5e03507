/*
 * Lets the user edit a group's name, posts the new name to the IM server, and listens for change
 * events on that group while open. onCreate runs init before initData because initData writes to
 * the views init looks up; it then registers groupChangeHandler with the ImProvider singleton, and
 * onDestroy removes it. Text edits, HTTP callbacks and IM events reach the UI as mHandler message
 * codes: 4 reveals the finish button, 1 follows a successful rename, and 5 carries a notice text.
 * The groupId read from the Intent feeds both the request parameters and the topic string the
 * handler matches.
 */
package com.neusoft.snap.activities.im;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONObject;

public class RenameGroupActivity extends NmafFragmentActivity {

	private Dialog dialog;

	private EditText et;

	private SnapConfirmDialog confirmDialog;

	private ImageView goBack;

	private ImProvider provider = ImProvider.getInstance();

	private Button buttonClear;

	private TextView finishBtn;

	private TextView tvGroupName;

	private String groupId = "";
	private String groupName = "";

	private ImProvider imProvider;
	private boolean beEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_group_activity);
		init();
		initData();
		imProvider = ImProvider.getInstance();
		imProvider.addHandler(groupChangeHandler);
	}

	/**
	 * Each event source posts a code here so that dialogs and visibility changes run on this
	 * handler's thread, not inside the text watcher, HTTP or IM callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showExitDialog();
					break;
				case 2:
					showConfimDialog("确定更改群聊名称吗？", true);
					break;
				case 3:
					showConfimDialog("确定退出修改吗？", false);
					break;
				case 4:
					finishBtn.setVisibility(View.VISIBLE);
					break;
				case 5:
					String contentText = (String) msg.obj;
					showGroupChangeInfoDialog(contentText);
					break;
			}
		}
	};

	public void init() {
		et = (EditText) findViewById(R.id.groupname);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the field counts as an edit, including the setText made by
				// initData and the clear button.
				beEdit = true;
				mHandler.sendEmptyMessage(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tvGroupName = (TextView) findViewById(R.id.edit_info_title);
		finishBtn = (TextView) findViewById(R.id.finishbtn);
		goBack = (ImageView) findViewById(R.id.goBack);
		buttonClear = (Button) findViewById(R.id.button_clear);
		buttonClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				et.setText("");
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et.getText().toString();
				// An empty name sends no request and only shows a toast. For example, after the
				// clear button is pressed, the field holds "" and the toast appears.
				if (text != null && !text.isEmpty()) {
					String newGroupName = et.getText().toString();
					RequestParams param1 = new RequestParams();
					param1.put("discussionGroupId", groupId);
					param1.put("discussionGroupName", newGroupName);
					String url = UrlConstant.getImUrl() + "group/edit/name";
					// Posts discussionGroupId and discussionGroupName as form parameters to the IM
					// base URL plus "group/edit/name". On success, the response is logged and code
					// 1 is posted. On failure, a toast is shown.
					ImHelper.getImHttpClient().post(SnapApplication.getApplication(), url, param1, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject timeline) {
							super.onSuccess(timeline);
							Log.i("snap_im", "update_group_name:" + timeline);
							mHandler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(Throwable e, String s) {
							super.onFailure(e, s);
							SnapToast.showToast(RenameGroupActivity.this, "修改群聊名称失败");
						}
					});
				} else {
					Toast.makeText(RenameGroupActivity.this, "请填写群聊名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// getStringExtra returns null for an absent extra, which replaces the empty-string
		// defaults; string concatenation then appends "null" to the topic.
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		et.setText(groupName);
		finishBtn.setVisibility(View.INVISIBLE);
	}

	private void showExitDialog() {
	}

	/**
	 * A new dialog replaces the confirmDialog field on every call. When save is true, OK sends the
	 * same rename request as the finish button, but with no failure callback. When save is false,
	 * OK closes the activity.
	 */
	private void showConfimDialog(String confirm, final boolean save) {
		confirmDialog = new SnapConfirmDialog(this);
		confirmDialog.setContent(confirm);
		confirmDialog.setTitle(R.string.confirm_tip);
		confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				if (save) {
					// 获取群聊新名称并发送变更请求
					String newGroupName = et.getText().toString();
					RequestParams param1 = new RequestParams();
					param1.put("discussionGroupId", groupId);
					param1.put("discussionGroupName", newGroupName);
					String url = UrlConstant.getImUrl() + "group/edit/name";
					ImHelper.getImHttpClient().post(SnapApplication.getApplication(), url, param1, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject timeline) {
							super.onSuccess(timeline);
							Log.i("snap_im", "update_group_name:" + timeline);
							mHandler.sendEmptyMessage(1);
						}
					});
				} else {
					finish();
				}
			}
		});
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops group events from reaching this activity
		// after it is torn down.
		imProvider.removeHandler(groupChangeHandler);
		super.onDestroy();
	}

	/**
	 * 接收群聊变更通道
	 */
	private IMessageHandler groupChangeHandler = new IMessageHandler() {
		// This topic string must match the destination compared in handlMessage, so both are built
		// from the same prefix plus groupId.
		@Override
		public String unSub() {
			return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
		}

		@Override
		public void handlMessage(String message) {

		}

		@Override
		public void handlMessage(ReceivedMessageBean message) {
			UserProfileManager.getInstance().getCurrentUserInfo().getUserId();

			if (message.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
				// The type selects the notice. "dissolved" gives the dissolved text. "user" gives
				// the removed text when value is the logged-in user, otherwise the member-changed
				// text, including when value is empty. "name" gives the name-changed text only
				// when value is non-empty. Any other type produces no notice. For example, type
				// "user" with the current user's ID leads to title_group_removed.
				String type = message.getData().getType();
				String value = message.getData().getValue();
				String contentText = "";
				// 判断群聊变更类型
				// 1.群聊被解散
				// 2.成员变更或当前用户被移除
				// 3.群聊名称被修改
				if (type.equals("dissolved")) {
					// 1.群聊被解散
					contentText = getString(R.string.title_group_dissolved);
					// The notice text travels in msg.obj with code 5, so the dialog is shown from
					// mHandler rather than from this callback.
					Message msg = mHandler.obtainMessage(5, contentText);
					mHandler.sendMessage(msg);
				} else if (type.equals("user")) {
					if (NMafStringUtils.isEmpty(value)) {
						contentText = getString(R.string.title_group_member_changed);
					} else if (ContactUtils.isCurrentLoginedUser(value)) {
						// 2.当前用户被移除
						contentText = getString(R.string.title_group_removed);
					} else {
						// 成员有变更
						contentText = getString(R.string.title_group_member_changed);
					}
					Message msg = mHandler.obtainMessage(5, contentText);
					mHandler.sendMessage(msg);
				} else if (type.equals("name")) {
					if (!value.isEmpty()) {
						// 3.群聊名称被修改
						contentText = getString(R.string.title_gruop_name_changed);
						Message msg = mHandler.obtainMessage(5, contentText);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes the activity immediately, the same as the goBack button, with no
		// confirmation.
		finish();
	}
}
