package com.neusoft.testing;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.snap.db.SnapDBManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.StandIn;

/**
 * The app against the server stand-in (stubs/server), in place of canned routes: sign in as a
 * seeded user through SnapSdkMain.login as LoginActivity does, with the password the seed gives.
 */
public final class Live {

    private Live() {
    }

    /** The stand-in, started on first use. */
    public static StandIn server() {
        return StandIn.start();
    }

    /** Signs out whoever is signed in, then signs userId in and waits for the socket. */
    public static void signIn(String userId) {
        signIn(userId, server().user(userId).get("password").getAsString());
    }

    /** Signs out whoever is signed in, then signs in with this account and password as typed. */
    public static void signIn(String userId, String password) {
        signOut();
        final AtomicReference<Object> result = new AtomicReference<>();
        SnapSdkMain.getInstance().login(userId, password, new SnapCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        result.set(Boolean.TRUE);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        result.set(errorMessage);
                    }
                });
        Wait.until(() -> result.get() != null);
        if (result.get() != Boolean.TRUE) {
            throw new AssertionError("sign-in refused: " + result.get());
        }
        Wait.until(() -> ImHelper.isImConnected());
    }

    /** Signs out as the logout screens leave it, and closes the user's database. */
    public static void signOut() {
        SignedIn.out();
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }
}
