package com.neusoft.testing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another user's device against the server stand-in: signs in over HTTP as the app's login does
 * (portal login, the chat server's authorisation and callback), opens the chat socket with the
 * session cookie and keeps the MESSAGE frames it receives.
 */
public final class Peer {

    private final Map<String, String> cookies = new LinkedHashMap<>();
    private final List<String[]> messages = new CopyOnWriteArrayList<>();
    private WebSocketClient socket;

    private Peer() {
    }

    /** Signs userId in with the seed's password and opens its socket, subscribed to its messages. */
    public static Peer signIn(String userId) {
        Live.server();
        Peer peer = new Peer();
        String base = System.getProperty("nmaf.baseUrl");
        peer.post(base + "/co/mobile/login", "username", userId,
                "password", Live.server().user(userId).get("password").getAsString());
        String redirect = json(peer.get(base + "/snap-app-im/login")).getAsJsonObject()
                .getAsJsonObject("result").get("redirectUrl").getAsString();
        redirect = json(peer.post(redirect)).getAsJsonObject().getAsJsonObject("result").get("redirectUrl").getAsString();
        peer.get(redirect + "&devId=peer-" + userId);
        peer.open();
        return peer;
    }

    public String get(String url) {
        return request("GET", url, null);
    }

    /** POSTs the pairs name, value, ... as a form. */
    public String post(String url, String... pairs) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return request("POST", url, form.toString());
    }

    /** Sends a STOMP SEND frame with this JSON body. */
    public void send(String destination, String body) {
        frame("SEND\ndestination:" + destination + "\ncontent-type:application/json;charset=UTF-8\n\n" + body);
    }

    /** The bodies of the MESSAGE frames received on this destination, oldest first. */
    public List<String> frames(String destination) {
        List<String> found = new ArrayList<>();
        for (String[] message : messages) {
            if (message[0].equals(destination)) {
                found.add(message[1]);
            }
        }
        return found;
    }

    public void close() {
        socket.close();
    }

    private void open() {
        StringBuilder cookie = new StringBuilder("[");
        for (Map.Entry<String, String> c : cookies.entrySet()) {
            cookie.append(c.getKey()).append('=').append(c.getValue()).append(';');
        }
        final String header = cookie.substring(0, cookie.length() - 1) + "]";
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("cookie", header);
        socket = new WebSocketClient(URI.create(System.getProperty("nmaf.imHandShakeUrl") + "android/peer/websocket"),
                new Draft_17(), headers, 0) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                if (text.equals("o")) {
                    frame("CONNECT\naccept-version:1.1,1.0\n\n");
                    frame("SUBSCRIBE\nid:peer-0\ndestination:/user/exchange/amq.direct/mobile-messages\n\n");
                } else if (text.startsWith("a")) {
                    for (JsonElement item : (JsonArray) json(text.substring(1))) {
                        String frame = item.getAsString();
                        int split = frame.indexOf("\n\n");
                        if (frame.startsWith("MESSAGE\n")) {
                            String destination = frame.substring(frame.indexOf("destination:") + 12);
                            messages.add(new String[]{destination.substring(0, destination.indexOf('\n')),
                                    frame.substring(split + 2, frame.length() - 1)});
                        }
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        try {
            if (!socket.connectBlocking()) {
                throw new IllegalStateException("peer socket did not open");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void frame(String text) {
        socket.send(new Gson().toJson(new String[]{text + "\u0000"}));
    }

    private String request(String method, String url, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod(method);
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                cookie.append(c.getKey()).append('=').append(c.getValue()).append("; ");
            }
            http.setRequestProperty("Cookie", cookie.toString());
            if (form != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            List<String> setCookies = http.getHeaderFields().get("Set-Cookie");
            for (String set : setCookies == null ? new ArrayList<String>() : setCookies) {
                String pair = set.split(";")[0];
                cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    body.write(chunk, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement json(String text) {
        return new JsonParser().parse(text);
    }
}
