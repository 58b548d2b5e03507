package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.nmaf.im.ImHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in on the login screen: the portal login, the chat server's login and socket, then the
 * main tabs; a refused login shows the server's message and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StompServer chat;

    @Before
    public void setUp() {
        chat = StompServer.open();
    }

    @After
    public void tearDown() {
        chat.shutdown();
    }

    @Test
    public void signInStoresTheUserAndOpensTheMainTabs() {
        LoginRoutes.accept("zhangsan", "张三");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "zhangsan", "abc123");
        login.findViewById(R.id.loginBtn).performClick();

        Wait.until(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        String sent = LocalServer.last("/co/mobile/login").body;
        assertTrue(sent, sent.contains("username=zhangsan") && sent.contains("password=abc123"));
        assertEquals(1, chat.frames("CONNECT", "").size());
        assertEquals("zhangsan", UserProfileManager.getInstance().getCurrentUserId());
        assertTrue(UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin());
        assertTrue(ImHelper.isLogin());
    }

    @Test
    public void refusedSignInShowsTheServerMessageAndStays() {
        LocalServer.route("/co/mobile/login", "{\"code\":1,\"msg\":\"用户名或密码错误\"}");
        LocalServer.requestLog().clear();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "zhangsan", "wrong1");
        login.findViewById(R.id.loginBtn).performClick();

        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        assertNull(LocalServer.last("/snap-app-im/login"));
        assertEquals(0, chat.openedCount());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int before = LocalServer.requestLog().size();

        type(login, "zhangsan", "");
        login.findViewById(R.id.loginBtn).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
        assertNull(lastLoginSince(before));
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
    }

    private static LocalServer.Request lastLoginSince(int index) {
        for (int i = index; i < LocalServer.requestLog().size(); i++) {
            if (LocalServer.requestLog().get(i).uri.contains("/co/mobile/login")) {
                return LocalServer.requestLog().get(i);
            }
        }
        return null;
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginusername)).setText(user);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(password);
    }
}
