/*
 * Lists the people on a mail, built from Intent extras, and opens a one-to-one chat with whichever
 * person is tapped. onCreate fills chatData in getData before initView hands that same list to the
 * adapter, so the list must exist before the view is set up. The sender is included only for type
 * 1 or 4. Recipients and copied people come from comma-separated name and id strings, with the
 * current user left out. Each row is a map with name, id and url keys, and the click handler reads
 * those same keys to build the chat Intent.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.pingan.mail.adapter.MailChatAdapter;
import com.neusoft.snap.pingan.mail.views.CommonHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件显示聊天信息的人
 */
public class MailChatListActivity extends NmafFragmentActivity {

	private MailChatAdapter chatAdapter;
	private ListView chatLv;
	private List<HashMap<String, String>> chatData;
	private CommonHead head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_chat_list);
		getData();
		initView();
	}

	private void getData() {
		chatData = new ArrayList<HashMap<String, String>>();
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		// 类型为1或4时加入发件人
		if (type == 1 || type == 4) {
			// The sender is checked only for an empty name and is not compared with the current
			// user, unlike recipients and copied people.
			if (!TextUtils.isEmpty(intent.getStringExtra("fromName"))) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", intent.getStringExtra("fromName"));
				map.put("id", intent.getStringExtra("fromId"));
				map.put("url",
						UrlConstant.getUserAvatarUrlMiddle(intent
								.getStringExtra("fromId")));
				chatData.add(map);
			}
		}
		// 收件人
		if (!TextUtils.isEmpty(intent.getStringExtra("toName"))) {
			getMailPersonData(intent.getStringExtra("toName"),
					intent.getStringExtra("toId"));
		}
		// 抄送人
		if (!TextUtils.isEmpty(intent.getStringExtra("ccName"))) {
			getMailPersonData(intent.getStringExtra("ccName"),
					intent.getStringExtra("ccId"));
		}

	}

	/**
	 * Pairs names and ids by index after splitting both on commas. For example, names "A,B" and
	 * ids "u1,u2" with current user u2 adds only A with u1. Rows are appended in order, so someone
	 * listed in both to and cc appears twice.
	 */
	private void getMailPersonData(String name, String id) {
		String userId = UserProfileManager.getInstance().getCurrentUserId();
		String[] names = name.split(",");
		String[] ids = id.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (!ids[i].equals(userId)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", names[i]);
				map.put("id", ids[i]);
				map.put("url", UrlConstant.getUserAvatarUrlMiddle(ids[i]));
				chatData.add(map);
			}

		}
	}

	private void initView() {
		head = (CommonHead) findViewById(R.id.activity_mail_chat_list_head);
		head.setLeftClick(new CommonHead.CommonHeadLeftClick() {

			@Override
			public void LeftClick() {
				onBackPressed();
			}
		});
		chatLv = (ListView) findViewById(R.id.activity_mail_chat_list_lv);
		chatAdapter = new MailChatAdapter(this, chatData);
		chatLv.setAdapter(chatAdapter);
		chatLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("userId", chatData.get(position).get("id"));
				intent.putExtra("name", chatData.get(position).get("name"));
				intent.putExtra("avatarUrl", chatData.get(position).get("url"));
				intent.setClass(MailChatListActivity.this, ChatActivity.class);
				startActivity(intent);
			}
		});
	}

}
