/*
 * Opens a chat session and sends the screen-off broadcast, expecting the chat link to drop and
 * stay down. It then marks the app's process as foreground and sends the unlock broadcast,
 * expecting a reconnect that subscribes again to the mobile messages queue. The session is closed
 * after each test.
 */
package com.neusoft.snap.receivers;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.testing.ImSession;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The screen receiver SnapApplication registers: turning the screen off drops the chat link,
 * unlocking the phone with the app in front opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOnOffReceiverTest {

    private ImSession session;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = ImSession.open("screenuser");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void screenOffDropsTheChatLinkAndUnlockingReopensIt() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Wait.until(() -> !ImHelper.isImConnected());
        // Waiting half a second and draining the looper checks that the link does not come
        // straight back after dropping.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ImHelper.isImConnected());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Unlocking reopens the link only with the app in front, so the process is listed as
        // foreground first.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Subscriptions are counted before the unlock so that a reconnect shows as a new SUBSCRIBE
        // frame rather than the first one.
        int subscriptions = session.server.frames("SUBSCRIBE", "/user/exchange/amq.direct/mobile-messages").size();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Wait.until(() -> ImHelper.isImConnected() && session.server.frames("SUBSCRIBE",
                "/user/exchange/amq.direct/mobile-messages").size() > subscriptions);
        assertFalse(ImHelper.isImConnecting());
    }
}
