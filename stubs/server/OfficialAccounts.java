/*
 * 服务端替身(stand-in)，不是原服务器：公众号与微应用部分——publicaccount/*(关注、详情、关注列表、消息提醒)、
 * 公众号搜索、公众号会话列表、文章页，关注后公众号的文章消息经聊天socket实时推给用户；
 * 微应用列表(microapp/list)、微应用的页面与通知(应用会话与系统工作会话的历史)，
 * 以及资讯(micro/info)、阅读历史(read/history)、推送说明(push/instruction)页面。
 * 公众号、文章、微应用与其通知是seed中的管理员内容(officialAccounts、officialArticles、microApps、
 * microAppNotices、pushInstruction)。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OfficialAccounts {

    /** 单聊消息(含公众号消息)的推送目的地 */
    static final String MESSAGES = "/user/exchange/amq.direct/mobile-messages";

    /** 公众号：id -> 公众号 */
    private static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** 文章：articleId -> 文章 */
    private static final Map<String, JsonObject> articles = new LinkedHashMap<>();
    /** 关注：userId -> (公众号id -> 消息提醒状态"1"/"0")，按关注先后 */
    private static final Map<String, Map<String, String>> follows = new ConcurrentHashMap<>();
    /** 推给用户的各公众号的最近一条消息：userId -> (公众号id -> 消息) */
    private static final Map<String, Map<String, JsonObject>> lastMessages = new ConcurrentHashMap<>();
    /** 阅读过的文章：userId -> articleId列表 */
    private static final Map<String, List<String>> reads = new ConcurrentHashMap<>();

    private OfficialAccounts() {
    }

    static void register(final StandIn standIn) {
        for (JsonElement account : standIn.array("officialAccounts")) {
            accounts.put(account.getAsJsonObject().get("id").getAsString(), account.getAsJsonObject());
        }
        for (JsonElement article : standIn.array("officialArticles")) {
            articles.put(article.getAsJsonObject().get("articleId").getAsString(), article.getAsJsonObject());
        }

        standIn.route("nmaf.baseUrl", "snap-app-im/publicaccount/followed", call -> {
            JsonArray data = new JsonArray();
            for (String id : followed(call.user()).keySet()) {
                data.add(brief(accounts.get(id)));
            }
            return ok(data);
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/publicaccount/detail", call -> {
            JsonObject account = accounts.get(call.param("publicAccountId", ""));
            if (account == null) {
                return StandIn.answer("1", "公众号不存在");
            }
            Map<String, String> mine = followed(call.user());
            JsonObject data = brief(account);
            data.addProperty("organization", account.get("organization").getAsString());
            data.addProperty("followStatus", mine.containsKey(account.get("id").getAsString()) ? "1" : "0");
            data.addProperty("notificationStatus", mine.containsKey(account.get("id").getAsString())
                    ? mine.get(account.get("id").getAsString()) : "0");
            return ok(data);
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/publicaccount/follow", call -> {
            String user = call.user();
            JsonObject account = accounts.get(call.param("followedId", ""));
            if (user == null || account == null) {
                return StandIn.answer("1", account == null ? "公众号不存在" : "未登录");
            }
            String id = account.get("id").getAsString();
            if (!followed(user).containsKey(id)) {
                followed(user).put(id, "1");
                // 关注后公众号把它的文章推给用户
                push(standIn, user, account);
            }
            return ok(status("1"));
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/publicaccount/unfollow", call -> {
            if (followed(call.user()).remove(call.param("followedId", "")) == null) {
                return StandIn.answer("1", "未关注该公众号");
            }
            Map<String, JsonObject> last = lastMessages.get(call.user());
            if (last != null) {
                last.remove(call.param("followedId"));
            }
            return ok(status("0"));
        });

        standIn.route("nmaf.baseUrl", "snap-app-im/publicaccount/notification/update", call -> {
            Map<String, String> mine = followed(call.user());
            String id = call.param("publicAccountId", "");
            String status = call.param("status", "");
            if (!mine.containsKey(id) || !("0".equals(status) || "1".equals(status))) {
                return StandIn.answer("1", "未关注该公众号");
            }
            mine.put(id, status);
            return ok(status(status));
        });

        // 文章页：消息中文章的url所指，记下会话用户的阅读
        standIn.route("nmaf.baseUrl", "snap-app-im/publicaccount/article/", call -> {
            JsonObject article = articles.get(call.sub);
            if (article == null) {
                call.status = 404;
                return "<html><body>文章不存在</body></html>";
            }
            if (call.user() != null) {
                List<String> mine = reads.computeIfAbsent(call.user(), k -> new ArrayList<String>());
                mine.remove(call.sub);
                mine.add(0, call.sub);
            }
            return "<html><head><title>" + article.get("title").getAsString() + "</title></head><body><h1>"
                    + article.get("title").getAsString() + "</h1>" + article.get("content").getAsString()
                    + "</body></html>";
        });

        // 公众号搜索：名称含q的公众号，每页Constant.SEARCH_CONTACT_NUM(10)个，page从1起
        standIn.route("nmaf.baseUrl", "snap-app-im/search/official", call -> {
            String q = call.param("q", "");
            int page = Integer.parseInt(call.param("page", "1"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject account : accounts.values()) {
                if (!q.isEmpty() && account.get("name").getAsString().contains(q)) {
                    found.add(account);
                }
            }
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * 10; i >= 0 && i < found.size() && i < page * 10; i++) {
                data.add(brief(found.get(i)));
            }
            return ok(data);
        });

        // 订阅号会话列表：关注的公众号各自推来的最近一条消息
        standIn.route("nmaf.baseUrl", "snap-app-im/panel-recent-public-account", call -> {
            JsonArray data = new JsonArray();
            Map<String, JsonObject> last = lastMessages.get(String.valueOf(call.user()));
            if (last != null) {
                for (JsonObject message : last.values()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("userId", message.get("sender").getAsString());
                    item.addProperty("name", message.get("senderName").getAsString());
                    item.addProperty("type", message.get("type").getAsString());
                    item.addProperty("avatar", message.get("avatar").getAsString());
                    item.addProperty("message", message.get("message").getAsString());
                    item.addProperty("time", message.get("time").getAsLong());
                    item.addProperty("chatTime", message.get("time").getAsLong());
                    data.add(item);
                }
            }
            return ok(data);
        });

        // 微应用列表：按机构分组
        standIn.route("nmaf.baseUrl", "co/mobile/microapp/list", call -> {
            Map<String, JsonObject> orgs = new LinkedHashMap<>();
            for (JsonElement element : standIn.array("microApps")) {
                JsonObject app = element.getAsJsonObject();
                JsonObject org = orgs.get(app.get("orgId").getAsString());
                if (org == null) {
                    org = new JsonObject();
                    org.addProperty("orgId", app.get("orgId").getAsString());
                    org.addProperty("orgName", app.get("orgName").getAsString());
                    org.addProperty("admin", false);
                    org.addProperty("personal", false);
                    org.add("appList", new JsonArray());
                    orgs.put(app.get("orgId").getAsString(), org);
                }
                JsonObject item = new JsonObject();
                for (String key : new String[]{"appId", "name", "introduction", "typePriority", "typeName", "ownState"}) {
                    item.addProperty(key, app.get(key).getAsString());
                }
                item.addProperty("redirectUri", redirectUri(app));
                org.getAsJsonArray("appList").add(item);
            }
            JsonArray result = new JsonArray();
            for (JsonObject org : orgs.values()) {
                result.add(org);
            }
            JsonObject answer = StandIn.answer("0", "");
            answer.add("result", result);
            return answer;
        });

        // 微应用发给用户的通知(seed的microAppNotices)：各应用会话的历史，以及系统工作会话(work)的历史
        for (JsonElement element : standIn.array("microApps")) {
            final JsonObject app = element.getAsJsonObject();
            standIn.socket.on("/app/mobile-chat-records-user-" + app.get("appId").getAsString() + "-", frame ->
                    standIn.socket.reply(frame, shown(frame.user, app.get("appId").getAsString(),
                            notices(standIn, frame.user, app.get("appId").getAsString(), frame.rest))));
        }
        standIn.socket.on("/app/mobile-chat-records-user-work-", frame ->
                standIn.socket.reply(frame, shown(frame.user, "work", notices(standIn, frame.user, null, frame.rest))));

        // 微应用的页面：microapp/page/{appId}
        standIn.route("nmaf.baseUrl", "co/mobile/microapp/page/", call -> {
            for (JsonElement element : standIn.array("microApps")) {
                JsonObject app = element.getAsJsonObject();
                if (app.get("appId").getAsString().equals(call.sub)) {
                    return "<html><body><h1>" + app.get("name").getAsString() + "</h1><p>"
                            + app.get("introduction").getAsString() + "</p></body></html>";
                }
            }
            call.status = 404;
            return "<html><body>应用不存在</body></html>";
        });

        // 资讯页：各公众号的文章
        standIn.route("nmaf.baseUrl", "co/mobile/micro/info", call -> {
            StringBuilder page = new StringBuilder("<html><body><h1>资讯</h1><ul>");
            for (JsonObject article : articles.values()) {
                page.append(link(article));
            }
            return page.append("</ul></body></html>").toString();
        });

        // 阅读历史：会话用户打开过的文章，最近的在前
        standIn.route("nmaf.baseUrl", "co/mobile/read/history", call -> {
            StringBuilder page = new StringBuilder("<html><body><h1>阅读历史</h1><ul>");
            List<String> mine = reads.get(String.valueOf(call.user()));
            if (mine == null || mine.isEmpty()) {
                page.append("<li>暂无阅读记录</li>");
            } else {
                for (String id : mine) {
                    page.append(link(articles.get(id)));
                }
            }
            return page.append("</ul></body></html>").toString();
        });

        standIn.route("nmaf.baseUrl", "co/mobile/push/instruction", call ->
                "<html><body><h1>推送说明</h1>" + standIn.seed.get("pushInstruction").getAsString() + "</body></html>");
    }

    /**
     * 微应用的通知，游标(时间，或"now")之前的：appId为null时是系统工作会话的(发送者为"work")，
     * 否则是该应用会话的(发送者为应用)。
     */
    private static JsonArray notices(StandIn standIn, String user, String appId, String cursor) {
        JsonArray page = new JsonArray();
        for (JsonElement element : standIn.array("microAppNotices")) {
            JsonObject notice = element.getAsJsonObject();
            String from = notice.get("appId").getAsString();
            long time = notice.get("time").getAsLong();
            if (appId != null && !appId.equals(from) || !"now".equals(cursor) && time >= Long.parseLong(cursor)) {
                continue;
            }
            JsonObject app = null;
            for (JsonElement a : standIn.array("microApps")) {
                if (from.equals(a.getAsJsonObject().get("appId").getAsString())) {
                    app = a.getAsJsonObject();
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("msg", notice.get("msg").getAsString());
            body.addProperty("url", redirectUri(app));
            body.addProperty("fun", "");
            body.addProperty("funname", app.get("name").getAsString());
            body.addProperty("appid", from);
            JsonObject message = new JsonObject();
            message.addProperty("id", notice.get("id").getAsString() + "-" + user);
            message.addProperty("sender", appId == null ? "work" : from);
            message.addProperty("senderName", app.get("name").getAsString());
            message.addProperty("recipient", user);
            message.addProperty("type", appId == null ? "user" : "micro_app_msg");
            message.addProperty("time", time);
            message.addProperty("message", StandIn.GSON.toJson(body));
            page.add(message);
        }
        return page;
    }

    /** 会话chat(应用id或"work")的历史中，用户清空或删除了的通知除外(最近会话仍按全部通知) */
    private static JsonArray shown(String user, String chat, JsonArray notices) {
        JsonArray page = new JsonArray();
        for (JsonElement notice : notices) {
            if (!Records.hidden(user, chat, notice.getAsJsonObject())) {
                page.add(notice);
            }
        }
        return page;
    }

    /** 微应用的redirectUri：相对路径("/"起)前加服务地址；关键字(如pan、mail)原样，应用按它打开原生页面 */
    private static String redirectUri(JsonObject app) {
        String uri = app.get("redirectUri").getAsString();
        return uri.startsWith("/") ? System.getProperty("nmaf.baseUrl") + uri : uri;
    }

    /** 公众号把它的文章作为一条消息推给用户(收件人为公众号id，如群消息) */
    private static void push(StandIn standIn, String user, JsonObject account) {
        String id = account.get("id").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject article : articles.values()) {
            if (id.equals(article.get("pubAccountId").getAsString())) {
                JsonObject item = new JsonObject();
                item.addProperty("articleId", article.get("articleId").getAsString());
                item.addProperty("title", article.get("title").getAsString());
                item.addProperty("brief", article.get("brief").getAsString());
                item.addProperty("avatar", article.get("avatar").getAsString());
                item.addProperty("url", articleUrl(article));
                item.addProperty("time", article.get("time").getAsLong());
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("msg", list.get(0).getAsJsonObject().get("title").getAsString());
        body.add("publicAccountMsg", list);
        JsonObject message = new JsonObject();
        message.addProperty("id", standIn.newId());
        message.addProperty("sender", id);
        message.addProperty("senderName", account.get("name").getAsString());
        message.addProperty("recipient", id);
        message.addProperty("recipientName", account.get("name").getAsString());
        message.addProperty("name", account.get("name").getAsString());
        message.addProperty("avatar", account.get("avatar").getAsString());
        message.addProperty("type", "1".equals(account.get("type").getAsString()) ? "public_account_1" : "public_account_0");
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("message", StandIn.GSON.toJson(body));
        lastMessages.computeIfAbsent(user, k -> new ConcurrentHashMap<String, JsonObject>()).put(id, message);
        standIn.socket.push(user, MESSAGES, message);
        if ("public_account_1".equals(message.get("type").getAsString())) {
            // 订阅号的消息也更新消息列表中的"订阅号"会话
            standIn.socket.push(user, MESSAGES, subscriptions(standIn.newId(), message));
        }
    }

    /** 订阅号会话("public_account")的一条消息：收件人为"订阅号"，内容同公众号的消息 */
    private static JsonObject subscriptions(String id, JsonObject message) {
        JsonObject folded = message.deepCopy();
        folded.addProperty("id", id);
        folded.addProperty("userId", "public_account");
        folded.addProperty("name", "订阅号");
        folded.addProperty("recipient", "public_account");
        folded.addProperty("recipientName", "订阅号");
        folded.addProperty("type", "public_account");
        return folded;
    }

    /**
     * 最近会话中公众号与微应用的会话：订阅号(关注的订阅号最近推来的消息)、系统工作会话("work")与各微应用的会话
     * (各自最近的通知)
     */
    static JsonArray recent(StandIn standIn, String user) {
        JsonArray list = new JsonArray();
        JsonArray followed = new JsonArray();
        for (JsonObject message : lastMessages.getOrDefault(user, new ConcurrentHashMap<String, JsonObject>()).values()) {
            if ("public_account_1".equals(message.get("type").getAsString())) {
                followed.add(message);
            }
        }
        if (followed.size() > 0) {
            JsonObject newest = latest(followed);
            list.add(subscriptions(newest.get("id").getAsString(), newest));
        }
        JsonArray work = notices(standIn, user, null, "now");
        if (work.size() > 0) {
            list.add(row(latest(work), "work", "工作通知"));
        }
        for (JsonElement element : standIn.array("microApps")) {
            JsonObject app = element.getAsJsonObject();
            JsonArray mine = notices(standIn, user, app.get("appId").getAsString(), "now");
            if (mine.size() > 0) {
                list.add(row(latest(mine), app.get("appId").getAsString(), app.get("name").getAsString()));
            }
        }
        return list;
    }

    private static JsonObject latest(JsonArray messages) {
        JsonObject latest = messages.get(0).getAsJsonObject();
        for (JsonElement message : messages) {
            if (message.getAsJsonObject().get("time").getAsLong() > latest.get("time").getAsLong()) {
                latest = message.getAsJsonObject();
            }
        }
        return latest;
    }

    /** 最近会话的一项：会话对方userId与名称，其最近的一条消息 */
    private static JsonObject row(JsonObject message, String userId, String name) {
        message.addProperty("userId", userId);
        message.addProperty("name", name);
        return message;
    }

    static String articleUrl(JsonObject article) {
        return System.getProperty("nmaf.baseUrl") + "/snap-app-im/publicaccount/article/"
                + article.get("articleId").getAsString();
    }

    /** 文章，收藏时按id取 */
    static JsonObject article(String articleId) {
        return articleId == null ? null : articles.get(articleId);
    }

    /** 公众号，收藏时按id取 */
    static JsonObject account(String id) {
        return id == null ? null : accounts.get(id);
    }

    private static Map<String, String> followed(String user) {
        if (user == null) {
            return new LinkedHashMap<>();
        }
        return follows.computeIfAbsent(user, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    }

    private static String link(JsonObject article) {
        return "<li><a href=\"" + articleUrl(article) + "\">" + article.get("title").getAsString() + "</a></li>";
    }

    /** 列表与搜索所读的公众号字段 */
    private static JsonObject brief(JsonObject account) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "type", "avatar", "introduction", "name"}) {
            o.addProperty(key, account.get(key).getAsString());
        }
        return o;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = StandIn.answer("0", "成功");
        answer.add("data", data);
        return answer;
    }
}
