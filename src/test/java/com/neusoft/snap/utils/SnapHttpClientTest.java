/*
 * Checks SnapHttpClient's cookie handling against LocalServer handlers. A cookie that the login
 * response sets must return on a later request and be saved in SnapCookieStore, where a new store
 * instance can read it. clearCookie empties that store. ImHelper.getWebSocketCookies selects
 * cookies by path. Answer collects successful responses so the tests can wait on how many have
 * arrived.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.Wait;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The session the server hands out: one shared client keeps its cookies for every later request,
 * in a store that outlives the app's process, and the chat socket gets only the chat server's.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapHttpClientTest {

    @Test
    public void cookieSetAtSignInGoesWithLaterRequestsAndIsStored() {
        // Starts with no cookies, so the counts below see only this test's cookies.
        SnapHttpClient.clearCookie();
        LocalServer.handle("/co/mobile/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Path=/co makes the cookie match the later /co/mobile request.
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s-42; Path=/co");
                LocalServer.respond(exchange, 200, "{\"code\":0}");
            }
        });
        final AtomicReference<String> cookieSent = new AtomicReference<>();
        LocalServer.handle("/co/mobile/user/obtain", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // String.valueOf turns a missing header into "null", so the assertion fails with a
                // readable message.
                cookieSent.set(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
                LocalServer.respond(exchange, 200, "{\"code\":0}");
            }
        });

        final List<JSONObject> answers = new ArrayList<>();
        SnapHttpClient.post("login", new RequestParams(), new Answer(answers));
        // Login must finish, and its cookie must be kept, before the second request is sent.
        Wait.until(() -> answers.size() == 1);
        SnapHttpClient.get("user/obtain", new RequestParams(), new Answer(answers));
        Wait.until(() -> answers.size() == 2);

        assertTrue(cookieSent.get(), cookieSent.get().contains("JSESSIONID=s-42"));
        // A new store instance reads what was saved, not the client's memory.
        List<Cookie> stored = new SnapCookieStore(RuntimeEnvironment.getApplication()).getCookies();
        assertEquals(1, stored.size());
        assertEquals("s-42", stored.get(0).getValue());

        // Clearing must empty the saved store as well.
        SnapHttpClient.clearCookie();
        assertTrue(new SnapCookieStore(RuntimeEnvironment.getApplication()).getCookies().isEmpty());
    }

    @Test
    public void chatSocketGetsOnlyTheChatServersCookies() {
        SnapHttpClient.clearCookie();
        // Two cookies on one host with different paths; only the one under /snap-app-im must reach
        // the socket.
        SnapHttpClient.getClient().getCookieStore().addCookie(cookie("PORTAL", "p1", "/co"));
        SnapHttpClient.getClient().getCookieStore().addCookie(cookie("IMSESSION", "i1", "/snap-app-im"));

        List<Cookie> socketCookies = ImHelper.getWebSocketCookies();

        assertEquals(1, socketCookies.size());
        assertEquals("IMSESSION", socketCookies.get(0).getName());
    }

    private static BasicClientCookie cookie(String name, String value, String path) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        // The domain matches the host the local server runs on.
        cookie.setDomain("127.0.0.1");
        cookie.setPath(path);
        return cookie;
    }

    /**
     * Adds each successful JSON answer to the list shared with the test, whose Wait conditions
     * count its entries.
     */
    private static final class Answer extends JsonHttpResponseHandler {
        private final List<JSONObject> answers;

        Answer(List<JSONObject> answers) {
            this.answers = answers;
        }

        @Override
        public void onSuccess(JSONObject response) {
            answers.add(response);
        }
    }
}
