/*
 * Switches fingerprint unlock and the screen lock on for a fresh user with one enrolled finger. It
 * then takes the settings page through screen off and screen on, so that the app shows
 * FingerPrintUnlockDialog. Tests feed results through the shadow FingerprintManager and check
 * which dialog ShadowDialog saw last. After each test, the dialog kept statically is dismissed.
 */
package com.neusoft.snap.security.screenlock.fingerprint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.PowerManager;

import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.SettingFragment;
import com.neusoft.snap.security.screenlock.view.UnlockScreenDialog;
import com.neusoft.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fingerprint unlock: with it switched on, a screen coming back asks for a finger instead of the
 * pattern; a known finger lets the user in, three unknown ones or a sensor error open the failure prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintUnlockDialogTest {

    /**
     * Shadow of the app's FingerprintManager. setUp assigns it, and tests use it to send success
     * and failure results.
     */
    private ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() {
        // Uses a new user name on each run, so state saved for an earlier test's user does not
        // carry over.
        SignedIn.as("fingeruser" + System.nanoTime());
        // Without this permission the app may not use the fingerprint service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.USE_FINGERPRINT");
        fingerprints = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE));
        // The device reports sensor hardware and one enrolled finger.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Both flags are on, as for a user who has set a lock and chosen fingerprint unlock.
        FingerPrintUtil.setFingerPrintState(true);
        FingerPrintUtil.setScreenLockState(true);
    }

    @After
    public void closeLock() {
        // The dialog is kept in a static field, which outlives this test's app.
        if (FingerPrintUnlockDialog.getsInstance() != null) {
            FingerPrintUnlockDialog.getsInstance().dismiss();
        }
    }

    @Test
    public void knownFingerUnlocksWhenTheScreenComesBack() {
        screenOffAndOn();
        FingerPrintUnlockDialog dialog = FingerPrintUnlockDialog.getsInstance();
        assertTrue(dialog.isShowing());
        // The pattern dialog must not appear; the fingerprint dialog takes its place.
        assertTrue(UnlockScreenDialog.getInstance() == null);

        fingerprints.authenticationSucceeds();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void threeUnknownFingersOpenTheFailurePrompt() {
        screenOffAndOn();
        FingerPrintUnlockDialog dialog = FingerPrintUnlockDialog.getsInstance();
        // After two unknown fingers the fingerprint dialog is still the latest dialog. The third
        // opens a separate prompt over it, while the fingerprint dialog stays showing.
        fingerprints.authenticationFails();
        fingerprints.authenticationFails();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        fingerprints.authenticationFails();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != dialog && prompt.isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aTimeoutAfterOneUnknownFingerOpensTheFailurePrompt() {
        screenOffAndOn();
        FingerPrintUnlockDialog dialog = FingerPrintUnlockDialog.getsInstance();
        fingerprints.authenticationFails();
        idle();
        // Reads the shadow's pendingCallback field by reflection, which holds the callback of the
        // authentication in progress, so the test can deliver a timeout error directly to it.
        FingerprintManager.AuthenticationCallback session =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        session.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "timeout");
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != dialog && prompt.isShowing());
    }

    /**
     * Marks the device non-interactive before pause and stop, so the app sees the screen turn off.
     * It makes the device interactive again before restart, start and resume, which is when the
     * lock should appear.
     */
    private static ActivityController<CommonFragmentActivity> screenOffAndOn() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, SettingFragment.class.getName());
        ActivityController<CommonFragmentActivity> page =
                Robolectric.buildActivity(CommonFragmentActivity.class, settings).setup();
        idle();
        PowerManager pm = (PowerManager) page.get().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        page.pause().stop();
        shadowOf(pm).setIsInteractive(true);
        page.restart().start().resume();
        idle();
        return page;
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as dialog shows and posted callbacks, so
        // the assertions that follow see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
