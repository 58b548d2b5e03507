/*
 * Runs a sign-up screen where the user enters an email, an optional name, a password and its
 * confirmation, then submits them to the server. Text watchers check each field locally on every
 * change and store the result in shared flag and message fields. They show the message under the
 * field and enable the register button only when the email, the password rule and the password
 * match all pass. When the email field loses focus, the server is also asked whether the address
 * can be used. Pressing register repeats that server email check, re-runs the name and password
 * checks in its callback, then calls regist(). regist() posts the account and, on success, shows a
 * dialog that leads to the login page.
 */
package com.neusoft.snap.activities.register;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类
 */
public class RegisterActivity extends NmafFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener {

    /**
     * The four input fields are read directly by the validators and by regist() at submit time, so
     * their values are not cached anywhere else.
     */
    private EditText registEmail;// 邮箱
    private EditText registName;// 用户名
    private EditText registPassword;// 密码
    private EditText registConfirmPassword;// 确认密码
    private Button registerBtn;// 注册按钮

    View view;
    /**
     * Both paths are relative; they are appended to UrlConstant.getMainUrls() each time a request
     * is built.
     */
    private static final String REGIST_URL = "register/new_reg";// 注册提交url
    private static final String EMAIL_CHECK_URL = "register/checkid.ajax";// 邮箱检验url
    private String sysErrorString = "系统异常";
    /**
     * Each check writes a flag and message pair: the flag says whether the last check passed, and
     * the message is what the field label or error dialog shows. Watchers, focus handlers and
     * network callbacks all read and overwrite these same fields, so the last writer wins.
     */
    boolean emailLegalFlag = false;// 邮箱是否合法
    String emailLegalMsg = "检查邮箱失败";// 邮箱错误提示
    /**
     * The limit is counted in GB2312 bytes, not in characters; see checkNameLength().
     */
    private int nameLenth = 12;// 用户名长度限制
    /**
     * Starts true, while the email and password flags start false, so an untouched name field
     * shows no error.
     */
    boolean nameLegalFlag = true;// 用户名是否合法
    String nameLegalMsg = "检查用户名失败";// 用户名错误提示
    boolean passLegalFlag = false;// 密码是否合法
    String passLegalMsg = "检查密码失败";// 密码错误提示
    boolean passEqualFlag = false;// 密码是否一致

    String passEqualMsg = "输入密码不一致";// 密码错误提示

    private LinearLayout registMainLinearLayou;// 注册容器
    private RelativeLayout regist_setPasswoirVisible_relativeLayout;// 密码是否可见控制容器
    private Button setPassVisiableBtn;// 显示隐藏密码按钮
    private TextView setPasswordVisibleTextView;// 显示影藏密码文字
    private ScrollView registScrollView;// 滚动容器
    private LinearLayout backLayout;// 返回容器
    private Button back_btn;// 返回按钮
    private TextView back_text;// 返回文字
    private View registFoot;// 底部容器
    private TextView emailMsg;
    private TextView nameMsg;
    private TextView passMsg;

    private InputMethodManager imm;

    /**
     * 0 while the password is masked and 1 while it is shown; each toggle click moves it between
     * the two values.
     */
    private int setPassVisiableCount = 0;// 显示/隐藏密码标记
    /**
     * When set, the password watcher skips validation for one text change and then clears the
     * flag; setButtonImage() sets it on every toggle.
     */
    boolean showPassOperationFalg = false;// 用户点击可见操作标记
    /**
     * Becomes true the first time the email field loses focus; only after that does regaining
     * focus scroll the form.
     */
    boolean emailScrolledFlag = false;
    /**
     * Tracks which eye image the toggle button shows: true for the green image, false for the gray
     * one.
     */
    boolean btnState = false;

    private SharedPreferences sharedPreferences;// 设置持久化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_layout);
        // initView() must run after setContentView(), because every findViewById() call in it
        // looks up views in the inflated layout.
        initView();
    }

    /**
     * 初始化页面元素
     */
    private void initView() {
        // 邮箱
        registEmail = (EditText) findViewById(R.id.registEmail);
        registEmail.setOnFocusChangeListener(this);
        registEmail.setOnTouchListener(this);
        // Runs the local email check on each edit and shows its message, so a server message set
        // by checkEmailRemote() is replaced as soon as the user types again.
        registEmail.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEmail(registEmail.getText().toString());
                if (!emailLegalFlag) {
                    setEmailMsg(emailLegalMsg);
                } else {
                    setEmailMsg("");
                }
                setRegistButtonEnable();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // 用户名
        registName = (EditText) findViewById(R.id.registName);
        registName.setOnFocusChangeListener(this);
        registName.setOnTouchListener(this);
        // Updates only the name message; the register button does not depend on the name flag, so
        // setRegistButtonEnable() here just re-evaluates the other three flags.
        registName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNameLength(registName.getText().toString());
                if (!nameLegalFlag) {
                    setNameMsg(nameLegalMsg);
                } else {
                    setNameMsg("");
                }
                setRegistButtonEnable();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // 密码
        registPassword = (EditText) findViewById(R.id.registPassword);
        registPassword.setOnFocusChangeListener(this);
        registPassword.setOnTouchListener(this);
        registPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the one change that follows a show/hide toggle (see showPassOperationFalg)
                // and clears the flag, so later edits are validated again.
                if (!showPassOperationFalg) {
                    checkPasswordLength(registPassword.getText().toString());
                    if (!passLegalFlag) {
                        setPassMsg(passLegalMsg);
                    } else {
                        setPassMsg("");
                    }
                    // Comparing with the confirm field here keeps the mismatch message current
                    // when the first password is edited after the confirmation was typed.
                    checkPasswordEqual(registConfirmPassword.getText().toString());
                    if (!passEqualFlag) {
                        setPassEqualMsg(passEqualMsg);
                    } else {
                        setPassEqualMsg("");
                    }
                    setRegistButtonEnable();
                } else {
                    showPassOperationFalg = false;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // 确认密码
        registConfirmPassword = (EditText) findViewById(R.id.registConfirmPassword);
        registConfirmPassword.setOnFocusChangeListener(this);
        registConfirmPassword.setOnTouchListener(this);
        registConfirmPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Equality is re-checked when the confirm field changes. The password watcher
                // also calls checkPasswordEqual(), so editing the password updates passEqualFlag.
                checkPasswordEqual(registConfirmPassword.getText().toString());
                if (!passEqualFlag) {
                    setPassEqualMsg(passEqualMsg);
                } else {
                    setPassEqualMsg("");
                }
                setRegistButtonEnable();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // 显示/隐藏密码按钮
        setPassVisiableBtn = (Button) findViewById(R.id.setPasswordVisiable);
        setPassVisiableBtn.setOnClickListener(this);
        // 显示/隐藏密码文字
        setPasswordVisibleTextView = (TextView) findViewById(R.id.setPasswordVisibleTextView);
        setPasswordVisibleTextView.setOnClickListener(this);
        // 注册按钮
        registerBtn = (Button) findViewById(R.id.registBtn);
        registerBtn.setOnClickListener(this);
        // Disabled at start because emailLegalFlag and passLegalFlag begin false; the watchers
        // enable it through setRegistButtonEnable().
        registerBtn.setEnabled(false);
        registerBtn.setBackgroundColor(getResources().getColor(R.color.feed_txt_gray));
        // 返回容器
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        // 返回按钮
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        // 返回文字
        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        // 密码可见控制容器
        regist_setPasswoirVisible_relativeLayout = (RelativeLayout) findViewById(R.id.regist_setPasswoirVisible_relativeLayout);
        regist_setPasswoirVisible_relativeLayout.setOnClickListener(this);
        // 邮箱错误提示信息容器
        emailMsg = (TextView) findViewById(R.id.emailMsg);
        // Clicking any message label or the main container only hides the keyboard (see onClick).
        emailMsg.setOnClickListener(this);
        // 用户名错误提示信息容器
        nameMsg = (TextView) findViewById(R.id.nameMsg);
        nameMsg.setOnClickListener(this);
        // 密码错误提示信息容器
        passMsg = (TextView) findViewById(R.id.passMsg);
        passMsg.setOnClickListener(this);
        // 主容器
        registMainLinearLayou = (LinearLayout) findViewById(R.id.regist_main_linearLayou);
        registMainLinearLayou.setOnClickListener(this);
        // 滚动视图
        registScrollView = (ScrollView) findViewById(R.id.regist_scrollView);
        // 底部容器
        registFoot = findViewById(R.id.registFoot);

        // May be null; hideInput() checks for that before using it.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    /**
     * 设置注册按钮是否可用
     */
    private void setRegistButtonEnable() {
        // Example: a valid email and "abc12345" typed in both password fields set all three flags
        // true and enable the button. Changing the confirmation to "abc1234" clears passEqualFlag
        // and disables it. The name flag takes no part here.
        if (emailLegalFlag && passLegalFlag && passEqualFlag) {
            registerBtn.setEnabled(true);
        } else {
            registerBtn.setEnabled(false);
        }

    }

    /**
     * 点击注册后具体的注册动作
     */
    private void regist() {
        String email = registEmail.getText().toString();
        // 未填写姓名时以邮箱前缀作为用户名
        String userName = registName.getText().toString();
        if (userName.length() == 0) {
            userName = email.substring(0, email.lastIndexOf("@"));
        }
        String userPwd = registPassword.getText().toString();
        // 如果所有验证项都通过，则提交注册
        if (emailLegalFlag && passLegalFlag && passEqualFlag) {
            String registUrl = UrlConstant.getMainUrls() + REGIST_URL;
            RequestParams params = new RequestParams();
            params.put("userId", email);
            params.put("userName", userName);
            params.put("userPwd", userPwd);
            SnapHttpClient.postDirect(registUrl, params, new JsonHttpResponseHandler() {

                public void onSuccess(int statusCode, JSONObject response) {
                    // Re-enables the button that doRegist() disabled, whatever the server
                    // answered.
                    findViewById(R.id.registBtn).setEnabled(true);
                    if (response != null) {
                        try {
                            String code = response.getString("code");
                            // Code "0" means the account was created, and the confirmation
                            // dialog's OK button then leads to the login page. Any other code
                            // shows the server message, or a generic message when that is empty.
                            if ("0".equalsIgnoreCase(code)) {
                                String msg = MyJsonUtils.getString(response, "msg");
                                showConfimDialog(msg);
                            } else {
                                String msg = response.getString("msg");
                                if (msg != null && msg.length() > 0) {
                                    showErrorDialog(msg);
                                } else {
                                    showErrorDialog("注册出错，请稍后再试。");
                                }
                            }
                        } catch (JSONException e) {
                            showErrorDialog("注册出错，请稍后再试。");
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    findViewById(R.id.registBtn).setEnabled(true);
                    showErrorDialog("注册出错，请稍后再试。");
                }

            });
        } else {
            // Reports one failure at a time, in a fixed order: email, then password match, then
            // password rule.
            if (!emailLegalFlag) {
                showErrorDialog(emailLegalMsg);
            } else if (!passEqualFlag) {
                showErrorDialog(passEqualMsg);
            } else if (!passLegalFlag) {
                showErrorDialog(passLegalMsg);
            }

        }

    }

    /**
     * Shows the inherited loading dialog and logs in with the entered email and password through
     * the SDK. On success it opens the main tab screen and closes this one; on error it hides the
     * loader and shows the SDK's message as a toast.
     */
    private void goLogin() {
        dlgLoading.show();

        SnapSdkMain.getInstance().login(registEmail.getText().toString(), registPassword.getText().toString(),
                new SnapCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        ContactUtils.goToMainTabActivity(getActivity());
                        dlgLoading.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(int code, String error) {
                        dlgLoading.dismiss();
                        SnapToast.showToast(getActivity(), error);
                    }
                });
    }

    /**
     * The OK button dismisses the dialog, opens the login page and finishes this activity, so Back
     * does not return to the filled form.
     */
    private void showConfimDialog(String confirm) {
        final SnapAlertDialog confirmDialog = new SnapAlertDialog(this);
        confirmDialog.setContent(confirm);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ContactUtils.goToLoginPage(RegisterActivity.this);
                finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Shows the message in a title-less dialog built from the confirm_dialog layout. Each call
     * creates a new dialog, so repeated errors open separate dialogs.
     */
    public void showErrorDialog(String string) {
        final Dialog mDialog = new Dialog(this, R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.confirm_dialog);
        TextView tipText = (TextView) mDialog.findViewById(R.id.dialog_content);
        tipText.setText(string);
        Button okBtn = (Button) mDialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Toggle: count 0 shows the plain text and sets the count to 1; count 1 masks the text and
        // sets it back to 0.
        if (id == R.id.setPasswordVisiable) {
            setButtonImage();
            if (setPassVisiableCount == 0) {// 显示
                registPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                setPassVisiableCount++;
            } else {// 隐藏
                registPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                setPassVisiableCount--;
            }
            // Keeps the cursor at the end of the text after the display mode changes.
            registPassword.setSelection(registPassword.getText().length());
            showPassOperationFalg = true;
        } else if (id == R.id.setPasswordVisibleTextView) {
            setButtonImage();
            if (setPassVisiableCount == 0) {// 显示
                registPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                setPassVisiableCount++;
            } else {// 隐藏
                registPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                setPassVisiableCount--;
            }
            registPassword.setSelection(registPassword.getText().length());
        } else if (id == R.id.registBtn) {
            // Hides the keyboard first, then doRegist() starts the server email check that leads
            // to submission.
            hideInput();
            doRegist(view);
        } else if (id == R.id.regist_main_linearLayou) {
            hideInput();
        } else if (id == R.id.emailMsg) {
            hideInput();
        } else if (id == R.id.nameMsg) {
            hideInput();
        } else if (id == R.id.passMsg) {
            hideInput();
        } else if (id == R.id.regist_setPasswoirVisible_relativeLayout) {
            hideInput();
        } else if (id == R.id.back_layout) {
            hideInput();
            finish();
        } else if (id == R.id.back_btn || id == R.id.back_text) {
            hideInput();
            finish();
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        // 注册邮箱失去焦点时远程校验邮箱，再次获得焦点时滚动视图
        if (id == R.id.registEmail) {
            if (!hasFocus) {
                // The server answer arrives later and changes the email flag only when it reports
                // a problem.
                checkEmailRemote(registEmail.getText().toString());
                emailScrolledFlag = true;
            } else {
                // The first focus, before any blur, does not scroll.
                if (emailScrolledFlag) {
                    scrollScrollView(100, registFoot.getBottom());
                }
            }
        }
        // 用户名输入项焦点
        else if (id == R.id.registName) {
            // On blur, only a failing name writes its message; a passing name leaves the label as
            // the watcher last set it.
            if (!hasFocus) {
                checkNameLength(registName.getText().toString());
                if (!nameLegalFlag) {
                    setNameMsg(nameLegalMsg);
                }

            } else {
                scrollScrollView(100, registFoot.getBottom());
            }
        }
        // 密码输入文本框焦点变化
        else if (id == R.id.registPassword) {
            // Same rule as the name field: a failing password shows its message on blur, and a
            // passing one leaves the label unchanged.
            if (!hasFocus) {
                checkPasswordLength(registPassword.getText().toString());
                if (!passLegalFlag) {
                    setPassMsg(passLegalMsg);
                }
            } else {
                scrollScrollView(100, registFoot.getBottom());
            }

        }

    }

    /**
     * 滚动整个注册视图
     * 
     * @param x
     * @param y
     */
    private void scrollScrollView(int x, int y) {
        // scrollTo sets an absolute position in pixels, so repeated calls with the same values do
        // not move the view further.
        registScrollView.scrollTo(x, y);
    }

    /**
     * 点击注册前先远程验证邮箱合法性，合法后再验证用户名长度和密码，然后提交注册
     * 
     * @param view
     */
    public void doRegist(View view) {
        // Stays disabled until the server answers; the failure handlers and regist()'s request
        // callbacks turn it back on.
        findViewById(R.id.registBtn).setEnabled(false);
        String email = registEmail.getText().toString();
        String emailUrl = UrlConstant.getMainUrls() + EMAIL_CHECK_URL;
        RequestParams params = new RequestParams();

        // 验证标志
        emailLegalFlag = true;
        nameLegalFlag = true;
        passLegalFlag = true;
        params.put("userId", email);
        SnapHttpClient.postDirect(emailUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response != null) {
                    try {
                        String code = response.getString("code");
                        // Code "0" means the server accepts the address.
                        if ("0".equalsIgnoreCase(code)) {
                            emailLegalFlag = true;
                            String userName = registName.getText().toString();
                            String userPwd = registPassword.getText().toString();
                            checkNameLength(userName);
                            checkPasswordLength(userPwd);
                        } else {
                            String msg = response.getString("msg");
                            if (msg != null && msg.length() > 0) {
                                emailLegalMsg = msg;
                            }
                            emailLegalFlag = false;
                        }
                    } catch (JSONException e) {
                        emailLegalFlag = false;
                        emailLegalMsg = sysErrorString;
                    }
                }

                // Called after every successful HTTP answer, including a null body or a rejected
                // email, so regist() decides whether to submit or to show the failure.
                regist();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A transport failure shows no message; it only makes the button clickable again.
                findViewById(R.id.registBtn).setEnabled(true);
            }

        });
    }

    /**
     * Each message setter looks its label up by id on every call instead of using the fields
     * assigned in initView().
     */
    private void setEmailMsg(String msg) {
        TextView emailMsg = (TextView) findViewById(R.id.emailMsg);
        emailMsg.setText(msg);
    }

    private void setNameMsg(String msg) {
        TextView nameMsg = (TextView) findViewById(R.id.nameMsg);
        nameMsg.setText(msg);
    }

    private void setPassMsg(String msg) {
        TextView passMsg = (TextView) findViewById(R.id.passMsg);
        passMsg.setText(msg);
    }

    /**
     * Writes to the confirmPassMsg label, which is separate from the password rule label.
     */
    private void setPassEqualMsg(String msg) {
        TextView passMsg = (TextView) findViewById(R.id.confirmPassMsg);
        passMsg.setText(msg);
    }

    /**
     * 检验用户名长度合法性
     * 
     * @param registName
     */
    private void checkNameLength(String registName) {
        // Resets to passing before checking, so a previous error never survives a valid value.
        nameLegalFlag = true;
        nameLegalMsg = "";
        try {
            if (registName.length() == 0) {
                nameLegalMsg = "姓名未填写";
                nameLegalFlag = false;
            } else {
                // 按gb2312字节数计算长度
                String str = new String(registName.getBytes("gb2312"), "iso-8859-1");
                int length = str.length();
                if (length > nameLenth) {
                    nameLegalMsg = "姓名过长";
                    nameLegalFlag = false;
                }
            }
        } catch (Exception e) {
            // An unsupported charset name throws here, and the check then fails with the generic
            // system message.
            nameLegalFlag = false;
            nameLegalMsg = sysErrorString;
        }

    }

    /**
     * 判断两次密码是否一致
     * 
     * @param confirmedRegistPassword
     */
    private void checkPasswordEqual(String confirmedRegistPassword) {
        // Compares against the live password field. For example, "abc12345" against "abc1234" sets
        // the flag false and restores the mismatch message that the reset had emptied.
        passEqualFlag = true;
        passEqualMsg = "";
        if (!NMafStringUtils.equals(registPassword.getText().toString(), confirmedRegistPassword)) {
            passEqualFlag = false;
            passEqualMsg = "输入密码不一致";
        }
    }

    /**
     * 验证密码是否为8-16位合法性
     * 
     * @param registPassword
     */
    private void checkPasswordLength(String registPassword) {
        passLegalFlag = true;
        passLegalMsg = "";

        try {
            if (registPassword.length() == 0) {
                passLegalMsg = "密码未填写";
                passLegalFlag = false;
            } else {
                // (123456sx) (A123456) (!@#$abc%)这里不涉及特殊字符逻辑
                // 验证规则：只包含数字和字母，不为纯数字，不为纯字母、且长度为8-16位
                String passwordRegular = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";

                // Examples: "abc12345" passes. "12345678" fails the first lookahead (digits only),
                // and "abcdefgh" fails the second (letters only). "abc1234" has only seven
                // characters, and "abc_12345" contains a character outside [0-9A-Za-z].
                Pattern regularPattern = Pattern.compile(passwordRegular);
                Matcher match = regularPattern.matcher(registPassword);
                boolean pass = false;
                // With both anchors there can be at most one match, so the loop only records
                // whether find() succeeded.
                while (match.find()) {
                    pass = true;
                }
                if (!pass) {
                    passLegalMsg = "密码为字母和数字组合，长度8-16位";
                    passLegalFlag = false;
                }
            }
        } catch (Exception e) {
            passLegalFlag = false;
            passLegalMsg = sysErrorString;
        }

    }

    /**
     * 验证邮箱是否为32位以内，且邮箱格式合法
     * 
     * @param email
     */
    private void checkEmail(String email) {

        // Order of checks: empty gives the not-input message, over 32 characters gives the length
        // message, and anything else goes to the format check.
        if (email != null && email.length() > 0) {
            if (email.length() > 32) {
                emailLegalFlag = false;
                emailLegalMsg = getResources().getString(R.string.email_length_shoud_be_less_than_32);
            } else {
                boolean flag = false;
                try {
                    if (email.contains("@")) {
                        // @之前：单词字符，可用“-”“+”“.”连接，连接符后必须跟单词字符
                        // @之后：单词字符，再跟一到两段以“-”或“.”开头、2-5位单词字符的部分
                        Pattern regex = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w{2,5}){1,2}$");
                        Matcher matcher = regex.matcher(email);
                        flag = matcher.matches();
                    }

                } catch (Exception e) {
                    emailLegalFlag = false;
                    emailLegalMsg = sysErrorString;
                }
                // Without an '@', flag stays false and the address gets the format message.
                if (flag) {
                    emailLegalFlag = true;
                    emailLegalMsg = "";
                } else {
                    emailLegalFlag = false;
                    emailLegalMsg = getResources().getString(R.string.email_format_error);
                }
            }

        } else {
            emailLegalFlag = false;
            emailLegalMsg = getResources().getString(R.string.email_not_input);
        }

    }

    /**
     * 邮箱远程验证及验证表示位赋值
     * 
     * @param email
     */
    private void checkEmailRemote(String email) {
        // Only a "-1" code changes state: the flag becomes false, and the label shows the server
        // message or the generic one. Other codes leave the flag as the last local check set it.
        if (email != null && email.length() > 0) {
            String emailUrl = UrlConstant.getMainUrls() + EMAIL_CHECK_URL;
            RequestParams params = new RequestParams();
            params.put("userId", email);
            SnapHttpClient.postDirect(emailUrl, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response != null) {
                        try {
                            String code = response.getString("code");
                            if ("-1".equalsIgnoreCase(code)) {
                                String msg = response.getString("msg");
                                if (msg != null && msg.length() > 0) {
                                    emailLegalMsg = msg;
                                } else {
                                    emailLegalMsg = sysErrorString;
                                }
                                emailLegalFlag = false;
                            }
                        } catch (JSONException e) {
                            emailLegalMsg = sysErrorString;
                        }

                        // Shows the stored message whenever the flag is false, including a failure
                        // left over from the local check.
                        if (!emailLegalFlag) {
                            // 邮箱错误信息反馈
                            setEmailMsg(emailLegalMsg);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed request does nothing beyond the base handler, so the flags keep
                    // their local values.
                    super.onFailure(error, content);
                }

            });
        } else {
            // An empty email is rejected without sending a request.
            emailLegalFlag = false;
            emailLegalMsg = getResources().getString(R.string.email_not_input);
            setEmailMsg(emailLegalMsg);
        }

    }

    /**
     * 设置显示隐藏密码按钮状态
     */
    private void setButtonImage() {
        // Marks the next password text change as caused by the toggle (see the password watcher),
        // then swaps the eye image.
        showPassOperationFalg = true;
        if (btnState) {
            setPassVisiableBtn.setBackgroundResource(R.drawable.show_pass_gray);
            btnState = false;
        } else {
            setPassVisiableBtn.setBackgroundResource(R.drawable.show_pass_green);
            btnState = true;
        }
    }

    /**
     * 隐藏输入法键盘
     */
    public void hideInput() {
        if (null != imm) {
            // Flag 0 requests hiding with no special conditions; the form is then scrolled back to
            // the top.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            scrollScrollView(0, 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching any of the three text fields scrolls the form to the footer's bottom edge
        // before the field takes the touch.
        int id = v.getId();
        if (id == R.id.registEmail) {
            scrollScrollView(100, registFoot.getBottom());
        } else if (id == R.id.registName) {
            scrollScrollView(100, registFoot.getBottom());
        } else if (id == R.id.registPassword) {
            scrollScrollView(100, registFoot.getBottom());
        }
        // Returning false lets the field handle the touch normally, so it still gains focus and
        // places the cursor.
        return false;
    }

}
