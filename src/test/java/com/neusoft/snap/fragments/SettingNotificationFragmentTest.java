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
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * New-message notification settings: read from the IM server, changed there, kept locally.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationFragmentTest {

    private static final String STATES =
            "{\"code\":\"0\",\"data\":{\"notificationStatus\":\"1\",\"sound\":\"0\",\"vibration\":\"1\"}}";

    @Before
    public void setUp() {
        SignedIn.as("notifyuser");
        LocalServer.route("/snap-app-im/notify/state/all", STATES);
    }

    @Test
    public void turningNotificationsOffIsSentToTheServerAndKept() {
        LocalServer.route("/snap-app-im/notify/state/set", "{\"code\":\"0\"}");
        Activity page = openNotificationPage();
        final SnapSwitchButton notify = (SnapSwitchButton) page.findViewById(R.id.switchAcceptNotification);
        Wait.until(() -> notify.isSwitchOpen());
        assertFalse(((SnapSwitchButton) page.findViewById(R.id.switchAcceptNewMsgSound)).isSwitchOpen());

        page.findViewById(R.id.row_msgNotify).performClick();
        Wait.until(() -> !notify.isSwitchOpen());
        assertTrue(LocalServer.last("/notify/state/set").uri.endsWith("state=0"));
        assertFalse(UserProfileManager.getInstance().getMySetting().isAcceptNewMsgNotification());
        assertTrue(UserProfileManager.getInstance().getMySetting().isAcceptNewMsgVibrate());

        offline();
        Activity again = openNotificationPage();
        assertFalse(((SnapSwitchButton) again.findViewById(R.id.switchAcceptNotification)).isSwitchOpen());
        assertTrue(((SnapSwitchButton) again.findViewById(R.id.switchAcceptNewMsgVibrate)).isSwitchOpen());
    }

    @Test
    public void refusedChangeShowsTheServerMessageAndKeepsTheSwitch() {
        LocalServer.route("/snap-app-im/notify/state/set", "{\"code\":\"1\",\"msg\":\"not allowed\"}");
        Activity page = openNotificationPage();
        final SnapSwitchButton notify = (SnapSwitchButton) page.findViewById(R.id.switchAcceptNotification);
        Wait.until(() -> notify.isSwitchOpen());

        page.findViewById(R.id.row_msgNotify).performClick();
        Wait.until(() -> "not allowed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(notify.isSwitchOpen());
        assertTrue(UserProfileManager.getInstance().getMySetting().isAcceptNewMsgNotification());
    }

    @Test
    public void offlineClickSendsNothing() {
        Activity page = openNotificationPage();
        final SnapSwitchButton notify = (SnapSwitchButton) page.findViewById(R.id.switchAcceptNotification);
        Wait.until(() -> notify.isSwitchOpen());
        int before = LocalServer.requestLog().size();
        offline();
        page.findViewById(R.id.row_msgNotify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, LocalServer.requestLog().size());
        assertTrue(notify.isSwitchOpen());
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
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
