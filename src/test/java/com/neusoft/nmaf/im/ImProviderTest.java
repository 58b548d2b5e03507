/*
 * Tests the chat connection against a local STOMP server. Each test starts signed out, opens a
 * fresh server and registers a login route accepting "me", then signs in through SnapSdkMain and
 * waits on the frames the server records. The first test checks for one CONNECT, two subscriptions
 * and a heartbeat SEND. The second closes the client sockets and waits for a second connection and
 * subscription. Teardown signs out, stops the server and closes the shared database so the next
 * test starts clean.
 */
package com.neusoft.nmaf.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.testing.LoginRoutes;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.StompServer;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The chat connection: signing in opens the websocket, which says CONNECT and subscribes the
 * chat topics; it comes back after the server drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImProviderTest {

    private StompServer server;

    @Before
    public void setUp() {
        // This clears any sign-in left by an earlier test before the server and login route are
        // set up.
        SignedIn.out();
        server = StompServer.open();
        LoginRoutes.accept("me", "Me");
    }

    @After
    public void tearDown() {
        SignedIn.out();
        server.shutdown();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private void signIn() {
        // The AtomicReference carries the callback's result to the test thread, which polls it
        // until it is set.
        final AtomicReference<String> result = new AtomicReference<>();
        SnapSdkMain.getInstance().login("me", "secret", new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                result.set("ok");
            }

            @Override
            public void onError(int code, String msg) {
                // The error message is kept so that a failed login shows in the assertion's
                // message.
                result.set("error " + msg);
            }
        });
        Wait.until(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    @Test
    public void signInConnectsAndSubscribes() {
        signIn();

        // Exactly one CONNECT with login:snap is expected; a second one would mean a reconnect.
        assertEquals(1, server.frames("CONNECT", "login:snap").size());
        // The subscriptions and heartbeat come after CONNECTED and asynchronously, so the test
        // waits for them instead of asserting at once.
        Wait.until(() -> !server.frames("SUBSCRIBE", "destination:/user/exchange/amq.direct/mobile-messages").isEmpty());
        Wait.until(() -> !server.frames("SUBSCRIBE", "destination:/app/panel-mobile-recent").isEmpty());
        Wait.until(() -> !server.frames("SEND", "destination:/app/mobile-heartbeat").isEmpty());
        assertTrue(ImHelper.isImConnected());
        assertEquals("me", UserProfileManager.getInstance().getCurrentUserId());
    }

    @Test
    public void droppedConnectionIsOpenedAgain() {
        signIn();
        Wait.until(() -> !server.frames("SUBSCRIBE", "amq.direct/mobile-messages").isEmpty());
        // CONNECTED's handling ends after the subscriptions: only then does a drop ask for a retry.
        Wait.until(() -> !ImHelper.isImConnecting());

        // This drops every open socket from the server side; the client has to reconnect on its
        // own.
        server.closeClients();

        // Each count goes from 1 to 2: a new CONNECT and a repeated mobile-messages subscription
        // on a second socket, which openedCount confirms.
        Wait.until(() -> server.frames("CONNECT", "login:snap").size() == 2);
        Wait.until(() -> server.frames("SUBSCRIBE", "amq.direct/mobile-messages").size() == 2);
        assertEquals(2, server.openedCount());
    }
}
