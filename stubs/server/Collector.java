/*
 * 服务端替身(stand-in)：统计采集端部分，不是原服务器。应用内的统计SDK(com.neusoft.sdk)连的是清单中
 * NeuSoftSDK_SERVICE_URL所指的地址(可用设置neusoft.collectorUrl另指)，这里在那个端口上应答：
 * 上传(UploadDataThread的/ci-receiver/mbcollect与加密的/ci-receiver/ubm/mbandroid2collect.action，
 * UploadDataThread2实时的/ubm/ubm/mbrt_collect.action)、QueryRecThread的推荐查询
 * (/prophet-rest/rest/scenario/{appId}/{scenarioId})，圈选的websocket(/ci-manager/websocket/codeless)，
 * 以及由它的快照得出的圈选配置(UploadDataThreadCodeless的/ci-receiver/autotrack)。
 * HTTP由自己的HttpServer应答，websocket由WebSocketServer应答；同一端口前面有一个分流口，
 * 按请求头里有无"Upgrade: websocket"把连接转给其中一个。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class Collector {

    /** 收到的会话(上传的Data各项，Operate里的记录已解开)，按到达顺序 */
    public static final List<JsonObject> sessions = new CopyOnWriteArrayList<>();
    /** 圈选连接发来的页面快照(viewinfo)，按appkey */
    public static final Map<String, List<JsonObject>> snapshots = new ConcurrentHashMap<>();

    /** 清单中的NeuSoftSDK_APP_ID：采集端只收这个应用的数据 */
    private static String appId;

    private Collector() {
    }

    static void register(StandIn standIn) {
        try {
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")),
                    StandardCharsets.UTF_8);
            appId = meta(manifest, "NeuSoftSDK_APP_ID");
            String url = System.getProperty("neusoft.collectorUrl", meta(manifest, "NeuSoftSDK_SERVICE_URL"));
            int port = URI.create("http://" + url).getPort();

            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", Collector::dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            Codeless codeless = new Codeless();
            codeless.start();
            long end = System.currentTimeMillis() + 5000;
            while (codeless.getPort() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }

            ServerSocket front = new ServerSocket();
            front.bind(new InetSocketAddress("127.0.0.1", port));
            daemon(() -> {
                while (true) {
                    Socket client = front.accept();
                    daemon(() -> split(client, http.getAddress().getPort(), codeless.getPort()));
                }
            });
            StandIn.log("collector on " + port);
        } catch (java.net.BindException e) {
            // 端口已被别的进程(如同时运行的另一个替身)占用：这里不起采集端，SDK照常留着数据
            StandIn.log("collector not started: " + e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SDK应用id的上传形式：不超过8个字符时加上"android"(SaveConfigThread、WebSocketServerC同此) */
    private static String appKey() {
        return appId != null && appId.length() <= 8 ? appId + "android" : appId;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject result;
        try {
            Call call = new Call(null, exchange);
            byte[] body = call.body;
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("ziptype"))) {
                body = gunzip(body); // NeuSoftSDK_COMPRESS_FLAG时请求体经gzip压缩
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.equals("/ci-receiver/mbcollect") || path.equals("/ubm/ubm/mbrt_collect.action")) {
                result = collect(text);
            } else if (path.equals("/ci-receiver/ubm/mbandroid2collect.action")) {
                // 加密上传：请求体是Base64编码(带换行)的JSON
                result = collect(new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8));
            } else if (path.startsWith("/prophet-rest/rest/scenario/")) {
                result = recommend(path.substring("/prophet-rest/rest/scenario/".length()), call);
            } else if (path.equals("/ci-receiver/autotrack")) {
                result = autotrack(call);
            } else {
                StandIn.log("no route: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                result = StandIn.answer("404", "no such path");
            }
        } catch (Exception e) {
            StandIn.log("collector error at " + path + ": " + e);
            result = StandIn.answer("400", String.valueOf(e));
        }
        byte[] bytes = StandIn.GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // 应答的code即HTTP状态："0"为200
        String code = result.get("code").getAsString();
        exchange.sendResponseHeaders("0".equals(code) ? 200 : Integer.parseInt(code), bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** 收下一批会话；不是本应用的数据整批拒收(SDK只看200，不是200就留着数据下次再传) */
    private static JsonObject collect(String text) {
        JsonArray data = new JsonParser().parse(text).getAsJsonArray();
        for (JsonElement session : data) {
            if (!appKey().equals(string(session.getAsJsonObject(), "APPID"))) {
                return StandIn.answer("403", "unknown app");
            }
        }
        int records = 0;
        for (JsonElement item : data) {
            JsonObject session = item.getAsJsonObject();
            JsonArray operate = new JsonArray();
            if (session.has("Operate")) {
                for (JsonElement record : session.getAsJsonArray("Operate")) {
                    // 实时上传的Operate里是记录的JSON文本
                    operate.add(record.isJsonPrimitive() ? new JsonParser().parse(record.getAsString()) : record);
                }
            }
            session.add("Operate", operate);
            records += operate.size();
            sessions.add(session);
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.addProperty("sessions", data.size());
        answer.addProperty("records", records);
        return answer;
    }

    /** 推荐查询：该用户(账号或设备UDID)上传过的记录中的物品(itemId)，新的在前，不含查询的物品本身 */
    private static JsonObject recommend(String rest, Call call) {
        String[] parts = rest.split("/");
        if (parts.length < 2 || !parts[0].equals(appId)) {
            return StandIn.answer("404", "unknown app or scenario");
        }
        String userId = call.param("userId", "");
        String itemId = call.param("itemId");
        List<String> items = new ArrayList<>();
        for (int i = sessions.size() - 1; i >= 0; i--) {
            JsonObject session = sessions.get(i);
            if (!userId.equals(string(session, "username")) && !userId.equals(string(session, "UDID"))) {
                continue;
            }
            JsonArray operate = session.getAsJsonArray("Operate");
            for (int j = operate.size() - 1; j >= 0; j--) {
                JsonObject record = operate.get(j).getAsJsonObject();
                JsonObject attributes = record.has("Attributes") && record.get("Attributes").isJsonObject()
                        ? record.getAsJsonObject("Attributes") : new JsonObject();
                String item = string(attributes, "itemId");
                if (!item.isEmpty() && !item.equals(itemId) && !items.contains(item)) {
                    items.add(item);
                }
            }
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.addProperty("scenarioId", parts[1]);
        answer.addProperty("userId", userId);
        answer.add("items", StandIn.GSON.toJsonTree(items));
        return answer;
    }

    /**
     * 圈选配置(UploadDataThreadCodeless)：该应用各页面最近一张快照里可点的视图(events的activity与path)，
     * ut为收到的快照数；SDK带来的ut与之相同时答release "no"，SDK留着它已有的配置
     */
    private static JsonObject autotrack(Call call) {
        List<JsonObject> received = snapshots.getOrDefault(call.param("appKey", ""), new ArrayList<>());
        Map<String, JsonArray> paths = new LinkedHashMap<>();
        for (JsonObject snapshot : received) {
            JsonArray path = new JsonArray();
            for (JsonElement view : snapshot.getAsJsonArray("views")) {
                if (view.getAsJsonObject().get("clickable").getAsBoolean()) {
                    path.add(view.getAsJsonObject().get("nameId"));
                }
            }
            paths.put(string(snapshot, "activity"), path);
        }
        JsonArray events = new JsonArray();
        for (Map.Entry<String, JsonArray> page : paths.entrySet()) {
            JsonObject event = new JsonObject();
            event.addProperty("activity", page.getKey());
            event.add("path", page.getValue());
            events.add(event);
        }
        String ut = String.valueOf(received.size());
        JsonObject answer = StandIn.answer("0", "ok");
        answer.addProperty("release", ut.equals(call.param("ut")) ? "no" : "yes");
        answer.addProperty("ut", ut);
        answer.add("events", events);
        return answer;
    }

    /** 圈选连接：设备登记(type 1)后请它发快照(type 2, code 5)，收下它发来的快照(type 3) */
    private static final class Codeless extends WebSocketServer {

        Codeless() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().startsWith("/ci-manager/websocket/codeless")) {
                conn.close(1008);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject frame = new JsonParser().parse(message).getAsJsonObject();
            String type = string(frame, "type");
            boolean known = appKey().equals(string(frame, "appkey"));
            if ("1".equals(type)) {
                conn.send(known ? "{\"type\":\"2\",\"code\":\"5\"}" : "{\"type\":\"1\",\"code\":\"3\"}");
            } else if ("3".equals(type) && known && frame.has("viewinfo")) {
                snapshots.computeIfAbsent(appKey(), k -> new CopyOnWriteArrayList<>())
                        .add(frame.getAsJsonObject("viewinfo"));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            StandIn.log("codeless socket: " + ex);
        }
    }

    /** 读出连接的请求头，按有无websocket升级把整个连接转给HttpServer或WebSocketServer */
    private static void split(Socket client, int httpPort, int socketPort) throws IOException {
        InputStream in = client.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
            head.write(b);
        }
        boolean upgrade = head.toString("ISO-8859-1").toLowerCase().contains("upgrade: websocket");
        Socket back = new Socket("127.0.0.1", upgrade ? socketPort : httpPort);
        back.getOutputStream().write(head.toByteArray());
        daemon(() -> pipe(back.getInputStream(), client.getOutputStream(), client, back));
        pipe(in, back.getOutputStream(), client, back);
    }

    private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) {
        byte[] chunk = new byte[8192];
        try {
            int n;
            while ((n = from.read(chunk)) > 0) {
                to.write(chunk, 0, n);
                to.flush();
            }
        } catch (IOException closed) {
            // 另一头已关
        }
        try {
            a.close();
            b.close();
        } catch (IOException ignored) {
            // 已关
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                StandIn.log("collector: " + e);
            }
        }, "collector");
        thread.setDaemon(true);
        thread.start();
    }

    private static String meta(String manifest, String name) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
