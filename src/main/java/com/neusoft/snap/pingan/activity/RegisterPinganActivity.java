/*
 * Drives a registration screen where a company name, its 10- or 18-character code, a mobile
 * number, an SMS code and a password pair are checked locally and then posted to the register
 * endpoint. Tapping the code button posts the phone number and, on a success code, starts a
 * 90-second countdown: a Timer task decrements the shared time field on a background thread and
 * posts what=1 messages to TimeHandler, which relabels the button on the UI thread and stops the
 * timer at zero. The agreement popup dims the window while shown and sets the agree checkbox from
 * its two buttons. The isRequestPhone, isGetTest and isCommit flags block repeat requests while
 * one is pending or counting down.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.views.RSAUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPinganActivity extends NmafFragmentActivity implements
		View.OnClickListener {
	private EditText CompanyName, CompanyNum, Phone, PhoneTest, Password,
			RePassword;
	private TextView GetPhoneTest, Agreement;
	private Button Commit;
	private CheckBox CheckAgree;
	private PopupWindow popAgree;
	private TimerTask task;
	private Timer timer;
	private View mView, popView;

	/**
	 * Both endpoints are built once per instance from the main URL prefix; CommitUrl receives the
	 * registration form and SendMessageUrl the SMS code request.
	 */
	private String CommitUrl = UrlConstant.getMainUrls()
			+ "register/new_reg/outside", SendMessageUrl = UrlConstant
			.getMainUrls() + "register/sendPhoneCode.ajax";
	/**
	 * isRequestPhone is true from the moment an SMS request is sent until it fails or the
	 * countdown ends, isGetTest is true while the countdown label is showing, and isCommit is true
	 * while a registration post is in flight.
	 */
	private boolean isGetTest = false, isRequestPhone = false, isCommit = false;

	/**
	 * Seconds left on the SMS countdown; it is reset to 90 on each successful code request and is
	 * written by the timer thread but read by the handler.
	 */
	private int time = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_register);
		initView();
		initPop();
	}

	private void initView() {
		// The window's decor view is only used as the parent passed to showAtLocation for
		// the agreement popup.
		mView = getWindow().getDecorView();
		TextView titleBar = (TextView) findViewById(R.id.pingan_head_tittle);
		titleBar.setText("注册");
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		CompanyName = (EditText) findViewById(R.id.pingan_act_register_company_name);
		CompanyNum = (EditText) findViewById(R.id.pingan_act_register_company_num);
		Phone = (EditText) findViewById(R.id.pingan_act_register_phone);
		GetPhoneTest = (TextView) findViewById(R.id.pingan_act_register_get_phone_test);
		PhoneTest = (EditText) findViewById(R.id.pingan_act_register_phone_test);
		Password = (EditText) findViewById(R.id.pingan_act_register_password);
		RePassword = (EditText) findViewById(R.id.pingan_act_register_re_password);
		CheckAgree = (CheckBox) findViewById(R.id.pingan_act_register_check_box);
		Agreement = (TextView) findViewById(R.id.pingan_act_register_agreement);
		Commit = (Button) findViewById(R.id.pingan_act_register_commit);

		// The typed characters are masked.
		Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		RePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		GetPhoneTest.setOnClickListener(this);
		Commit.setOnClickListener(this);
		Agreement.setOnClickListener(this);
		RePassword.setOnClickListener(this);
	}

	/**
	 * The popup is created focusable, so it takes touches until dismissed; whichever way it
	 * closes, the dismiss listener restores full window opacity.
	 */
	private void initPop() {
		popView = getLayoutInflater().inflate(
				R.layout.pingan_activity_agreement, null);

		popAgree = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		setPopWindowDismiss(popAgree);
		TextView refuse = (TextView) popView
				.findViewById(R.id.pingan_act_agree_refuse);
		TextView agree = (TextView) popView
				.findViewById(R.id.pingan_act_agree_agree);

		refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popAgree.dismiss();

				CheckAgree.setChecked(false);
			}
		});
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				popAgree.dismiss();
			 
				CheckAgree.setChecked(true);
			}
		});

	}

	/**
	 * Dims the whole activity window to 40% opacity while the popup is up and restores it to 100%
	 * afterwards.
	 */
	private void changeBgColor(boolean pop) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (pop) {
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
		} else {
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Needs timer to be non-null, which only sendMessage's success branch provides just before
	 * calling this; each tick decrements time and hands the update to TimeHandler because views
	 * may only be touched on the UI thread.
	 */
	public void RunTimer() {

		task = new TimerTask() {
			@Override
			public void run() {
				if (time > 0) {
					time -= 1;
					// 需要做的事:发送消息
					Message msg = TimeHandler.obtainMessage();
					msg.what = 1;
					TimeHandler.sendMessage(msg);
				}
			}
		};

		timer.schedule(task, 0, 1000); // 立即开始执行，每次间隔1s
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingan_act_register_get_phone_test: // 获取验证码
			String ph = Phone.getText().toString().trim();
			if (ph.length() > 0) {
				if (PingAnUtils.isMobileNO(ph)) {
					// While a countdown runs, further taps send nothing.
					if (!isGetTest) {
						int times = 1;
						// sendMessage sets isRequestPhone to true before its post completes, so
						// this loop sends one request per tap.
						while (!isRequestPhone && times < 6) {
							sendMessage();
							times++;
						}
					}

				} else
					showToast("手机号输入错误");
			} else {
				showToast("手机号码不能为空");
			}

			break;
		case R.id.pingan_act_register_commit: // 提交
			boolean check = CheckAgree.isChecked();
			String psd = Password.getText().toString().trim();
			String rePsd = RePassword.getText().toString().trim();
			String phone = Phone.getText().toString().trim();
			String com = CompanyNum.getText().toString().trim();
			// The checks run in form order and stop at the first failure, showing one toast for
			// it; only when every field passes, the agreement is ticked and no post is pending
			// does commitData run.
			if (CompanyName.getText().toString().trim().length() > 0) {
				if (com.length() > 0) {
					// A 10-character value is validated as an organization code and an
					// 18-character one as a unified social credit code; any other length is
					// rejected here.
					if (com.length() == 10 || com.length() == 18) {
						if (!checkCompanyNum(com))
							break;
					} else {
						showToast("组织机构代码/统一社会信用代码不正确");
						break;
					}
					if (phone.length() > 0) {
						if (PingAnUtils.isMobileNO(phone)) {
							if (PhoneTest.getText().toString().trim()
									.length() > 0) {
								if (psd.length() > 0) {
									if (PingAnUtils.checkPsd(psd)) {
										if (rePsd.length() > 0) {
											if (psd.equals(rePsd)) {
												if (check) {
													if (!isCommit)
														commitData();
												} else {
													showToast("请阅读平安银行服务协议");
												}
											} else {
												showToast("重复密码输入错误");
											}
										} else {
											showToast("请再次输入密码");
										}
									} else {
										showToast("密码格式错误,密码为8到16位的数字加字母");
									}
								} else {
									showToast("密码不能为空");
								}
							} else {
								showToast("手机验证码不能为空");

							}
						} else {
							showToast("手机号输入错误");
						}
					} else {
						showToast("手机号码不能为空");

					}
				} else {
					showToast("组织机构代码/统一社会信用代码不能为空");
					break;
				}
			} else {
				showToast("公司名称不能为空");
				break;
			}
			break;
		case R.id.pingan_act_register_agreement: // 协议
			popAgree.showAtLocation(mView, Gravity.CENTER, 0, 0);
			changeBgColor(true);
			break;
		}
	}

	/**
	 * 检查公司组织机构代码或统一社会信用代码
	 */
	private boolean checkCompanyNum(String com) {
		boolean isOk = false;
		if (com.length() == 10) {
			// 组织机构代码
			if (PingAnUtils.isComapny(com)) {
				isOk = true;
			} else {
				showToast("组织机构代码错误");
			}
		} else if (com.length() == 18) {
			if (PingAnUtils.isShehuiXinyong(com)) {
				isOk = true;
			} else {
				showToast("统一社会信用代码错误");
			}
		}
		return isOk;
	}

	private void sendMessage() {

		// The flag is raised before the request so repeat taps do nothing; every failure path
		// below lowers it again so the user can retry.
		isRequestPhone = true;

		RequestParams Params = new RequestParams();

		Params.put("phoneNum", Phone.getText().toString().trim());

		SnapHttpClient.postDirect(SendMessageUrl, Params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(response);
						try {
							JSONObject obj = new JSONObject(response.toString());
							Log.e("验证码返回", response.toString());
							String status = obj.getString("code");
							if (PingAnUtils.isNetSuccess(status)) {
								// A fresh Timer is needed on every success because the countdown's
								// end and onDestroy cancel the previous one and set it to null.
								timer = new Timer();
								GetPhoneTest
										.setBackgroundColor(getResources()
												.getColor(
														R.color.pingan_orange_gray));
								time = 90;
								RunTimer();
							} else {
								isRequestPhone = false;
								showToast(obj.getString("msg"));
							}

						} catch (JSONException e) {
							// An unreadable response is treated like a failed request, so the
							// button stays usable without a message.
							isRequestPhone = false;
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						isRequestPhone = false;
					}
				});

	}

	private void commitData() {
		// Set before posting so a second tap on commit is ignored; the failure and error branches
		// clear it, while success leaves it set as the screen closes.
		isCommit = true;
		RequestParams Params = new RequestParams();

		String com = CompanyNum.getText().toString().trim();
		if (com.length() == 10) {
			// The old-style code is sent without its ninth character: a value such as ABCDEFGHXI
			// becomes ABCDEFGHI.
			Params.put("orgNoOld", com.substring(0, 8) + com.substring(9));
		} else if (com.length() == 18) {
			Params.put("orgNoNew", com);
		}

		// The phone number serves as both the user id and the user name.
		Params.put("userId", Phone.getText().toString().trim());
		Params.put("userName", Phone.getText().toString().trim());
		Params.put("userPwd",
				RSAUtil.getRsaStr(Password.getText().toString().trim()));
		Params.put("verificationCode", PhoneTest.getText().toString().trim());
		Params.put("orgName", CompanyName.getText().toString().trim());

		SnapHttpClient.postDirect(CommitUrl, Params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(response);
						try {
							JSONObject obj = new JSONObject(response.toString());
							Log.e("注册返回", response.toString());
							String status = obj.getString("code");
							if (PingAnUtils.isNetSuccess(status)) {
								showToast("注册成功");
								onBackPressed();
								finish();
							} else {
								showToast(obj.getString("msg"));
								isCommit = false;
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							isCommit = false;
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showToast("网络错误,注册失败");
						isCommit = false;
					}
				});
	}

	/**
	 * 验证码倒计时更新
	 */
	private Handler TimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// On the first tick the task has already lowered time from 90 to 89, so the label
				// starts at 89; after 89 ticks time reaches 0 and the else branch restores the
				// button.
				if (time > 0) {
					Log.e("点击获取验证码", "获取时间：" + time);
					isGetTest = true;
					GetPhoneTest.setText("再次获取" + time + "秒");
				} else {

					// Clearing both flags lets the next tap request a new code, and cancelling the
					// task and timer stops the once-per-second ticks that would otherwise keep
					// posting messages.
					isGetTest = false;
					isRequestPhone = false;
					GetPhoneTest.setText("获取验证码");
					GetPhoneTest.setBackgroundColor(getResources().getColor(
							R.color.pingan_orange));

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
	private void showToast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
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
	 * Every dismissal, from either popup button or a touch that closes it, brings the window back
	 * to full opacity.
	 */
	private void setPopWindowDismiss(PopupWindow pop) {
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				changeBgColor(false);
			}
		});
	}
}
