/*
 * Collects the profile details a user must fill in on first login, optionally verifies a mobile
 * number with an SMS code, and submits them to the server. The role extra decides the path: roles
 * 2 and 4 show and require the phone and code fields, and roles 3 and 4 carry group extras. After
 * a successful submit, role 3 saves the profile locally and opens the expert screen, while other
 * roles open the password change screen. The code button starts a 90-second countdown driven by a
 * Timer whose task posts to a main-thread Handler, which owns the countdown display and flags.
 * Leaving by back or by the header button logs out and clears local data instead of returning.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.UserProfileManager;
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
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 完善个人信息
 * </p>
 * 
 */
public class PerfectInfActivity extends NmafFragmentActivity implements
		View.OnClickListener {

	/**
	 * Endpoint that receives the completed profile in commitData.
	 */
	private String CommitUrl = UrlConstant.getMainUrls()
			+ "mobile/userprofile/updateforfirst";
	/**
	 * Endpoint that sends an SMS code to the posted phoneNum.
	 */
	private String SendMessageUrl = UrlConstant.getMainUrls()
			+ "register/sendPhoneCode.ajax";
	private EditText PersonName, Job, PhoneTest, Phone, Email, JobPhone;
	private TextView GetPhoneTest;
	private LinearLayout ShowPhone;
	private Button Commit;
	/**
	 * True while the countdown is visibly running. It is set by the handler on each tick above
	 * zero and cleared at zero, and it blocks new code requests in onClick.
	 */
	private boolean isGetTest = false;
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the countdown; reset to 90 on each successful code request and decremented
	 * only by the timer task.
	 */
	private int time = 90;
	private ContactsDao mContactsDao;
	/**
	 * Overwritten from the intent in onCreate, which defaults to 2 when the extra is absent.
	 */
	private int Role = 3;
	private GroupsDao mGroupsDao;
	private String GroupId, GroupName, CreateId;
	/**
	 * Set before a code request goes out and kept true through the countdown. It is cleared on
	 * request failure, on an error code, or when the countdown reaches zero, so only one request
	 * is pending at a time.
	 */
	private boolean isRequestPhone = false;

	/**
	 * @描述：更新验证码倒计时显示
	 * 
	 */
	private Handler TimeHandler = new Handler() {
		// Runs on the main thread, which is why the timer task posts here instead of touching
		// GetPhoneTest itself. With time starting at 90, the first tick shows 89 seconds; the tick
		// that drops time from 1 to 0 reaches the else branch, restores the button and stops the
		// timer.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (time > 0) {
					Log.e("点击获取验证码", "获取时间：" + time);
					isGetTest = true;
					GetPhoneTest.setText("再次获取" + time + "秒");
				} else {
					isGetTest = false;
					isRequestPhone = false;
					GetPhoneTest.setText("获取验证码");
					GetPhoneTest.setBackgroundColor(getResources().getColor(
							R.color.pingan_orange));
					// Cancelling both here ends the schedule; onDestroy does the same if the
					// screen closes mid-countdown.
					if (task != null) {
						task.cancel();
						task = null;
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				break;
			}
		}

	};

	/**
	 * @描述：获取数据
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_perfect_inf);
		Intent intent = getIntent();
		// Roles 3 and 4 also receive the group identity, which is later forwarded to
		// ExpertActivity for role 3.
		Role = intent.getIntExtra("role", 2);
		if (Role == 3 || Role == 4) {
			GroupId = intent.getStringExtra("GroupId");
			GroupName = intent.getStringExtra("GroupName");
			CreateId = intent.getStringExtra("CreateId");
		}
		// These DAOs are used only by doAfterLogout to empty the local tables.
		mGroupsDao = new GroupsDao(getActivity());
		mContactsDao = new ContactsDao(getActivity());
		initView();

	}

	/**
	 * @描述：初始化
	 */
	private void initView() {
		((TextView) findViewById(R.id.pingan_head_tittle)).setText("完善资料");
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(this);
		PersonName = (EditText) findViewById(R.id.pingan_act_perfect_inf_name);
		Job = (EditText) findViewById(R.id.pingan_act_perfect_inf_job);
		Email = (EditText) findViewById(R.id.pingan_act_perfect_inf_email);
		JobPhone = (EditText) findViewById(R.id.pingan_act_perfect_inf_job_phone);
		Phone = (EditText) findViewById(R.id.pingan_act_perfect_inf_phone);
		PhoneTest = (EditText) findViewById(R.id.pingan_act_perfect_inf_phone_test);
		GetPhoneTest = (TextView) findViewById(R.id.pingan_act_perfect_inf_get_phone_test);
		ShowPhone = (LinearLayout) findViewById(R.id.pingan_act_perfect_inf_show_phone);
		Commit = (Button) findViewById(R.id.pingan_act_perfect_inf_commit);
		GetPhoneTest.setOnClickListener(this);
		Commit.setOnClickListener(this);
		// Only roles that need phone verification reveal the phone and code inputs.
		if (Role == 2 || Role == 4) {
			ShowPhone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @描述：时间计时
	 */
	public void RunTimer() {
		// Requires timer to be non-null; sendMessage creates it just before calling. The first run
		// happens at once and then every second, each decrementing time and posting message 1;
		// runs that find time at 0 post nothing.
		task = new TimerTask() {

			public void run() {
				if (time > 0) {
					time--;
					Message msg = TimeHandler.obtainMessage();
					msg.what = 1;
					TimeHandler.sendMessage(msg);
				}

			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingan_act_perfect_inf_get_phone_test:
			// Checks in order: non-empty, then mobile format, then that no countdown is running.
			String ph = Phone.getText().toString().trim();
			if (ph.length() > 0) {
				if (PingAnUtils.isMobileNO(ph)) {
					if (!isGetTest) {
						// Because sendMessage sets isRequestPhone before returning, only the first
						// pass of this loop sends a request; later passes find the flag set.
						for (int i = 1; i < 6; i++) {
							if (!isRequestPhone && i < 6) {
								sendMessage();
							}
						}
					}
				} else {
					showToast("手机号输入错误");
				}
			} else {
				showToast("手机号码不能为空");
			}
			break;
		case R.id.pingan_act_perfect_inf_commit:
			String email = Email.getText().toString().trim();
			// Roles 2 and 4 must give a phone and a code, which are only checked for being
			// non-empty here. Email is optional for every role but must pass checkEmail when
			// present.
			if (Role == 2 || Role == 4) {
				if (Phone.getText().toString().trim().length() > 0) {
					if (PhoneTest.getText().toString().trim().length() > 0) {
						if (email.length() > 0) {

							if (PingAnUtils.checkEmail(email)) {
								commitData();

							} else {
								showToast("邮箱错误");
							}
						} else {
							commitData();
						}
					} else {
						showToast("手机验证码不能为空");
					}
				} else {
					showToast("手机号码不能为空");
				}
			} else {
				if (email.length() > 0) {
					if (PingAnUtils.checkEmail(email)) {
						commitData();

					} else {
						showToast("邮箱错误");
					}
				} else {
					commitData();
				}
			}

			break;
		case R.id.pingan_head_left_lin:
			logoutRequest();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never simply closes this screen; it logs the user out, as the header back button
		// does.
		logoutRequest();
	}

	/**
	 * @描述：获取验证码
	 */
	private void sendMessage() {
		// Raised before the call so repeated taps cannot start a second request while one is
		// pending.
		isRequestPhone = true;
		RequestParams Params = new RequestParams();
		Params.put("phoneNum", Phone.getText().toString().trim());
		SnapHttpClient.postDirect(SendMessageUrl, Params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(response);
						JSONObject obj;
						try {
							obj = new JSONObject(response.toString());
							Log.e("验证码返回", response.toString());
							String status = obj.getString("code");
							// 成功！
							if (PingAnUtils.isNetSuccess(status)) {
								// A fresh Timer for each successful request; the handler cancels
								// it when the countdown ends.
								timer = new Timer();
								GetPhoneTest.setBackgroundColor(getResources()
										.getColor(R.color.pingan_orange_gray));
								time = 90;
								RunTimer();
								// 有错误。返回错误信息
							} else {
								// Clearing the flag lets the user tap again right away after a
								// server-side error.
								isRequestPhone = false;
								showToast(obj.getString("msg"));
							}
						} catch (JSONException e) {
						}

					};

					public void onFailure(Throwable error, String content) {
						// 服务器连接失败处理办法
						super.onFailure(error, content);
						isRequestPhone = false;
					};
				});
	}

	/**
	 * @描述：完善资料提交
	 */
	private void commitData() {

		RequestParams Params = new RequestParams();
		// Every field is sent for every role, empty strings included, with role as its numeric
		// text.
		Params.put("role", String.valueOf(Role));
		Params.put("mobilephone", Phone.getText().toString().trim());
		Params.put("phoneVerification", PhoneTest.getText().toString().trim());
		Params.put("username", PersonName.getText().toString().trim());
		Params.put("position", Job.getText().toString().trim());
		Params.put("telephone", JobPhone.getText().toString().trim());
		Params.put("email", Email.getText().toString().trim());
		Log.e("完善资料", "url:" + CommitUrl);
		SnapHttpClient.postDirect(CommitUrl, Params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(response);
						JSONObject obj;
						try {
							obj = new JSONObject(response.toString());
							Log.e("注册返回", response.toString());
							String status = obj.getString("code");
							if (PingAnUtils.isNetSuccess(status)) {
								showToast("完善资料成功");
								Intent intent = new Intent();
								// Only role 3 stores the entered profile locally and goes to
								// ExpertActivity with the group extras; other roles go to
								// ChangePsdActivity with from=2.
								if (Role == 3) {
									// 假如是专家注册
									intent.putExtra("GroupId", GroupId);
									intent.putExtra("GroupName", GroupName);
									intent.putExtra("CreateId", CreateId);
									saveInfo();
									intent.setClass(PerfectInfActivity.this,
											ExpertActivity.class);
								} else {
									// 假如是客户注册
									intent.putExtra("from", 2);
									intent.setClass(PerfectInfActivity.this,
											ChangePsdActivity.class);
								}

								startActivity(intent);
								overridePendingTransition(R.anim.fade_in,
										android.R.anim.fade_out);
								// Finishing removes this screen, so back from the next screen does
								// not return here.
								finish();

							} else {
								showToast(obj.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					};

					public void onFailure(Throwable error, String content) {
						// 服务器连接失败处理办法
						super.onFailure(error, content);
						showToast("网络错误,完善资料失败");
					};
				});
	}

	/**
	 * @描述：保存个人信息
	 */
	private void saveInfo() {

		// Edits the current profile object in place, copying only non-empty fields so blank inputs
		// keep stored values; the phone is copied only for roles 2 and 4. The whole object is then
		// serialized with Gson and handed to updateCurrentUserInfo.
		PersonalInfoVO info = UserProfileManager.getInstance()
				.getCurrentUserInfo();
		if (Role == 2 || Role == 4) {
			info.setMobilephone(Phone.getText().toString().trim());
		}
		String email = Email.getText().toString().trim();
		String jonphone = JobPhone.getText().toString().trim();
		String username = PersonName.getText().toString().trim();
		String job = Job.getText().toString().trim();
		if (email.length() > 0) {
			info.setEmail(email);
		}
		if (jonphone.length() > 0) {
			info.setTelephone(jonphone);
		}
		if (username.length() > 0) {
			info.setUserName(username);
		}
		if (job.length() > 0) {
			info.setPos(job);
		}
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = gson.toJson(info);
		UserProfileManager.getInstance().updateCurrentUserInfo(json);
	}

	/**
	 * @param msg
	 * @描述：显示提示
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * 发登出请求
	 */
	private void logoutRequest(){
		// Local cleanup runs on both success and error, so the user is logged out locally even
		// when the server call fails.
		showLoading();
		SnapSdkMain.getInstance().logout(new SnapCallBack() {
			@Override
			public void onSuccess(Object data) {
				doAfterLogout();
			}
			
			@Override
			public void onError(int code, String error) {
				//本地登出
				doAfterLogout();
			}
		});
	}
	
	/**
	 * 
	 * @描述：登出后清理本地数据并跳转到登录页面
	 * 
	 */
	private void doAfterLogout(){
		hideLoading();
		//先清除标识
		SharedPreferences sp = getActivity().getSharedPreferences("config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// These config flags are reset to true before the session is cleared, so the next login
		// starts with them set.
		editor.putBoolean("group", true);
		editor.putBoolean("first", true);
		editor.putBoolean("dept",true);
		editor.commit();
		
		SnapSdkMain.getInstance().doLocalLogoutUser();
		
		// Group and contact tables are emptied and the shared database is closed before the app's
		// activities are finished and the login page is opened.
		mGroupsDao.deleteAll();
		mContactsDao.deleteAll();
		SnapDBManager mSnapDBManager = SnapDBManager.getInstance(
		SnapApplication.getApplication());
		mSnapDBManager.close();
		
		//清除任务栈内Activity，并退出activity
		NMafAppManager.getAppManager().AppExit(this, true);
		
		//跳转到登录页面
		ContactUtils.goToLoginPage(getActivity());
	}
}
