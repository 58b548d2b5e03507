/*
 * Shows the current user's name, mail counts and mail push setting, and returns the user's choice
 * of mailbox to the calling screen. initView wires the views and then calls getMailNum, whose
 * server response fills the unread, draft and sent counts and sets the push switch. Tapping the
 * switch posts the opposite state through setMailPush, which changes the switch only after a
 * success retcode. Tapping a mailbox row ends the activity through getBack with a type from 1 to 4
 * and, for the first three, the count text shown in that row.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.utils.MailUtils;
import com.neusoft.snap.pingan.mail.views.CommonHead;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

public class MailMoreActivity extends NmafFragmentActivity implements
		View.OnClickListener {
	// 邮箱,接收,草稿箱,发件箱
	private TextView mail, receNum, draftNum, sendNum;
	private SnapSwitchButton msgSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_more);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		TextView name = (TextView) findViewById(R.id.activity_mail_more_name);
		name.setText(UserProfileManager.getInstance().getCurrentUserInfo()
				.getUserName());
		mail = (TextView) findViewById(R.id.activity_mail_more_mail);

		receNum = (TextView) findViewById(R.id.activity_mail_more_rece_num);
		draftNum = (TextView) findViewById(R.id.activity_mail_more_draft_num);
		sendNum = (TextView) findViewById(R.id.activity_mail_more_send_num);
		CommonHead commonHead = (CommonHead) findViewById(R.id.activity_mail_more_head);
		commonHead.setLeftClick(new CommonHead.CommonHeadLeftClick() {

			@Override
			public void LeftClick() {
				onBackPressed();
			}
		});
		findViewById(R.id.activity_mail_more_rece).setOnClickListener(this);
		findViewById(R.id.activity_mail_more_send).setOnClickListener(this);
		findViewById(R.id.activity_mail_more_draft).setOnClickListener(this);
		findViewById(R.id.activity_mail_more_delete).setOnClickListener(this);
		msgSwitch = (SnapSwitchButton) findViewById(R.id.activity_mail_more_switch);
		// 默认关闭消息推送
		msgSwitch.closeSwitch();

		msgSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Requests the opposite of the current state; the switch is set in setMailPush only
				// after the server accepts.
				if (msgSwitch.isSwitchOpen()) {
					Log.e("关闭邮件推送", "");
					setMailPush(0);
				} else {
					Log.e("开启邮件推送", "");
					setMailPush(1);
				}
			}
		});
		getMailNum();
	}

	/**
	 * 获取邮件个数
	 */
	private void getMailNum() {
		RequestParams params = new RequestParams();
		// Only the current user id is sent; the reply is read for draftNum, noReadNum, sendNum and
		// isRemindFlag.
		params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
		SnapHttpClient.postDirect(MailUtils.MailPoint, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.e("获取邮箱个数返回的数据:", response.toString());
						try {
							if (MailUtils.judgeMailNetBack(response
									.getString("retcode"))) {
								draftNum.setText(String.valueOf(response
										.getInt("draftNum")));
								receNum.setText(String.valueOf(response
										.getInt("noReadNum")));
								sendNum.setText(String.valueOf(response
										.getInt("sendNum")));
								if (response.getBoolean("isRemindFlag")) {
									msgSwitch.openSwitch();
								} else {
									msgSwitch.closeSwitch();
								}
							}
						} catch (JSONException e) {
							Log.e("获取邮箱个数解析失败", e.toString());
						}
					}

				});
	}

	/**
	 * 是否获取邮件的推送 1为获取
	 * 
	 * @param type 0或1
	 */
	private void setMailPush(final int type) {
		RequestParams params = new RequestParams();
		params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
		// setColFlag 1 with colValue carries the requested push state: 1 to receive and 0 to stop.
		params.put("setColFlag", 1);
		params.put("colValue", type);
		Log.e("邮件推送", MailUtils.MailUserConfig + "   " + params.toString());
		SnapHttpClient.postDirect(MailUtils.MailUserConfig, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.e("是否推送邮件 :", response.toString());
						try {
							if (MailUtils.judgeMailNetBack(response
									.getString("retcode"))) {
								if (type == 1) {
									// 开启接收推送
									msgSwitch.setSwitchOpen(true);
								} else {
									// 关闭接收推送
									msgSwitch.setSwitchOpen(false);
								}
							} else {
								// A non-success retcode shows the server's retmsg and leaves the
								// switch unchanged.
								SnapToast.showToast(MailMoreActivity.this,
										response.getString("retmsg"));
							}
						} catch (JSONException e) {
							Log.e("是否推送邮件解析失败", e.toString());
							// A reply that cannot be parsed is reported the same way as a network
							// failure.
							showPushSwitchFailed(type);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// The switch was never changed before the request, so a network failure
						// leaves it showing the old state.
						showPushSwitchFailed(type);
					}

				});
	}

	/**
	 * The failure message names the direction that failed.
	 */
	private void showPushSwitchFailed(int type) {
		if (type == 1) {
			SnapToast.showToast(MailMoreActivity.this,
					"后台异常,接收邮件推送失败");
		} else {
			SnapToast.showToast(MailMoreActivity.this,
					"后台异常,取消邮件推送失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mail_more_rece:
			getBack(1);
			break;
		case R.id.activity_mail_more_send:
			getBack(2);
			break;
		case R.id.activity_mail_more_draft:
			getBack(3);
			break;
		case R.id.activity_mail_more_delete:
			getBack(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Types map 1 to received, 2 to sent, 3 to draft and 4 to delete, and delete carries no num
	 * extra. num is the row's current text, so before getMailNum answers it is the text the view
	 * started with.
	 */
	private void getBack(int type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		if (type == 1) {
			intent.putExtra("num", receNum.getText().toString());
		} else if (type == 2) {
			intent.putExtra("num", sendNum.getText().toString());
		} else if (type == 3) {
			intent.putExtra("num", draftNum.getText().toString());
		}
		setResult(RESULT_OK, intent);
		finish();

	}
}
