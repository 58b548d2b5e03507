/*
 * 服务端替身(stand-in)，不是原服务器：聊天记录与收藏部分——mobile/record/*(清空、删除聊天记录，单聊的图片)、
 * collection/add(单聊消息与公众号文章)、/list、/remark、/delete。清空与删除了的消息不再出现在该用户的单聊历史中，
 * 微应用会话与工作通知会话的通知也是(清空时chatObjectId为应用id或"work")。
 */
package server;

import static server.StandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Records {

    private static final int PAGE = 20;

    /** 清空的聊天记录：userId + ">" + 会话对方 -> 清空时间，此前的消息对该用户不再有 */
    private static final Map<String, Long> cleared = new ConcurrentHashMap<>();
    /** 删除的消息：userId -> 消息id */
    private static final Map<String, Set<String>> deleted = new ConcurrentHashMap<>();
    /** 收藏：userId -> 收藏记录，新的在前 */
    private static final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();

    private Records() {
    }

    static void register(final StandIn standIn) {
        // 清空聊天记录：单聊为与chatObjectId的会话，群聊为该群
        StandIn.Route clear = call -> {
            String other = call.param("chatObjectId", "");
            if (call.user() == null || other.isEmpty()) {
                return StandIn.answer("1", "清空聊天记录失败");
            }
            cleared.put(call.user() + ">" + other, System.currentTimeMillis());
            return StandIn.answer("0", "清空成功");
        };
        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/record/clear/single", clear);
        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/record/clear/group", clear);

        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/record/delete/single", call -> {
            JsonObject record = Chat.find(call.param("recordId"));
            String user = call.user();
            if (user == null || record == null || !(user.equals(str(record, "sender")) || user.equals(str(record, "recipient")))) {
                return StandIn.answer("1", "消息不存在");
            }
            deleted.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(str(record, "id"));
            return StandIn.answer("0", "删除成功");
        });
        // 群聊与公众号的消息：记下删除的id
        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/record/delete/group", call -> {
            if (call.user() == null || call.param("recordId", "").isEmpty()) {
                return StandIn.answer("1", "消息不存在");
            }
            deleted.computeIfAbsent(call.user(), k -> ConcurrentHashMap.newKeySet()).add(call.param("recordId"));
            return StandIn.answer("0", "删除成功");
        });

        // 与contact的单聊中、群contact中的图片，新的在前
        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/record/single/images",
                call -> images(call.user() == null ? null : Chat.records(call.user(), call.param("contact", ""))));
        standIn.route("nmaf.baseUrl", "snap-app-im/mobile/record/group/images",
                call -> images(Groups.records(call.user(), call.param("contact", ""))));

        standIn.route("nmaf.baseUrl", "snap-app-im/collection/add", call -> {
            String user = call.user();
            if (user == null) {
                return StandIn.answer("1", "未登录");
            }
            JsonObject record = "public_account_article".equals(call.param("type"))
                    ? article(call.param("id"))
                    : "user".equals(call.param("type")) ? chatMessage(standIn, user, call.param("id")) : null;
            if (record == null) {
                return StandIn.answer("1", "收藏的内容不存在");
            }
            List<JsonObject> mine = collections.computeIfAbsent(user, k -> new CopyOnWriteArrayList<JsonObject>());
            for (JsonObject kept : mine) {
                if (kept.get("sourceId").getAsString().equals(record.get("sourceId").getAsString())) {
                    return StandIn.answer("1", "已收藏");
                }
            }
            record.addProperty("id", standIn.newId());
            record.addProperty("userId", user);
            record.addProperty("time", System.currentTimeMillis());
            record.add("remarks", new JsonArray());
            mine.add(0, record);
            return StandIn.answer("0", "收藏成功");
        });

        // 一页收藏，time为上一页最后一条的收藏时间
        standIn.route("nmaf.baseUrl", "snap-app-im/collection/list", call -> {
            long before = Long.parseLong(call.param("time", String.valueOf(Long.MAX_VALUE)));
            JsonArray result = new JsonArray();
            for (JsonObject record : mine(call.user())) {
                if (record.get("time").getAsLong() < before && result.size() < PAGE) {
                    result.add(record);
                }
            }
            JsonObject answer = StandIn.answer("0", "成功");
            answer.add("result", result);
            return answer;
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/collection/remark", call -> {
            JsonObject record = find(call.user(), call.param("id"));
            if (record == null) {
                return StandIn.answer("1", "收藏不存在");
            }
            JsonArray remarks = new JsonArray();
            remarks.add(call.param("remarks", ""));
            record.add("remarks", remarks);
            return StandIn.answer("0", "备注已保存");
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/collection/delete", call -> {
            JsonObject record = find(call.user(), call.param("id"));
            if (record == null) {
                return StandIn.answer("1", "收藏不存在");
            }
            mine(call.user()).remove(record);
            return StandIn.answer("0", "删除成功");
        });
    }

    /** 会话对方在user那里是否不再有这条消息(清空或删除了) */
    static boolean hidden(String user, String other, JsonObject record) {
        Long clearedAt = cleared.get(user + ">" + other);
        Set<String> mine = deleted.get(user);
        return clearedAt != null && record.get("time").getAsLong() <= clearedAt
                || mine != null && mine.contains(str(record, "id"));
    }

    /** 收藏的单聊消息：发送者的姓名、部门、职务，消息体原样 */
    private static JsonObject chatMessage(StandIn standIn, String user, String id) {
        JsonObject message = Chat.find(id);
        if (message == null || !(user.equals(str(message, "sender")) || user.equals(str(message, "recipient")))) {
            return null;
        }
        JsonObject sender = standIn.user(str(message, "sender"));
        JsonObject record = new JsonObject();
        record.addProperty("sourceId", id);
        record.addProperty("type", "user");
        record.addProperty("sender", str(message, "sender"));
        record.addProperty("senderName", str(message, "senderName"));
        record.addProperty("senderDept", sender == null ? "" : Accounts.deptName(standIn, StandIn.str(sender, "deptId")));
        record.addProperty("senderPosition", sender == null ? "" : StandIn.str(sender, "pos"));
        record.addProperty("recipient", str(message, "recipient"));
        record.addProperty("message", str(message, "message"));
        return record;
    }

    /** 收藏的公众号文章：消息体为{"file":{"from":"public_account_article","content":文章}} */
    private static JsonObject article(String articleId) {
        JsonObject article = OfficialAccounts.article(articleId);
        if (article == null) {
            return null;
        }
        JsonObject account = OfficialAccounts.account(article.get("pubAccountId").getAsString());
        JsonObject content = new JsonObject();
        content.addProperty("articleId", articleId);
        content.addProperty("title", article.get("title").getAsString());
        content.addProperty("brief", article.get("brief").getAsString());
        content.addProperty("avatar", article.get("avatar").getAsString());
        content.addProperty("url", OfficialAccounts.articleUrl(article));
        content.addProperty("time", article.get("time").getAsLong());
        content.addProperty("pubAccountId", account.get("id").getAsString());
        content.addProperty("pubAccountName", account.get("name").getAsString());
        content.addProperty("pubAccountAvatar", account.get("avatar").getAsString());
        JsonObject file = new JsonObject();
        file.addProperty("from", "public_account_article");
        file.add("content", content);
        JsonObject body = new JsonObject();
        body.add("file", file);
        JsonObject record = new JsonObject();
        record.addProperty("sourceId", articleId);
        record.addProperty("type", "public_account_article");
        record.addProperty("sender", account.get("id").getAsString());
        record.addProperty("senderName", account.get("name").getAsString());
        record.addProperty("introduce", account.get("introduction").getAsString());
        record.addProperty("message", StandIn.GSON.toJson(body));
        return record;
    }

    private static List<JsonObject> mine(String user) {
        List<JsonObject> mine = user == null ? null : collections.get(user);
        return mine == null ? new CopyOnWriteArrayList<JsonObject>() : mine;
    }

    private static JsonObject find(String user, String id) {
        for (JsonObject record : mine(user)) {
            if (record.get("id").getAsString().equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** 聊天记录中的图片，新的在前；records为null(未登录或不是群成员)时为空 */
    private static JsonObject images(List<JsonObject> records) {
        JsonArray result = new JsonArray();
        if (records != null) {
            for (int i = records.size() - 1; i >= 0; i--) {
                JsonObject message = new JsonParser().parse(str(records.get(i), "message")).getAsJsonObject();
                // 单聊消息的file是对象，群聊消息的是JSON文本
                JsonElement sent = message.get("file");
                JsonObject file = sent == null ? null : sent.isJsonObject() ? sent.getAsJsonObject()
                        : sent.isJsonPrimitive() ? new JsonParser().parse(sent.getAsString()).getAsJsonObject() : null;
                if (file != null && "image".equals(str(file, "from"))) {
                    JsonObject image = new JsonObject();
                    for (String key : new String[]{"id", "name", "from", "imageWidth", "imageHeight",
                            "mthumbnailWidth", "mthumbnailHeight"}) {
                        image.add(key, file.get(key));
                    }
                    image.add("time", records.get(i).get("time"));
                    result.add(image);
                }
            }
        }
        JsonObject answer = StandIn.answer("0", "成功");
        answer.add("result", result);
        return answer;
    }
}
