/*
 * Full-screen lock dialog that asks for a fingerprint before the app can be used again, and signs
 * the user out when they give up. onFingerPrintAuthenticate starts a session through
 * FingerPrintUtil and routes its callbacks. A success cancels the session and closes the dialog,
 * each non-match is counted, and errors go straight to the failure prompt. The failure,
 * repeated-failure and no-fingerprint prompts offer logout, which calls the SDK logout and then
 * does local cleanup and exits the app. The static sInstance points at the dialog while it is
 * alive, and dismiss clears it along with any child prompt still showing.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.utils.SnapToast;

/**
 * 锁定app后，开了指纹需要进行指纹
 */
public final class FingerPrintUnlockDialog extends AlertDialog {

    private static final String TAG = "FingerPrintUnlockDialog";
    private Context mContext;
    // 连续验证失败达到此次数时弹出失败提示框
    private static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 3;
    /**
     * Reset to zero on every show and when the user chooses to keep trying. Reaching the threshold
     * opens the failure prompt; later non-matches only keep counting.
     */
    private int mFingerPrintFailedCount = 0; //指纹验证失败的次数
    /**
     * Counts non-matches like the attempt counter but is never compared against anything; it is
     * only logged and reset in show and authenticationError.
     */
    private int mTotalCount = 0;
    private SnapConfirmDialog mFailedDialog; //指纹验证失败3次提示框
    private SnapAlertDialog mManyTimesDialog; // 多次指纹验证失败提示框
    private SnapAlertDialog mForceLoginDialog;
    /**
     * Set when the failure prompt was opened by an authentication error, so that the prompt's
     * cancel button only closes it instead of starting a new session.
     */
    private boolean mFromAuthenticateError;

    /**
     * Assigned in the constructor, so the most recently built dialog is held here even before it
     * is shown.
     */
    public static FingerPrintUnlockDialog sInstance; // 当前显示的实例，关闭时置空

    public FingerPrintUnlockDialog(Context context) {
        super(context, R.style.dialog_style_full_screen);
        this.mContext = context;
        sInstance = this;
    }

    public static FingerPrintUnlockDialog getsInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_unlock);
    }

    /**
     * 当指纹验证失败3次的提示框
     */
    private void showFailedDialog() {
        // The prompt is built once and reused. Its text and listeners are reassigned on every
        // call, so they reflect the current state of this dialog.
        if (mFailedDialog == null) {
            mFailedDialog = new SnapConfirmDialog(mContext);
        }
        mFailedDialog.setContent(mContext.getResources().getString(R.string.finger_print_check_failed_remind_text));
        // Neither back nor outside taps close the prompt, so its two buttons are the only way out.
        mFailedDialog.setCancelable(false);
        mFailedDialog.setCanceledOnTouchOutside(false);
        mFailedDialog.setOkButtonText(R.string.screen_gesture_dialog_ok_button_text);
        mFailedDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss here resolves to this unlock dialog, not the prompt. Closing the unlock
                // dialog also closes the prompt and clears sInstance.
                logoutRequest();
                dismiss();
            }
        });
        mFailedDialog.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFailedDialog.dismiss();
                // Choosing to keep trying gives the user a fresh set of three attempts.
                mFingerPrintFailedCount = 0;
                // After an error the session was already cancelled in authenticationError and is
                // not restarted here. Clearing the flag lets a later prompt opened by non-matches
                // restart normally.
                if (mFromAuthenticateError) {
                    mFromAuthenticateError = false;
                    return;
                }
                // This does nothing when the session was already ended at the third non-match.
                // Otherwise it ends any running session before a new one replaces the shared
                // signal.
                FingerPrintUtil.cancel();
                onFingerPrintAuthenticate();
            }
        });
        // The guard keeps a repeated call from showing the prompt a second time while it is
        // already up.
        if (!mFailedDialog.isShowing()) {
            mFailedDialog.show();
        }
    }

    @Override
    public void show() {
        super.show();
        // Stretches the dialog window to fill the screen and removes the decor view's padding once
        // the dialog is showing.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        // Every showing starts with fresh counters.
        mFingerPrintFailedCount = 0;
        mTotalCount = 0;
    }

    /**
     * 处理指纹验证
     */
    public void onFingerPrintAuthenticate() {
        // No new session starts while a failure or forced-logout prompt is up; the buttons of that
        // prompt decide what happens next.
        if ((mFailedDialog != null && mFailedDialog.isShowing()) ||
                (mForceLoginDialog != null && mForceLoginDialog.isShowing())) {
            return;
        }
        FingerPrintUtil.fingerPrintAuthenticate(new FingerPrintUtil.OnCallBackListenr() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Log.d(TAG, "onAuthenticationError");
                Log.d("dev.user", "errString  = " + errString.toString());
                // Code 5 is only logged; every other error code goes to authenticationError.
                if (errMsgId != 5) {
                    authenticationError();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                Log.d(TAG, "onAuthenticationFailed()");
                authenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Log.d(TAG, "onAuthenticationHelp");
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                Log.d(TAG, "onAuthenticationSucceeded");
                authenticationSucccess();
            }
        });
    }

    /**
     * Ends the session and closes the lock. dismiss also closes any failure prompt left open.
     */
    private void authenticationSucccess() {
        // 取消指纹验证
        FingerPrintUtil.cancel();
        dismiss();
    }

    /**
     * 验证错误
     */
    private void authenticationError() {
        // Every error ends the session, so each one, whatever the count of failed attempts,
        // opens the failure dialog.
        if (mContext != null) {
            // The toast is shown with the application context; mContext only supplies the string.
            SnapToast.showToast(SnapApplication.context, mContext.getResources().getString(R.string.finger_print_error_remind_text));
        }
        Log.d("dev.user", "dev.user +  = " + mTotalCount);
        FingerPrintUtil.cancel();
        // Marks the failure prompt as error-driven, so its cancel button does not restart
        // authentication.
        mFromAuthenticateError = true;
        mTotalCount = 0;
        showFailedDialog();
    }

    /**
     * 多次指纹验证失败的提示框，确认后退出登录
     */
    private void showFailedManyTimesDialog() {
        // 先把三次失败的弹框进行移除
        dismissFailedDialog();

        // Built once and reused like the failure prompt. Only its OK listener is set, and that
        // listener logs out and closes the lock.
        if (mManyTimesDialog == null) {
            mManyTimesDialog = new SnapAlertDialog(mContext);
        }
        mManyTimesDialog.setContent(mContext.getResources().getString(R.string.finger_print_check_many_times_text));
        mManyTimesDialog.setCancelable(false);
        mManyTimesDialog.setCanceledOnTouchOutside(false);
        mManyTimesDialog.setOkButtonText(R.string.screen_gesture_dialog_ok_button_text);
        mManyTimesDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutRequest();
                dismiss();
            }
        });
        if (!mManyTimesDialog.isShowing()) {
            mManyTimesDialog.show();
        }
    }

    /**
     * 当指纹验证失败的提示
     */
    private void authenticationFailed() {
        // With the threshold of 3, the first non-match leaves 2 and shows a toast, and the second
        // leaves 1 and shows a toast. The third leaves 0, cancels the session and opens the
        // failure prompt. A fourth or later non-match gives a negative value and is ignored.
        mFingerPrintFailedCount++;
        mTotalCount++;
        int tempcount =  FAILED_ATTEMPTS_BEFORE_TIMEOUT - mFingerPrintFailedCount;
        if (tempcount >= 0) {
            if (tempcount == 0) {
                // The session is cancelled before the prompt opens, so no further results arrive
                // while the user decides.
                FingerPrintUtil.cancel();
                showFailedDialog();
            } else {
                SnapToast.showToast(SnapApplication.context, "验证失败，还可以再输入" + tempcount + "次");
            }
        }
    }

    /**
     * 强制退出登录的提示框（没有可用指纹时）
     */
    public void showForceLogoutDialog() {
        // 先把三次失败的弹框进行移除
        dismissFailedDialog();

        // Used when no usable fingerprint exists. While this prompt is showing,
        // onFingerPrintAuthenticate will not start a session.
        if (mForceLoginDialog == null) {
            mForceLoginDialog = new SnapAlertDialog(mContext);
        }
        mForceLoginDialog.setContent(mContext.getResources().getString(R.string.finger_print_check_no_finger_print_text));
        mForceLoginDialog.setCancelable(false);
        mForceLoginDialog.setCanceledOnTouchOutside(false);
        mForceLoginDialog.setOkButtonText(R.string.screen_gesture_dialog_ok_button_text);
        mForceLoginDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutRequest();
                dismiss();
            }
        });
        if (!mForceLoginDialog.isShowing()) {
            mForceLoginDialog.show();
        }

    }

    private void showUnlockScreenDialog() {
        CreateScreenLockDialog dlg = new CreateScreenLockDialog(mContext, -1);
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * 登录退出请求SDK
     */
    private void logoutRequest() {
        // Both outcomes of the SDK logout lead to the same local cleanup, so the user is signed
        // out on this device even if the logout call reports an error.
        SnapSdkMain.getInstance().logout(new SnapCallBack() {
            @Override
            public void onSuccess(Object o) {
                doAfterLogout();
            }

            @Override
            public void onError(int i, String s) {
                doAfterLogout();
            }
        });
    }

    private void doAfterLogout() {
        // Sets three flags in the private "config" preferences to true. commit writes them
        // synchronously, so they are stored before the app exits below.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        editor.commit();
        // Local user state is cleared and the database closed before the login page opens and the
        // app exits.
        SnapSdkMain.getInstance().doLocalLogoutUser();
        SnapDBManager.getInstance(SnapApplication.getApplication()).close();
        ContactUtils.goToLoginPage(mContext);
        // 退出程序
        NMafAppManager.getAppManager().AppExit(mContext, true);
    }

    /**
     * Does nothing if the three-failure prompt was never built or is not showing.
     */
    public void dismissFailedDialog() {
        if (mFailedDialog != null && mFailedDialog.isShowing()) {
            mFailedDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Consumes every key event, back included, without passing it to super, so no key can
        // close or get past the lock.
        return true;
    }

    @Override
    public void dismiss() {
        // Child prompts are closed and dropped after the dialog itself; a prompt that is not
        // showing is kept. Clearing sInstance marks that no lock dialog is held.
        super.dismiss();
        if (mForceLoginDialog != null && mForceLoginDialog.isShowing()) {
            mForceLoginDialog.dismiss();
            mForceLoginDialog = null;
        }
        if (mFailedDialog != null && mFailedDialog.isShowing()) {
            mFailedDialog.dismiss();
            mFailedDialog = null;
        }
        sInstance = null;
    }

}
