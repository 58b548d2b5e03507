package com.neusoft.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server the app talks to, replaced in tests by one on this machine: an HTTP server on
 * 127.0.0.1 at the port the build reserves (system property test.http.port; the app's addresses,
 * nmaf.baseUrl and the rest, point at it). One per JVM, shared by every Robolectric sandbox, so it
 * is kept in the system properties and driven through JDK types only.
 */
public final class LocalServer {

    /** A request that reached the server: method, path with query, and body. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }
    }

    private static final String KEY = "test.http.server";

    private LocalServer() {
    }

    /** The JVM's server, started on first use. */
    public static synchronized HttpServer get() {
        Object server = System.getProperties().get(KEY);
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1",
                        Integer.getInteger("test.http.port", 0)), 0);
                s.start();
                server = s;
                System.getProperties().put(KEY, s);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return (HttpServer) server;
    }

    /** Base address of the server, e.g. http://127.0.0.1:port */
    public static String base() {
        return "http://127.0.0.1:" + get().getAddress().getPort();
    }

    /** Answers every request under path (a prefix, as the app's URL builds it) with this JSON. */
    public static void route(String path, final String json) {
        route(path, 200, json);
    }

    public static void route(String path, final int status, final String json) {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, status, json);
            }
        });
    }

    /** Routes requests under path to handler; every request is also recorded for requests(). */
    public static void handle(String path, final HttpHandler handler) {
        HttpServer server = get();
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException noSuchContext) {
            // first route for this path
        }
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                exchange.setAttribute("body", body);
                requestLog().add(new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().toString(), body));
                handler.handle(exchange);
            }
        });
    }

    /** The requests received so far (across sandboxes), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Request> requestLog() {
        Object log = System.getProperties().get(KEY + ".log");
        if (log == null) {
            log = new CopyOnWriteArrayList<Request>();
            System.getProperties().put(KEY + ".log", log);
        }
        return (List<Request>) log;
    }

    /** The last request whose URI contains part, or null. */
    public static Request last(String part) {
        Request found = null;
        for (Object o : requestLog()) {
            if (o instanceof Request && ((Request) o).uri.contains(part)) {
                found = (Request) o;
            }
        }
        return found;
    }

    public static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
