/*
 * 服务端替身(stand-in)：nmaf.pinganUrl下的部分——项目与阶段、特色产品、专业支行、一键问答(专家)、
 * 邀约与日历。是替身，不是原服务器。
 * 产品、支行、专家与广告来自seed.json(products、branches、experts、adinfo)，项目与邀约由应用的操作建立。
 */
package server;

import static server.StandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Pingan {

    private final StandIn standIn;
    /** 项目：id -> 项目(按建立先后) */
    private final Map<String, JsonObject> projects = new LinkedHashMap<>();
    /** 邀约：id -> 邀约(按建立先后) */
    private final Map<String, JsonObject> invites = new LinkedHashMap<>();
    /** 专家服务群：建群人 -> {groupid, groupname, creatorid} */
    private final Map<String, JsonObject> teamGroups = new LinkedHashMap<>();

    private Pingan(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Pingan p = new Pingan(standIn);
        String s = "nmaf.pinganUrl";
        standIn.route(s, "mobile/project/list", p::projectList);
        standIn.route(s, "mobile/project/info", p::projectInfo);
        standIn.route(s, "mobile/project/add", p::projectAdd);
        standIn.route(s, "mobile/project/update", p::projectUpdate);
        standIn.route(s, "mobile/project/delete", p::projectDelete);
        standIn.route(s, "mobile/featureproduct/list", p::productList);
        standIn.route(s, "mobile/featureproduct/getProductDetail", p::productDetail);
        standIn.route(s, "mobile/branch/pro_bank_info/list", p::branchList);
        standIn.route(s, "mobile/branch/pro_bank_info/getSingleBranch", p::branchDetail);
        standIn.route(s, "mobile/quickQA/getquickaqInfo", p::quickQA);
        standIn.route(s, "AdInfo/adInfo/getMaxUpdTimeAdInfo", p::adInfo);
        standIn.route(s, "AdInfo/adInfo/creategroup", p::createGroup);
        standIn.route(s, "mobile/inviteInfo/list", p::inviteList);
        standIn.route(s, "mobile/inviteInfo/detail", p::inviteDetail);
        standIn.route(s, "mobile/inviteInfo/createInvite", p::inviteCreate);
        standIn.route(s, "mobile/inviteInfo/reply", p::inviteReply);
        standIn.route(s, "mobile/inviteInfo/cancel", p::inviteCancel);
        standIn.route(s, "mobile/inviteInfo/inviteInMonth", p::inviteInMonth);
    }

    // ---------- 共用 ----------

    private static JsonObject ok(JsonElement data) {
        JsonObject o = StandIn.answer("0", "成功");
        o.add("data", data);
        return o;
    }

    private String name(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? userId : user.get("name").getAsString();
    }

    /** 选人页面给出的"id;id;"或"id,id"中已知的用户 */
    private List<String> knownUsers(String ids) {
        List<String> found = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split("[;,]")) {
                if (standIn.user(id.trim()) != null && !found.contains(id.trim())) {
                    found.add(id.trim());
                }
            }
        }
        return found;
    }

    private static JsonArray array(List<String> values) {
        JsonArray arr = new JsonArray();
        for (String v : values) {
            arr.add(v);
        }
        return arr;
    }

    private static List<String> list(JsonArray arr) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : arr) {
            values.add(e.getAsString());
        }
        return values;
    }

    private static int intOf(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** "2030-5-6"或"2030-05-06" -> "2030-05-06"；不是日期时为null */
    static String day(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** 一页：page从1起，每页size条 */
    private static <T> List<T> page(List<T> all, String page, int size) {
        int from = (Math.max(intOf(page == null ? "1" : page, 1), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------- 项目 ----------

    private boolean involved(JsonObject project, String user) {
        return user.equals(str(project, "creator")) || list(project.getAsJsonArray("players")).contains(user)
                || list(project.getAsJsonArray("reporters")).contains(user);
    }

    /** type 0全部，1我发起的，2我参与的，3我汇报的；新建的在前 */
    private synchronized Object projectList(Call call) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        int type = intOf(call.param("type", "0"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : projects.values()) {
            boolean match = type == 1 ? user.equals(str(p, "creator"))
                    : type == 2 ? list(p.getAsJsonArray("players")).contains(user)
                    : type == 3 ? list(p.getAsJsonArray("reporters")).contains(user)
                    : involved(p, user);
            if (match) {
                found.add(0, p);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject p : page(found, call.param("page"), 10)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(p, "id"));
            row.addProperty("projectName", str(p, "projectName"));
            row.addProperty("projectStats", str(p, "status"));
            // 列表中0表示自己发起的
            row.addProperty("launcher", user.equals(str(p, "creator")) ? "0" : "1");
            data.add(row);
        }
        return ok(data);
    }

    private synchronized Object projectInfo(Call call) {
        String user = call.user();
        JsonObject p = projects.get(call.param("proId", ""));
        if (user == null || p == null || !involved(p, user)) {
            return StandIn.answer("1", "项目不存在");
        }
        JsonObject data = new JsonObject();
        // 详情中1表示发起方，可编辑
        data.addProperty("projectStats", user.equals(str(p, "creator")) ? "1" : "0");
        data.addProperty("currentStep", str(p, "currentStep"));
        data.addProperty("startDate", str(p, "startDate"));
        data.addProperty("endDate", str(p, "endDate"));
        data.addProperty("remark", str(p, "remark"));
        data.addProperty("createPer", name(str(p, "creator")));
        JsonArray stages = p.getAsJsonArray("stages");
        JsonObject current = stages.get(intOf(str(p, "currentStep"), 1) - 1).getAsJsonObject();
        data.addProperty("currentExplainer", user.equals(str(current, "explainer")) ? "0" : "1");
        JsonArray players = new JsonArray();
        for (String id : list(p.getAsJsonArray("players"))) {
            players.add(name(id));
        }
        data.add("players", players);
        JsonArray reporters = new JsonArray();
        for (String id : list(p.getAsJsonArray("reporters"))) {
            reporters.add(name(id));
        }
        data.add("reporters", reporters);
        JsonArray vos = new JsonArray();
        for (int i = 0; i < stages.size(); i++) {
            JsonObject st = stages.get(i).getAsJsonObject();
            JsonObject vo = new JsonObject();
            vo.addProperty("name", str(st, "name"));
            vo.addProperty("proStaSeq", String.valueOf(i + 1));
            vo.addProperty("proStageDate", str(st, "endDate"));
            vo.addProperty("target", str(st, "target"));
            vo.addProperty("progress", str(st, "progress"));
            vo.addProperty("proStaStatus", str(st, "status"));
            vo.addProperty("delayDate", str(st, "delayDate"));
            vo.addProperty("explainer", str(st, "explainer").isEmpty() ? "" : name(str(st, "explainer")));
            vo.addProperty("delayReason", str(st, "delayReason"));
            vos.add(vo);
        }
        data.add("projectStageInfoVOs", vos);
        return ok(data);
    }

    private synchronized Object projectAdd(Call call) {
        String user = call.user();
        String name = call.param("projectName", "");
        String start = day(call.param("startDate"));
        String end = day(call.param("endDate"));
        List<String> players = knownUsers(call.param("players"));
        List<String> reporters = knownUsers(call.param("reporters"));
        JsonArray stagesIn;
        try {
            stagesIn = new JsonParser().parse(call.param("projectStageData", "[]")).getAsJsonArray();
        } catch (Exception badJson) {
            stagesIn = new JsonArray();
        }
        if (user == null || name.isEmpty() || start == null || end == null || players.isEmpty()
                || reporters.isEmpty() || stagesIn.size() == 0) {
            return StandIn.answer("1", "项目信息不完整");
        }
        JsonArray stages = new JsonArray();
        for (int i = 0; i < stagesIn.size(); i++) {
            JsonObject in = stagesIn.get(i).getAsJsonObject();
            JsonObject st = new JsonObject();
            st.addProperty("name", str(in, "name"));
            st.addProperty("endDate", day(str(in, "endDate")) == null ? str(in, "endDate") : day(str(in, "endDate")));
            st.addProperty("target", str(in, "target"));
            st.addProperty("progress", str(in, "progress"));
            // 第一阶段为当前阶段(4)，其余未开始(1)
            st.addProperty("status", i == 0 ? "4" : "1");
            st.addProperty("delayDate", "");
            st.addProperty("explainer", "");
            st.addProperty("delayReason", "");
            stages.add(st);
        }
        JsonObject p = new JsonObject();
        String id = standIn.newId();
        p.addProperty("id", id);
        p.addProperty("projectName", name);
        p.addProperty("startDate", start);
        p.addProperty("endDate", end);
        p.addProperty("remark", call.param("remark", ""));
        p.addProperty("creator", user);
        p.add("players", array(players));
        p.add("reporters", array(reporters));
        p.addProperty("status", "1");
        p.addProperty("currentStep", "1");
        p.add("stages", stages);
        projects.put(id, p);
        return StandIn.answer("0", "成功");
    }

    /** 编辑当前阶段：目标、进度、延期原因；stageFinish为0时阶段完成，projectStatus为3时项目中止 */
    private synchronized Object projectUpdate(Call call) {
        String user = call.user();
        JsonObject p = projects.get(call.param("proId", ""));
        if (user == null || p == null || !user.equals(str(p, "creator")) || !"1".equals(str(p, "status"))
                || !str(p, "currentStep").equals(call.param("currentStep"))) {
            return StandIn.answer("1", "不能编辑该项目");
        }
        JsonArray stages = p.getAsJsonArray("stages");
        int step = intOf(str(p, "currentStep"), 1);
        JsonObject st = stages.get(step - 1).getAsJsonObject();
        st.addProperty("target", call.param("target", ""));
        st.addProperty("progress", call.param("progress", ""));
        if ("3".equals(call.param("projectStatus"))) {
            p.addProperty("status", "3");
            return StandIn.answer("0", "成功");
        }
        String reason = call.param("delayReason", "").trim();
        if (!reason.isEmpty()) {
            st.addProperty("delayReason", reason);
            st.addProperty("explainer", user);
            st.addProperty("status", "3");
        }
        if ("0".equals(call.param("stageFinish"))) {
            if ("3".equals(str(st, "status"))) {
                st.addProperty("delayDate", today());
            } else {
                st.addProperty("status", "2");
            }
            if (step < stages.size()) {
                stages.get(step).getAsJsonObject().addProperty("status", "4");
                p.addProperty("currentStep", String.valueOf(step + 1));
            } else {
                p.addProperty("status", "2");
            }
        }
        return StandIn.answer("0", "成功");
    }

    /** 只有发起人能删除进行中的项目 */
    private synchronized Object projectDelete(Call call) {
        String user = call.user();
        JsonObject p = projects.get(call.param("proId", ""));
        if (user == null || p == null || !user.equals(str(p, "creator")) || !"1".equals(str(p, "status"))) {
            return StandIn.answer("1", "不能删除该项目");
        }
        projects.remove(str(p, "id"));
        return StandIn.answer("0", "成功");
    }

    // ---------- 产品与支行(种子数据) ----------

    /** type为产品类别(产品指南中的位置)，每页12个 */
    private Object productList(Call call) {
        String type = call.param("type", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : standIn.array("products")) {
            if (type.equals(str(e.getAsJsonObject(), "type"))) {
                found.add(e.getAsJsonObject());
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject product : page(found, call.param("page"), 12)) {
            JsonObject row = new JsonObject();
            row.addProperty("productId", str(product, "productId"));
            row.addProperty("name", str(product, "name"));
            row.addProperty("imgPath", str(product, "imgPath"));
            data.add(row);
        }
        return ok(data);
    }

    private Object productDetail(Call call) {
        for (JsonElement e : standIn.array("products")) {
            JsonObject product = e.getAsJsonObject();
            if (str(product, "productId").equals(call.param("id"))) {
                String contact = str(product, "contactId");
                JsonObject data = new JsonObject();
                data.addProperty("contactId", contact);
                data.addProperty("contactName", standIn.user(contact) == null ? "" : name(contact));
                data.addProperty("telephone", str(product, "telephone"));
                data.addProperty("introduce", str(product, "introduce"));
                data.addProperty("url", str(product, "url"));
                return ok(data);
            }
        }
        return StandIn.answer("1", "没有该产品");
    }

    private Object branchList(Call call) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : standIn.array("branches")) {
            all.add(e.getAsJsonObject());
        }
        JsonArray data = new JsonArray();
        for (JsonObject branch : page(all, call.param("page"), 10)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(branch, "id"));
            row.addProperty("brhName", str(branch, "brhName"));
            row.addProperty("simIntroduce", str(branch, "simIntroduce"));
            data.add(row);
        }
        return ok(data);
    }

    private Object branchDetail(Call call) {
        for (JsonElement e : standIn.array("branches")) {
            JsonObject branch = e.getAsJsonObject();
            if (str(branch, "id").equals(call.param("id"))) {
                JsonObject data = new JsonObject();
                for (String key : new String[]{"introduce", "phone", "adress", "brhImgPath", "brhUrl"}) {
                    data.addProperty(key, str(branch, key));
                }
                data.add("longitude", branch.get("longitude"));
                data.add("latitude", branch.get("latitude"));
                return ok(data);
            }
        }
        return StandIn.answer("1", "没有该支行");
    }

    // ---------- 专家：角色、客户经理、服务群(种子数据experts、adinfo) ----------

    private JsonObject experts() {
        return standIn.seed.has("experts") ? standIn.seed.getAsJsonObject("experts") : new JsonObject();
    }

    private JsonObject team(String user) {
        if (experts().has("teams")) {
            for (JsonElement e : experts().getAsJsonArray("teams")) {
                if (list(e.getAsJsonObject().getAsJsonArray("members")).contains(user)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** 客户经理：customerManagers中的用户 -> 客户经理；角色2为有客户经理的客户，3为机构成员，1为其他 */
    private synchronized Object adInfo(Call call) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        JsonObject data = new JsonObject();
        data.add("adinfo", standIn.seed.has("adinfo") ? standIn.seed.get("adinfo") : new JsonObject());
        JsonObject managers = experts().has("customerManagers") ? experts().getAsJsonObject("customerManagers")
                : new JsonObject();
        JsonObject team = team(user);
        if (managers.has(user)) {
            data.addProperty("role", "2");
        } else if (team != null) {
            data.addProperty("role", "3");
            data.addProperty("orgName", str(team, "orgName"));
            JsonObject group = teamGroups.get(str(team, "orgName"));
            data.addProperty("existTeam", group == null ? "0" : "1");
            data.add("productMgrs", team.get("productMgrs"));
            if (group != null) {
                data.add("groupInfo", group);
            }
        } else {
            data.addProperty("role", "1");
        }
        return ok(data);
    }

    /** 机构成员建好服务群后登记，之后的成员进同一个群 */
    private synchronized Object createGroup(Call call) {
        String user = call.user();
        JsonObject team = user == null ? null : team(user);
        if (team == null || call.param("groupid", "").isEmpty()) {
            return StandIn.answer("1", "不能登记服务群");
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupid", call.param("groupid"));
        group.addProperty("groupname", call.param("groupname", ""));
        group.addProperty("creatorid", call.param("creatorid", user));
        teamGroups.put(str(team, "orgName"), group);
        return StandIn.answer("0", "成功");
    }

    private Object quickQA(Call call) {
        String user = call.user();
        JsonObject managers = experts().has("customerManagers") ? experts().getAsJsonObject("customerManagers")
                : new JsonObject();
        if (user == null || !"2".equals(call.param("role")) || !managers.has(user)) {
            return StandIn.answer("1", "没有客户经理");
        }
        String managerId = managers.get(user).getAsString();
        JsonObject manager = standIn.user(managerId);
        JsonObject vo = new JsonObject();
        vo.addProperty("user_id", manager == null ? "" : managerId);
        vo.addProperty("name", manager == null ? "" : str(manager, "name"));
        vo.addProperty("mobilephone", manager == null ? "" : str(manager, "mobile"));
        JsonObject data = new JsonObject();
        data.add("customerMgrVO", vo);
        return ok(data);
    }

    // ---------- 邀约 ----------

    private static boolean invitee(JsonObject invite, String user) {
        return invite.getAsJsonObject("replies").has(user);
    }

    private static String replyOf(JsonObject invite, String user) {
        return str(invite.getAsJsonObject("replies").getAsJsonObject(user), "type");
    }

    /** 某人在该日该时段是否已有有效邀约(发起的，或被邀请且未拒绝) */
    private boolean busy(String user, String date, String start, String end) {
        for (JsonObject other : invites.values()) {
            if (!"0".equals(str(other, "valid")) || !date.equals(str(other, "date"))) {
                continue;
            }
            boolean taking = user.equals(str(other, "creator"))
                    || (invitee(other, user) && !"2".equals(replyOf(other, user)));
            if (taking && start.compareTo(str(other, "endTime")) < 0 && str(other, "startTime").compareTo(end) < 0) {
                return true;
            }
        }
        return false;
    }

    private JsonObject inviteRow(JsonObject invite, String user) {
        boolean mine = user.equals(str(invite, "creator"));
        JsonObject row = new JsonObject();
        row.addProperty("inviteId", str(invite, "id"));
        row.addProperty("invitor", name(str(invite, "creator")));
        row.addProperty("invitorId", str(invite, "creator"));
        row.addProperty("theme", str(invite, "theme"));
        row.addProperty("inviteDate", str(invite, "date"));
        row.addProperty("startToEnd", str(invite, "startTime") + "-" + str(invite, "endTime"));
        // 2为被邀请人；发起人看到的状态为全部同意(1)或待确认(0)
        row.addProperty("inviteRule", mine ? "1" : "2");
        String type = "1";
        if (mine) {
            for (Map.Entry<String, JsonElement> reply : invite.getAsJsonObject("replies").entrySet()) {
                if (!"1".equals(str(reply.getValue().getAsJsonObject(), "type"))) {
                    type = "0";
                }
            }
        } else {
            type = replyOf(invite, user);
        }
        row.addProperty("inviteType", type);
        row.addProperty("newFlag", mine || list(invite.getAsJsonArray("readBy")).contains(user) ? "1" : "0");
        String endAt = str(invite, "date") + " " + str(invite, "endTime");
        row.addProperty("expire", endAt.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())) < 0
                ? "0" : "1");
        row.addProperty("valid", str(invite, "valid"));
        return row;
    }

    /** type 3与0为全部，1我发起的，2我参与的；带date时只列该日的(按开始时间)，否则新建的在前 */
    private synchronized Object inviteList(Call call) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        int type = intOf(call.param("type", "3"), 3);
        String date = day(call.param("date"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject invite : invites.values()) {
            boolean mine = user.equals(str(invite, "creator"));
            boolean match = type == 1 ? mine : type == 2 ? invitee(invite, user) : mine || invitee(invite, user);
            if (match && (date == null || date.equals(str(invite, "date")))) {
                found.add(0, invite);
            }
        }
        if (date != null) {
            found.sort((a, b) -> str(a, "startTime").compareTo(str(b, "startTime")));
        }
        JsonArray data = new JsonArray();
        for (JsonObject invite : page(found, call.param("page"), 10)) {
            data.add(inviteRow(invite, user));
        }
        return ok(data);
    }

    /** 详情；看过即记为已读 */
    private synchronized Object inviteDetail(Call call) {
        String user = call.user();
        JsonObject invite = invites.get(call.param("inviteId", ""));
        if (user == null || invite == null || !(user.equals(str(invite, "creator")) || invitee(invite, user))) {
            return StandIn.answer("1", "邀约不存在");
        }
        if (!list(invite.getAsJsonArray("readBy")).contains(user)) {
            invite.getAsJsonArray("readBy").add(user);
        }
        JsonObject row = inviteRow(invite, user);
        JsonObject data = new JsonObject();
        for (String key : new String[]{"theme", "invitor", "inviteDate", "inviteType", "valid"}) {
            data.add(key, row.get(key));
        }
        data.addProperty("startTime", str(invite, "startTime"));
        data.addProperty("endTime", str(invite, "endTime"));
        data.addProperty("remark", str(invite, "remark"));
        StringBuilder names = new StringBuilder();
        JsonArray refuseList = new JsonArray();
        for (Map.Entry<String, JsonElement> reply : invite.getAsJsonObject("replies").entrySet()) {
            names.append(names.length() > 0 ? "," : "").append(name(reply.getKey()));
            JsonObject r = reply.getValue().getAsJsonObject();
            if ("2".equals(str(r, "type"))) {
                JsonObject refuse = new JsonObject();
                refuse.addProperty("name", name(reply.getKey()));
                refuse.addProperty("reason", str(r, "reason"));
                refuseList.add(refuse);
            }
        }
        data.addProperty("invitees", names.toString());
        data.add("refuseList", refuseList);
        return ok(data);
    }

    /** code 0成功，1内部错误(参数不对)，2部分参与人冲突，3全部冲突，4自己时间重叠 */
    private synchronized Object inviteCreate(Call call) {
        String user = call.user();
        String date = day(call.param("date"));
        String start = call.param("startTime", "");
        String end = call.param("endTime", "");
        List<String> people = knownUsers(call.param("invitees"));
        people.remove(user);
        if (user == null || call.param("theme", "").isEmpty() || date == null || !start.matches("\\d\\d:\\d\\d")
                || !end.matches("\\d\\d:\\d\\d") || start.compareTo(end) >= 0 || people.isEmpty()) {
            return StandIn.answer("1", "邀约信息不正确");
        }
        if (busy(user, date, start, end)) {
            return StandIn.answer("4", "该时间段内你已有邀约");
        }
        List<String> free = new ArrayList<>();
        for (String person : people) {
            if (!busy(person, date, start, end)) {
                free.add(person);
            }
        }
        if (free.isEmpty()) {
            return StandIn.answer("3", "参与人全部冲突");
        }
        JsonObject invite = new JsonObject();
        String id = standIn.newId();
        invite.addProperty("id", id);
        invite.addProperty("creator", user);
        invite.addProperty("theme", call.param("theme"));
        invite.addProperty("date", date);
        invite.addProperty("startTime", start);
        invite.addProperty("endTime", end);
        invite.addProperty("remark", call.param("remark", ""));
        invite.addProperty("valid", "0");
        invite.add("readBy", new JsonArray());
        JsonObject replies = new JsonObject();
        for (String person : free) {
            JsonObject reply = new JsonObject();
            reply.addProperty("type", "0");
            reply.addProperty("reason", "");
            replies.add(person, reply);
        }
        invite.add("replies", replies);
        invites.put(id, invite);
        return free.size() < people.size() ? StandIn.answer("2", "部分参与人冲突") : StandIn.answer("0", "成功");
    }

    /** 被邀请人同意(1)或拒绝(2)，拒绝带理由 */
    private synchronized Object inviteReply(Call call) {
        String user = call.user();
        JsonObject invite = invites.get(call.param("inviteId", ""));
        String type = call.param("type", "");
        if (user == null || invite == null || !invitee(invite, user) || !"0".equals(str(invite, "valid"))
                || !(type.equals("1") || type.equals("2"))) {
            return StandIn.answer("1", "不能答复该邀约");
        }
        JsonObject reply = invite.getAsJsonObject("replies").getAsJsonObject(user);
        reply.addProperty("type", type);
        reply.addProperty("reason", type.equals("2") ? call.param("reason", "") : "");
        return StandIn.answer("0", "成功");
    }

    private synchronized Object inviteCancel(Call call) {
        String user = call.user();
        JsonObject invite = invites.get(call.param("inviteId", ""));
        if (user == null || invite == null || !user.equals(str(invite, "creator"))) {
            return StandIn.answer("1", "不能取消该邀约");
        }
        invite.addProperty("valid", "1");
        return StandIn.answer("0", "成功");
    }

    /** year_month("2030-5")中有自己邀约的日子 */
    private synchronized Object inviteInMonth(Call call) {
        String user = call.user();
        String month = day(call.param("year_month", "") + "-1");
        if (user == null || month == null) {
            return StandIn.answer("1", "月份不正确");
        }
        TreeSet<Integer> days = new TreeSet<>();
        for (JsonObject invite : invites.values()) {
            String date = str(invite, "date");
            if (date.startsWith(month.substring(0, 8))
                    && (user.equals(str(invite, "creator")) || invitee(invite, user))) {
                days.add(Integer.parseInt(date.substring(8)));
            }
        }
        JsonArray data = new JsonArray();
        for (int d : days) {
            data.add(d);
        }
        return ok(data);
    }
}
