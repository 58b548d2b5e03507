/*
 * Full-screen dialog that covers the app until the user draws the saved unlock pattern. Each
 * finished drawing goes to the listener, which checks it through LockPatternUtils: a match closes
 * the dialog, and a miss counts against a limit of 5 and updates the remaining-tries hint. When no
 * tries remain, a confirm dialog offers a forced logout. The logout signs out through the SDK,
 * resets local state, opens the login page and exits the app. Key events are all swallowed, so the
 * back key cannot close the dialog.
 */
package com.neusoft.snap.security.screenlock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;

import java.util.List;

public final class UnlockScreenDialog extends AlertDialog {

    private ScreenLockPatternView mLockPatternView;
    private LockPatternUtils mLockPatternUtils;
    private Context mContext;
    /**
     * Counts failed drawings since the dialog was created. It is never reset, so the remaining
     * count only goes down.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private SnapConfirmDialog mForceLoginRemindDialog;
    /**
     * Set by the constructor to the newest dialog and cleared in dismiss.
     */
    public static UnlockScreenDialog sInstance;
    private SnapTitleBar mTitleBar;
    private TextView mHeadTextView;
    private TextView mHintTextView;

    public UnlockScreenDialog(Context context) {
        super(context, R.style.dialog_style_full_screen);
        sInstance = this;
        mContext = context;

    }

    public static UnlockScreenDialog getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.unlock_screen_layout);
        mLockPatternView = (ScreenLockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        mLockPatternUtils = new LockPatternUtils(mContext);
        mHintTextView = (TextView) findViewById(R.id.hint_text);
        // Starts the hint at the full allowance of 5 tries, matching the limit used in
        // onPatternDetected.
        String hintText = String.format(mContext.getResources().getString(R.string.screen_lock_remind_text2), 5);
        mHintTextView.setText(hintText);

    }

    /**
     * 保证不能退出该界面
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {

        // Every branch returns true, so all key events, back included, are consumed and none reach
        // the default dialog handling. With ACTION_DOWN 0, ACTION_UP 1 and KEYCODE_BACK 4, the two
        // cases match the values 4 and 5.
        switch (event.getAction() | event.getKeyCode()) {
            case KeyEvent.ACTION_DOWN | KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.ACTION_UP | KeyEvent.KEYCODE_BACK:
                return true;
        }

        return true;
    }

    /**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
    protected ScreenLockPatternView.OnPatternListener mChooseNewLockPatternListener = new ScreenLockPatternView.OnPatternListener() {

        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        //校验手势
        public void onPatternDetected(List<ScreenLockPatternView.Cell> pattern) {
            if (pattern == null)
                return;
            if (mLockPatternUtils.checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Correct);
                dismiss();
            } else {
                mLockPatternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                mFailedPatternAttemptsSinceLastTimeout++;
                // After the third miss retry is 2 and the hint shows 2. The fifth miss gives 0 and
                // opens the logout prompt, and any later miss gives a negative value that takes
                // the same path.
                int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                // 当次数为0  退出并跳转到登陆页面
                if (retry <= 0) {
                    showForceLogoutDialog();
                } else {
                    setHintText(retry);
                }
                // The wrong drawing stays visible for 100 ms before being cleared, unless a new
                // drawing starts first and cancels the clear.
                mLockPatternView.postDelayed(mClearPatternRunnable, 100);
            }
        }

        public void onPatternCellAdded(List<ScreenLockPatternView.Cell> pattern) {
        }

        private void patternInProgress() {

        }
    };
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    /**
     * 提示重新登陆
     */
    private void showForceLogoutDialog() {
        // The prompt is built lazily once and reused, so repeated failures never stack prompts; it
        // is only shown again when it is not already on screen.
        if (null == mForceLoginRemindDialog) {
            mForceLoginRemindDialog = new SnapConfirmDialog(mContext);
            mForceLoginRemindDialog.setContent(mContext.getResources().getString(R.string.screen_gesture_unlock_failed_remind_text));
            mForceLoginRemindDialog.setCancelable(false);
            mForceLoginRemindDialog.setCanceledOnTouchOutside(false);
            mForceLoginRemindDialog.setOkButtonText(R.string.screen_gesture_dialog_ok_button_text);
            mForceLoginRemindDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockScreenDialog.this.dismiss();
                    logoutRequest();
                }
            });
            // Cancel closes only the prompt: the unlock dialog stays, and the next miss brings the
            // prompt back.
            mForceLoginRemindDialog.setCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mForceLoginRemindDialog.dismiss();

                }
            });
        }

        if (!mForceLoginRemindDialog.isShowing()) {
            mForceLoginRemindDialog.show();
        }
    }

    /**
     * 执行登出操作
     */
    private void logoutRequest() {
        // Both outcomes run the same cleanup, so the local logout happens even when the server
        // call fails.
        SnapSdkMain.getInstance().logout(new SnapCallBack() {
            @Override
            public void onSuccess(Object object) {
                doAfterLogout();
            }

            @Override
            public void onError(int statusCode, String error) {
                doAfterLogout();
            }
        });
    }

    /**
     * 登出成功后
     */
    private void doAfterLogout() {

        SharedPreferences config;
        SharedPreferences.Editor editor;
        // Resets three flags in the "config" preferences to true before the session is torn down.
        config = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = config.edit();
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        editor.commit();

        // Local user state is dropped and the database closed before the login page opens and the
        // app exits.
        SnapSdkMain.getInstance().doLocalLogoutUser();
        // 关闭数据库
        SnapDBManager.getInstance(SnapApplication.getApplication()).close();
        //登出成功，跳转登录
        ContactUtils.goToLoginPage(mContext);
        NMafAppManager.getAppManager().AppExit(mContext, true);
    }

    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // If the prompt is showing, it is closed and its field nulled, so a later failure builds a
        // fresh prompt.
        if (mForceLoginRemindDialog != null && mForceLoginRemindDialog.isShowing()) {
            mForceLoginRemindDialog.dismiss();
            mForceLoginRemindDialog = null;
        }
        sInstance = null;
    }

    /**
     * Fills the remaining-tries count into the same format string used in onCreate.
     */
    private void setHintText(int num) {
        String hintText = String.format(mContext.getResources().getString(R.string.screen_lock_remind_text2),num);
        mHintTextView.setText(hintText);
    }

}
