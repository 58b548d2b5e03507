/*
 * Fills RegisterActivity's email, name and password fields and taps register. It then waits for
 * the success dialog, dismisses it to reach LoginActivity, and signs in with the new credentials
 * to check the stored user id and name. A second test checks that the register button's enabled
 * state follows whether the password and its confirmation match.
 */
package com.neusoft.snap.activities.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering with an email against the server stand-in: the email is checked, the account is
 * registered, the screen hands on to the login page, and the new account can sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registeredAccountCanSignIn() {
        // Signs out first so that the later sign-in and its profile checks refer only to the newly
        // registered account.
        Live.signOut();
        Live.server();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        text(register, R.id.registEmail, "zhaoliu@example.com");
        text(register, R.id.registName, "赵六");
        text(register, R.id.registPassword, "zhao12345");
        text(register, R.id.registConfirmPassword, "zhao12345");
        register.findViewById(R.id.registBtn).performClick();

        // Registering answers asynchronously, so the test polls until a dialog is showing before
        // reading its text.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("注册成功，请登录", ((TextView) done.findViewById(R.id.tvContent)).getText().toString());
        // The login page is expected only after the dialog's OK button is tapped.
        done.findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        Live.signIn("zhaoliu@example.com", "zhao12345");
        // The current user id is the email itself, and the profile name is the one typed at
        // registration.
        assertEquals("zhaoliu@example.com", UserProfileManager.getInstance().getCurrentUserId());
        assertEquals("赵六", UserProfileManager.getInstance().getCurrentUserInfo().getUserName());
    }

    @Test
    public void changingThePasswordAfterItsConfirmationDisablesRegistering() {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        text(register, R.id.registEmail, "zhaoliu@example.com");
        text(register, R.id.registPassword, "zhao12345");
        text(register, R.id.registConfirmPassword, "zhao12345");
        // With matching password and confirmation, and the email filled, the button is enabled.
        assertTrue(register.findViewById(R.id.registBtn).isEnabled());

        // Changing the password afterwards, even by one added character, disables the button
        // again, so the match is checked on edits to either field and not only the confirmation.
        text(register, R.id.registPassword, "zhao123456");
        assertFalse(register.findViewById(R.id.registBtn).isEnabled());
    }

    /**
     * setText fires the field's text watchers, which is what lets the button state change in the
     * second test without any key events.
     */
    private static void text(RegisterActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
