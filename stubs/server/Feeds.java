/*
 * 服务端替身(stand-in，不是原服务器)：动态部分——feed/*、microblog/*、comment/*。
 * 动态、赞、收藏、评论都由应用自己发布和操作得来，只存在内存中；部门取自seed.json的departments，
 * 群与好友关系由群聊(Groups)和联系人(Contacts)部分保存。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Feeds {

    /** 每页条数：少于10条时应用认为已到最后一页 */
    private static final int PAGE = 10;

    /** 一条动态(微博)及其赞、收藏、评论 */
    private static final class Feed {
        String feedId;
        String resourceId;
        String userId;
        String content;
        String feedType;
        String commendType;
        long createTime;
        String scopeId;
        String scopeType;
        String scopeName;
        String latitude;
        String longitude;
        String positionDes;
        JsonObject image;
        String bestAnswerId;
        final Set<String> supporters = new LinkedHashSet<>();
        final Set<String> favoriters = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    private final StandIn standIn;
    /** 全部动态，新的在前 */
    private final List<Feed> feeds = new ArrayList<>();

    private Feeds(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Feeds f = new Feeds(standIn);
        String m = "co/mobile/";
        standIn.route("nmaf.baseUrl", m + "feed/all/former", call -> f.list(call, f.visible(call.user()), call.param("feedId")));
        standIn.route("nmaf.baseUrl", m + "feed/friends/former", call -> f.list(call, f.ofFriends(call.user()), call.param("feedId")));
        standIn.route("nmaf.baseUrl", m + "feed/user", call -> f.list(call, f.ofUser(call.user(), call.param("userId")), call.param("feedId")));
        standIn.route("nmaf.baseUrl", m + "feed/topic", call -> f.page(call, f.ofTopic(call.user(), call.param("topic", "")), call.param("page", "1")));
        standIn.route("nmaf.baseUrl", m + "feed/favorite", call -> f.page(call, f.favorites(call.user()), call.param("page", "1")));
        standIn.route("nmaf.baseUrl", m + "feed/support", call -> f.mark(call, true, true));
        standIn.route("nmaf.baseUrl", m + "feed/unsupport", call -> f.mark(call, true, false));
        standIn.route("nmaf.baseUrl", m + "feed/favorite/declare", call -> f.mark(call, false, true));
        standIn.route("nmaf.baseUrl", m + "feed/favorite/cancel", call -> f.mark(call, false, false));
        standIn.route("nmaf.baseUrl", m + "feed/delete", f::delete);
        standIn.route("nmaf.baseUrl", m + "microblog/ordinary/publish", call -> f.publish(call, "Microblog_Published"));
        standIn.route("nmaf.baseUrl", m + "microblog/commend/publish", call -> f.publish(call, "Microblog_Published"));
        standIn.route("nmaf.baseUrl", m + "microblog/question/publish", call -> f.publish(call, "Microblog_Published_Question"));
        standIn.route("nmaf.baseUrl", m + "microblog/question/adopt", f::adopt);
        standIn.route("nmaf.baseUrl", m + "microblog/original", f::original);
        standIn.route("nmaf.baseUrl", m + "microblog/obtain/departments", f::departments);
        standIn.route("nmaf.baseUrl", m + "microblog/obtain/groups", f::groups);
        standIn.route("nmaf.baseUrl", m + "comment/publish", f::comment);
        standIn.route("nmaf.baseUrl", m + "comment/obtain", f::comments);
        standIn.route("nmaf.baseUrl", m + "comment/delete", f::deleteComment);
    }

    /** 请求体是JSON时按JSON读，否则读表单参数 */
    private static String field(Call call, String name) {
        String text = call.text().trim();
        if (text.startsWith("{")) {
            JsonObject body = new JsonParser().parse(text).getAsJsonObject();
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }
        return call.param(name);
    }

    private static JsonObject ok() {
        return StandIn.answer("0", "ok");
    }

    private String deptOf(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null || !user.has("deptId") ? "" : user.get("deptId").getAsString();
    }

    private String nameOf(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? userId : user.get("name").getAsString();
    }

    /** 用户所在的群：群由群聊部分保存 */
    private static JsonObject groupOf(String me, String groupId) {
        for (JsonElement group : Groups.groupsOf(me)) {
            if (group.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                return group.getAsJsonObject();
            }
        }
        return null;
    }

    /** 用户能看到的动态：公开的、自己的、发到自己部门或自己所在群的 */
    private synchronized List<Feed> visible(String me) {
        List<Feed> out = new ArrayList<>();
        for (Feed feed : feeds) {
            if ("open".equals(feed.scopeId) || feed.userId.equals(me)
                    || ("03".equals(feed.scopeType) && feed.scopeId.equals(deptOf(me)))
                    || ("02".equals(feed.scopeType) && groupOf(me, feed.scopeId) != null)) {
                out.add(feed);
            }
        }
        return out;
    }

    /** 自己和好友的动态：好友关系由联系人部分保存 */
    private List<Feed> ofFriends(String me) {
        List<Feed> out = new ArrayList<>();
        for (Feed feed : visible(me)) {
            if (feed.userId.equals(me) || "2".equals(Contacts.relation(me, feed.userId))) {
                out.add(feed);
            }
        }
        return out;
    }

    private List<Feed> ofUser(String me, String userId) {
        List<Feed> out = new ArrayList<>();
        for (Feed feed : visible(me)) {
            if (feed.userId.equals(userId)) {
                out.add(feed);
            }
        }
        return out;
    }

    /** 内容中含有#话题#的动态 */
    private List<Feed> ofTopic(String me, String topic) {
        List<Feed> out = new ArrayList<>();
        for (Feed feed : visible(me)) {
            if (feed.content.contains("#" + topic + "#")) {
                out.add(feed);
            }
        }
        return out;
    }

    private List<Feed> favorites(String me) {
        List<Feed> out = new ArrayList<>();
        for (Feed feed : visible(me)) {
            if (feed.favoriters.contains(me)) {
                out.add(feed);
            }
        }
        return out;
    }

    private synchronized Feed byFeedId(String feedId) {
        for (Feed feed : feeds) {
            if (feed.feedId.equals(feedId)) {
                return feed;
            }
        }
        return null;
    }

    private synchronized Feed byResourceId(String resourceId) {
        for (Feed feed : feeds) {
            if (feed.resourceId.equals(resourceId)) {
                return feed;
            }
        }
        return null;
    }

    /** 按游标分页：feedId为上一页最后一条，没有时从头起 */
    private JsonObject list(Call call, List<Feed> from, String after) {
        if (call.user() == null) {
            return StandIn.answer("1", "未登录");
        }
        int start = 0;
        if (after != null && !after.isEmpty()) {
            for (int i = 0; i < from.size(); i++) {
                if (from.get(i).feedId.equals(after)) {
                    start = i + 1;
                }
            }
        }
        return feedList(call.user(), from.subList(start, Math.min(from.size(), start + PAGE)));
    }

    /** 按页码分页，页码从1起 */
    private JsonObject page(Call call, List<Feed> from, String page) {
        if (call.user() == null) {
            return StandIn.answer("1", "未登录");
        }
        int start = (Math.max(1, Integer.parseInt(page)) - 1) * PAGE;
        return feedList(call.user(), from.subList(Math.min(from.size(), start), Math.min(from.size(), start + PAGE)));
    }

    private JsonObject feedList(String me, List<Feed> page) {
        JsonArray array = new JsonArray();
        for (Feed feed : page) {
            array.add(json(me, feed));
        }
        JsonObject result = new JsonObject();
        result.add("feeds", array);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    /** FeedListReponse与FeedDetailResponse读取的字段 */
    private synchronized JsonObject json(String me, Feed feed) {
        JsonObject o = new JsonObject();
        o.addProperty("feedId", feed.feedId);
        o.addProperty("resourceId", feed.resourceId);
        o.addProperty("resourceType", "microblog");
        o.addProperty("userId", feed.userId);
        o.addProperty("userName", nameOf(feed.userId));
        o.addProperty("userAvatarUrl", "");
        o.addProperty("content", feed.content);
        o.addProperty("feedType", feed.feedType);
        o.addProperty("supportFlag", String.valueOf(feed.supporters.contains(me)));
        o.addProperty("supportAmount", String.valueOf(feed.supporters.size()));
        o.addProperty("commendType", feed.commendType == null ? "null" : feed.commendType);
        JsonObject best = null;
        for (JsonObject comment : feed.comments) {
            if (comment.get("commentId").getAsString().equals(feed.bestAnswerId)) {
                best = new JsonObject();
                best.addProperty("bestAnswerId", feed.bestAnswerId);
                best.add("content", comment.get("content"));
                best.add("userName", comment.get("userName"));
                best.add("answerTime", comment.get("commentTime"));
                best.add("userId", comment.get("userId"));
            }
        }
        o.add("bestAnswer", best == null ? JsonNull.INSTANCE : best);
        o.addProperty("commentAmount", String.valueOf(feed.comments.size()));
        o.addProperty("favoriteFlag", String.valueOf(feed.favoriters.contains(me)));
        o.addProperty("createTime", String.valueOf(feed.createTime));
        o.add("image", feed.image == null ? JsonNull.INSTANCE : feed.image);
        o.add("attachment", JsonNull.INSTANCE);
        o.add("referUsers", new JsonObject());
        JsonObject position = new JsonObject();
        position.addProperty("latitude", feed.latitude == null ? "null" : feed.latitude);
        position.addProperty("longitude", feed.longitude == null ? "null" : feed.longitude);
        position.addProperty("positionDes", feed.positionDes == null ? "null" : feed.positionDes);
        o.add("position", position);
        JsonObject scope = new JsonObject();
        scope.addProperty("scopeName", feed.scopeName);
        scope.addProperty("scopeId", feed.scopeId);
        scope.addProperty("scopeType", feed.scopeType);
        o.add("scope", scope);
        return o;
    }

    /** 发布：content、scopeId，可带位置、图片、commendLogo */
    private JsonObject publish(Call call, String feedType) {
        String me = call.user();
        String content = field(call, "content");
        if (me == null) {
            return StandIn.answer("1", "未登录");
        }
        if (content == null || content.trim().isEmpty()) {
            return StandIn.answer("1", "内容不能为空");
        }
        Feed feed = new Feed();
        feed.feedId = standIn.newId();
        feed.resourceId = standIn.newId();
        feed.userId = me;
        feed.content = content;
        feed.feedType = feedType;
        feed.commendType = field(call, "commendLogo");
        feed.createTime = System.currentTimeMillis();
        feed.scopeId = field(call, "scopeId") == null ? "open" : field(call, "scopeId");
        feed.scopeType = "01";
        feed.scopeName = "null";
        for (JsonElement dept : standIn.array("departments")) {
            if (dept.getAsJsonObject().get("deptId").getAsString().equals(feed.scopeId)) {
                feed.scopeType = "03";
                feed.scopeName = dept.getAsJsonObject().get("name").getAsString();
            }
        }
        JsonObject group = groupOf(me, feed.scopeId);
        if (group != null) {
            feed.scopeType = "02";
            feed.scopeName = group.get("name").getAsString();
        } else if (!"open".equals(feed.scopeId) && "01".equals(feed.scopeType)) {
            return StandIn.answer("1", "不能发布到此范围");
        }
        feed.positionDes = field(call, "positionDes");
        feed.latitude = field(call, "latitude");
        feed.longitude = field(call, "longitude");
        if (field(call, "imageId") != null) {
            JsonObject image = new JsonObject();
            for (String key : new String[]{"imageId", "imageWidth", "imageHeight", "mthumbnailWidth", "mthumbnailHeight"}) {
                image.addProperty(key, field(call, key));
            }
            image.addProperty("imageUrl", "");
            image.addProperty("mthumbnailUrl", "");
            feed.image = image;
        }
        synchronized (this) {
            feeds.add(0, feed);
        }
        JsonObject result = new JsonObject();
        result.addProperty("feedId", feed.feedId);
        result.addProperty("resourceId", feed.resourceId);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    /** 赞/取消赞(support为true)，收藏/取消收藏 */
    private JsonObject mark(Call call, boolean support, boolean on) {
        Feed feed = byFeedId(field(call, "feedId"));
        String me = call.user();
        if (me == null || feed == null || !visible(me).contains(feed)) {
            return StandIn.answer("1", "动态不存在");
        }
        synchronized (this) {
            Set<String> set = support ? feed.supporters : feed.favoriters;
            if (on ? !set.add(me) : !set.remove(me)) {
                return StandIn.answer("1", on ? "已经操作过" : "尚未操作");
            }
        }
        return ok();
    }

    /** 只有作者能删除 */
    private JsonObject delete(Call call) {
        Feed feed = byFeedId(field(call, "feedId"));
        if (feed == null || !feed.userId.equals(call.user())) {
            return StandIn.answer("1", "不能删除此动态");
        }
        synchronized (this) {
            feeds.remove(feed);
        }
        return ok();
    }

    /** 单条动态，id为resourceId */
    private JsonObject original(Call call) {
        Feed feed = byResourceId(call.param("id", ""));
        String me = call.user();
        if (me == null || feed == null || !visible(me).contains(feed)) {
            return StandIn.answer("1", "动态不存在");
        }
        JsonObject result = new JsonObject();
        result.add("feeds", json(me, feed));
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    private JsonObject comment(Call call) {
        Feed feed = byResourceId(field(call, "commentedId"));
        String me = call.user();
        String content = field(call, "content");
        if (me == null || feed == null || !visible(me).contains(feed)) {
            return StandIn.answer("1", "动态不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return StandIn.answer("1", "评论不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", standIn.newId());
        comment.addProperty("commentTime", String.valueOf(System.currentTimeMillis()));
        comment.addProperty("content", content);
        comment.addProperty("userAvatar", "");
        comment.addProperty("userId", me);
        comment.addProperty("userName", nameOf(me));
        synchronized (this) {
            feed.comments.add(comment);
        }
        return ok();
    }

    private JsonObject comments(Call call) {
        Feed feed = byResourceId(call.param("id", ""));
        String me = call.user();
        if (me == null || feed == null || !visible(me).contains(feed)) {
            return StandIn.answer("1", "动态不存在");
        }
        JsonArray array = new JsonArray();
        synchronized (this) {
            for (JsonObject comment : feed.comments) {
                array.add(comment.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("comments", array);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    /** 评论者或动态作者能删除评论 */
    private synchronized JsonObject deleteComment(Call call) {
        String commentId = field(call, "commentId");
        for (Feed feed : feeds) {
            for (JsonObject comment : feed.comments) {
                if (comment.get("commentId").getAsString().equals(commentId)) {
                    if (!comment.get("userId").getAsString().equals(call.user()) && !feed.userId.equals(call.user())) {
                        return StandIn.answer("1", "不能删除此评论");
                    }
                    feed.comments.remove(comment);
                    return ok();
                }
            }
        }
        return StandIn.answer("1", "评论不存在");
    }

    /** 提问者采纳一条评论为最佳答案 */
    private synchronized JsonObject adopt(Call call) {
        Feed feed = byResourceId(field(call, "questionId"));
        String answerId = field(call, "answerId");
        if (feed == null || !feed.userId.equals(call.user())) {
            return StandIn.answer("1", "不能采纳");
        }
        for (JsonObject comment : feed.comments) {
            if (comment.get("commentId").getAsString().equals(answerId)) {
                feed.bestAnswerId = answerId;
                return ok();
            }
        }
        return StandIn.answer("1", "评论不存在");
    }

    /** 可发布到的部门 */
    private JsonObject departments(Call call) {
        JsonArray array = new JsonArray();
        for (JsonElement dept : standIn.array("departments")) {
            JsonObject o = new JsonObject();
            o.add("deptId", dept.getAsJsonObject().get("deptId"));
            o.add("name", dept.getAsJsonObject().get("name"));
            array.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("departments", array);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    /** 可发布到的群组：用户所在的群 */
    private JsonObject groups(Call call) {
        JsonArray array = new JsonArray();
        for (JsonElement group : Groups.groupsOf(call.user())) {
            JsonObject o = new JsonObject();
            o.add("groupId", group.getAsJsonObject().get("id"));
            o.add("name", group.getAsJsonObject().get("name"));
            array.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("groups", array);
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }
}
