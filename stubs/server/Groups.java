/*
 * 服务端替身(stand-in，不是原服务器)：群组部分——讨论组的建立、列表、成员、改名、邀请、退出、移除、
 * 转让、入群申请、群搜索，以及群聊消息(socket的/app/discussiongroup-chat，投递到各成员)、历史、
 * 撤回与未推送消息。群与消息都由应用的操作产生，只存在内存中。
 */
package server;

import static server.StandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Groups {

    /** 历史记录一页条数 */
    private static final int PAGE = 20;
    private static final String MESSAGES = "/topic/discussiongroup-messages-";
    private static final String CHANGE = "/topic/discussiongroup-change-";
    private static final String NEW_GROUP = "/topic/discussiongroup-obtain-";

    private static Groups instance;

    private final StandIn standIn;
    /** 群：id、name、type("1"讨论组，"3"团队群)、creatorId、members(userId数组)、time */
    private final Map<String, JsonObject> groups = new ConcurrentHashMap<>();
    /** 群消息：groupId -> 按时间的消息 */
    private final Map<String, List<JsonObject>> history = new ConcurrentHashMap<>();
    /** 成员不在线时未推送的群消息：userId -> 消息 */
    private final Map<String, List<JsonObject>> unpushed = new ConcurrentHashMap<>();
    /** 读到的时间：userId -> (groupId -> 最近一次打开/离开群聊的时间) */
    private final Map<String, Map<String, Long>> readTimes = new ConcurrentHashMap<>();
    /** 入群申请：applyId、applyUserId、groupId、message、rejectMessage、status("0"待审，"1"同意，"2"拒绝)、时间 */
    private final List<JsonObject> applies = new CopyOnWriteArrayList<>();

    private Groups(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Groups g = new Groups(standIn);
        instance = g;
        String im = "snap-app-im/";
        standIn.route("nmaf.baseUrl", im + "api/group/create", g::createHttp);
        standIn.route("nmaf.baseUrl", im + "api/group/info", g::info);
        standIn.route("nmaf.baseUrl", im + "api/group/apply/join", g::join);
        standIn.route("nmaf.baseUrl", im + "api/group/apply/list", g::applyList);
        standIn.route("nmaf.baseUrl", im + "api/group/apply/unread", g::applyUnread);
        standIn.route("nmaf.baseUrl", im + "api/group/apply/update", g::applyUpdate);
        standIn.route("nmaf.baseUrl", im + "group/edit/name", g::rename);
        standIn.route("nmaf.baseUrl", im + "group/invite", g::invite);
        standIn.route("nmaf.baseUrl", im + "group/creator/transfer", g::transfer);
        standIn.route("nmaf.baseUrl", im + "message/recall/group", g::recall);
        standIn.route("nmaf.baseUrl", im + "message/unpushed/group", g::unpushed);
        standIn.route("nmaf.baseUrl", im + "search/group", g::search);
        ChatSocket socket = standIn.socket;
        socket.on("/app/discussiongroup-create-", g::createSocket);
        socket.on("/app/discussiongroup-obtain", g::list);
        socket.on("/app/discussiongroup-member-obtain-", g::members);
        socket.on("/app/discussiongroup-quit-", g::quit);
        socket.on("/app/discussiongroup-chat", g::chat);
        // 其余/app/discussiongroup-：{gId}-remove-{uId}
        socket.on("/app/discussiongroup-", g::remove);
        socket.on("/app/mobile-chat-records-discussiongroup-", g::records);
        socket.on("/app/mobile-discussiongroup-chating-start-", g::read);
        socket.on("/app/mobile-discussiongroup-chating-end-", g::read);
    }

    // ---------------- 供其他部分调用 ----------------

    /** 用户所在的群(id、name、type、creatorId、count)，供最近会话等使用 */
    public static JsonArray groupsOf(String userId) {
        JsonArray list = new JsonArray();
        if (instance != null) {
            for (JsonObject group : instance.groups.values()) {
                if (instance.isMember(group, userId)) {
                    list.add(instance.summary(group));
                }
            }
        }
        return list;
    }

    /**
     * 最近会话中的群(供单聊部分的最近会话列表合并)：每个有消息的群一条，带最后一条消息与未读数，
     * 字段同单聊的最近会话(userId为群id)
     */
    public static JsonArray recent(String userId) {
        JsonArray list = new JsonArray();
        if (instance == null) {
            return list;
        }
        for (JsonObject group : instance.groups.values()) {
            List<JsonObject> records = instance.history.getOrDefault(str(group, "id"), new ArrayList<>());
            if (!instance.isMember(group, userId) || records.isEmpty()) {
                continue;
            }
            long read = instance.readTimes.getOrDefault(userId, new ConcurrentHashMap<>()).getOrDefault(str(group, "id"), 0L);
            int unread = 0;
            for (JsonObject record : records) {
                if (!str(record, "sender").equals(userId) && record.get("time").getAsLong() > read) {
                    unread++;
                }
            }
            JsonObject last = records.get(records.size() - 1);
            JsonObject item = instance.summary(group);
            item.addProperty("userId", str(group, "id"));
            item.addProperty("discussionGroupId", str(group, "id"));
            item.addProperty("type", str(last, "type"));
            item.addProperty("time", last.get("time").getAsLong());
            item.addProperty("message", str(last, "message"));
            item.addProperty("newMsgCtr", unread);
            item.addProperty("dept", "");
            list.add(item);
        }
        return list;
    }

    /** 群的全部消息(按时间先后)，userId不是群成员时为null */
    public static List<JsonObject> records(String userId, String groupId) {
        JsonObject group = instance == null ? null : instance.groups.get(groupId);
        return group == null || !instance.isMember(group, userId) ? null
                : instance.history.getOrDefault(groupId, new ArrayList<>());
    }

    /** 建群(如团队的群)，返回群记录；成员中有不存在的用户或不足两人时为null */
    public static JsonObject create(String creatorId, List<String> ids, String type, String name) {
        return instance == null ? null : instance.make(creatorId, ids, type, name);
    }

    // ---------------- 建群与列表 ----------------

    private JsonObject make(String creatorId, List<String> ids, String type, String name) {
        List<String> members = new ArrayList<>();
        members.add(creatorId);
        for (String id : ids) {
            if (!id.isEmpty() && !members.contains(id)) {
                members.add(id);
            }
        }
        for (String id : members) {
            if (standIn.user(id) == null) {
                return null;
            }
        }
        if (members.size() < 2) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String id : members) {
            names.add(name(id));
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", standIn.newId());
        group.addProperty("name", name == null || name.isEmpty() ? String.join("、", names) : name);
        group.addProperty("type", type == null || type.isEmpty() ? "1" : type);
        group.addProperty("creatorId", creatorId);
        group.add("members", StandIn.GSON.toJsonTree(members));
        group.addProperty("time", System.currentTimeMillis());
        groups.put(group.get("id").getAsString(), group);
        announce(group, members, creatorId);
        return group;
    }

    /** 告诉新成员有了新群(/topic/discussiongroup-obtain-，客户端按userIdList认出自己) */
    private void announce(JsonObject group, List<String> newMembers, String by) {
        JsonObject body = summary(group);
        body.add("userIdList", StandIn.GSON.toJsonTree(newMembers));
        JsonObject message = new JsonObject();
        message.addProperty("type", "system");
        message.addProperty("subType", "create");
        message.addProperty("msg", str(group, "name"));
        body.addProperty("message", StandIn.GSON.toJson(message));
        body.addProperty("sender", by);
        body.addProperty("time", System.currentTimeMillis());
        standIn.socket.broadcast(NEW_GROUP, body);
    }

    /** /app/discussiongroup-create-{ids}-{type}：ids以","连接，第一个是建群人 */
    private void createSocket(ChatSocket.Frame frame) {
        if (!"SUBSCRIBE".equals(frame.command)) {
            return;
        }
        int dash = frame.rest.lastIndexOf('-');
        List<String> ids = Arrays.asList(frame.rest.substring(0, Math.max(dash, 0)).split(","));
        String type = dash < 0 ? "1" : frame.rest.substring(dash + 1);
        JsonObject group = make(frame.user, ids, type, null);
        if (group == null) {
            standIn.socket.reply(frame, StandIn.answer("-1", "群组成员不足或有不存在的用户"));
            return;
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.addProperty("discussionGroupId", str(group, "id"));
        answer.addProperty("discussionGroupName", str(group, "name"));
        standIn.socket.reply(frame, answer);
    }

    /** api/group/create：creatorId、ids、type、groupName */
    private Object createHttp(Call call) {
        String creator = call.userOr("creatorId");
        JsonObject group = creator == null ? null
                : make(creator, Arrays.asList(call.param("ids", "").split(",")), call.param("type"), call.param("groupName"));
        if (group == null) {
            return StandIn.answer("-1", "群组成员不足或有不存在的用户");
        }
        JsonObject data = new JsonObject();
        data.addProperty("discussionGroupId", str(group, "id"));
        data.addProperty("discussionGroupName", str(group, "name"));
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", data);
        return answer;
    }

    /** /app/discussiongroup-obtain：我所在的群 */
    private void list(ChatSocket.Frame frame) {
        if ("SUBSCRIBE".equals(frame.command)) {
            standIn.socket.reply(frame, groupsOf(frame.user));
        }
    }

    /** /app/discussiongroup-member-obtain-{gId}：成员的id与姓名 */
    private void members(ChatSocket.Frame frame) {
        if (!"SUBSCRIBE".equals(frame.command)) {
            return;
        }
        JsonObject group = groups.get(frame.rest);
        JsonArray list = new JsonArray();
        if (group != null && isMember(group, frame.user)) {
            for (JsonElement id : group.getAsJsonArray("members")) {
                JsonObject member = new JsonObject();
                member.addProperty("id", id.getAsString());
                member.addProperty("name", name(id.getAsString()));
                list.add(member);
            }
        }
        standIn.socket.reply(frame, list);
    }

    private Object info(Call call) {
        JsonArray list = new JsonArray();
        for (String id : call.param("groupList", "").split(",")) {
            JsonObject group = groups.get(id);
            if (group != null) {
                JsonObject item = summary(group);
                item.add("userList", group.getAsJsonArray("members").deepCopy());
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return StandIn.answer("1", "群组不存在");
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", list);
        return answer;
    }

    // ---------------- 成员变化 ----------------

    /** /app/discussiongroup-quit-{gId}：群主退出即解散，其他人退出 */
    private void quit(ChatSocket.Frame frame) {
        if (!"SUBSCRIBE".equals(frame.command)) {
            return;
        }
        JsonObject group = groups.get(frame.rest);
        if (group == null || !isMember(group, frame.user)) {
            standIn.socket.reply(frame, StandIn.answer("-1", "您不在该群中"));
            return;
        }
        standIn.socket.reply(frame, ok());
        if (str(group, "creatorId").equals(frame.user)) {
            groups.remove(frame.rest);
            change(group, "dissolved", "");
        } else {
            leave(group, frame.user);
        }
    }

    /** /app/discussiongroup-{gId}-remove-{uId}：群主移除成员 */
    private void remove(ChatSocket.Frame frame) {
        int at = frame.rest.indexOf("-remove-");
        if (!"SUBSCRIBE".equals(frame.command) || at < 0) {
            StandIn.log("no socket handler: " + frame.command + " " + frame.destination());
            return;
        }
        JsonObject group = groups.get(frame.rest.substring(0, at));
        String userId = frame.rest.substring(at + "-remove-".length());
        if (group == null || !str(group, "creatorId").equals(frame.user) || !isMember(group, userId)
                || userId.equals(frame.user)) {
            standIn.socket.reply(frame, StandIn.answer("-1", "无权移除该成员"));
            return;
        }
        standIn.socket.reply(frame, ok());
        leave(group, userId);
    }

    private void leave(JsonObject group, String userId) {
        change(group, "user", userId);
        group.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(userId));
    }

    /** 群变化通知(/topic/discussiongroup-change-{gId})：dissolved；user(空为有人加入，否则离开者)；name */
    private void change(JsonObject group, String type, String value) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("value", value);
        body.addProperty("discussionGroupId", str(group, "id"));
        for (JsonElement id : group.getAsJsonArray("members")) {
            standIn.socket.push(id.getAsString(), CHANGE + str(group, "id"), body);
        }
    }

    private void add(JsonObject group, List<String> ids, String by) {
        List<String> added = new ArrayList<>();
        for (String id : ids) {
            if (standIn.user(id) != null && !isMember(group, id) && !added.contains(id)) {
                added.add(id);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        for (String id : added) {
            group.getAsJsonArray("members").add(id);
        }
        change(group, "user", "");
        announce(group, added, by);
    }

    private Object invite(Call call) {
        JsonObject group = groups.get(call.param("discussionGroupId", ""));
        if (group == null || !isMember(group, call.user())) {
            return StandIn.answer("1", "您不在该群中");
        }
        add(group, Arrays.asList(call.param("ids", "").split(",")), call.user());
        return StandIn.answer("0", "");
    }

    private Object rename(Call call) {
        JsonObject group = groups.get(call.param("discussionGroupId", ""));
        String name = call.param("discussionGroupName", "");
        if (group == null || !isMember(group, call.user())) {
            return StandIn.answer("1", "您不在该群中");
        }
        if (name.isEmpty()) {
            return StandIn.answer("1", "请填写群聊名称");
        }
        group.addProperty("name", name);
        change(group, "name", name);
        return StandIn.answer("0", "");
    }

    private Object transfer(Call call) {
        JsonObject group = groups.get(call.param("groupId", ""));
        String userId = call.param("userId", "");
        if (group == null || !str(group, "creatorId").equals(call.user())) {
            return StandIn.answer("1", "只有群主可以转让");
        }
        if (!isMember(group, userId)) {
            return StandIn.answer("1", "对方不在该群中");
        }
        group.addProperty("creatorId", userId);
        return StandIn.answer("0", "");
    }

    // ---------------- 入群申请 ----------------

    /** 讨论组(group)直接加入并留下已同意的记录；团队群(teamGroup)待群主审批 */
    private Object join(Call call) {
        String me = call.user();
        JsonObject group = groups.get(call.param("groupId", ""));
        if (me == null || group == null) {
            return StandIn.answer("1", "群组不存在");
        }
        if (isMember(group, me)) {
            return StandIn.answer("1", "您已在该群中");
        }
        String groupType = call.param("groupType", "group");
        JsonObject apply = new JsonObject();
        apply.addProperty("applyId", standIn.newId());
        apply.addProperty("applyUserId", me);
        apply.addProperty("groupId", str(group, "id"));
        apply.addProperty("groupType", groupType);
        apply.addProperty("message", call.param("message", ""));
        apply.addProperty("rejectMessage", "");
        apply.addProperty("createTime", System.currentTimeMillis());
        apply.addProperty("modifyTime", System.currentTimeMillis());
        applies.removeIf(a -> str(a, "applyUserId").equals(me) && str(a, "groupId").equals(str(group, "id"))
                && "0".equals(str(a, "status")));
        applies.add(apply);
        if ("teamGroup".equals(groupType)) {
            apply.addProperty("status", "0");
            pushUnread(str(group, "creatorId"));
            return StandIn.answer("0", "申请已发送，请等待群主审批");
        }
        apply.addProperty("status", "1");
        add(group, java.util.Collections.singletonList(me), me);
        return StandIn.answer("0", "已加入群组");
    }

    /** 我的群收到的申请，和我发出的申请(状态3待审、4已同意、5被拒绝) */
    private Object applyList(Call call) {
        String me = call.user();
        JsonArray list = new JsonArray();
        for (int i = applies.size() - 1; i >= 0; i--) {
            JsonObject apply = applies.get(i);
            JsonObject group = groups.get(str(apply, "groupId"));
            boolean mine = str(apply, "applyUserId").equals(me);
            if (group == null || !mine && !str(group, "creatorId").equals(me)) {
                continue;
            }
            JsonObject item = apply.deepCopy();
            item.addProperty("applyUserName", name(str(apply, "applyUserId")));
            item.addProperty("groupName", str(group, "name"));
            item.addProperty("avatar", "");
            if (mine) {
                item.addProperty("status", String.valueOf(Integer.parseInt(str(apply, "status")) + 3));
            }
            list.add(item);
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", list);
        return answer;
    }

    private int pending(String owner) {
        int count = 0;
        for (JsonObject apply : applies) {
            JsonObject group = groups.get(str(apply, "groupId"));
            if (group != null && str(group, "creatorId").equals(owner) && "0".equals(str(apply, "status"))) {
                count++;
            }
        }
        return count;
    }

    private Object applyUnread(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("count", pending(call.user()));
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", data);
        return answer;
    }

    /** 群主审批：status 1同意(加入群)，2拒绝 */
    private Object applyUpdate(Call call) {
        String me = call.user();
        String status = call.param("status", "");
        for (JsonObject apply : applies) {
            if (str(apply, "applyId").equals(call.param("applyId"))) {
                JsonObject group = groups.get(str(apply, "groupId"));
                if (group == null || !str(group, "creatorId").equals(me)) {
                    return StandIn.answer("1", "只有群主可以审批");
                }
                if (!"0".equals(str(apply, "status")) || !"1".equals(status) && !"2".equals(status)) {
                    return StandIn.answer("1", "申请已处理");
                }
                apply.addProperty("status", status);
                apply.addProperty("modifyTime", System.currentTimeMillis());
                if ("1".equals(status)) {
                    add(group, java.util.Collections.singletonList(str(apply, "applyUserId")), me);
                } else {
                    apply.addProperty("rejectMessage", call.param("message", ""));
                }
                pushUnread(me);
                return StandIn.answer("0", "1".equals(status) ? "已同意" : "已拒绝");
            }
        }
        return StandIn.answer("1", "申请不存在");
    }

    /** 群主未处理的申请数(apply-message) */
    private void pushUnread(String owner) {
        JsonObject body = new JsonObject();
        body.addProperty("count", pending(owner));
        standIn.socket.push(owner, "/user/exchange/amq.direct/apply-message", body);
    }

    /** 我所在的群中群名或成员姓名含q的；matchedMembers为姓名匹配的成员 */
    private Object search(Call call) {
        String q = call.param("q", "");
        int page = Integer.parseInt(call.param("page", "1"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject group : groups.values()) {
            if (!isMember(group, call.user())) {
                continue;
            }
            JsonArray matched = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("members")) {
                if (name(id.getAsString()).contains(q)) {
                    matched.add(name(id.getAsString()));
                }
            }
            if (!q.isEmpty() && (str(group, "name").contains(q) || matched.size() > 0)) {
                JsonObject item = new JsonObject();
                item.addProperty("groupId", str(group, "id"));
                item.addProperty("groupName", str(group, "name"));
                item.addProperty("groupType", str(group, "type"));
                item.addProperty("groupAvatar", "");
                item.addProperty("groupMemberAmount", group.getAsJsonArray("members").size());
                item.addProperty("groupCreator", str(group, "creatorId"));
                item.add("matchedMembers", matched);
                found.add(item);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
            list.add(found.get(i));
        }
        JsonObject answer = StandIn.answer(0, "");
        answer.add("groups", list);
        return answer;
    }

    // ---------------- 群聊消息 ----------------

    /** /app/discussiongroup-chat：{recipient:群id, message:{id, msg(URL编码), file}, referUserIdList} */
    private void chat(ChatSocket.Frame frame) throws Exception {
        if (!"SEND".equals(frame.command)) {
            return;
        }
        JsonObject sent = new JsonParser().parse(frame.body).getAsJsonObject();
        JsonObject group = groups.get(str(sent, "recipient"));
        if (group == null || !isMember(group, frame.user)) {
            StandIn.log("group message dropped: " + frame.user + " is not in " + str(sent, "recipient"));
            return;
        }
        JsonObject in = sent.getAsJsonObject("message");
        JsonObject message = new JsonObject();
        message.addProperty("id", str(in, "id"));
        if (in.has("msg") && !in.get("msg").isJsonNull()) {
            message.addProperty("msg", URLDecoder.decode(str(in, "msg"), "UTF-8"));
        }
        if (in.has("file")) {
            message.addProperty("file", in.get("file").isJsonPrimitive() ? str(in, "file")
                    : StandIn.GSON.toJson(in.get("file")));
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", str(in, "id").isEmpty() ? standIn.newId() : str(in, "id"));
        record.addProperty("sender", frame.user);
        record.addProperty("senderName", name(frame.user));
        record.addProperty("recipient", str(group, "id"));
        record.addProperty("recipientName", str(group, "name"));
        record.addProperty("discussionGroupId", str(group, "id"));
        record.addProperty("discussionGroupName", str(group, "name"));
        record.addProperty("type", "3".equals(str(group, "type")) ? "teamGroup" : "group");
        record.addProperty("time", System.currentTimeMillis());
        if (sent.has("referUserIdList")) {
            record.addProperty("referUserIdList", str(sent, "referUserIdList"));
        }
        record.addProperty("message", StandIn.GSON.toJson(message));
        history.computeIfAbsent(str(group, "id"), k -> new CopyOnWriteArrayList<>()).add(record);
        deliver(group, record);
    }

    /** 投递到每个成员：在线的走socket，不在线的留到message/unpushed/group */
    private void deliver(JsonObject group, JsonObject record) {
        for (JsonElement id : group.getAsJsonArray("members")) {
            String member = id.getAsString();
            if (standIn.socket.online(member)) {
                standIn.socket.push(member, MESSAGES + str(group, "id"), record);
            } else {
                unpushed.computeIfAbsent(member, k -> new CopyOnWriteArrayList<>()).add(record);
            }
        }
    }

    /** /app/mobile-discussiongroup-chating-start-/-end-{gId}：记下读到的时间 */
    private void read(ChatSocket.Frame frame) {
        readTimes.computeIfAbsent(frame.user, k -> new ConcurrentHashMap<>()).put(frame.rest, System.currentTimeMillis());
        standIn.socket.reply(frame, ok());
    }

    /** /app/mobile-chat-records-discussiongroup-{gId}-{cursor}：cursor("now"或时间)之前的一页，按时间先后 */
    private void records(ChatSocket.Frame frame) {
        if (!"SUBSCRIBE".equals(frame.command)) {
            return;
        }
        int dash = frame.rest.lastIndexOf('-');
        String groupId = dash < 0 ? frame.rest : frame.rest.substring(0, dash);
        String cursor = dash < 0 ? "now" : frame.rest.substring(dash + 1);
        long before = "now".equals(cursor) ? Long.MAX_VALUE : Long.parseLong(cursor);
        JsonObject group = groups.get(groupId);
        List<JsonObject> older = new ArrayList<>();
        if (group != null && isMember(group, frame.user)) {
            for (JsonObject record : history.getOrDefault(groupId, new ArrayList<>())) {
                if (record.get("time").getAsLong() < before) {
                    older.add(record);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject record : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
            list.add(record);
        }
        standIn.socket.reply(frame, list);
    }

    /** 撤回自己发的群消息：记录换成撤回通知，并投递给成员 */
    private Object recall(Call call) {
        String me = call.user();
        JsonObject group = groups.get(call.param("chatObjectId", ""));
        List<JsonObject> records = group == null ? new ArrayList<>() : history.getOrDefault(str(group, "id"), new ArrayList<>());
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i);
            if (str(record, "id").equals(call.param("recordId")) && str(record, "sender").equals(me)) {
                JsonObject recalled = record.deepCopy();
                JsonObject message = new JsonObject();
                message.addProperty("type", "system");
                message.addProperty("subType", "recall");
                message.addProperty("msg", name(me) + "撤回了一条消息");
                recalled.addProperty("message", StandIn.GSON.toJson(message));
                records.set(i, recalled);
                deliver(group, recalled);
                return StandIn.answer("0", "");
            }
        }
        return StandIn.answer("1", "消息不存在或不能撤回");
    }

    /** 取走不在线时未推送的群消息 */
    private Object unpushed(Call call) {
        List<JsonObject> pending = call.user() == null ? null : unpushed.remove(call.user());
        JsonArray list = new JsonArray();
        if (pending != null) {
            for (JsonObject record : pending) {
                list.add(record);
            }
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", list);
        return answer;
    }

    // ---------------- 工具 ----------------

    private JsonObject summary(JsonObject group) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(group, "id"));
        o.addProperty("name", str(group, "name"));
        o.addProperty("type", str(group, "type"));
        o.addProperty("creatorId", str(group, "creatorId"));
        o.addProperty("count", group.getAsJsonArray("members").size());
        o.addProperty("avatar", "");
        return o;
    }

    private boolean isMember(JsonObject group, String userId) {
        return userId != null && group.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(userId));
    }

    private static JsonObject ok() {
        return StandIn.answer("0", "");
    }

    private String name(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? "" : str(user, "name");
    }
}
