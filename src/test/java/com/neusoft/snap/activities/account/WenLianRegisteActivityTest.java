package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.LoginRoutes;
import com.neusoft.testing.StompServer;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering from the login screen: name and mobile ask for a code, the code is checked, the
 * password set registers the account, and the new user is signed in to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class WenLianRegisteActivityTest {

    private StompServer chat;

    @Before
    public void setUp() {
        chat = StompServer.open();
        LocalServer.requestLog().clear();
    }

    @After
    public void tearDown() {
        chat.shutdown();
    }

    @Test
    public void registerWithVerifyCodeSignsTheNewUserIn() {
        LocalServer.route("/co/mobile/verifycode/send", "{\"code\":\"0\",\"msg\":\"ok\"}");
        LocalServer.route("/co/mobile/verifycode/check", "{\"code\":\"0\",\"data\":\"checked-7\"}");
        LocalServer.route("/co/mobile/register/mobile", "{\"code\":\"0\",\"msg\":\"ok\"}");
        LoginRoutes.accept("13812345678", "李四");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();

        final Activity register = Robolectric.buildActivity(WenLianRegisteActivity.class, toRegister).setup().get();
        text(register, R.id.registe_name, "李四");
        text(register, R.id.registe_tele_num, "13812345678");
        register.findViewById(R.id.registe_next).performClick();
        Wait.until(() -> register.isFinishing());
        String sendCode = LocalServer.last("/co/mobile/verifycode/send").uri;
        assertTrue(sendCode, sendCode.contains("mobile=13812345678") && sendCode.contains("type=register"));

        final Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        text(verify, R.id.verify_code_et, "4321");
        verify.findViewById(R.id.verify_code_btn).performClick();
        Wait.until(() -> verify.isFinishing());
        assertTrue(LocalServer.last("/co/mobile/verifycode/check").uri.contains("code=4321"));

        final Activity setPwd = Robolectric.buildActivity(SetPwdActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        text(setPwd, R.id.set_pwd_one_pwd_et, "abc123");
        text(setPwd, R.id.set_pwd_two_pwd_et, "abc123");
        setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();

        Wait.until(() -> shadowOf(setPwd).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(setPwd).getNextStartedActivity().getComponent().getClassName());
        String registered = LocalServer.last("/co/mobile/register/mobile").body;
        assertTrue(registered, registered.contains("mobile=13812345678") && registered.contains("userPwd=abc123")
                && registered.contains("code=checked-7"));
        String signIn = LocalServer.last("/co/mobile/login").body;
        assertTrue(signIn, signIn.contains("username=13812345678") && signIn.contains("password=abc123"));
        assertEquals("13812345678", UserProfileManager.getInstance().getCurrentUserId());
    }

    @Test
    public void badMobileNumberAsksForNoCode() {
        Intent reset = new Intent().putExtra("IS_REGISTE", false);
        Activity register = Robolectric.buildActivity(WenLianRegisteActivity.class, reset).setup().get();

        text(register, R.id.registe_tele_num, "12812345678");
        register.findViewById(R.id.registe_next).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(LocalServer.last("/co/mobile/verifycode/send"));
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
