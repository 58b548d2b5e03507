package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Feedback: the signed-in user's signed token request, then the feedback page opened with the
 * token the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void signIn() {
        SignedIn.as("fbuser");
    }

    @Test
    public void signedTokenRequestOpensTheFeedbackPage() throws Exception {
        LocalServer.route("/ohwyaa/rest/user/app/token", "{\"code\":\"0\",\"token\":\"tok42\"}");
        Activity page = open();
        final WebView web = (WebView) page.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().contains("urlToken="));

        assertEquals(LocalServer.base() + "/ohwyaa/snapfeedback.org/home/index?urlToken=tok42",
                shadowOf(web).getLastLoadedUrl());
        String body = LocalServer.last("/rest/user/app/token").body;
        assertTrue(body, body.contains("userId=fbuser"));
        assertTrue(body, body.contains("groupId=snapfeedback.org"));
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("fbuser" + "snapfeedback.org" + "PRIVATE_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8))));
        assertTrue(body, body.contains("sign=" + sign));
    }

    @Test
    public void failedTokenRequestTellsOfTheNetwork() {
        LocalServer.route("/ohwyaa/rest/user/app/token", 500, "{}");
        final Activity page = open();
        Wait.until(() -> page.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** As the Mine tab's feedback row starts it. */
    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }
}
