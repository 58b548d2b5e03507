/*
 * 服务端替身(stand-in)：单聊部分——/app/chat收发、最近会话、历史与未读、聊天开始与结束、未推送消息
 * 及其确认、撤回、会话置顶与删除。不是原服务器。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Chat {

    static final String MESSAGES = "/user/exchange/amq.direct/mobile-messages";
    private static final int PAGE = 20;

    private final StandIn standIn;
    /** 全部单聊消息，按时间先后 */
    private final List<JsonObject> records = new CopyOnWriteArrayList<>();
    /** 还未推送确认的消息id(收信人的) */
    private final Set<String> unpushed = ConcurrentHashMap.newKeySet();
    /** 已读的消息id */
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    /** userId -> 从最近会话中删去的对方(再有消息时回到列表) */
    private final Map<String, Set<String>> removed = new ConcurrentHashMap<>();
    /** userId -> (会话对方 -> 置顶时间) */
    private final Map<String, Map<String, Long>> tops = new ConcurrentHashMap<>();

    /** 运行中的单聊部分，收藏与聊天记录部分(Records)按id取消息用 */
    private static Chat current;

    private Chat(StandIn standIn) {
        this.standIn = standIn;
    }

    /** 按id取单聊消息，没有时为null */
    static JsonObject find(String id) {
        for (JsonObject record : current.records) {
            if (record.get("id").getAsString().equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** 两人之间的消息(不含user清空或删除了的)，按时间先后 */
    static List<JsonObject> records(String user, String other) {
        return current.between(user, other);
    }

    static void register(StandIn standIn) {
        Chat chat = new Chat(standIn);
        current = chat;
        ChatSocket socket = standIn.socket;
        socket.on("/app/chat", chat::send);
        socket.on("/app/mobile-chat-records-user-", frame -> {
            int dash = frame.rest.lastIndexOf('-');
            socket.reply(frame, chat.history(frame.user, frame.rest.substring(0, dash), frame.rest.substring(dash + 1)));
        });
        socket.on("/app/history-user-", frame -> socket.reply(frame, chat.history(frame.user, frame.rest, "now")));
        socket.on("/app/mobile-history-user-", frame -> socket.reply(frame, chat.history(frame.user, frame.rest, "now")));
        socket.on("/app/mobile-unread-user-", frame -> socket.reply(frame, chat.unread(frame.user, frame.rest)));
        socket.on("/app/mobile-chating-start-", frame -> {
            chat.unread(frame.user, frame.rest);
            socket.reply(frame, chat.ack(frame.rest));
        });
        socket.on("/app/mobile-chating-end-", frame -> socket.reply(frame, chat.ack(frame.rest)));
        socket.on("/app/remove-unpushed-", frame -> {
            chat.unpushed.remove(frame.rest.substring(0, frame.rest.lastIndexOf('-')));
            socket.reply(frame, chat.ack(frame.rest));
        });
        socket.on("/app/panel-mobile-recent", frame -> socket.reply(frame, chat.recent(frame.user)));
        socket.on("/app/recent-delete-", frame -> chat.removed.computeIfAbsent(frame.user,
                k -> ConcurrentHashMap.newKeySet()).add(frame.rest.substring(0, frame.rest.indexOf('-'))));
        socket.on("/app/panel-ask-users-", frame -> {
            JsonObject state = chat.ack(frame.rest);
            state.addProperty("online", socket.online(frame.rest));
            socket.reply(frame, state);
        });
        standIn.route("nmaf.baseUrl", "snap-app-im/message/unpushed/single", chat::unpushedSingle);
        standIn.route("nmaf.baseUrl", "snap-app-im/message/unpushed/confirm", call -> {
            chat.confirm(call.user());
            return StandIn.answer("0", "ok");
        });
        standIn.route("nmaf.baseUrl", "snap-app-im/message/recall/single", chat::recall);
        standIn.route("nmaf.baseUrl", "snap-app-im/recent/top", call -> chat.top(call, true));
        standIn.route("nmaf.baseUrl", "snap-app-im/recent/canceltop", call -> chat.top(call, false));
    }

    private JsonObject ack(String id) {
        JsonObject ack = new JsonObject();
        ack.addProperty("userId", id);
        return ack;
    }

    private String name(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? userId : StandIn.str(user, "name");
    }

    /** 客户端发来的单聊消息：存下，送给收信人与发信人自己的各个连接 */
    private void send(ChatSocket.Frame frame) throws Exception {
        JsonObject body = new JsonParser().parse(frame.body).getAsJsonObject();
        JsonObject sent = body.getAsJsonObject("message");
        JsonObject message = new JsonObject();
        message.addProperty("id", sent.has("id") && !sent.get("id").isJsonNull()
                ? sent.get("id").getAsString() : standIn.newId());
        if (sent.has("msg") && !sent.get("msg").isJsonNull()) {
            message.addProperty("msg", URLDecoder.decode(sent.get("msg").getAsString(), "UTF-8"));
        }
        if (sent.has("file")) {
            message.add("file", sent.get("file"));
        }
        String recipient = body.get("recipient").getAsString();
        JsonObject record = new JsonObject();
        record.addProperty("id", message.get("id").getAsString());
        record.addProperty("sender", frame.user);
        record.addProperty("senderName", name(frame.user));
        record.addProperty("recipient", recipient);
        record.addProperty("recipientName", name(recipient));
        record.addProperty("type", "user");
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("message", StandIn.GSON.toJson(message));
        records.add(record);
        removed.getOrDefault(frame.user, new java.util.HashSet<String>()).remove(recipient);
        removed.getOrDefault(recipient, new java.util.HashSet<String>()).remove(frame.user);
        unpushed.add(record.get("id").getAsString());
        deliver(record);
    }

    private void deliver(JsonObject record) {
        String recipient = record.get("recipient").getAsString();
        standIn.socket.push(recipient, MESSAGES, record);
        if (!recipient.equals(record.get("sender").getAsString())) {
            standIn.socket.push(record.get("sender").getAsString(), MESSAGES, record);
        }
    }

    /** 两人之间的消息，按时间先后 */
    private List<JsonObject> between(String user, String other) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records) {
            String sender = record.get("sender").getAsString();
            String recipient = record.get("recipient").getAsString();
            if ((sender.equals(user) && recipient.equals(other) || sender.equals(other) && recipient.equals(user))
                    && !Records.hidden(user, other, record)) {
                found.add(record);
            }
        }
        return found;
    }

    /** 游标之前(cursor为"now"时为最新)的一页历史消息，按时间先后 */
    private JsonArray history(String user, String other, String cursor) {
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject record : between(user, other)) {
            if ("now".equals(cursor) || record.get("time").getAsLong() < Long.parseLong(cursor)) {
                older.add(record);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject record : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
            page.add(record);
        }
        return page;
    }

    /** 对方发来而未读的消息，取出即为已读 */
    private JsonArray unread(String user, String other) {
        JsonArray found = new JsonArray();
        for (JsonObject record : between(user, other)) {
            if (record.get("recipient").getAsString().equals(user) && read.add(record.get("id").getAsString())) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * 最近会话：每个会话对方一条(删去的除外)，带最后一条消息、未读数与置顶；再加上有消息的群，
     * 以及订阅号、工作通知、各微应用与会议的会话
     */
    private JsonArray recent(String user) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject record : records) {
            String sender = record.get("sender").getAsString();
            String other = sender.equals(user) ? record.get("recipient").getAsString() : sender;
            if (sender.equals(user) || record.get("recipient").getAsString().equals(user)) {
                last.put(other, record);
                boolean unreadByMe = !sender.equals(user) && !read.contains(record.get("id").getAsString());
                counts.merge(other, unreadByMe ? 1 : 0, Integer::sum);
            }
        }
        Map<String, Long> myTops = tops.getOrDefault(user, new ConcurrentHashMap<>());
        JsonArray list = new JsonArray();
        last.keySet().removeAll(removed.getOrDefault(user, new java.util.HashSet<String>()));
        for (Map.Entry<String, JsonObject> entry : last.entrySet()) {
            JsonObject item = new JsonObject();
            JsonObject other = standIn.user(entry.getKey());
            item.addProperty("userId", entry.getKey());
            item.addProperty("name", name(entry.getKey()));
            item.addProperty("dept", other == null ? "" : Accounts.deptName(standIn, StandIn.str(other, "deptId")));
            item.addProperty("type", "user");
            item.addProperty("time", entry.getValue().get("time").getAsLong());
            item.add("message", entry.getValue().get("message"));
            item.addProperty("newMsgCtr", counts.get(entry.getKey()));
            item.addProperty("topFlag", myTops.containsKey(entry.getKey()) ? 1 : 0);
            item.addProperty("topTime", myTops.getOrDefault(entry.getKey(), 0L));
            list.add(item);
        }
        list.addAll(Groups.recent(user));
        list.addAll(OfficialAccounts.recent(standIn, user));
        list.addAll(Teams.recent(user));
        return list;
    }

    /** 收信人还未确认推送的消息 */
    private Object unpushedSingle(Call call) {
        String user = call.user();
        JsonArray data = new JsonArray();
        for (JsonObject record : records) {
            if (record.get("recipient").getAsString().equals(user) && unpushed.contains(record.get("id").getAsString())) {
                data.add(record);
            }
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("data", data);
        return answer;
    }

    private void confirm(String user) {
        for (JsonObject record : records) {
            if (record.get("recipient").getAsString().equals(user)) {
                unpushed.remove(record.get("id").getAsString());
            }
        }
    }

    /** 撤回自己发的消息：换成撤回的系统消息，再送给双方 */
    private Object recall(Call call) {
        for (JsonObject record : records) {
            if (record.get("id").getAsString().equals(call.param("recordId"))
                    && record.get("sender").getAsString().equals(call.user())) {
                JsonObject message = new JsonObject();
                message.addProperty("id", call.param("recordId"));
                message.addProperty("type", "system");
                message.addProperty("subType", "recall");
                message.addProperty("msg", name(call.user()) + "撤回了一条消息");
                record.addProperty("message", StandIn.GSON.toJson(message));
                deliver(record);
                return StandIn.answer("0", "撤回成功");
            }
        }
        return StandIn.answer("1", "消息不存在");
    }

    private Object top(Call call, boolean top) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        Map<String, Long> myTops = tops.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        if (top) {
            myTops.put(call.param("contactId"), System.currentTimeMillis());
        } else {
            myTops.remove(call.param("contactId"));
        }
        return StandIn.answer("0", top ? "置顶成功" : "取消置顶成功");
    }
}
