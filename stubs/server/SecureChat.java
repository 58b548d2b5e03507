/*
 * 服务端替身(stand-in)，不是原服务器：密聊部分——聊天socket的/app/mobile-security-chat(发消息)、
 * -invite-(邀请)、-open-(进入)、-close-(离开)、/app/security-chat-record-confirm-(已读确认)，
 * 消息经/user/exchange/amq.direct/security-mobile-messages推给双方；以及HTTP的screenshot/confirm：
 * 收到截屏通知的一方以它确认，否则是报告截屏，通知(notification_screenshot)送给开着与其密聊的对方。
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SecureChat {

    static final String MESSAGES = "/user/exchange/amq.direct/security-mobile-messages";
    static final String ONLINE_CHANGE = "/topic/online-change-";
    static final String REFRESH = "/user/exchange/amq.direct/refresh-messages";

    /** 已邀请的密聊：邀请人 + ">" + 被邀请人，关闭后去掉 */
    private static final Set<String> invited = ConcurrentHashMap.newKeySet();
    /** 进入了密聊的：用户 + ">" + 对方 */
    private static final Set<String> open = ConcurrentHashMap.newKeySet();
    /** 密聊消息：id -> 消息，已读确认时记下读者 */
    private static final Map<String, JsonObject> messages = new ConcurrentHashMap<>();
    /** 收到截屏通知还未确认的用户 */
    private static final Set<String> noticed = ConcurrentHashMap.newKeySet();

    private SecureChat() {
    }

    static void register(final StandIn standIn) {
        final ChatSocket socket = standIn.socket;

        socket.on("/app/mobile-security-chat-invite-", frame -> {
            String target = frame.rest;
            if (standIn.user(target) == null || target.equals(frame.user)) {
                return;
            }
            // 邀请只推给被邀请人；同一对之间只送一次，直到密聊关闭
            if (invited.add(frame.user + ">" + target)) {
                JsonObject body = new JsonObject();
                body.addProperty("msg", standIn.user(frame.user).get("name").getAsString() + "邀请你进行密聊");
                standIn.socket.push(target, MESSAGES, record(standIn, frame.user, target, standIn.newId(), body));
            }
        });

        socket.on("/app/mobile-security-chat-open-", frame -> {
            String target = frame.rest;
            open.add(frame.user + ">" + target);
            JsonObject state = new JsonObject();
            state.addProperty("userId", target);
            state.addProperty("online", open.contains(target + ">" + frame.user) ? 2 : socket.online(target) ? 1 : 0);
            if ("SUBSCRIBE".equals(frame.command)) {
                socket.reply(frame, state);
            }
            socket.broadcast(ONLINE_CHANGE + frame.user, "2");
        });

        socket.on("/app/mobile-security-chat-close-", frame -> {
            String target = frame.rest;
            open.remove(frame.user + ">" + target);
            invited.remove(frame.user + ">" + target);
            invited.remove(target + ">" + frame.user);
            if ("SUBSCRIBE".equals(frame.command)) {
                socket.reply(frame, StandIn.answer(0, "已关闭"));
            }
            socket.broadcast(ONLINE_CHANGE + frame.user, socket.online(frame.user) ? "1" : "0");
        });

        socket.on("/app/mobile-security-chat", frame -> {
            if (!"SEND".equals(frame.command) || !frame.rest.isEmpty()) {
                return;
            }
            JsonObject sent = new JsonParser().parse(frame.body).getAsJsonObject();
            String recipient = sent.get("recipient").getAsString();
            if (standIn.user(recipient) == null) {
                return;
            }
            JsonObject in = sent.getAsJsonObject("message");
            JsonObject body = new JsonObject();
            body.addProperty("msg", in.has("msg") && !in.get("msg").isJsonNull() ? decode(in.get("msg").getAsString()) : "");
            if (in.has("file") && !in.get("file").isJsonNull()) {
                body.add("file", in.get("file").isJsonObject() ? in.get("file")
                        : new JsonParser().parse(in.get("file").getAsString()));
            }
            String id = in.has("id") && !in.get("id").isJsonNull() ? in.get("id").getAsString() : standIn.newId();
            deliver(standIn, frame.user, recipient, id, body);
        });

        // 已读确认：读者为会话用户，记在消息上
        socket.on("/app/security-chat-record-confirm-", frame -> {
            JsonObject message = messages.get(frame.rest);
            if (message != null && frame.user.equals(message.get("recipient").getAsString())) {
                message.addProperty("readBy", frame.user);
            }
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/screenshot/confirm", call -> {
            if (call.user() == null) {
                return StandIn.answer(1, "未登录");
            }
            if (noticed.remove(call.user())) {
                return StandIn.answer(0, "已确认");
            }
            // 报告截屏：在线的对方经socket收到(ImProvider的刷新消息)，不在线的由contact/refreshall取走
            JsonObject body = new JsonObject();
            body.addProperty("msg", standIn.user(call.user()).get("name").getAsString() + "对密聊截了屏");
            for (String pair : open) {
                String target = pair.substring(0, pair.indexOf('>'));
                if (pair.equals(target + ">" + call.user())) {
                    JsonObject notice = new JsonObject();
                    notice.addProperty("type", "notification_screenshot");
                    notice.addProperty("sender", call.user());
                    notice.addProperty("message", StandIn.GSON.toJson(body));
                    if (socket.online(target)) {
                        socket.push(target, REFRESH, notice);
                    } else {
                        Contacts.refresh(target, "notification_screenshot", body);
                    }
                    noticed.add(target);
                }
            }
            return StandIn.answer(0, "已通知对方");
        });
    }

    /** 一条密聊消息推给收件人与发件人(发件人的各端据此确认发送) */
    private static void deliver(StandIn standIn, String sender, String recipient, String id, JsonObject body) {
        JsonObject message = record(standIn, sender, recipient, id, body);
        standIn.socket.push(recipient, MESSAGES, message);
        standIn.socket.push(sender, MESSAGES, message);
    }

    private static JsonObject record(StandIn standIn, String sender, String recipient, String id, JsonObject body) {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("sender", sender);
        message.addProperty("senderName", standIn.user(sender).get("name").getAsString());
        message.addProperty("recipient", recipient);
        message.addProperty("recipientName", standIn.user(recipient).get("name").getAsString());
        message.addProperty("type", "security");
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("message", StandIn.GSON.toJson(body));
        messages.put(id, message);
        return message;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception notEncoded) {
            return text;
        }
    }
}
