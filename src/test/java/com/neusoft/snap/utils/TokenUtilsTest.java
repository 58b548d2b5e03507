/*
 * Checks TokenUtils. fecthOhwyaaToken asks the server once, reuses the token while its update time
 * is less than a day old, and asks again after that. LocalServer's request log counts the token
 * requests. Result records each callback as a string so the tests can compare them.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The community token: asked from the server once, kept for a day and reused, asked again when
 * it has expired; a refusal reports the token failure.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenUtilsTest {

    @Test
    public void tokenIsReusedUntilItExpires() {
        SignedIn.as("zhangsan");
        // Clears the log so tokenRequests counts only this test's calls.
        LocalServer.requestLog().clear();
        LocalServer.route("/co/mobile/token", "{\"code\":0,\"token\":\"tk-1\"}");

        Result first = new Result();
        TokenUtils.fecthOhwyaaToken(first);
        Wait.until(() -> !first.events.isEmpty());
        assertEquals("token:tk-1", first.events.get(0));
        // The request body must name the signed-in user.
        assertTrue(LocalServer.last("/co/mobile/token").body.contains("userId=zhangsan"));

        Result second = new Result();
        // There is no wait here: a cached token must be delivered before the call returns, and it
        // must not cause a second request.
        TokenUtils.fecthOhwyaaToken(second);
        assertEquals("token:tk-1", second.events.get(0));
        assertEquals(1, tokenRequests());

        // 25 hours is 90,000,000 ms back, past a day, so the token counts as expired.
        SharePreUtil.getInstance().setOhwyaaTokenUpdateTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        // A different token shows that the answer came from a new request.
        LocalServer.route("/co/mobile/token", "{\"code\":0,\"token\":\"tk-2\"}");
        Result third = new Result();
        TokenUtils.fecthOhwyaaToken(third);
        Wait.until(() -> !third.events.isEmpty());
        assertEquals("token:tk-2", third.events.get(0));
        assertEquals(2, tokenRequests());
    }

    @Test
    public void refusedTokenReportsTheFailure() {
        SignedIn.as("zhangsan");
        // Code 1 is a refusal. The report carries the app's own failure text, not the server's
        // msg.
        LocalServer.route("/co/mobile/token", "{\"code\":1,\"msg\":\"sign error\"}");

        Result result = new Result();
        // Calls the server fetch directly, skipping the cached-token check.
        TokenUtils.fetchOhwyaaTokenFromServer(result);
        Wait.until(() -> !result.events.isEmpty());

        assertEquals("failed:" + RuntimeEnvironment.getApplication().getString(R.string.token_get_token_failed),
                result.events.get(0));
    }

    private static int tokenRequests() {
        int count = 0;
        for (LocalServer.Request request : LocalServer.requestLog()) {
            // Uses startsWith, so a token request still counts if its URI carries a query string.
            count += request.uri.startsWith("/co/mobile/token") ? 1 : 0;
        }
        return count;
    }

    private static final class Result implements TokenUtils.OnGetTokenListener {
        /**
         * A CopyOnWriteArrayList is used because the callbacks may run on another thread while the
         * test polls the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * onStart is ignored, so the events list holds only outcomes.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onGetTokenSuccess(String token) {
            events.add("token:" + token);
        }

        @Override
        public void onGetTokenFailed(String errorMsg) {
            events.add("failed:" + errorMsg);
        }
    }
}
