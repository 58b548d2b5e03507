package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration as SnapApplication starts it on a device that is not a Huawei one: the reg ID
 * the push service issues goes on to cloud push and, for a signed-in user, to the IM server; a tap
 * on a pushed message's notification opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MyXiaoMiPushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalServer.route("/snap-app-im/device/id/save", "{\"code\":\"0\"}");
    }

    @Test
    public void regIdReachesCloudPushAndTheServer() {
        SignedIn.as("pushuser");
        register();
        final String token = cloudPushToken();
        Wait.until(() -> LocalServer.last("/device/id/save") != null
                && LocalServer.last("/device/id/save").body.contains("deviceId=" + token));
        assertTrue(LocalServer.last("/device/id/save").body.contains("deviceType=android"));
    }

    @Test
    public void signedOutDeviceKeepsItsRegIdToItself() {
        SignedIn.out();
        shadowOf(Looper.getMainLooper()).idle();
        int before = LocalServer.requestLog().size();
        register();
        String token = cloudPushToken();
        assertTrue(token.length() > 0);
        for (LocalServer.Request request : LocalServer.requestLog().subList(before, LocalServer.requestLog().size())) {
            assertFalse(request.uri.contains("/device/id/save") && request.body.contains(token));
        }
    }

    @Test
    public void tappedNotificationOpensTheApp() {
        push("arrived");
        assertNull(shadowOf(app).getNextStartedActivity());
        push("clicked");
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** As the push service hands a message's notification, shown or tapped, to the app's receiver. */
    private void push(String type) {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("push_message", new MiPushMessage());
        intent.putExtra("message_type", type);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As SnapApplication.onCreate registers, with the manifest's app ID and key. */
    private void register() {
        MiPushClient.registerPush(app, SnapUIUtils.getMetaValueFromManifest(app, "XIAOMI_APP_ID"),
                SnapUIUtils.getMetaValueFromManifest(app, "XIAOMI_APP_KEY"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The token the last cloud push registration broadcast carried. */
    private String cloudPushToken() {
        String token = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.neusoft.saca.cloudpush.sdk.REGISTRATION".equals(intent.getAction())) {
                token = intent.getStringExtra("DEVICE_TOKEN");
            }
        }
        return token;
    }
}
