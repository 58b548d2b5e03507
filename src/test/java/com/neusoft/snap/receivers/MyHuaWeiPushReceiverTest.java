/*
 * Starts Huawei push registration and follows the token it issues through the broadcasts the app
 * sends, then to the device-save request the local server records. A second test broadcasts a
 * pushed message with a badge and reads the badge update the app sends. The save route answers
 * code 0 so the registration step sees success.
 */
package com.neusoft.snap.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Push registration as SnapApplication starts it on a Huawei device: the token the push service
 * issues goes on to cloud push and, for a signed-in user, to the IM server; a message it pushes
 * sets the app icon's badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHuaWeiPushReceiverTest {

    @Test
    public void tokenReachesCloudPushAndTheServer() {
        final Application app = RuntimeEnvironment.getApplication();
        LocalServer.route("/snap-app-im/device/id/save", "{\"code\":\"0\"}");
        SignedIn.as("huaweiuser");

        PushManager.requestToken(app);
        Wait.until(() -> token(app, "com.huawei.android.push.intent.REGISTRATION", "device_token") != null);
        final String issued = token(app, "com.huawei.android.push.intent.REGISTRATION", "device_token");
        Wait.until(() -> issued.equals(token(app, "com.neusoft.saca.cloudpush.sdk.REGISTRATION", "DEVICE_TOKEN")));
        // last() may be null until the request is made, hence the null check before reading its
        // body, which must hold deviceId set to the issued token.
        Wait.until(() -> LocalServer.last("/device/id/save") != null
                && LocalServer.last("/device/id/save").body.contains("deviceId=" + issued));
    }

    @Test
    public void pushedBadgeReachesTheAppIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.huawei.android.push.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        // msg_data is passed as UTF-8 bytes of JSON; the badge count sits in the first element of
        // extras.
        intent.putExtra("msg_data", "{\"extras\":[{\"badge\":3}]}".getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        // The -1 default makes a missing badge_count fail; with no update broadcast at all, badge
        // stays null and the test fails on it.
        assertEquals(3, badge.getIntExtra("badge_count", -1));
    }

    private static String token(Application app, String action, String extra) {
        String token = null;
        // Keeps the last matching broadcast's extra, so a repeated registration yields the newest
        // token; returns null when none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                token = intent.getStringExtra(extra);
            }
        }
        return token;
    }
}
