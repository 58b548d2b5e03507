/*
 * Lets the user name a new folder and creates it in the personal or group network disk. onCreate
 * reads the parent folder id, pan type, message type and user or group ids from the Intent. Text
 * edits, confirmation and success are passed as messages through MyHandler, which holds the
 * activity weakly. Typing reveals the finish button; tapping it with a non-empty name posts
 * MSG_CONFIRM_CREATE, which opens a confirm dialog. The dialog's OK button sends the createdir
 * request, and an errcode of "0" posts MSG_CREATE_SUCCESS, which broadcasts through PanUtils and
 * closes the screen.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CreateFolderActivity extends NmafFragmentActivity {
	/**
	 * Message codes switched on in MyHandler.handleMessage.
	 */
	private static final int MSG_CONFIRM_CREATE = 0;
	private static final int MSG_CREATE_SUCCESS = 1;
	private static final int MSG_TEXT_CHANGED = 2;
	// 接口 新建文件夹
	private String createUrl = "createdir";
	// 退出新建文件夹界面
	private TextView goBack;
	// 输入框
	private EditText et;
	// 右上角的完成按钮
	private TextView finishBtn;
	private SnapConfirmDialog confirmDialog;
	/**
	 * The "0" default is replaced in onCreate by the Intent extra, which getStringExtra returns as
	 * null when the extra is absent.
	 */
	private String parentId = "0";
	private String panType;
	/**
	 * Read only for group pans: "group" sends groupId, and "user" sends the personalId and
	 * targetUserId pair as user1 and user2.
	 */
	private String msgType;	
	private String groupId;
	private String personalId;
	private String targetUserId;
	private Button buttonClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {// onCreate
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_create_folder);
		this.parentId = this.getIntent().getStringExtra(PanUtils.CURRENT_PATH_ID);
		this.panType = this.getIntent().getStringExtra(PanUtils.PAN_TYPE);
		this.msgType = this.getIntent().getStringExtra(PanUtils.MESSAGE_TYPE);
		this.groupId = this.getIntent().getStringExtra(PanUtils.GROUP_ID);
		this.personalId = this.getIntent().getStringExtra(PanUtils.PERSONAL_ID);
		this.targetUserId = this.getIntent().getStringExtra(PanUtils.TARGETUSER_ID);
		initView();
	}// onCreate

	public void initView() {
		goBack = (TextView) this.findViewById(R.id.goBack);
		et = (EditText) this.findViewById(R.id.foldername);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Every edit, including clearing the field, posts MSG_TEXT_CHANGED; the handler
				// only ever makes the finish button visible and never hides it.
				mHandler.sendEmptyMessage(MSG_TEXT_CHANGED);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		finishBtn = (TextView) this.findViewById(R.id.finishbtn);
		buttonClear = (Button)this.findViewById(R.id.button_clear);
		
		buttonClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, so the finish button stays visible;
				// the empty name is caught later in the finish click.
				et.setText("");
			}
		});
		
		goBack.setOnClickListener(new View.OnClickListener() {//点击返回按钮关闭新建界面回到上一个界面
			public void onClick(View v) {
				CreateFolderActivity.this.finish();
			}
		});
		//右上角那个完成按钮，点完成就跳出一个警告框
		finishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a zero-length name is rejected, so a name made only of spaces still reaches
				// the confirm dialog.
				String dirName = et.getText().toString();
				//当没有输入文件夹名称时，不弹出dialog
				if(dirName == null || dirName.isEmpty())	//如果文件夹名称空了
				{
					SnapToast.showToast(
							CreateFolderActivity.this,
							"请输入文件夹名称");
				}
				else
				{
					mHandler.sendEmptyMessage(MSG_CONFIRM_CREATE);
				}
			}
		});
	}

	/**
	 * 警告框
	 */

	private void showConfimDialog(String confirm, boolean finish) {
		// A new dialog is built on each confirmation and kept in confirmDialog so the OK listener
		// can dismiss it.
		this.confirmDialog = new SnapConfirmDialog(this);
		this.confirmDialog.setContent(confirm);
		this.confirmDialog.setTitle(R.string.confirm_tip);
		
		this.confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CreateFolderActivity.this.confirmDialog.dismiss();
				// The name is read again when OK is pressed, not when finish was tapped.
				String newFolderName = et.getText().toString();
				RequestParams param = new RequestParams();
				//个人网盘部分
				if(panType.equals(PanUtils.PERSONAL_PAN)){
					// The single-argument URLEncoder.encode uses the platform default charset; for
					// example, a space becomes "+".
					param.put("dirName", URLEncoder.encode(newFolderName));
					param.put("parentId", parentId);
					SnapHttpClient.getPan(createUrl, param, 
							new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							String errcode =
								MyJsonUtils.getString(response, "errcode");
							String errmsg =
								MyJsonUtils.getString(response, "errmsg");
							// This endpoint reports errcode and errmsg, unlike the code and msg
							// fields read for the preview request.
							if(errcode.equals("0")){
								mHandler.sendEmptyMessage(MSG_CREATE_SUCCESS);
							}else{
								SnapToast.showToast(
										CreateFolderActivity.this, errmsg);
							}		
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							SnapToast.showToast(
									CreateFolderActivity.this,
									"创建失败");
						}
					});
				}
				//群组网盘部分
				else if(panType.equals(PanUtils.GROUP_PAN)){
					// For any msgType other than "group" or "user", no parameters are added and
					// the request is sent with an empty parameter set.
					if(msgType.equals("group")){
						param.put("dirName", URLEncoder.encode(newFolderName));
						param.put("parentId", parentId);
						param.put("groupId", groupId);
					}
					else if(msgType.equals("user")){
						param.put("dirName", URLEncoder.encode(newFolderName));
						param.put("parentId", parentId);
						param.put("user1", personalId);
						param.put("user2", targetUserId);
					}
					// The group request uses the same createdir endpoint through getPanGroup,
					// which resolves against the group base.
					SnapHttpClient.getPanGroup(createUrl, param, 
							new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							String errcode =
								MyJsonUtils.getString(response, "errcode");
							String errmsg =
								MyJsonUtils.getString(response, "errmsg");
							if(errcode.equals("0")){
								mHandler.sendEmptyMessage(MSG_CREATE_SUCCESS);
							}else{
								SnapToast.showToast(
										CreateFolderActivity.this, errmsg);
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							SnapToast.showToast(
									CreateFolderActivity.this,
									"创建失败");
						}
					});
				}
			}
		});
		this.confirmDialog.show();
	}

	/**
	 * Static, with a WeakReference to the activity, so queued messages do not keep a finished
	 * activity alive; messages that arrive after it has been collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<CreateFolderActivity> instance = null;
		
		public MyHandler(CreateFolderActivity ins)
		{
			this.instance = new WeakReference<CreateFolderActivity>(ins);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CreateFolderActivity ins = this.instance.get();
			if (ins != null) {
				switch (msg.what) {
				case MSG_CONFIRM_CREATE:
					ins.showConfimDialog(ins.getString(R.string.confirm_create_folder), true);
					break;
				case MSG_CREATE_SUCCESS:
					// Success is broadcast through PanUtils before the screen closes.
					PanUtils.sendCreateFolderSuccessMsg();
					ins.finish();
					break;
				case MSG_TEXT_CHANGED:
					ins.finishBtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};
	
	/**
	 * Created during field initialisation, so it binds to the looper of the thread constructing
	 * the activity.
	 */
	Handler mHandler = new MyHandler(this);
}// CreateFolderActivity
