package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapService;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network-change receiver as MainTabActivity registers it, against the server stand-in: every
 * change is told to the screens, and for a signed-in user it starts SnapService with RESET, which
 * reconnects the chat socket once the network is back; for a signed-out user it starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SnapReceiverTest.DeviceService.class)
public class SnapReceiverTest {

    /**
     * Service.startForeground as a device runs it: id 0 puts nothing in the foreground and needs
     * no notification (SnapService passes 0 and null); Robolectric's own shadow reads the
     * notification's flags.
     */
    @Implements(Service.class)
    public static class DeviceService extends ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            if (id != 0) {
                super.startForeground(id, notification);
            }
        }
    }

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
    private ConnectivityManager cm;
    /** SnapService as the system runs it: created on its first start, then each start's command. */
    private ServiceController<SnapService> service;
    private int starts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        dispatcher = new UIEventDispatcher(screen);
        UIEventManager.getInstance().register(dispatcher.getEventTypes(), dispatcher);
    }

    @After
    public void tearDown() {
        UIEventManager.getInstance().unregister(dispatcher);
        Live.signOut();
    }

    @Test
    public void networkBackStartsSnapServiceWhichReconnectsTheChatSocket() {
        Live.signIn("zhangsan");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        NetworkInfo up = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        dropChatSockets();
        Wait.until(() -> !ImHelper.isImConnected());
        networkChanged();

        shadowOf(cm).setActiveNetworkInfo(up);
        networkChanged();
        Wait.until(() -> ImHelper.isImConnected() && Live.server().socket.online("zhangsan"));
        assertEquals(Arrays.asList(false, true), screen.changes);
        // SnapService keeps its tick alarm while it runs
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void signedOutUserIsOnlyToldOfTheChange() {
        SignedIn.out();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), screen.changes);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The system's broadcast of a network change; each service it starts is run as the system
     * would run it.
     */
    private void networkChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(SnapService.class.getName(), started.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(SnapService.class, started).create();
            }
            service.withIntent(started).startCommand(0, ++starts);
        }
    }

    /** With the network gone, the chat socket's connection ends. */
    private static void dropChatSockets() {
        Collection<WebSocket> open = Live.server().socket.connections();
        List<WebSocket> copy;
        synchronized (open) {
            copy = new ArrayList<>(open);
        }
        for (WebSocket conn : copy) {
            conn.close(1001);
        }
    }
}
