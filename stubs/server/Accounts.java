/*
 * 服务端替身(stand-in)：账号部分——门户登录、聊天服务器经门户授权的登录与会话cookie、设备号、注销、
 * 当前用户资料。不是原服务器。
 */
package server;

import static server.StandIn.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {

    /** 门户会话cookie(路径为门户基地址)与聊天服务器会话cookie(路径为聊天服务器基地址) */
    static final String PORTAL_COOKIE = "SESSION";
    static final String IM_COOKIE = "IMSESSION";

    private final StandIn standIn;
    /** 授权票据 -> userId，聊天服务器回调时换成会话 */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    private Accounts(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Accounts accounts = new Accounts(standIn);
        String portal = StandIn.pathOf("nmaf.baseUrl") + "co";
        String im = StandIn.pathOf("nmaf.baseUrl") + "snap-app-im";
        standIn.route("nmaf.baseUrl", "co/mobile/login", accounts::login);
        standIn.route("nmaf.baseUrl", "co/oauth/authorize", call -> accounts.authorize(call, im));
        standIn.route("nmaf.baseUrl", "snap-app-im/login", call -> accounts.imLogin(call, portal));
        standIn.route("nmaf.baseUrl", "snap-app-im/oauth/callback", call -> accounts.callback(call, im));
        standIn.route("nmaf.baseUrl", "snap-app-im/device/id/save", accounts::saveDevice);
        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/session/continue", accounts::sessionContinue);
        standIn.route("nmaf.baseUrl", "co/mobile/logout", accounts::logout);
        standIn.route("nmaf.baseUrl", "co/mobile/user/obtain", accounts::obtain);
    }

    /** 按userId或手机号找用户 */
    JsonObject find(String account) {
        if (account == null) {
            return null;
        }
        JsonObject user = standIn.users.get(account);
        if (user != null) {
            return user;
        }
        for (JsonObject candidate : standIn.users.values()) {
            if (account.equals(str(candidate, "mobile"))) {
                return candidate;
            }
        }
        return null;
    }

    /** 客户端读取的用户资料(PersonalInfoVO的字段) */
    static JsonObject profile(StandIn standIn, JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", str(user, "userId"));
        p.addProperty("userName", str(user, "name"));
        p.addProperty("gender", str(user, "gender"));
        p.addProperty("pos", str(user, "pos"));
        p.addProperty("email", str(user, "email"));
        p.addProperty("mobilephone", str(user, "mobile"));
        p.addProperty("dept", deptName(standIn, str(user, "deptId")));
        // 是外部组织的成员时通讯录显示“外部联系人”
        boolean outer = false;
        for (JsonElement dept : standIn.array("outerDepartments")) {
            outer |= dept.getAsJsonObject().getAsJsonArray("members").contains(user.get("userId"));
        }
        p.addProperty("hasOuters", outer);
        for (String key : new String[]{"introduce", "telephone", "fax", "workPlace", "company"}) {
            p.addProperty(key, str(user, key));
        }
        // 资料页只让修改这里列出的项
        p.add("modifiedFields", StandIn.GSON.toJsonTree(Profile.EDITABLE));
        return p;
    }

    static String deptName(StandIn standIn, String deptId) {
        for (JsonElement dept : standIn.array("departments")) {
            if (dept.getAsJsonObject().get("deptId").getAsString().equals(deptId)) {
                return dept.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private Object login(Call call) {
        JsonObject user = find(call.param("username"));
        if (user == null || !str(user, "password").equals(call.param("password"))) {
            return StandIn.answer(1, "用户名或密码错误");
        }
        String token = standIn.newId() + standIn.newId();
        standIn.sessions.put(token, str(user, "userId"));
        call.setCookie(PORTAL_COOKIE, token, StandIn.pathOf("nmaf.baseUrl") + "co");
        // 项目、邀约与邮件的请求(nmaf.pinganUrl、nmaf.mailUrl)不带用户号，凭同一会话认人
        call.setCookie(PORTAL_COOKIE, token, "/");
        JsonObject answer = StandIn.answer(0, "登录成功");
        // 上次登录的设备号：与本机不同时客户端删除本地消息
        answer.addProperty("devId", str(user, "devId"));
        answer.add("result", profile(standIn, user));
        StandIn.log("sign-in: " + str(user, "userId"));
        return answer;
    }

    /** 聊天服务器登录：已有会话则成功，否则转到门户授权 */
    private Object imLogin(Call call, String portal) {
        if (call.cookie(IM_COOKIE) != null && standIn.sessions.containsKey(call.cookie(IM_COOKIE))) {
            return StandIn.answer("0", "ok");
        }
        JsonObject answer = StandIn.answer("-2", "redirect");
        JsonObject result = new JsonObject();
        result.addProperty("redirectUrl", base(call) + portal + "/oauth/authorize?client=im");
        answer.add("result", result);
        return answer;
    }

    /** 门户授权：门户会话的用户得到票据，回到聊天服务器的回调 */
    private Object authorize(Call call, String im) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        String ticket = standIn.newId();
        tickets.put(ticket, user);
        JsonObject answer = StandIn.answer("0", "ok");
        JsonObject result = new JsonObject();
        result.addProperty("redirectUrl", base(call) + im + "/oauth/callback?ticket=" + ticket);
        answer.add("result", result);
        return answer;
    }

    /** 聊天服务器回调：票据换成聊天服务器的会话cookie，websocket握手带上它 */
    private Object callback(Call call, String im) {
        String user = call.param("ticket") == null ? null : tickets.remove(call.param("ticket"));
        if (user == null) {
            return StandIn.answer("1", "票据无效");
        }
        String token = standIn.newId() + standIn.newId();
        standIn.sessions.put(token, user);
        call.setCookie(IM_COOKIE, token, im);
        return StandIn.answer("0", "ok");
    }

    private Object saveDevice(Call call) {
        JsonObject user = standIn.user(call.user());
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        user.addProperty("devId", call.param("deviceId", ""));
        return StandIn.answer("0", "ok");
    }

    private Object sessionContinue(Call call) {
        return call.user() == null ? StandIn.answer("1", "会话已过期") : StandIn.answer("0", "ok");
    }

    private Object logout(Call call) {
        String user = call.user();
        standIn.sessions.values().removeIf(u -> u.equals(user));
        return StandIn.answer("0", "ok");
    }

    private Object obtain(Call call) {
        JsonObject user = find(call.param("userId", call.user()));
        if (user == null) {
            return StandIn.answer(1, "用户不存在");
        }
        JsonObject answer = StandIn.answer(0, "ok");
        JsonObject result = profile(standIn, user);
        // 查看者与此人的好友关系、星标与加好友是否需验证(通讯录部分)
        result.addProperty("relation", Contacts.relation(call.user(), str(user, "userId")));
        result.addProperty("starFriend", Contacts.starred(call.user(), str(user, "userId")));
        result.addProperty("friendSwitch", Contacts.friendSwitch(user));
        result.addProperty("hide", user.has("hide") ? user.get("hide").getAsInt() : 0);
        result.addProperty("hideMobile", user.has("hideMobile") ? user.get("hideMobile").getAsInt() : 0);
        // 资料页的部门行：此人所在的各部门及其上级部门、职务
        result.add("deptInfos", Contacts.deptInfos(user));
        answer.add("result", result);
        return answer;
    }

    /** 本次请求所到的地址，如http://127.0.0.1:port */
    private static String base(Call call) {
        return "http://" + call.host;
    }
}
