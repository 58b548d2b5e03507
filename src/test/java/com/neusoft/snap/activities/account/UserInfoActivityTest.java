/*
 * Each test starts signed in through setUp. The first test waits for the profile screen to show
 * the email from the server. It then opens EditInfoActivity with the field-name and value extras,
 * types a new address and clicks the title bar's right layout to save. Once the editor finishes
 * with RESULT_OK, a freshly built profile screen and UserProfileManager must both hold the new
 * address. The second test types an invalid address and checks that the editor refuses it locally
 * and stays open.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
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
 * Editing one's own info against the server stand-in: the profile screen loads the user, the
 * editor sends the change to the server, and the profile screen opened again loads it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
    }

    @Test
    public void editedEmailIsSentShownAndKept() {
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView email = (TextView) info.findViewById(R.id.detail_info_email);
        // Waiting for the loaded email also confirms the starting value before it is changed.
        Wait.until(() -> "zhangsan@example.com".equals(email.getText().toString()));

        // as the email row opens the editor
        Intent open = new Intent().putExtra("edit_field_name", "email").putExtra("edit_field_value", "zhangsan@example.com");
        final Activity edit = Robolectric.buildActivity(EditInfoActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.edit_info_et)).setText("zhang.new@example.com");
        // performClick works on a hidden view too, so this visibility check is what shows the save
        // control is really offered.
        assertEquals(View.VISIBLE, ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        Wait.until(() -> edit.isFinishing());
        // RESULT_OK tells the calling screen that the value was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // A new profile activity is built so the email must be loaded again, not read from the
        // first screen's views.
        Activity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView emailAgain = (TextView) again.findViewById(R.id.detail_info_email);
        Wait.until(() -> "zhang.new@example.com".equals(emailAgain.getText().toString()));
        // The cached current-user info is updated as well.
        assertEquals("zhang.new@example.com", UserProfileManager.getInstance().getCurrentUserInfo().getEmail());
    }

    @Test
    public void refusedEmailIsNotSent() {
        Intent open = new Intent().putExtra("edit_field_name", "email").putExtra("edit_field_value", "zhangsan@example.com");
        Activity edit = Robolectric.buildActivity(EditInfoActivity.class, open).setup().get();

        ((EditText) edit.findViewById(R.id.edit_info_et)).setText("not-a-mail");
        // The save control is visible even for invalid input; refusing the input happens only on
        // the click.
        assertEquals(View.VISIBLE, ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        // Validation is local, so running pending main-looper tasks is enough for the toast.
        ShadowLooper.idleMainLooper();

        assertEquals("邮件格式不正确", ShadowToast.getTextOfLatestToast());
        // Staying open means the invalid address was not saved.
        assertFalse(edit.isFinishing());
    }
}
