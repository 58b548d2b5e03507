/*
 * 服务端替身(stand-in，不是原服务器)：认证部分——certify/*(会员认证的状态、字典与提交，文联认证的状态与提交，
 * 工作者认证)。字典是管理员内容，取自seed.json的certifyDicts；管理员已通过的文联认证取自seed.json用户的certified；
 * 其余认证由应用自己提交得来，只存在内存中。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Certify {

    /** 文联认证状态：0未认证，1已认证，2审核中 */
    private static final int NONE = 0;
    private static final int CERTIFIED = 1;
    private static final int PENDING = 2;

    private final StandIn standIn;
    /** userId -> 文联认证状态 */
    private final Map<String, Integer> wenlian = new ConcurrentHashMap<>();
    /** userId -> 各协会的会员认证{orgId, orgPosition, status(0认证中，1已认证，2未认证)} */
    private final Map<String, List<JsonObject>> members = new ConcurrentHashMap<>();

    private Certify(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Certify c = new Certify(standIn);
        for (JsonElement user : standIn.array("users")) {
            if ("true".equals(StandIn.str(user.getAsJsonObject(), "certified"))) {
                c.wenlian.put(StandIn.str(user.getAsJsonObject(), "userId"), CERTIFIED);
            }
        }
        String m = "co/mobile/certify/";
        standIn.route("nmaf.baseUrl", m + "wenlian/state", c::wenlianState);
        standIn.route("nmaf.baseUrl", m + "wenlian/submit", call -> c.submit(call, call.user() != null ? call.user() : call.param("userid"), "userOrgDict"));
        standIn.route("nmaf.baseUrl", m + "worker/info", call -> c.submit(call, call.userOr("userId"), "userOrgDict"));
        standIn.route("nmaf.baseUrl", m + "member/type", c::dictionary);
        standIn.route("nmaf.baseUrl", m + "member/state", c::memberState);
        standIn.route("nmaf.baseUrl", m + "member/update", c::memberUpdate);
    }

    private JsonObject wenlianState(Call call) {
        String userId = call.userOr("userId");
        if (standIn.user(userId) == null) {
            return StandIn.answer("1", "用户不存在");
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.addProperty("authentication", wenlian.getOrDefault(userId, NONE));
        return answer;
    }

    /** 文联认证与工作者认证的提交：状态转为审核中 */
    private JsonObject submit(Call call, String userId, String orgKey) {
        if (standIn.user(userId) == null) {
            return StandIn.answer("1", "用户不存在");
        }
        if (call.param(orgKey, "").isEmpty()) {
            return StandIn.answer("1", "请选择所属协会");
        }
        int state = wenlian.getOrDefault(userId, NONE);
        if (state != NONE) {
            return StandIn.answer("1", state == PENDING ? "您的申请正在审核" : "您已认证");
        }
        wenlian.put(userId, PENDING);
        // 工作者认证所选的机构是部门id，应答写出其名称
        String dept = Contacts.deptName(call.param(orgKey));
        return StandIn.answer("0", dept.isEmpty() ? "已提交审核" : "已提交" + dept + "审核");
    }

    /** 字典：dictType的全部条目，顶层条目的dictPcode为dictType */
    private JsonObject dictionary(Call call) {
        JsonObject dicts = standIn.seed.getAsJsonObject("certifyDicts");
        String type = call.param("dictType", "");
        if (dicts == null || !dicts.has(type)) {
            return StandIn.answer("1", "没有此字典");
        }
        JsonArray model = new JsonArray();
        for (JsonElement entry : dicts.getAsJsonArray(type)) {
            JsonArray e = entry.getAsJsonArray();
            JsonObject o = new JsonObject();
            o.add("dictCode", e.get(0));
            o.add("dictName", e.get(1));
            o.addProperty("dictPcode", e.size() > 2 ? e.get(2).getAsString() : type);
            model.add(o);
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("model", model);
        return answer;
    }

    private JsonObject memberState(Call call) {
        String userId = call.user();
        if (userId == null) {
            return StandIn.answer("1", "未登录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : members.getOrDefault(userId, new ArrayList<>())) {
            list.add(o.deepCopy());
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("wenlianAuthc", list);
        return answer;
    }

    /** 会员认证提交：该协会转为认证中；已在认证中或已认证的协会不能再提交 */
    private synchronized JsonObject memberUpdate(Call call) {
        String userId = call.userOr("userId");
        String orgId = call.param("orgDict", "");
        if (standIn.user(userId) == null) {
            return StandIn.answer("1", "用户不存在");
        }
        if (orgId.isEmpty() || call.param("userName", "").isEmpty()) {
            return StandIn.answer("1", "资料不全");
        }
        List<JsonObject> list = members.computeIfAbsent(userId, k -> new ArrayList<>());
        for (JsonObject o : list) {
            if (o.get("orgId").getAsString().equals(orgId) && o.get("status").getAsInt() != 2) {
                return StandIn.answer("1", "该协会的认证已提交");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("orgId", orgId);
        o.addProperty("orgPosition", call.param("orgPosition"));
        o.addProperty("status", 0);
        list.add(o);
        return StandIn.answer("0", "已提交审核");
    }
}
