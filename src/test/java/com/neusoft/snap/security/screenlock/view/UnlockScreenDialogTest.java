/*
 * Tests the screen-lock pattern on the security page, which is reached from settings the way a
 * user reaches it. It covers creating a pattern in CreateScreenLockDialog, turning the lock off,
 * UnlockScreenDialog appearing when the screen comes back, and failed attempts counting down to a
 * logout prompt. draw() turns cell numbers into touch events on ScreenLockPatternView, and idle()
 * flushes the main looper after each step so dialog changes are visible. closeLock dismisses the
 * dialogs kept statically.
 */
package com.neusoft.snap.security.screenlock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.fragments.SettingFragment;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUtil;
import com.neusoft.snap.security.screenlock.fingerprint.UserSecuritySettingFragment;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The screen lock pattern: set on the security settings page, then asked for when the app comes
 * back, with failed attempts counted down to the forced logout prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockScreenDialogTest {

    @Before
    public void signIn() {
        // The lock flags are kept per user (and their store outlives one test's app): a user each.
        SignedIn.as("lockuser" + System.nanoTime());
    }

    @After
    public void closeLock() {
        // The dialogs are kept in static fields, which outlive this test's app.
        if (UnlockScreenDialog.getInstance() != null) {
            UnlockScreenDialog.getInstance().dismiss();
        }
        if (CreateScreenLockDialog.getInstance() != null) {
            CreateScreenLockDialog.getInstance().dismiss();
        }
    }

    @Test
    public void patternSetOnSecurityPageUnlocksAndWrongOneIsRefused() {
        ActivityController<CommonFragmentActivity> page = openSecurityPage();
        SnapSwitchButton lockSwitch = (SnapSwitchButton) page.get().findViewById(R.id.screen_lock_management_btn);
        // A new user starts with the lock switched off.
        assertFalse(lockSwitch.isSwitchOpen());

        // Tapping the row while no lock is set opens the creation dialog.
        page.get().findViewById(R.id.row_screen_lock_management).performClick();
        idle();
        CreateScreenLockDialog create = CreateScreenLockDialog.getInstance();
        assertTrue(create.isShowing());
        ScreenLockPatternView createView = (ScreenLockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        // The first drawing of a pattern only asks for it to be drawn again.
        draw(createView, 0, 1, 2, 5);
        assertEquals(page.get().getString(R.string.lockpattern_need_to_confirm),
                ((TextView) create.findViewById(R.id.gesturepwd_create_text)).getText().toString());
        // Drawing the same four cells again saves the pattern, closes the dialog and turns the
        // switch on.
        draw(createView, 0, 1, 2, 5);
        assertFalse(create.isShowing());
        assertTrue(FingerPrintUtil.hasSetScreenLock());
        assertTrue(lockSwitch.isSwitchOpen());

        // The unlock dialog is shown directly instead of through screen off and on, so this part
        // tests only the pattern check.
        UnlockScreenDialog unlock = new UnlockScreenDialog(page.get());
        unlock.show();
        idle();
        ScreenLockPatternView unlockView = (ScreenLockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // A wrong pattern keeps the dialog open, and the hint shows 4 attempts left, out of the
        // five that the forced-logout test uses up.
        draw(unlockView, 0, 1, 2, 8);
        assertTrue(unlock.isShowing());
        assertEquals(page.get().getString(R.string.screen_lock_remind_text2, 4),
                ((TextView) unlock.findViewById(R.id.hint_text)).getText().toString());
        // The saved pattern closes the dialog.
        draw(unlockView, 0, 1, 2, 5);
        assertFalse(unlock.isShowing());
    }

    @Test
    public void lockShowsWhenScreenComesBackOn() {
        FingerPrintUtil.setScreenLockState(true);
        ActivityController<CommonFragmentActivity> page = openSecurityPage();
        PowerManager pm = (PowerManager) page.get().getSystemService(Context.POWER_SERVICE);
        // Non-interactive while stopping: no lock appears while the page is stopped, and once the
        // device is interactive again, resuming shows the lock.
        shadowOf(pm).setIsInteractive(false);
        page.pause().stop();
        assertTrue(UnlockScreenDialog.getInstance() == null);
        shadowOf(pm).setIsInteractive(true);
        page.restart().start().resume();
        idle();
        assertNotNull(UnlockScreenDialog.getInstance());
        assertTrue(UnlockScreenDialog.getInstance().isShowing());
    }

    @Test
    public void movingBetweenScreensInTheForegroundAsksNothing() {
        FingerPrintUtil.setScreenLockState(true);
        ActivityController<CommonFragmentActivity> page = openSecurityPage();
        // Reports the app's process as foreground, so that stopping and restarting looks like
        // moving between the app's own screens, and no lock is shown.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                page.get().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) page.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Runs the whole stop and restart cycle without changing the interactive state.
        page.pause().stop().restart().start().resume();
        idle();
        assertTrue(UnlockScreenDialog.getInstance() == null);
    }

    @Test
    public void creationRefusesShortPatternsAndStartsOverOnAMismatch() {
        ActivityController<CommonFragmentActivity> page = openSecurityPage();
        page.get().findViewById(R.id.row_screen_lock_management).performClick();
        idle();
        CreateScreenLockDialog create = CreateScreenLockDialog.getInstance();
        ScreenLockPatternView view = (ScreenLockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        TextView header = (TextView) create.findViewById(R.id.gesturepwd_create_text);
        String guide = page.get().getString(R.string.gesture_password_guide_creat_btn);

        // Two cells are too few, so the header keeps its guide text. Three cells are accepted and
        // the dialog asks for confirmation. The same cells drawn in reverse order do not match, so
        // creation starts over at the guide text.
        draw(view, 0, 1);
        assertEquals(guide, header.getText().toString());
        draw(view, 0, 1, 2);
        assertEquals(page.get().getString(R.string.lockpattern_need_to_confirm), header.getText().toString());
        draw(view, 2, 1, 0);
        assertEquals(guide, header.getText().toString());
        // The bottom row is cells 6, 7 and 8, drawn twice to save it.
        draw(view, 6, 7, 8);
        draw(view, 6, 7, 8);
        assertFalse(create.isShowing());
        // Cell 6 is row 6 / 3 = 2 and column 6 % 3 = 0, so cells 6, 7 and 8 are (2,0), (2,1) and
        // (2,2). The bottom row must be saved and the top row must not.
        assertTrue(new LockPatternUtils(page.get()).checkPattern(Arrays.asList(
                ScreenLockPatternView.Cell.of(2, 0), ScreenLockPatternView.Cell.of(2, 1), ScreenLockPatternView.Cell.of(2, 2))));
        assertFalse(new LockPatternUtils(page.get()).checkPattern(Arrays.asList(
                ScreenLockPatternView.Cell.of(0, 0), ScreenLockPatternView.Cell.of(0, 1), ScreenLockPatternView.Cell.of(0, 2))));
    }

    @Test
    public void securityRowTurnsASetLockOff() {
        FingerPrintUtil.setScreenLockState(true);
        ActivityController<CommonFragmentActivity> page = openSecurityPage();
        SnapSwitchButton lockSwitch = (SnapSwitchButton) page.get().findViewById(R.id.screen_lock_management_btn);
        assertTrue(lockSwitch.isSwitchOpen());
        // With a lock already set, the same row turns the lock off and opens no creation dialog.
        page.get().findViewById(R.id.row_screen_lock_management).performClick();
        idle();
        assertFalse(lockSwitch.isSwitchOpen());
        assertFalse(FingerPrintUtil.hasSetScreenLock());
        assertTrue(CreateScreenLockDialog.getInstance() == null);
    }

    @Test
    public void fifthWrongPatternLeadsToForcedLogout() {
        FingerPrintUtil.setScreenLockState(true);
        final Activity activity = openSecurityPage().get();
        // Saves the top row (cells 0, 1 and 2) directly, so the middle row (3, 4 and 5) is always
        // wrong.
        new LockPatternUtils(activity).saveLockPattern(Arrays.asList(
                ScreenLockPatternView.Cell.of(0, 0), ScreenLockPatternView.Cell.of(0, 1), ScreenLockPatternView.Cell.of(0, 2)));
        UnlockScreenDialog unlock = new UnlockScreenDialog(activity);
        unlock.show();
        idle();
        ScreenLockPatternView view = (ScreenLockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // Four wrong attempts leave 1 remaining, and the unlock dialog is still the latest dialog.
        for (int i = 0; i < 4; i++) {
            draw(view, 3, 4, 5);
        }
        assertEquals(activity.getString(R.string.screen_lock_remind_text2, 1),
                ((TextView) unlock.findViewById(R.id.hint_text)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == unlock);
        // The fifth wrong attempt opens the logout prompt over the unlock dialog, which stays
        // showing.
        draw(view, 3, 4, 5);
        final Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != unlock && prompt.isShowing());
        assertTrue(unlock.isShowing());

        // The logout call answers with code 0, and OK sends it. The test waits because the request
        // runs asynchronously. Afterwards the lock is gone, the login screen starts, IM is logged
        // out and automatic login is off.
        LocalServer.route("/co/mobile/logout", "{\"code\":\"0\"}");
        prompt.findViewById(R.id.btnOk).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(unlock.isShowing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ImHelper.isImLogined());
        assertFalse(UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin());
    }

    /** Settings (as the Mine tab opens it), then its security row, as a user reaches the page. */
    private static ActivityController<CommonFragmentActivity> openSecurityPage() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, SettingFragment.class.getName());
        Activity settingPage = Robolectric.buildActivity(CommonFragmentActivity.class, settings).setup().get();
        idle();
        // Robolectric only records started activities. The test therefore reads the recorded
        // intent, checks that it targets the security fragment, and builds that activity itself.
        settingPage.findViewById(R.id.row_finger_print_setting).performClick();
        Intent intent = shadowOf(settingPage).getNextStartedActivity();
        assertEquals(UserSecuritySettingFragment.class.getName(),
                intent.getStringExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME));
        ActivityController<CommonFragmentActivity> controller =
                Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Draws through the cells numbered row * 3 + column, finger down on the first, up on the last. */
    private static void draw(ScreenLockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        // Each cell is a third of the view's width and height, so the view must already be laid
        // out.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Aims at a cell's centre. For example, cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1,
            // which gives x = 2.5w and y = 1.5h.
            float x = (cells[i] % 3) * w + w / 2;
            float y = (cells[i] / 3) * h + h / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are spaced 10 ms apart from a shared down time, so they read as one gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, y, 0);
            view.dispatchTouchEvent(e);
            // The finger lifts at the last cell 5 ms after the final move, which ends the pattern.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the dialog act on the finished pattern before the caller checks it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
