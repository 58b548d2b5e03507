package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.LoginRoutes;
import com.neusoft.testing.StompServer;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The last step of "forgot password" (reached from the login screen's link through the verify
 * code screen): the new password is sent with the checked code and the user signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

    @Test
    public void resetPasswordSendsItAndSignsInWithIt() {
        SnapSdkMain.getInstance().doLocalLogoutUser(); // 如经登录页到此：之前的会话已退出
        StompServer chat = StompServer.open();
        try {
            LocalServer.requestLog().clear();
            LocalServer.route("/co/mobile/password/find", "{\"code\":\"0\",\"msg\":\"ok\"}");
            LoginRoutes.accept("13812345678", "李四");

            final Activity setPwd = Robolectric.buildActivity(SetPwdActivity.class, fromVerifyCode()).setup().get();
            text(setPwd, R.id.set_pwd_one_pwd_et, "new456x");
            text(setPwd, R.id.set_pwd_two_pwd_et, "new456x");
            setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();

            Wait.until(() -> shadowOf(setPwd).peekNextStartedActivity() != null);
            assertEquals(MainTabActivity.class.getName(),
                    shadowOf(setPwd).getNextStartedActivity().getComponent().getClassName());
            String reset = LocalServer.last("/co/mobile/password/find").uri;
            assertTrue(reset, reset.contains("mobile=13812345678") && reset.contains("newpwd=new456x")
                    && reset.contains("repeatpwd=new456x") && reset.contains("code=checked-7"));
            assertTrue(LocalServer.last("/co/mobile/login").body.contains("password=new456x"));
        } finally {
            chat.shutdown();
        }
    }

    @Test
    public void passwordOfDigitsOnlyIsRefusedBeforeSending() {
        LocalServer.requestLog().clear();
        Activity setPwd = Robolectric.buildActivity(SetPwdActivity.class, fromVerifyCode()).setup().get();

        text(setPwd, R.id.set_pwd_one_pwd_et, "123456");
        text(setPwd, R.id.set_pwd_two_pwd_et, "123456");
        setPwd.findViewById(R.id.set_pwd_finish_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("请输入字母和数字长度6-20位密码", ShadowToast.getTextOfLatestToast());
        assertNull(LocalServer.last("/co/mobile/password/find"));
    }

    /** What VerifyCodeActivity hands on in "forgot password" mode after the code is checked. */
    private static Intent fromVerifyCode() {
        return new Intent().putExtra("REGISTE_MOBILE_NUM", "13812345678").putExtra("REGISTE_NAME", "")
                .putExtra("IS_REGISTE", false).putExtra("REGISTE_VERIFY_CODE_DATA", "checked-7");
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
