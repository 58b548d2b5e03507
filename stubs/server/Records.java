/*
 * 服务端替身(stand-in)，不是原服务器：聊天记录与收藏部分——mobile/record/*(清空、删除聊天记录，单聊与群聊的图片)、
 * collection/add、/list、/remark、/delete。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Records {

    private static final int PAGE = 20;

    /** 收藏：userId -> 收藏记录，新的在前 */
    private static final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();

    private Records() {
    }

    static void register(final StandIn standIn) {
        standIn.route("nmaf.baseUrl", "snap-app-im/collection/add", call -> {
            String user = call.user();
            if (user == null) {
                return StandIn.answer("1", "未登录");
            }
            JsonObject record = "public_account_article".equals(call.param("type"))
                    ? article(call.param("id"))
                    : null;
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
}
