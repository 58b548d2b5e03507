/*
 * 服务端替身(stand-in)：应用所连的服务器无法获得，这是本机上的小型可用替代，不是原服务器。
 * HTTP(JDK的com.sun.net.httpserver)与聊天websocket(Java-WebSocket，SockJS帧中的STOMP)
 * 监听在应用设置(nmaf.baseUrl、nmaf.imHandShakeUrl、nmaf.mailUrl、nmaf.pinganUrl、nmaf.ohwyaaUrl、
 * nmaf.cloudPushUrl、nmaf.baiduStaticImgUrl)所指的127.0.0.1端口上；状态只在内存中，启动时由同目录的
 * seed.json(或系统属性standin.seed指定的文件)填入。应用代码不引用此包。
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StandIn {

    /** 应答一个HTTP请求：返回JsonElement、String(JSON或HTML)、byte[]，或null(空的200) */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static final String[] HTTP_SETTINGS = {"nmaf.baseUrl", "nmaf.mailUrl", "nmaf.pinganUrl",
            "nmaf.ohwyaaUrl", "nmaf.cloudPushUrl", "nmaf.baiduStaticImgUrl"};

    private static StandIn running;

    /** seed.json的全部内容，各部分按键取用 */
    public final JsonObject seed;
    /** 用户：userId -> 用户记录(userId、name、mobile、password、deptId...)，注册的用户也加在这里 */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** 会话：cookie值 -> userId */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final ChatSocket socket;

    private final Map<String, Route> routes = new TreeMap<>((a, b) -> a.length() != b.length()
            ? b.length() - a.length() : a.compareTo(b));
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private StandIn(JsonObject seed) {
        this.seed = seed;
        for (JsonElement user : array("users")) {
            users.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject().deepCopy());
        }
        socket = new ChatSocket(this, URI.create(System.getProperty("nmaf.imHandShakeUrl")).getPort());
    }

    /** 启动替身(每个JVM一次)，返回正在运行的实例 */
    public static synchronized StandIn start() {
        if (running == null) {
            try {
                String file = System.getProperty("standin.seed", "stubs/server/seed.json");
                JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                StandIn standIn = new StandIn(seed);
                standIn.registerAll();
                standIn.listen();
                running = standIn;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** 单独运行：java server.StandIn(系统属性同应用设置) */
    public static void main(String[] args) {
        start();
    }

    /** 各部分登记自己的路径 */
    private void registerAll() {
        Accounts.register(this);
        Chat.register(this);
        Contacts.register(this);
        Groups.register(this);
        Collector.register(this);
        Profile.register(this);
        Teams.register(this);
        Conference.register(this);
        FileServer.register(this);
        OfficialAccounts.register(this);
        SecureChat.register(this);
        QrLogin.register(this);
        Records.register(this);
        Pingan.register(this);
        Mail.register(this);
        Disk.register(this);
        Feeds.register(this);
        Certify.register(this);
        Home.register(this);
    }

    /** 登记路径：setting所指地址的路径部分加上sub，按最长前缀匹配 */
    public void route(String setting, String sub, Route route) {
        routes.put(pathOf(setting) + sub, route);
    }

    /** 登记路径：完整的路径前缀(不补"/")，如静态地图这类设置本身即是路径的地址 */
    public void routePath(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** 设置所指地址的路径部分，以"/"结尾 */
    public static String pathOf(String setting) {
        String path = URI.create(System.getProperty(setting)).getPath();
        return path.endsWith("/") ? path : path + "/";
    }

    /** seed.json中的一个数组，没有时为空数组 */
    public JsonArray array(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    /** 新的唯一id */
    public String newId() {
        return Long.toString(ids.incrementAndGet(), 36);
    }

    /** JSON对象中的文本值，没有或为null时为"" */
    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public JsonObject user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    /** 应用常用的应答：{"code":code,"msg":msg,...} */
    public static JsonObject answer(Object code, String msg) {
        JsonObject o = new JsonObject();
        o.add("code", GSON.toJsonTree(code));
        o.addProperty("msg", msg);
        return o;
    }

    public static void log(String text) {
        System.out.println("[stand-in] " + text);
    }

    private void listen() throws IOException {
        Set<Integer> ports = new LinkedHashSet<>();
        for (String setting : HTTP_SETTINGS) {
            if (System.getProperty(setting) != null) {
                ports.add(URI.create(System.getProperty(setting)).getPort());
            }
        }
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        socket.open();
        log("HTTP on " + ports + ", chat socket on " + socket.getPort());
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Call call = new Call(this, exchange);
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    call.sub = path.substring(entry.getKey().length());
                    reply(exchange, call, entry.getValue().answer(call));
                    return;
                }
            }
            log("no route: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            call.status = 404;
            reply(exchange, call, answer("404", "no such path"));
        } catch (Exception e) {
            log("error at " + path + ": " + e);
            e.printStackTrace(System.out);
            Call call = new Call(this, null);
            call.status = 500;
            reply(exchange, call, answer("500", String.valueOf(e)));
        }
    }

    private static void reply(HttpExchange exchange, Call call, Object result) throws IOException {
        byte[] bytes;
        String type = call.type;
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
            type = type != null ? type : "application/octet-stream";
        } else if (result == null) {
            bytes = new byte[0];
        } else {
            String text = result instanceof JsonElement ? GSON.toJson((JsonElement) result) : result.toString();
            bytes = text.getBytes(StandardCharsets.UTF_8);
            if (type == null) {
                type = text.startsWith("{") || text.startsWith("[") ? "application/json;charset=UTF-8"
                        : "text/html;charset=UTF-8";
            }
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.getResponseHeaders().putAll(call.headers);
        exchange.sendResponseHeaders(call.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
