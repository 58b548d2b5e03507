package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network-change receiver as MainTabActivity registers it: every change is told to the
 * screens, and for a signed-in user whose IM link is down the session is renewed.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapReceiverTest {

    /** A screen listening for network changes. */
    public static class Screen {
        final List<Boolean> changes = new CopyOnWriteArrayList<>();

        @UIEventHandler(UIEventType.NetworkStatusChanged)
        public void onNetwork(UIEvent event) {
            changes.add(event.getBoolean("connected"));
        }
    }

    private final Screen screen = new Screen();
    private UIEventDispatcher dispatcher;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dispatcher = new UIEventDispatcher(screen);
        UIEventManager.getInstance().register(dispatcher.getEventTypes(), dispatcher);
        LocalServer.route("/snap-app-im/mobile/session/continue", "{\"code\":\"0\"}");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.neusoft.SnapService.Destory");
        app.registerReceiver(new SnapReceiver(), filter);
    }

    @After
    public void tearDown() {
        UIEventManager.getInstance().unregister(dispatcher);
    }

    @Test
    public void networkBackRenewsTheSessionOfASignedInUser() {
        SignedIn.as("netuser");
        int before = sessionRenewals();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> sessionRenewals() > before);
        assertEquals(1, screen.changes.size());
        assertTrue(screen.changes.get(0));
    }

    @Test
    public void lostNetworkIsToldButNothingIsSent() {
        SignedIn.as("netuser");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = sessionRenewals();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.changes.size());
        assertFalse(screen.changes.get(0));
        assertEquals(before, sessionRenewals());
    }

    @Test
    public void signedOutUserIsOnlyToldOfTheChange() throws Exception {
        SignedIn.out();
        int before = sessionRenewals();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(1, screen.changes.size());
        assertEquals(before, sessionRenewals());
    }

    private static int sessionRenewals() {
        int n = 0;
        for (LocalServer.Request request : LocalServer.requestLog()) {
            if (request.uri.contains("/mobile/session/continue")) {
                n++;
            }
        }
        return n;
    }
}
