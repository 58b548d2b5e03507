/*
 * Lets the current user send either a friend request or a request to join a group, chosen by
 * whether the launching Intent carries "userId" or "groupId". onCreate finds the views, attaches
 * the title bar listeners and then reads the Intent, which sets the title, the hint and a default
 * message built from the current user's name. The right title-bar button sends the edited message.
 * Friend requests go through ContactUtils.addFriend, and group requests are posted to the
 * group-apply endpoint. In either case a successful send closes the screen.
 */
package com.neusoft.snap.activities.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.contact.ContactModel;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请添加好友界面
 */
public class FriendVerifyRequestActivity extends NmafFragmentActivity {
    private TextView mHintTv;               //提示语
    private SnapTitleBar mTitleBar;          //标题栏
    /**
     * Set from the "userId" extra; when the Intent carries both extras only this one is set, so
     * the friend path wins.
     */
    private String mUserId;                 //id
    private String mGroupId;
    private EditText editMsg;               // 验证消息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_verify_request);

        // initView must run first because initListener and initData use the title bar, hint and
        // edit field it looks up.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        Intent intent = getIntent();
        // With neither extra present both ids stay null and the right button does nothing.
        if(intent.hasExtra("userId")){
            mUserId = intent.getStringExtra("userId");
            mTitleBar.setTitle(getString(R.string.friend_verify));
            mHintTv.setText(getString(R.string.friend_verify_request_tip));
        }else if(intent.hasExtra("groupId")){
            mGroupId = intent.getStringExtra("groupId");
            mTitleBar.setTitle(getString(R.string.group_verify));
            mHintTv.setText(getString(R.string.group_verify_request_tip));
        }

        String username = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();

        // The default message is formatted with the current user's name and stays editable before
        // sending.
        editMsg.setText(getString(R.string.friend_verify_request_msg, username));
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        //左击事件结束此页面
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //右击后 发送好友申请或入群申请
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = editMsg.getText().toString();
                // The friend path needs non-empty text and otherwise shows a prompt toast; the
                // group path sends the text as is, even when empty.
                if(!TextUtils.isEmpty(mUserId)){
                    if(!TextUtils.isEmpty(text)) {
                        String addFriendMsg = editMsg.getText().toString();
                        ContactUtils.addFriend(mUserId, addFriendMsg, new ContactModel.AddFriendCallBack() {
                            @Override
                            public void addFriendSuccess() {
                                SnapToast.showToast(FriendVerifyRequestActivity.this.getActivity(),
                                        ResourcesUtil.getString(R.string.add_friend_request_sended));
                                finish();
                            }

                            @Override
                            public void addFriendFailed(String errMsg) {
                                SnapToast.showToast(FriendVerifyRequestActivity.this.getActivity(),
                                        errMsg);
                            }
                        });
                    } else {
                        SnapToast.showToast(FriendVerifyRequestActivity.this, "说点什么吧");
                    }
                }else if(!TextUtils.isEmpty(mGroupId)){
                    requestApplyGroup();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mHintTv = (TextView) findViewById(R.id.verify_friend_hint);
        editMsg = (EditText) findViewById(R.id.edit_msg);
    }

    /**
     * 申请加入群组
     */
    private void requestApplyGroup() {
        // Without a network connection only a toast is shown and no request is made.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("groupId", mGroupId);
            // The group type is always sent as "teamGroup".
            params.put("groupType", "teamGroup");
            params.put("message",editMsg.getText().toString());
            SnapHttpClient.postDirect(UrlConstant.getGroupApplyJoinUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(JSONObject json) {
                    hideLoading();
                    try {
                        // The server's msg is shown whatever the code, and only code "0" closes
                        // the screen; if "msg" or "code" is missing, the JSONException is printed
                        // and the screen stays open.
                        SnapToast.showToast(FriendVerifyRequestActivity.this, json.getString("msg"));
                        if (TextUtils.equals("0", json.getString("code"))) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    SnapToast.showToast(FriendVerifyRequestActivity.this, "加入群组申请失败");
                }
            });
        }
    }
}
