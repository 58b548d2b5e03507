/*
 * 服务端替身(stand-in)的一次HTTP请求：查询串、表单(urlencoded与multipart)参数、上传的文件、会话用户。
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {

    /** multipart中的一个文件 */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final StandIn standIn;
    public final String method;
    /** 请求路径(不含查询串) */
    public final String path;
    /** 请求所到的主机与端口，如127.0.0.1:8080 */
    public final String host;
    /** 路径中匹配的登记路径之后的部分 */
    public String sub = "";
    public final byte[] body;
    public int status = 200;
    /** 应答的Content-Type，null时按内容定 */
    public String type;
    final Map<String, List<String>> headers = new HashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();
    private final Map<String, String> cookies = new HashMap<>();

    Call(StandIn standIn, HttpExchange exchange) throws IOException {
        this.standIn = standIn;
        if (exchange == null) {
            method = "";
            path = "";
            host = "";
            body = new byte[0];
            return;
        }
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        body = read(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    /** 查询串或表单中的参数，没有时为null */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public Map<String, String> params() {
        return params;
    }

    /** 上传的文件，没有时为null */
    public Part file(String name) {
        return files.get(name);
    }

    public List<Part> files() {
        return new ArrayList<>(files.values());
    }

    /** 请求体按UTF-8读出的文本(JSON请求体用) */
    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    /** cookie所属会话的用户，未登录为null */
    public String user() {
        for (String value : cookies.values()) {
            String user = standIn.sessions.get(value);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /** 会话用户，没有时用参数userId */
    public String userOr(String param) {
        String user = user();
        return user != null ? user : param(param);
    }

    public void setCookie(String name, String value, String path) {
        header("Set-Cookie", name + "=" + value + "; Path=" + path);
    }

    public void header(String name, String value) {
        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception badEncoding) {
                params.put(key, value);
            }
        }
    }

    private void parseMultipart(String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2; // 跳过\r\n
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, mark, start);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(name, new Part(name, fileName, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        String marker = " " + key + "=\"";
        int i = head.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = head.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int start = i + marker.length();
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
