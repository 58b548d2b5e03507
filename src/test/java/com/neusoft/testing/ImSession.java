package com.neusoft.testing;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.db.SnapDBManager;

import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user whose chat connection is open, left as sign-in leaves it (current user saved,
 * IM marked logged in, ImHelper.connectToIm), talking to a StompServer; close() signs out.
 */
public final class ImSession {

    public final StompServer server;

    private ImSession(StompServer server) {
        this.server = server;
    }

    /** Signs userId in and waits until the connection has subscribed the single-chat topic. */
    public static ImSession open(String userId) {
        SignedIn.out();
        LocalServer.get();
        final StompServer server = StompServer.open();
        SignedIn.as(userId);
        ImHelper.setImConnecting(false);
        ImHelper.connectToIm(false);
        Wait.until(() -> ImHelper.isImConnected()
                && !server.frames("SUBSCRIBE", "/user/exchange/amq.direct/mobile-messages").isEmpty());
        return new ImSession(server);
    }

    /** Signs out as the app does and stops the server. */
    public void close() {
        SignedIn.out();
        server.shutdown();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }
}
