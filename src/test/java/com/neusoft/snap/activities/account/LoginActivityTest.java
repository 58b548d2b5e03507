/*
 * Drives LoginActivity through Robolectric. Each test builds the screen, fills both fields through
 * type and clicks the login button. It then waits with Wait.until for the outcome, because the
 * login reply arrives asynchronously. The success test reads the started intent, the IM connection
 * flags and what UserProfileManager now holds. The refused and empty-password tests check that
 * nothing was started and that the button is enabled again.
 */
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
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in on the login screen against the server stand-in: the portal login, the chat
 * server's login and socket, then the main tabs; a refused login shows the server's message and
 * stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // setUp runs before every test in any order, so signing out first keeps one test's sign-in
        // from leaking into the next; the refused test's check that the IM link is down relies on
        // that.
        Live.signOut();
        Live.server();
    }

    @Test
    public void signInStoresTheUserAndOpensTheMainTabs() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before findViewById is called.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "zhangsan", "zhang123");
        login.findViewById(R.id.loginBtn).performClick();

        // Reading the started intent only after the activity is finishing means the success path
        // has run to its end.
        Wait.until(() -> login.isFinishing());
        // getNextStartedActivity removes and returns the oldest started intent, or null if none
        // was started, in which case the next line throws.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ImHelper.isImConnected());
        assertEquals("zhangsan", UserProfileManager.getInstance().getCurrentUserId());
        assertEquals("张三", UserProfileManager.getInstance().getCurrentUserInfo().getUserName());
        // A successful manual login also leaves the last-login record marked for auto-login.
        assertTrue(UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin());
        assertTrue(ImHelper.isLogin());
    }

    @Test
    public void refusedSignInShowsTheServerMessageAndStays() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "zhangsan", "wrong1");
        login.findViewById(R.id.loginBtn).performClick();

        // A refusal arrives as a dialog, not a toast; the wait requires one to exist and to be
        // showing, because the latest dialog can stay recorded after it is dismissed.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The button must be enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        assertFalse(ImHelper.isImConnected());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, "zhangsan", "");
        login.findViewById(R.id.loginBtn).performClick();
        // No server reply is expected here; the wait is only for the toast to be posted.
        Wait.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Uses setText directly, so text-change watchers still fire but no key events are sent.
     */
    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginusername)).setText(user);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(password);
    }
}
