/*
 * Shows the sign-in screen: onCreate clears any local session, wires the views and starts an
 * update check. The login(View) handler reads both fields into goToLogin, which checks
 * connectivity and empty input, shows a non-cancelable loader and calls the SDK login. On success
 * it preloads the group list, fetches notification settings through requestNotifyState and opens
 * the main tabs; on failure it shows the server message in a dialog. A config event decides
 * whether the register and change-password links stay visible, and clicks on either link open the
 * same screen with a different flag.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.UpdateManager;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.register.RegisterActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.EditTextWithDel;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;

import org.json.JSONObject;

public class LoginActivity extends NmafFragmentActivity implements
        View.OnClickListener {
    private EditTextWithDel loginUsername, loginPassword;
    private TextView aboutTips;
    // 注册
    private TextView tvRegister;
    // 修改密码
    private TextView tvChangePwd;
    /**
     * Shared by requestNotifyState to turn the notification-state JSON response into a
     * NewMsgNotifyVO.
     */
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so any earlier local session is cleared before the screen
        // appears.
        SnapSdkMain.getInstance().doLocalLogoutUser();// 退出本地登录
        setContentView(R.layout.activity_login);

        initView();
        initListener();


        // 检查是否有更新
        UpdateManager updateManager = new UpdateManager(getActivity());
        updateManager.checkUpdateInfo();
    }

    private void initListener() {
        tvRegister.setOnClickListener(this);
        tvChangePwd.setOnClickListener(this);
    }

    // 初始化View控件布局
    public void initView() {
        loginUsername = (EditTextWithDel) findViewById(R.id.loginusername);
        loginPassword = (EditTextWithDel) findViewById(R.id.loginpassword);

        aboutTips = (TextView) findViewById(R.id.about_tips);
        UserProfileManager.getInstance().getLastLoginInfo();
        aboutTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开隐私政策页面
                Intent intent = new Intent(LoginActivity.this, H5AppActivity.class);
                intent.putExtra("H5_URL", "http://www.association.example/");
                intent.putExtra("H5_TITLE", "隐私政策");
                startActivity(intent);
            }
        });

        tvRegister = (TextView) findViewById(R.id.login_register);
        tvChangePwd = (TextView) findViewById(R.id.login_forget_pwd);
        // Both links start visible; eventOnGetConfigInfoSuccess may hide them once configuration
        // arrives.
        tvRegister.setVisibility(View.VISIBLE);
        tvChangePwd.setVisibility((View.VISIBLE));
    }

    String getUserName() {
        return loginUsername.getText().toString();

    }

    String getPassword() {
        return loginPassword.getText().toString();
    }

    public void login(View view) {
        // Disabling the button keeps repeated taps from starting parallel logins; goToLogin
        // re-enables it on each of its four exit paths: offline, empty input, success and error.
        findViewById(R.id.loginBtn).setEnabled(false);
        goToLogin(getUserName(), getPassword());
    }

    public void register(View view) {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToLogin(final String username, final String password) {

        // Connectivity is checked before the fields, so offline with empty fields shows the
        // network dialog rather than the toast.
        if (!CheckNetUtil.isNetworkAvailable()) {
            showDialog(getResources().getString(R.string.network_error));
            findViewById(R.id.loginBtn).setEnabled(true);
            return;
        }

        // Only exactly empty strings are rejected; a value of spaces passes through to the server.
        if (username.equals("") || password.equals("")) {
            SnapToast.showToast(LoginActivity.this.getActivity(), "请输入用户名或密码");
            findViewById(R.id.loginBtn).setEnabled(true);
            return;
        }

        // The loader stays up until the success path or the error runnable hides it.
        showLoadingCanNotCelable();

        SnapSdkMain.getInstance().login(username, password, new SnapCallBack() {

            @Override
            public void onSuccess(Object data) {
                findViewById(R.id.loginBtn).setEnabled(true);

                // 预先加载群聊列表
				SnapTalkGroupManager.getInstance().getListAll(new SnapCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });

                // The group-list preload ignores its result and this request is asynchronous, so
                // the main tabs open without waiting for either.
                requestNotifyState();

                SnapDBManager.getInstance(SnapApplication.getApplication()).close();// 先关闭一下数据库

                ContactUtils.goToMainTabActivity(getActivity());
                hideLoading();
                // Finishing after opening the main tabs removes the login screen from the back
                // stack.
                finish();

            }

            @Override
            public void onError(int errorCode, final String errorMessage) {
                findViewById(R.id.loginBtn).setEnabled(true);
                // The dialog is built on the UI thread, and the isFinishing check keeps it from
                // being shown over an activity that is already closing.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!LoginActivity.this.isFinishing()) {
                            showDialog(errorMessage);
                            hideLoading();
                        }
                    }
                });

            }
        });

    }

	private void requestNotifyState() {
		if (CheckNetUtil.isNetworkAvailable()) {
			ImHelper.getImHttpClient().get(UrlConstant.getAllNotifyStateUrl(), null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					NewMsgNotifyVO statusVo = mGson.fromJson(response.toString(), NewMsgNotifyVO.class);
					// A code of "0" means success; each flag is true only for the exact string
					// "1", so notificationStatus "1", sound "0", vibration null saves notification
					// on, sound off, vibration off.
					if (TextUtils.equals(statusVo.code, "0")) {
						PersonalSettingVO settingVO = new PersonalSettingVO();
						settingVO.setAcceptNewMsgNotification(TextUtils.equals(statusVo.data.notificationStatus, "1"));
						settingVO.setAcceptNewMsgSound(TextUtils.equals(statusVo.data.sound, "1"));
						settingVO.setAcceptNewMsgVibrate(TextUtils.equals(statusVo.data.vibration, "1"));
						UserProfileManager.getInstance().saveMySetting(settingVO);
					} else {
						SnapToast.showToast(LoginActivity.this.getActivity(), statusVo.msg);
					}
				}

                @Override
                public void onFailure(Throwable error, String content) {
                    // On HTTP failure the raw response content is shown as a toast.
                    SnapToast.showToast(LoginActivity.this.getActivity(), content);
                }
            });
        }
    }

    public void showDialog(String content) {
        final SnapAlertDialog mDialog = new SnapAlertDialog(getActivity());
        // Non-cancelable, so only the OK button closes the dialog.
        mDialog.setCancelable(false);
        mDialog.setContent(content);
        mDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @UIEventHandler(UIEventType.GetConfigInfoSuccess)
    public void eventOnGetConfigInfoSuccess(UIEvent event) {
        // INVISIBLE hides a link but keeps its layout space, so neighbouring views do not shift.
        if (UserProfileManager.getInstance().isRegiesterable()) {
            tvRegister.setVisibility(View.VISIBLE);
        } else {
            tvRegister.setVisibility(View.INVISIBLE);
        }

        if (UserProfileManager.getInstance().isNeedChangePassword()) {
            tvChangePwd.setVisibility(View.VISIBLE);
        } else {
            tvChangePwd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves toward the main tabs instead of returning to whatever screen started this
        // one.
        ContactUtils.goToMainTabActivity(getActivity());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both links open the same activity; IS_REGISTE false selects the password flow and
            // true selects registration, and the login screen is finished in either case.
            case R.id.login_forget_pwd:
                Intent forgetPwdIntent = new Intent(LoginActivity.this,
                        WenLianRegisteActivity.class);
                forgetPwdIntent.putExtra("IS_REGISTE", false);
                startActivity(forgetPwdIntent);
                finish();
                break;
            case R.id.login_register:
                Intent registeIntent = new Intent(LoginActivity.this,
                        WenLianRegisteActivity.class);
                registeIntent.putExtra("IS_REGISTE", true);
                startActivity(registeIntent);
                finish();
                break;

            default:
                break;
        }
    }
}
