/*
 * Lets the user change the password, and on success, or on leaving a screen opened with a "from"
 * value above 1, logs the user out and goes back to the login page. The input is checked locally,
 * then posted to the change-password endpoint. Logout then runs through SnapSdkMain, and whatever
 * its result, doAfterLogout clears local login state, cached groups and contacts and the database
 * before exiting to login.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactsDao;
import com.neusoft.snap.db.dao.GroupsDao;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.views.RSAUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 * 
 */
public class ChangePsdActivity extends NmafFragmentActivity {
	private EditText  OldPsd,NewPsd,ReNewPsd;
	private TextView ShowMsg;
	/**
	 * Posted to by commitData with the old password and the converted new one.
	 */
	private String ChangePsdUrl = UrlConstant.getMainUrls() + "profile-edit/changepwd/jsonp";   // 修改密码接口

	/**
	 * Both DAOs are used only by doAfterLogout, to wipe cached groups and contacts.
	 */
	private GroupsDao mGroupsDao;
	private ContactsDao mContactsDao;
	private int From = 1;             // 1：点击返回直接返回上一界面
	                                  // 大于1：显示提示信息，点击返回则退出登录，重新登录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_change_psd);
		mGroupsDao = new GroupsDao(getActivity());
        mContactsDao = new ContactsDao(getActivity());
		// Without a "from" extra the value stays 1, which keeps plain back navigation.
		From = getIntent().getIntExtra("from", 1);
		initView();
	}
	
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		TextView headTxt = (TextView) findViewById(R.id.pingan_head_tittle);
		headTxt.setText("修改密码");
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if(From == 1){     // 直接返回上一界面
					onBackPressed();
				}
				else{              // 退出登录，重新登录
					logoutRequest();
				}
			}
		});
		
		OldPsd = (EditText) findViewById(R.id.pingan_act_change_psd_old_psd);
		NewPsd = (EditText) findViewById(R.id.pingan_act_change_psd_new_psd);
		ReNewPsd = (EditText) findViewById(R.id.pingan_act_change_psd__re_new_psd);
		ShowMsg = (TextView) findViewById(R.id.pingan_act_change_psd_show_msg);
		// The notice is shown only when back is going to log out.
		if(From > 1){
			ShowMsg.setVisibility(View.VISIBLE);
		}
		OldPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);  // 设置密码的样式，密文
		NewPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		ReNewPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		findViewById(R.id.pingan_act_change_psd_commit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order, and the first failure shows its toast and stops: old
				// password present, new password present, new password passes
				// PingAnUtils.checkPsd, retyped value matches. All values are trimmed first.
				String oldpsd = OldPsd.getText().toString().trim();
				String newpsd = NewPsd.getText().toString().trim();
				if(oldpsd.length()>0){
					if(newpsd.length()>0){
						if(PingAnUtils.checkPsd(newpsd)){
							if(newpsd.equals(ReNewPsd.getText().toString().trim())){
								commitData();
							}
							else{
								showToast("两次输入的密码不相同,请重新输入");
							}
						}
						else{
							showToast("密码格式错误,密码为8到16位的数字加字母");
						}
					}
					else{
						showToast("新密码不能为空");
					}
				}
				else{
					showToast("原密码不能为空");
				}
			}
		});
	}

	
	/**
	 * 将密码提交给服务器，进行密码修改
	 */
	private void commitData(){
		RequestParams Params = new RequestParams();
		Params.put("oldPwd", OldPsd.getText().toString().trim());
		// newPwd is sent as the RSAUtil.getRsaStr form of the trimmed new password, while oldPwd
		// is the trimmed text.
		Params.put("newPwd", RSAUtil.getRsaStr(NewPsd.getText().toString().trim()));
		Log.e("重置密码", "提交修改密码请求");
		SnapHttpClient.postDirect(ChangePsdUrl, Params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(response);
				try {
					JSONObject obj = new JSONObject(response.toString());
					Log.e("修改密码返回", response.toString());
					String status = obj.getString("code");
					if (PingAnUtils.isNetSuccess(status)){
						showToast("修改密码成功");
						// logoutRequest only starts the asynchronous logout; finish runs at once,
						// and doAfterLogout runs later from the logout callback.
						logoutRequest();
						overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
						finish();
					}
					else{
						// On a non-success code, the server's msg field is shown as is.
						showToast(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				showToast("网络错误,修改密码失败");
			}
		});
	}
	
	private void showToast(String msg){
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
	@Override
	public void onBackPressed() {
		// Matches the header back button: From 1 returns, any other value logs out.
		if(From == 1){
			super.onBackPressed();
		}
		else{
			logoutRequest();
		}
	}
	
	
	/**
	 * 
	 * 退出登录
	 * 
	 */
	private void logoutRequest() {
		showLoading();
		// Success and error both go to doAfterLogout, so local cleanup runs even when the server
		// logout fails.
		SnapSdkMain.getInstance().logout(new SnapCallBack() {
			
			@Override
			public void onSuccess(Object data) {
				doAfterLogout();
			}
			
			@Override
			public void onError(int code, String error) {
				doAfterLogout();
			}

		});
		
	}


	private void doAfterLogout() {
		hideLoading();
        
        
        SharedPreferences sp = getActivity().getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        // Setting these three flags in the "config" preferences marks groups, contacts and
        // departments to be fetched again on the next login.
        editor.putBoolean("group", true);//获取群组
        editor.putBoolean("first", true);//获取联系人
        editor.putBoolean("dept", true);//获取部门
        editor.commit();
        
        SnapSdkMain.getInstance().doLocalLogoutUser();

        // The cached tables are emptied before the shared database is closed, since deleting needs
        // it open.
        mGroupsDao.deleteAll();
        mContactsDao.deleteAll();
        SnapDBManager.getInstance(SnapApplication.getApplication()).close();
        // 退出主程序
        NMafAppManager.getAppManager().AppExit(this, true);
        // After AppExit, the login page is opened from this activity's context.
        ContactUtils.goToLoginPage(getActivity());
	}


}
