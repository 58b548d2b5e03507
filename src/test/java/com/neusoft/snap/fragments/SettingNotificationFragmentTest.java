/*
 * Opens the new-message notification page from settings, as a user does, with a user signed in
 * through Live before each test. The switches are checked against what the page shows and against
 * the settings held by UserProfileManager. A change shows only after the server has taken it. A
 * second page opened online reads the change back from the server, and a third page opened after
 * offline() still shows it, because the value is also kept locally. offline() clears the active
 * network, so a click then brings a network-error toast and changes nothing.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * New-message notification settings against the server stand-in: read from the IM server,
 * changed there and kept by both.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationFragmentTest {

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
    }

    @Test
    public void turningNotificationsOffIsSentToTheServerAndKept() {
        Activity page = openNotificationPage();
        final SnapSwitchButton notify = (SnapSwitchButton) page.findViewById(R.id.switchAcceptNotification);
        // Both switches start on once loaded, and waiting on the notification switch marks that
        // the server's values have arrived.
        Wait.until(() -> notify.isSwitchOpen());
        assertTrue(((SnapSwitchButton) page.findViewById(R.id.switchAcceptNewMsgVibrate)).isSwitchOpen());

        // The click goes to the row rather than the switch, and the switch turns off only after
        // the change has gone through, hence the wait.
        page.findViewById(R.id.row_msgNotify).performClick();
        Wait.until(() -> !notify.isSwitchOpen());
        // Only the notification flag changes; the vibrate flag in the same settings object stays
        // on.
        assertFalse(UserProfileManager.getInstance().getMySetting().isAcceptNewMsgNotification());
        assertTrue(UserProfileManager.getInstance().getMySetting().isAcceptNewMsgVibrate());

        // A page built while online loads from the server again, so its switches show what the
        // server kept.
        Activity online = openNotificationPage();
        final SnapSwitchButton vibrate = (SnapSwitchButton) online.findViewById(R.id.switchAcceptNewMsgVibrate);
        Wait.until(() -> vibrate.isSwitchOpen());
        assertFalse(((SnapSwitchButton) online.findViewById(R.id.switchAcceptNotification)).isSwitchOpen());

        offline();
        // This page is built with no network and checked without any wait, so the values it shows
        // come from what the app kept locally.
        Activity again = openNotificationPage();
        assertFalse(((SnapSwitchButton) again.findViewById(R.id.switchAcceptNotification)).isSwitchOpen());
        assertTrue(((SnapSwitchButton) again.findViewById(R.id.switchAcceptNewMsgVibrate)).isSwitchOpen());
    }

    @Test
    public void offlineClickChangesNothing() {
        Activity page = openNotificationPage();
        final SnapSwitchButton vibrate = (SnapSwitchButton) page.findViewById(R.id.switchAcceptNewMsgVibrate);
        Wait.until(() -> vibrate.isSwitchOpen());
        offline();
        // Clicked with no active network, the vibrate row shows the network_error toast once the
        // looper is idled.
        page.findViewById(R.id.row_acceptNewMsgVibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The switch and the stored setting both keep their earlier value after the failed click.
        assertTrue(vibrate.isSwitchOpen());
        assertTrue(UserProfileManager.getInstance().getMySetting().isAcceptNewMsgVibrate());
    }

    /** Settings (as the Mine tab opens it), then its notification row. */
    private static Activity openNotificationPage() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, SettingFragment.class.getName());
        Activity settingPage = Robolectric.buildActivity(CommonFragmentActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settingPage.findViewById(R.id.row_msgNotify).performClick();
        Intent intent = shadowOf(settingPage).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as being offline; nothing in the test sets a
        // network again afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
