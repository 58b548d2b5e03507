/*
 * Full-screen dialog that has the user draw a new unlock pattern twice and saves it when both
 * drawings match. The view reports each finished drawing to the listener, which moves the dialog
 * through Stage values by calling updateStage. updateStage sets the header, enables or disables
 * input, colours the pattern and runs the stage's side effects. The first valid drawing is held in
 * mChosenPattern between the two steps. On a match the pattern is saved, the lock flags are
 * updated, a state-change event is broadcast, and the dialog closes and may open the security
 * settings page.
 */
package com.neusoft.snap.security.screenlock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUtil;
import com.neusoft.snap.security.screenlock.fingerprint.UserSecuritySettingFragment;
import com.neusoft.snap.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc :手势锁屏弹窗
 */

public final class CreateScreenLockDialog extends AlertDialog {

    private static final String TAG = "CreateScreenLockDialog";
    private LockPatternUtils mLockPatternUtils;
    private ScreenLockPatternView mLockPatternView;
    protected List<ScreenLockPatternView.Cell> mChosenPattern = null;
    protected TextView mHeaderText;
    private Stage mUiStage = Stage.Introduction;
    private static final String KEY_UI_STAGE = "uiStage";
    private static final String KEY_PATTERN_CHOICE = "chosenPattern";
    private Context mContext;
    /**
     * Holds the most recently constructed dialog. It is set in the constructor and cleared on
     * dismiss, so getInstance returns null once the dialog closes.
     */
    private static CreateScreenLockDialog mInstance;
    private SnapTitleBar mTitleBar;
    public static final int JUMP_TO_SECURITY_PAGE = 0;
    public static final int DEFAULT_DISMISS = -1;

    /**
     * Chooses what happens after a successful save: JUMP_TO_SECURITY_PAGE opens the security
     * settings, and any other value, such as DEFAULT_DISMISS, just closes the dialog.
     */
    private int mJumpToOtherPage = DEFAULT_DISMISS;
    private TextView mHintTextView;

    public CreateScreenLockDialog(Context context, int jumpToOtherPage) {
        super(context, R.style.dialog_style_full_screen);
        mInstance = this;
        mContext = context;
        mJumpToOtherPage = jumpToOtherPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_screen_lock_layout);
        mLockPatternView = (ScreenLockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
        mTitleBar = (SnapTitleBar) findViewById(R.id.screen_lock_title_bar);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mHintTextView = (TextView) findViewById(R.id.hint_text);
        String appName=Utils.getApplicationName(mContext);
        if(!TextUtils.isEmpty(appName)){
            String hintText=String.format(mContext.getResources().getString(R.string.create_screen_lock_hint_text),appName);
            mHintTextView.setText(hintText);
        }
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternUtils = new LockPatternUtils(mContext);
        // Starting in Introduction clears any leftover drawing and enables input before the user
        // touches the view.
        updateStage(Stage.Introduction);
        setCanceledOnTouchOutside(false);
    }

    public void show() {
        super.show();
        // Resizes the window to fill the screen with no decor padding, replacing the dialog's
        // default size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public static CreateScreenLockDialog getInstance() {
        return mInstance;
    }

    /**
     * Only writes the first chosen pattern's cells to the debug log; nothing on screen changes.
     */
    private void updatePreviewViews() {
        List<ScreenLockPatternView.Cell> chosenPattern = mChosenPattern;
        if (chosenPattern != null) {
            Log.d(TAG, "result = " + mChosenPattern.toString());
            for (ScreenLockPatternView.Cell cell : chosenPattern) {
                Log.d(TAG, "cell.getRow() = " + cell.getRow() + ", cell.getColumn() = " + cell.getColumn());
            }
        }
    }

    /**
     * Each stage carries a header string resource and whether the view accepts input. Only
     * ChoiceConfirmed turns input off, because that stage saves the pattern and closes the dialog.
     */
    protected enum Stage {

        Introduction(R.string.gesture_password_guide_creat_btn, true),
        ChoiceTooShort(R.string.gesture_password_guide_creat_btn, true),
        FirstChoiceValid(R.string.lockpattern_need_to_confirm, true),
        NeedToConfirm(R.string.lockpattern_need_to_confirm, true),
        ConfirmWrong(R.string.gesture_password_guide_creat_btn, true),
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, false);

        Stage(int hintInStringRes, boolean patternEnabled) {
            this.headerMessage = hintInStringRes;
            this.patternEnabled = patternEnabled;
        }

        final int headerMessage;
        final boolean patternEnabled;
    }

    private void updateStage(Stage stage) {
        mUiStage = stage;
        // The too-short header is a format string, so the minimum of 3 cells is passed in as its
        // argument.
        if (stage == Stage.ChoiceTooShort) {
            mHeaderText.setText(mContext.getResources().getString(stage.headerMessage,
                    3));
        } else {
            mHeaderText.setText(stage.headerMessage);
        }
        if (stage.patternEnabled) {
            mLockPatternView.enableInput();
        } else {
            mLockPatternView.disableInput();
        }
        mLockPatternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Correct);
        switch (mUiStage) {
            case Introduction:
                mLockPatternView.clearPattern();
                break;
            case ChoiceTooShort:
                mLockPatternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case FirstChoiceValid:
                break;
            case NeedToConfirm:
                mLockPatternView.clearPattern();
                break;
            // A mismatch shows the second drawing as wrong and schedules its clearing, then starts
            // over. The stage goes back to Introduction and the first pattern is dropped, so the
            // next drawing is taken as a new first choice.
            case ConfirmWrong:
                mLockPatternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                //重选手势密码，界面恢复
                mUiStage = Stage.Introduction;
                mHeaderText.setText(stage.headerMessage);
                if(null!=mChosenPattern) {
                    mChosenPattern.clear();
                    mChosenPattern=null;
                }
                break;
            case ChoiceConfirmed:
                saveChosenPatternAndFinish();
                break;
        }
    }

    /**
     * Removing any pending clear before posting keeps at most one clear queued, so repeated errors
     * wipe the view once, 100 ms after the latest error.
     */
    private void postClearPatternRunnable() {
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, 100);
    }

    /**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
    protected ScreenLockPatternView.OnPatternListener mChooseNewLockPatternListener = new ScreenLockPatternView.OnPatternListener() {

        // Cancelling the pending clear here stops a delayed clear from erasing a drawing the user
        // has just begun.
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<ScreenLockPatternView.Cell> pattern) {
            if (pattern == null)
                return;
            if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {//如果在第二阶段检测
                if (mChosenPattern == null) {
                    Log.d(TAG, "null chosen pattern in stage 'need to confirm");
                }
                // List.equals compares the two drawings cell by cell in order, so the same cells
                // drawn in another order count as a mismatch.
                if (mChosenPattern.equals(pattern)) {//判断两次密码是否一致，放回一致结果
                    updateStage(Stage.ChoiceConfirmed);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (mUiStage == Stage.Introduction || mUiStage == Stage.ChoiceTooShort) {//第一阶段检测
                // Fewer than 3 cells is rejected. For example, a 2-cell drawing goes to
                // ChoiceTooShort and is shown as wrong, while a 4-cell drawing is kept and the
                // view is cleared for the confirmation.
                if (pattern.size() < 3) {
                    updateStage(Stage.ChoiceTooShort);
                } else {
                    // Copied so that later changes to the list the view passed in cannot alter the
                    // stored first choice.
                    mChosenPattern = new ArrayList<ScreenLockPatternView.Cell>(pattern);
                    updateStage(Stage.NeedToConfirm);
                }
            } else {
                Log.d(TAG, "\"Unexpected stage \" + mUiStage\n"
                        + "+ \" when \" + \"entering the pattern.\"");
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
     * 自定义的dismiss
     */
    @Override
    public void dismiss() {
        // Clearing the static reference after closing lets callers of getInstance tell that no
        // creation dialog is open.
        super.dismiss();
        mInstance = null;
    }

    private void clearData() {

        if (null != mChosenPattern) {
            mChosenPattern.clear();
            mChosenPattern = null;
        }

        mInstance = null;
        mHeaderText = null;
    }


    private void jumpToOtherPage() {

        switch (mJumpToOtherPage) {
            case JUMP_TO_SECURITY_PAGE:
                //跳转到security setting；后续可以增加其它跳转
                ContactUtils.openFragment(mContext, UserSecuritySettingFragment.class, null);
                break;

            default:
                break;
        }

    }

    /**
     * 保存手势，并关闭dialog，通知
     */
    private void saveChosenPatternAndFinish() {
        // The pattern and both flags are written before the event is broadcast. dismiss clears the
        // static instance, but the jump afterwards still works because it only needs mContext and
        // mJumpToOtherPage.
        mLockPatternUtils.saveLockPattern(mChosenPattern);
        FingerPrintUtil.setScreenLockState(true);
        FingerPrintUtil.setFirstSetScreenLockState(false);
        UIEvent event = new UIEvent(UIEventType.ChangeScreenClockState);
        UIEventManager.getInstance().broadcast(event);
        this.dismiss();
        jumpToOtherPage();
    }
}
