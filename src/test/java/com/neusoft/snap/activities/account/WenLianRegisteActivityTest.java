/*
 * The main test follows the register link from the login screen and fills in name and mobile. It
 * waits for the screen to finish, then calls verifyAndSetPassword. That helper chains the verify
 * and set-password screens through the intent each one starts. The helper is package-private and
 * static so that SetPwdActivityTest can reuse it for the reset flow. The other two tests stay on
 * the registration screen: a registered number is refused by the server, and a malformed one is
 * refused locally. Before every test, setUp signs out, starts the test server and calls
 * Codes.listen, in that order.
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
 * Registering from the login screen against the server stand-in: name and mobile ask for a code,
 * the code printed in the stand-in's log is typed in, the password set registers the account, and
 * the new user is signed in to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class WenLianRegisteActivityTest {

    @Before
    public void setUp() {
        Live.signOut();
        Live.server();
        Codes.listen();
    }

    @Test
    public void registerWithVerifyCodeSignsTheNewUserIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The link's intent carries whatever extras the login screen sets for registration.
        Intent toRegister = shadowOf(login).getNextStartedActivity();

        final Activity register = Robolectric.buildActivity(WenLianRegisteActivity.class, toRegister).setup().get();
        text(register, R.id.registe_name, "赵六");
        text(register, R.id.registe_tele_num, "13812345678");
        register.findViewById(R.id.registe_next).performClick();
        // Finishing marks that the code request went through, so the intent for the verify screen
        // can be taken next.
        Wait.until(() -> register.isFinishing());

        assertEquals(MainTabActivity.class.getName(), verifyAndSetPassword(register, "13812345678", "abc123"));
        // For a new account, the user id is the mobile number itself.
        assertEquals("13812345678", UserProfileManager.getInstance().getCurrentUserId());
        assertEquals("赵六", UserProfileManager.getInstance().getCurrentUserInfo().getUserName());
    }

    /**
     * From the registration screen that has sent a code to mobile: types the code from the log on
     * the verify screen and the password twice on the next; returns the screen that then opens.
     */
    static String verifyAndSetPassword(Activity sent, String mobile, String password) {
        // getNextStartedActivity consumes the intent, so a second call for the same screen would
        // return null.
        final Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class,
                shadowOf(sent).getNextStartedActivity()).setup().get();
        // Codes.sentTo returns the code sent to this number, which only works because setUp called
        // Codes.listen before the request.
        text(verify, R.id.verify_code_et, Codes.sentTo(mobile));
        verify.findViewById(R.id.verify_code_btn).performClick();
        // The verify screen finishes once the code is accepted; the intent it started carries the
        // set-password extras.
        Wait.until(() -> verify.isFinishing());

        final Activity setPwd = Robolectric.buildActivity(SetPwdActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // The same value goes into both fields so the confirmation matches; the password must pass
        // the letters-and-digits rule.
        text(setPwd, R.id.set_pwd_one_pwd_et, password);
        text(setPwd, R.id.set_pwd_two_pwd_et, password);
        setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();
        // Peeking leaves the intent in place for the next line; the wait ends as soon as any
        // screen was started, and its class name goes back for the caller to assert.
        Wait.until(() -> shadowOf(setPwd).peekNextStartedActivity() != null);
        return shadowOf(setPwd).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registeredMobileGetsNoCode() {
        Activity register = Robolectric.buildActivity(WenLianRegisteActivity.class).setup().get();
        text(register, R.id.registe_name, "张三");
        text(register, R.id.registe_tele_num, "13800000001");
        register.findViewById(R.id.registe_next).performClick();

        // This number already belongs to a seeded account, so the server refuses it and the test
        // waits for that toast.
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void badMobileNumberAsksForNoCode() {
        // Reset mode: only the mobile number is typed and no name is filled in.
        Intent reset = new Intent().putExtra("IS_REGISTE", false);
        Activity register = Robolectric.buildActivity(WenLianRegisteActivity.class, reset).setup().get();

        // The number has eleven digits but fails the local format check, so no code is requested.
        text(register, R.id.registe_tele_num, "12812345678");
        register.findViewById(R.id.registe_next).performClick();
        // Running pending main-looper tasks is enough, because no request is sent.
        ShadowLooper.idleMainLooper();

        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
