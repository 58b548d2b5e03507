/*
 * Runs the find-password screen and then the change-password screen against the server that Live
 * starts. Signing out, starting the server and calling Codes.listen must come before the find
 * screen, so that Codes.sentTo can return the code sent to the number. The reset password then
 * signs in, is changed on ChangePsdActivity, and only the changed one still signs in.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.R;
import com.neusoft.testing.Codes;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding and changing the password against the server stand-in: the code sent to the mobile
 * (read from the stand-in's log) resets the password, the user signs in with it, changes it on the
 * change-password screen (which signs out), and signs in with the changed one; the old one is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePsdActivityTest {

    @Test
    public void foundPasswordSignsInAndIsChanged() {
        Live.signOut();
        Live.server();
        // Listening starts before the get-code click so that the code issued by that click is
        // recorded for sentTo.
        Codes.listen();
        final Activity find = Robolectric.buildActivity(FindPsdActivity.class).setup().get();
        text(find, R.id.pingan_act_find_psd_phone, "13800000003");
        find.findViewById(R.id.pingan_act_find_psd_get_phone_test).performClick();
        text(find, R.id.pingan_act_find_psd_phone_test, Codes.sentTo("13800000003"));
        text(find, R.id.pingan_act_find_psd_new_psd, "found1234");
        text(find, R.id.pingan_act_find_psd__re_new_psd, "found1234");
        find.findViewById(R.id.pingan_act_find_psd_commit).performClick();
        // The find screen finishes only once the reset has gone through, so this wait also waits
        // for the server's reply.
        Wait.until(() -> find.isFinishing());
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        Live.signIn("13800000003", "found1234");
        final Activity change = Robolectric.buildActivity(ChangePsdActivity.class).setup().get();
        text(change, R.id.pingan_act_change_psd_old_psd, "found1234");
        text(change, R.id.pingan_act_change_psd_new_psd, "changed99");
        text(change, R.id.pingan_act_change_psd__re_new_psd, "changed99");
        change.findViewById(R.id.pingan_act_change_psd_commit).performClick();
        // Both conditions must hold: a successful change finishes the screen and also leaves
        // ImHelper reporting no login.
        Wait.until(() -> change.isFinishing() && !ImHelper.isLogin());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // The changed password is accepted under the name wangwu, so the phone number and that
        // name sign in to the same account.
        Live.signIn("wangwu", "changed99");
        try {
            Live.signIn("wangwu", "found1234");
            // Live.signIn reports a refused sign-in as an AssertionError. This
            // IllegalStateException is not caught below, so an old password that still works fails
            // the test instead of being swallowed.
            throw new IllegalStateException("the old password still signs in");
        } catch (AssertionError refused) {
            // The refusal must carry the server's wrong-credentials message; the message is also
            // used as the assertion text.
            assertTrue(refused.getMessage(), refused.getMessage().contains("用户名或密码错误"));
        }
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
