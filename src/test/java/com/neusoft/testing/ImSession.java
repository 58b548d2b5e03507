package com.neusoft.testing;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.UserProfileManager;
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
        LocalServer.get();
        final StompServer server = StompServer.open();
        UserProfileManager.getInstance().updateCurrentUserInfo(
                "{\"userId\":\"" + userId + "\",\"userName\":\"" + userId + "\"}");
        ImHelper.setImLogined(true);
        ImHelper.setImConnecting(false);
        ImHelper.connectToIm(false);
        Wait.until(() -> ImHelper.isImConnected()
                && !server.frames("SUBSCRIBE", "/user/exchange/amq.direct/mobile-messages").isEmpty());
        return new ImSession(server);
    }

    /** Signs out as the app does (SnapSdkMain.doLocalLogoutUser) and stops the server. */
    public void close() {
        SnapSdkMain.getInstance().doLocalLogoutUser();
        server.shutdown();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }
}
