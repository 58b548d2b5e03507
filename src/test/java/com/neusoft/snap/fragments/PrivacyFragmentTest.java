/*
 * Drives the privacy page along the path a user takes, settings first and then its privacy row,
 * for a signed-in user whose values come from a local server. The test waits for the page to
 * finish loading before it clicks. It then clicks checkbox rows and checks both the boxes and the
 * flags kept in the current user's profile. Afterwards it signs in again and opens a fresh page,
 * to see that the server returns the saved choice. openPrivacyPage idles the main looper after
 * each activity is built, so posted work has run before any view is read.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Privacy settings against the server stand-in: read from the server, changed there, kept in the
 * current user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    @Test
    public void hidingPersonalInfoAlsoHidesThePhoneAndIsKeptOnTheServer() {
        Live.signIn("wangwu");
        Activity page = openPrivacyPage();
        final CheckBox personal = (CheckBox) page.findViewById(R.id.privacy_hide_personal_info_chk);
        final CheckBox tele = (CheckBox) page.findViewById(R.id.privacy_hide_tele_chk);
        // loaded: friend verification is on until changed
        Wait.until(((CheckBox) page.findViewById(R.id.privacy_friend_switch_chk))::isChecked);
        assertFalse(personal.isChecked());

        // The click goes to the row rather than the checkbox, and the boxes change only once the
        // change comes back, hence the wait.
        page.findViewById(R.id.privacy_hide_personal_info).performClick();
        Wait.until(() -> personal.isChecked() && tele.isChecked());
        // After hiding personal info, both the general hide flag and the mobile hide flag read 1
        // in the profile.
        assertEquals(1, UserProfileManager.getInstance().getCurrentUserInfo().getHide());
        assertEquals(1, UserProfileManager.getInstance().getCurrentUserInfo().getHideMobile());

        // With personal info hidden, clicking the phone row shows the setting_phone_tip toast and
        // leaves the phone box checked.
        page.findViewById(R.id.privacy_hide_tele).performClick();
        // The toast is posted to the main looper, so the looper must be idled before ShadowToast
        // can see it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.setting_phone_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(tele.isChecked());

        // signed in again, the page reads the choice back from the server
        Live.signIn("wangwu");
        // A page built after a fresh sign-in has no state left from the first page, so any checked
        // box here came back from the server.
        Activity again = openPrivacyPage();
        final CheckBox kept = (CheckBox) again.findViewById(R.id.privacy_hide_personal_info_chk);
        Wait.until(((CheckBox) again.findViewById(R.id.privacy_friend_switch_chk))::isChecked);
        assertTrue(kept.isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.privacy_hide_tele_chk)).isChecked());
    }

    /** Settings (as the Mine tab opens it), then its privacy row. */
    private static Activity openPrivacyPage() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, SettingFragment.class.getName());
        Activity settingPage = Robolectric.buildActivity(CommonFragmentActivity.class, settings).setup().get();
        // Idling lets the settings page finish its posted setup before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settingPage.findViewById(R.id.row_privacy_setting).performClick();
        // Robolectric only records the intent a click starts and does not launch it, so the next
        // activity is built from that intent here.
        Intent intent = shadowOf(settingPage).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
