/*
 * 服务端替身(stand-in)的聊天websocket：SockJS帧("o"、a["..."])中的STOMP，如应用的ImProvider所讲。
 * 握手的cookie头("[名=值;...]")认出会话用户；SUBSCRIBE与SEND按目的地前缀交给登记的处理者。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatSocket extends WebSocketServer {

    /** 客户端发来的一个STOMP帧 */
    public static final class Frame {
        public final WebSocket conn;
        /** 连接的会话用户 */
        public final String user;
        public final String command;
        public final Map<String, String> headers;
        public final String body;
        /** 目的地中匹配的登记前缀之后的部分 */
        public String rest = "";

        Frame(WebSocket conn, String user, String command, Map<String, String> headers, String body) {
            this.conn = conn;
            this.user = user;
            this.command = command;
            this.headers = headers;
            this.body = body;
        }

        public String destination() {
            return headers.get("destination");
        }
    }

    /** 处理一个SEND或SUBSCRIBE帧 */
    public interface Handler {
        void handle(Frame frame) throws Exception;
    }

    private final StandIn standIn;
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    private final Map<WebSocket, List<String>> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new TreeMap<>((a, b) -> a.length() != b.length()
            ? b.length() - a.length() : a.compareTo(b));
    private final AtomicInteger messageIds = new AtomicInteger();

    ChatSocket(StandIn standIn, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.standIn = standIn;
    }

    /** 登记目的地前缀的处理者(SEND与SUBSCRIBE都交给它) */
    public void on(String prefix, Handler handler) {
        handlers.put(prefix, handler);
    }

    void open() {
        start();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (java.net.Socket probe = new java.net.Socket("127.0.0.1", getPort())) {
                return;
            } catch (java.io.IOException notYet) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** 以帧的目的地回一个MESSAGE给发来的连接(/app/...的订阅应答) */
    public void reply(Frame frame, Object body) {
        send(frame.conn, frame.destination(), body);
    }

    /** 把MESSAGE送到用户的每个连接 */
    public void push(String userId, String destination, Object body) {
        for (Map.Entry<WebSocket, String> entry : users.entrySet()) {
            if (entry.getValue().equals(userId)) {
                send(entry.getKey(), destination, body);
            }
        }
    }

    /** 把MESSAGE送到订阅了destination的每个连接 */
    public void broadcast(String destination, Object body) {
        for (Map.Entry<WebSocket, List<String>> entry : subscriptions.entrySet()) {
            if (entry.getValue().contains(destination)) {
                send(entry.getKey(), destination, body);
            }
        }
    }

    /** 用户是否有打开的连接 */
    public boolean online(String userId) {
        return users.containsValue(userId);
    }

    private void send(WebSocket conn, String destination, Object body) {
        String text = body instanceof JsonElement ? StandIn.GSON.toJson((JsonElement) body) : String.valueOf(body);
        String frame = "MESSAGE\ndestination:" + destination
                + "\ncontent-type:application/json;charset=UTF-8\nsubscription:sub-0\nmessage-id:m-"
                + messageIds.incrementAndGet() + "\ncontent-length:" + text.length() + "\n\n" + text + "\u0000";
        if (conn.isOpen()) {
            conn.send("a" + StandIn.GSON.toJson(new String[]{frame}));
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String cookie = handshake.getFieldValue("cookie");
        String user = null;
        for (String pair : cookie.replace("[", "").replace("]", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && standIn.sessions.containsKey(pair.substring(eq + 1).trim())) {
                user = standIn.sessions.get(pair.substring(eq + 1).trim());
            }
        }
        if (user == null) {
            StandIn.log("socket refused: no session in cookie " + cookie);
            conn.close(1008);
            return;
        }
        users.put(conn, user);
        subscriptions.put(conn, new CopyOnWriteArrayList<String>());
        conn.send("o");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String user = users.get(conn);
        JsonElement parsed = new JsonParser().parse(message);
        if (user == null || !parsed.isJsonArray()) {
            return;
        }
        for (JsonElement item : (JsonArray) parsed) {
            String text = item.getAsString();
            if (text.trim().isEmpty()) {
                continue; // 心跳
            }
            text = text.endsWith("\u0000") ? text.substring(0, text.length() - 1) : text;
            int split = text.indexOf("\n\n");
            String head = split < 0 ? text : text.substring(0, split);
            String body = split < 0 ? "" : text.substring(split + 2);
            String[] lines = head.split("\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
                }
            }
            handle(new Frame(conn, user, lines[0], headers, body));
        }
    }

    private void handle(Frame frame) {
        if ("CONNECT".equals(frame.command)) {
            frame.conn.send("a" + StandIn.GSON.toJson(new String[]{"CONNECTED\nversion:1.1\nheart-beat:0,0\n\n\u0000"}));
            return;
        }
        String destination = frame.destination();
        if (destination == null) {
            return;
        }
        if ("SUBSCRIBE".equals(frame.command)) {
            subscriptions.get(frame.conn).add(destination);
        } else if ("UNSUBSCRIBE".equals(frame.command) || !"SEND".equals(frame.command)) {
            return;
        }
        for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
            if (destination.startsWith(entry.getKey())) {
                frame.rest = destination.substring(entry.getKey().length());
                try {
                    entry.getValue().handle(frame);
                } catch (Exception e) {
                    StandIn.log("socket error at " + destination + ": " + e);
                    e.printStackTrace(System.out);
                }
                return;
            }
        }
        if (destination.startsWith("/app/") && !destination.equals("/app/mobile-heartbeat")) {
            StandIn.log("no socket handler: " + frame.command + " " + destination);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StandIn.log("socket: " + ex);
    }
}
