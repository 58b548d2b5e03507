/*
 * 服务端替身(stand-in，不是原服务器)：通讯录部分——好友(列表、申请、接受、删除、星标、未读)、
 * 手机通讯录匹配、组织与部门、人员搜索，以及好友通知的socket推送。部门与人员来自seed.json
 * (departments、outerDepartments、users)，好友关系与申请由应用的操作产生，只存在内存中。
 */
package server;

import static server.StandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Contacts {

    /** 好友申请的一页条数 */
    private static final int PAGE = 20;
    /** 人员搜索的一页条数(客户端的Constant.SEARCH_CONTACT_NUM) */
    private static final int SEARCH_PAGE = 10;

    private static Contacts instance;

    private final StandIn standIn;
    /** 好友：userId -> (好友userId -> 是否星标)，双方各存一份 */
    private final Map<String, Map<String, Boolean>> friends = new ConcurrentHashMap<>();
    /** 好友申请：from、to、msg、time、confirm("0"未处理，"1"已处理)、read */
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    /** 待取的刷新通知：userId -> contact/refreshall的data */
    private final Map<String, JsonObject> refreshes = new ConcurrentHashMap<>();

    private Contacts(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Contacts c = new Contacts(standIn);
        instance = c;
        String im = "snap-app-im/";
        String mobile = "co/mobile/";
        standIn.route("nmaf.baseUrl", im + "friend/list", c::friendList);
        standIn.route("nmaf.baseUrl", im + "friend/add", c::add);
        standIn.route("nmaf.baseUrl", im + "friend/accept", c::accept);
        standIn.route("nmaf.baseUrl", im + "friend/delete", c::delete);
        standIn.route("nmaf.baseUrl", im + "friend/delete/record", c::deleteRecord);
        standIn.route("nmaf.baseUrl", im + "friend/star", c::star);
        standIn.route("nmaf.baseUrl", im + "friend/unread", c::unread);
        standIn.route("nmaf.baseUrl", im + "friend/setreadstate", c::setRead);
        standIn.route("nmaf.baseUrl", im + "friend/obtain/reqs", c::requestList);
        standIn.route("nmaf.baseUrl", "co/friend/mobiles", c::mobiles);
        standIn.route("nmaf.baseUrl", im + "contact/refreshall", c::refreshAll);
        standIn.route("nmaf.baseUrl", im + "search/user", call -> c.search(call, false));
        standIn.route("nmaf.baseUrl", im + "search/friend", call -> c.search(call, true));
        standIn.route("nmaf.baseUrl", mobile + "dept/organizations", c::organizations);
        standIn.route("nmaf.baseUrl", mobile + "dept/employees/all", c::employeesAll);
        standIn.route("nmaf.baseUrl", mobile + "dept/employees/list", c::employeesList);
        standIn.route("nmaf.baseUrl", mobile + "dept/mydepts", c::myDepts);
        standIn.route("nmaf.baseUrl", mobile + "dept/outer", c::outer);
    }

    // ---------------- 供其他部分调用 ----------------

    /** viewer看other的好友关系："2"好友，"0"不是 */
    public static String relation(String viewer, String other) {
        return instance != null && instance.isFriend(viewer, other) ? "2" : "0";
    }

    /** 是否viewer的星标好友 */
    public static boolean starred(String viewer, String other) {
        return instance != null && instance.isFriend(viewer, other) && instance.friends.get(viewer).get(other);
    }

    /** 留给userId一条刷新通知(contact/refreshall取走)：key如notification_screenshot，value为其内容 */
    public static void refresh(String userId, String key, JsonElement value) {
        if (instance != null) {
            instance.refreshes.computeIfAbsent(userId, k -> new JsonObject()).add(key, value);
        }
    }

    /** 用户的部门名称 */
    public static String deptName(String deptId) {
        JsonObject dept = instance == null ? null : instance.dept(deptId);
        return dept == null ? "" : str(dept, "name");
    }

    // ---------------- 好友 ----------------

    private boolean isFriend(String a, String b) {
        return a != null && b != null && friends.containsKey(a) && friends.get(a).containsKey(b);
    }

    private Object friendList(Call call) {
        String me = call.userOr("userId");
        if (standIn.user(me) == null) {
            return StandIn.answer("1", "用户不存在");
        }
        JsonArray list = new JsonArray();
        for (String friendId : friends.getOrDefault(me, new ConcurrentHashMap<>()).keySet()) {
            list.add(person(me, standIn.user(friendId)));
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("friends", list);
        return answer;
    }

    private Object add(Call call) {
        String me = call.user();
        String other = call.param("friendId");
        if (me == null) {
            return StandIn.answer("1", "未登录");
        }
        if (standIn.user(other) == null || other.equals(me)) {
            return StandIn.answer("1", "用户不存在");
        }
        if (isFriend(me, other)) {
            return StandIn.answer("1", "对方已是您的好友");
        }
        if (friendSwitch(standIn.user(other)) == 0) {
            // 对方未开好友验证：直接成为好友
            befriend(me, other);
            notifyFriend(me, other, "accept");
            return StandIn.answer("0", "");
        }
        requests.removeIf(r -> str(r, "from").equals(me) && str(r, "to").equals(other) && "0".equals(str(r, "confirm")));
        JsonObject request = new JsonObject();
        request.addProperty("from", me);
        request.addProperty("to", other);
        request.addProperty("msg", call.param("msg", ""));
        request.addProperty("time", System.currentTimeMillis());
        request.addProperty("confirm", "0");
        request.addProperty("read", false);
        requests.add(request);
        notifyFriend(me, other, "add");
        return StandIn.answer("0", "");
    }

    private Object accept(Call call) {
        String me = call.user();
        String other = call.param("friendId");
        JsonObject request = null;
        for (JsonObject r : requests) {
            if (str(r, "from").equals(other) && str(r, "to").equals(me) && "0".equals(str(r, "confirm"))) {
                request = r;
            }
        }
        if (me == null || request == null) {
            return StandIn.answer("1", "好友申请不存在");
        }
        request.addProperty("confirm", "1");
        befriend(me, other);
        notifyFriend(me, other, "accept");
        return StandIn.answer("0", "");
    }

    private void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new ConcurrentHashMap<>()).put(b, false);
        friends.computeIfAbsent(b, k -> new ConcurrentHashMap<>()).put(a, false);
    }

    /** 加好友是否需验证：用户记录的friendSwitch(隐私设置)，未设置时为1(需验证) */
    static int friendSwitch(JsonObject user) {
        return user != null && user.has("friendSwitch") ? user.get("friendSwitch").getAsInt() : 1;
    }

    private Object delete(Call call) {
        String me = call.user();
        String other = call.param("friendId");
        if (!isFriend(me, other)) {
            return StandIn.answer(1, "对方不是您的好友");
        }
        friends.get(me).remove(other);
        friends.get(other).remove(me);
        notifyFriend(me, other, "delete");
        return StandIn.answer(0, "");
    }

    private Object deleteRecord(Call call) {
        String me = call.user();
        String other = call.param("friendId");
        boolean removed = requests.removeIf(r -> str(r, "from").equals(other) && str(r, "to").equals(me));
        return removed ? StandIn.answer("0", "") : StandIn.answer("1", "申请记录不存在");
    }

    private Object star(Call call) {
        String me = call.user();
        String other = call.param("friendId");
        if (!isFriend(me, other)) {
            return StandIn.answer("1", "对方不是您的好友");
        }
        boolean starred = !friends.get(me).get(other);
        friends.get(me).put(other, starred);
        return StandIn.answer("0", starred ? "已设为星标好友" : "已取消星标好友");
    }

    private Object unread(Call call) {
        String me = call.user();
        JsonArray list = new JsonArray();
        for (JsonObject r : requests) {
            if (str(r, "to").equals(me) && "0".equals(str(r, "confirm")) && !r.get("read").getAsBoolean()) {
                JsonObject item = new JsonObject();
                item.addProperty("friendId", str(r, "from"));
                item.addProperty("friendName", name(str(r, "from")));
                list.add(item);
            }
        }
        JsonObject answer = StandIn.answer(0, "");
        answer.add("result", list);
        return answer;
    }

    private Object setRead(Call call) {
        String me = call.user();
        for (JsonObject r : requests) {
            if (str(r, "to").equals(me)) {
                r.addProperty("read", true);
            }
        }
        return StandIn.answer(0, "");
    }

    /** 发给我的好友申请，新的在前；time为"now"或上一页最后一条的时间 */
    private Object requestList(Call call) {
        String me = call.user();
        if (me == null) {
            return StandIn.answer("-1", "未登录");
        }
        String cursor = call.param("time", "now");
        long before = "now".equals(cursor) ? Long.MAX_VALUE : Long.parseLong(cursor);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : requests) {
            if (str(r, "to").equals(me) && r.get("time").getAsLong() < before) {
                mine.add(r);
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject r : mine.subList(0, Math.min(PAGE, mine.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("friendId", str(r, "from"));
            item.addProperty("friendName", name(str(r, "from")));
            item.addProperty("confirm", str(r, "confirm"));
            item.addProperty("time", str(r, "time"));
            JsonObject message = new JsonObject();
            message.addProperty("msg", str(r, "msg"));
            item.addProperty("message", StandIn.GSON.toJson(message));
            list.add(item);
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("result", list);
        return answer;
    }

    /** 好友申请、接受、删除时告诉对方(friend-message)，客户端据此刷新未读申请与好友关系 */
    private void notifyFriend(String me, String other, String type) {
        JsonObject body = new JsonObject();
        body.addProperty("sender", me);
        body.addProperty("senderName", name(me));
        body.addProperty("recipient", other);
        body.addProperty("time", System.currentTimeMillis());
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("friendId", me);
        body.addProperty("message", StandIn.GSON.toJson(message));
        standIn.socket.push(other, "/user/exchange/amq.direct/friend-message", body);
    }

    /** 手机号在contacts(以","连接)中的用户 */
    private Object mobiles(Call call) {
        String me = call.user();
        Set<String> numbers = new HashSet<>(Arrays.asList(call.param("contacts", "").split(",")));
        JsonArray list = new JsonArray();
        for (JsonObject user : standIn.users.values()) {
            if (numbers.contains(str(user, "mobile")) && !str(user, "userId").equals(me)) {
                JsonObject item = new JsonObject();
                item.addProperty("userId", str(user, "userId"));
                item.addProperty("userName", str(user, "name"));
                item.addProperty("mobilephone", str(user, "mobile"));
                item.addProperty("relation", relation(me, str(user, "userId")));
                item.addProperty("friendSwitch", friendSwitch(user));
                list.add(item);
            }
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("friends", list);
        return answer;
    }

    /** 取走留给用户的刷新通知 */
    private Object refreshAll(Call call) {
        String me = call.user();
        JsonObject data = me == null ? null : refreshes.remove(me);
        JsonObject answer = StandIn.answer("0", "");
        answer.addProperty("data", StandIn.GSON.toJson(data == null ? new JsonObject() : data));
        return answer;
    }

    /** 按姓名、账号或手机号找人；friendsOnly时只在好友中找 */
    private Object search(Call call, boolean friendsOnly) {
        String me = call.user();
        String q = call.param("q", "").toLowerCase();
        int page = Integer.parseInt(call.param("page", "1"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : standIn.users.values()) {
            String id = str(user, "userId");
            boolean match = str(user, "name").toLowerCase().contains(q) || id.toLowerCase().contains(q)
                    || str(user, "mobile").contains(q);
            if (match && !q.isEmpty() && !id.equals(me) && (!friendsOnly || isFriend(me, id))) {
                found.add(user);
            }
        }
        found.sort((a, b) -> str(a, "userId").compareTo(str(b, "userId")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * SEARCH_PAGE; i < Math.min(found.size(), page * SEARCH_PAGE); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(found.get(i), "userId"));
            item.addProperty("name", str(found.get(i), "name"));
            item.addProperty("position", str(found.get(i), "pos"));
            item.addProperty("dept", deptName(str(found.get(i), "deptId")));
            list.add(item);
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("users", list);
        return answer;
    }

    // ---------------- 组织 ----------------

    /** 部门及其下级部门(分页)；deptId为空或"1"(认证时选机构)时是我所在的根组织 */
    private Object organizations(Call call) {
        String deptId = call.param("deptId", "");
        JsonObject dept = deptId.isEmpty() || "1".equals(deptId) ? root(call.user()) : dept(deptId);
        if (dept == null) {
            return StandIn.answer(1, "部门不存在");
        }
        int page = Integer.parseInt(call.param("page", "1"));
        int size = Integer.parseInt(call.param("size", "20"));
        List<JsonObject> children = children(str(dept, "deptId"));
        JsonObject organizations = summary(dept);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(children.size(), page * size); i++) {
            list.add(summary(children.get(i)));
        }
        organizations.add("childDepts", list);
        JsonObject result = new JsonObject();
        result.add("organizations", organizations);
        JsonObject answer = StandIn.answer(0, "");
        answer.add("result", result);
        return answer;
    }

    private JsonObject summary(JsonObject dept) {
        String id = str(dept, "deptId");
        JsonObject o = new JsonObject();
        o.addProperty("name", str(dept, "name"));
        o.addProperty("deptId", id);
        o.addProperty("memberCount", members(id).size());
        o.addProperty("childDeptsCount", children(id).size());
        return o;
    }

    /** 部门的全部成员(不分页)，部门名在deptInfos(外部组织在outerDepts) */
    private Object employeesAll(Call call) {
        String me = call.user();
        JsonObject dept = dept(call.param("deptId", ""));
        if (dept == null) {
            return StandIn.answer(1, "部门不存在");
        }
        boolean outer = dept.has("members");
        JsonArray list = new JsonArray();
        for (JsonObject user : members(str(dept, "deptId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("userId", str(user, "userId"));
            item.addProperty("userName", str(user, "name"));
            item.addProperty("relation", relation(me, str(user, "userId")));
            item.addProperty("pos", str(user, "pos"));
            item.addProperty("friendSwitch", friendSwitch(user));
            item.addProperty(outer ? "outerDepts" : "deptInfos", str(dept, "name"));
            list.add(item);
        }
        JsonObject answer = StandIn.answer(0, "");
        answer.addProperty("isOutSideOrg", outer);
        answer.add("members", list);
        return answer;
    }

    /** 部门成员的一页(客户端按PersonalInfoVO读) */
    private Object employeesList(Call call) {
        String me = call.user();
        JsonObject dept = dept(call.param("deptId", ""));
        if (dept == null) {
            return StandIn.answer(1, "部门不存在");
        }
        int page = Integer.parseInt(call.param("page", "1"));
        int size = Integer.parseInt(call.param("size", "20"));
        List<JsonObject> members = members(str(dept, "deptId"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(members.size(), page * size); i++) {
            list.add(person(me, members.get(i)));
        }
        JsonObject answer = StandIn.answer(0, "");
        answer.add("members", list);
        return answer;
    }

    /** 我所在的部门(本职的与兼职的) */
    private Object myDepts(Call call) {
        JsonObject user = standIn.user(call.user());
        if (user == null) {
            return StandIn.answer(1, "未登录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject held : held(user)) {
            JsonObject dept = dept(str(held, "deptId"));
            if (dept != null) {
                JsonObject item = new JsonObject();
                item.addProperty("deptId", str(dept, "deptId"));
                item.addProperty("name", str(dept, "name"));
                list.add(item);
            }
        }
        JsonObject answer = StandIn.answer(0, "");
        answer.add("result", list);
        return answer;
    }

    /** 我所在的外部组织：根组织及其中我所在的部门 */
    private Object outer(Call call) {
        String me = call.user();
        if (standIn.user(me) == null) {
            return StandIn.answer(1, "未登录");
        }
        Map<String, JsonArray> byRoot = new java.util.LinkedHashMap<>();
        for (JsonElement e : standIn.array("outerDepartments")) {
            JsonObject dept = e.getAsJsonObject();
            if (dept.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(me))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(dept, "deptId"));
                item.addProperty("name", str(dept, "name"));
                byRoot.computeIfAbsent(str(rootOf(dept), "deptId"), k -> new JsonArray()).add(item);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byRoot.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("deptId", entry.getKey());
            item.addProperty("name", str(dept(entry.getKey()), "name"));
            item.add("mydepts", entry.getValue());
            list.add(item);
        }
        JsonObject answer = StandIn.answer(0, "");
        answer.add("result", list);
        return answer;
    }

    // ---------------- 部门数据 ----------------

    /** seed的departments与outerDepartments(外部组织的部门带members) */
    private List<JsonObject> depts() {
        List<JsonObject> all = new ArrayList<>();
        for (String key : new String[]{"departments", "outerDepartments"}) {
            for (JsonElement e : standIn.array(key)) {
                all.add(e.getAsJsonObject());
            }
        }
        return all;
    }

    private JsonObject dept(String deptId) {
        for (JsonObject dept : depts()) {
            if (str(dept, "deptId").equals(deptId)) {
                return dept;
            }
        }
        return null;
    }

    private List<JsonObject> children(String deptId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject dept : depts()) {
            if (str(dept, "parentId").equals(deptId)) {
                children.add(dept);
            }
        }
        return children;
    }

    /** 直属部门的人：本职或兼职在该部门的用户，外部组织的部门按其members */
    private List<JsonObject> members(String deptId) {
        List<JsonObject> members = new ArrayList<>();
        JsonObject dept = dept(deptId);
        for (JsonObject user : standIn.users.values()) {
            boolean in = dept != null && dept.has("members")
                    ? dept.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(str(user, "userId")))
                    : held(user).stream().anyMatch(held -> str(held, "deptId").equals(deptId));
            if (in) {
                members.add(user);
            }
        }
        members.sort((a, b) -> str(a, "userId").compareTo(str(b, "userId")));
        return members;
    }

    private JsonObject rootOf(JsonObject dept) {
        JsonObject at = dept;
        while (at != null && !str(at, "parentId").isEmpty() && dept(str(at, "parentId")) != null) {
            at = dept(str(at, "parentId"));
        }
        return at;
    }

    /** 用户所在的根组织，用户无部门时为第一个根组织 */
    private JsonObject root(String userId) {
        JsonObject user = standIn.user(userId);
        JsonObject dept = user == null ? null : dept(str(user, "deptId"));
        if (dept != null) {
            return rootOf(dept);
        }
        return standIn.array("departments").size() == 0 ? null : rootOf(standIn.array("departments").get(0).getAsJsonObject());
    }

    // ---------------- 人员 ----------------

    /** 客户端按PersonalInfoVO读的人员资料，带上viewer看他的好友关系 */
    private JsonObject person(String viewer, JsonObject user) {
        String id = str(user, "userId");
        JsonObject p = new JsonObject();
        p.addProperty("userId", id);
        p.addProperty("userName", str(user, "name"));
        p.addProperty("gender", str(user, "gender"));
        p.addProperty("pos", str(user, "pos"));
        p.addProperty("email", str(user, "email"));
        p.addProperty("mobilephone", str(user, "mobile"));
        p.addProperty("dept", deptName(str(user, "deptId")));
        p.add("deptInfos", deptInfos(user));
        p.addProperty("relation", relation(viewer, id));
        p.addProperty("starFriend", starred(viewer, id));
        p.addProperty("friendSwitch", friendSwitch(user));
        return p;
    }

    /** 用户所在的部门(客户端按PersonalInfoVO.DepInfo读)：部门、上级部门、职务，本职的为enterprise，其余为兼职 */
    static JsonArray deptInfos(JsonObject user) {
        JsonArray deptInfos = new JsonArray();
        for (JsonObject held : held(user)) {
            JsonObject dept = instance.dept(str(held, "deptId"));
            if (dept != null) {
                JsonObject info = new JsonObject();
                info.addProperty("dept", str(dept, "name"));
                info.addProperty("parentDept", deptName(str(dept, "parentId")));
                info.addProperty("position", str(held, "pos"));
                info.addProperty("deptType", held == user ? "enterprise" : "partTime");
                deptInfos.add(info);
            }
        }
        return deptInfos;
    }

    /** 用户任职的部门：用户记录自身(本职的deptId、pos)，及其partTimeDepts中兼职的各项(deptId、pos) */
    private static List<JsonObject> held(JsonObject user) {
        List<JsonObject> held = new ArrayList<>();
        held.add(user);
        if (user.has("partTimeDepts")) {
            for (JsonElement e : user.getAsJsonArray("partTimeDepts")) {
                held.add(e.getAsJsonObject());
            }
        }
        return held;
    }

    private String name(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? "" : str(user, "name");
    }
}
