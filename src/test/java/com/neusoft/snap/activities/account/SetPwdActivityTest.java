/*
 * The first test walks the reset flow. It follows the login screen's forgot-password link, builds
 * the registration screen from the intent that link started and enters a mobile number. It waits
 * for that screen to finish, then hands off to WenLianRegisteActivityTest.verifyAndSetPassword for
 * the code and password steps. The second test starts SetPwdActivity directly with the extras the
 * verify step passes on, and checks the local password rule. setUp calls Codes.listen() before any
 * screen asks for a code, so Codes.sentTo can find it later.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.testing.Codes;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * "Forgot password" from the login screen's link against the server stand-in: the mobile number
 * asks for a code, the code from the stand-in's log is checked, and the new password set on the
 * last step is sent with the checked code; the user is signed in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

    @Before
    public void setUp() {
        Live.signOut();
        Live.server();
        Codes.listen();
    }

    @Test
    public void resetPasswordSendsItAndSignsInWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link opens the registration screen, which this flow reuses for the reset.
        login.findViewById(R.id.login_forget_pwd).performClick();

        final Activity reset = Robolectric.buildActivity(WenLianRegisteActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        text(reset, R.id.registe_tele_num, "13800000002");
        reset.findViewById(R.id.registe_next).performClick();
        // Waiting for the screen to finish lets verifyAndSetPassword then take the verify-screen
        // intent it started.
        Wait.until(() -> reset.isFinishing());

        assertEquals(MainTabActivity.class.getName(),
                WenLianRegisteActivityTest.verifyAndSetPassword(reset, "13800000002", "new456x"));
        // The number belongs to an existing account, so the reset signs in that account's own id,
        // not the mobile number as registration does.
        assertEquals("lisi", UserProfileManager.getInstance().getCurrentUserId());
    }

    @Test
    public void passwordOfDigitsOnlyIsRefusedBeforeSending() {
        // IS_REGISTE false selects the reset path, as in the forgot-password flow from the login
        // screen.
        Intent fromVerifyCode = new Intent().putExtra("REGISTE_MOBILE_NUM", "13800000002").putExtra("REGISTE_NAME", "")
                .putExtra("IS_REGISTE", false).putExtra("REGISTE_VERIFY_CODE_DATA", "checked");
        Activity setPwd = Robolectric.buildActivity(SetPwdActivity.class, fromVerifyCode).setup().get();

        // Six digits meet the length but contain no letter, so the letters-and-digits rule refuses
        // them; both fields match, so the refusal is not about the confirmation.
        text(setPwd, R.id.set_pwd_one_pwd_et, "123456");
        text(setPwd, R.id.set_pwd_two_pwd_et, "123456");
        setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();
        // The check is local, so running the main looper's pending tasks is enough for the toast
        // to appear.
        ShadowLooper.idleMainLooper();

        assertEquals("请输入字母和数字长度6-20位密码", ShadowToast.getTextOfLatestToast());
        assertFalse(setPwd.isFinishing());
        assertNull(shadowOf(setPwd).getNextStartedActivity());
    }

    /**
     * Fills the field with setText; text watchers still fire.
     */
    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
