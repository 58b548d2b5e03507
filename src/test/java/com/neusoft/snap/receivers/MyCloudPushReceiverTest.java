/*
 * Simulates cloud push delivering a message to the app while its process is reported as cached,
 * then reads what the notification manager recorded. Each test signs in, sets the user's
 * accept-new-message setting, broadcasts the push and drains the main looper so the receiver has
 * run before the count is checked. A message is expected to show only when the setting is on and
 * its app key is the one the app answers to.
 */
package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.testing.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A message pushed through cloud push while the app is in the background: shown as a
 * notification when the user accepts new-message notifications, and only when it is this app's.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCloudPushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SignedIn.as("cloudpushuser");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED on the only listed process makes the app count as in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void pushedMessageIsShownAsANotification() {
        // Notifications are accepted before the push, the one case expected to show a
        // notification.
        accept(true);
        push("local-cloudpush-app");
        assertEquals(1, notifications().getAllNotifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        // The notification's text is the CNTT field of the pushed message, hello.
        assertEquals("hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void messageIsNotShownWhenNotificationsAreOffOrItIsAnotherAppsOwn() {
        accept(false);
        push("local-cloudpush-app");
        assertEquals(0, notifications().getAllNotifications().size());

        accept(true);
        // With the setting on again, only the app key differs, so this case isolates the key
        // check.
        push("another-app");
        assertEquals(0, notifications().getAllNotifications().size());
    }

    private static void accept(boolean on) {
        PersonalSettingVO setting = new PersonalSettingVO();
        setting.setAcceptNewMsgNotification(on);
        UserProfileManager.getInstance().saveMySetting(setting);
    }

    /** As the cloud push service hands a message to the app's receiver. */
    private void push(String appKey) {
        Intent intent = new Intent("com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED");
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra("APPKEY", appKey);
        // EXTRA_MESSAGE is JSON whose CNTT holds the text and whose EXT is a string of escaped
        // JSON: a list with one message entry from u2.
        intent.putExtra("EXTRA_MESSAGE", "{\"CNTT\":\"hello\",\"EXT\":\"[{\\\"type\\\":\\\"message\\\",\\\"sender\\\":\\\"u2\\\"}]\"}");
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
