/*
 * 服务端替身(stand-in)，不是原服务器：团队部分——团队(建立、主页、信息、解散)、成员与管理员、
 * 团队动态(讨论、评论、点赞、删除)、团队会议(建立、编辑、取消、列表、详情、已读)。
 * 团队、讨论、会议都由应用自己的操作建立，只在内存中。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Teams {

    private static final int FEED_PAGE = 10;
    private static final int COMMENT_PAGE = 10;

    /** 一个团队 */
    private static final class Team {
        String id;
        String name;
        String introduce;
        String avatar;
        String creatorId;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
        /** 动态，新的在前 */
        final List<Feed> feeds = new ArrayList<>();
    }

    /** 团队的一条动态：讨论或会议 */
    private static final class Feed {
        String id;
        String teamId;
        String type;
        String userId;
        long createTime;
        /** 讨论的内容JSON({"text":..,"imgList":..}) */
        String content;
        Meeting meeting;
        final Set<String> likes = new LinkedHashSet<>();
        /** 评论，新的在前 */
        final List<JsonObject> comments = new ArrayList<>();
    }

    /** 一个会议 */
    private static final class Meeting {
        String id;
        String feedId;
        String teamId;
        String userId;
        String meetingName;
        String theme;
        String place;
        long time;
        long createTime;
        long modifyTime;
        String meetingSwitch;
        final List<String> members = new ArrayList<>();
        final Set<String> readed = new LinkedHashSet<>();
    }

    private final StandIn standIn;
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Meeting> meetings = new LinkedHashMap<>();

    /** 运行中的团队部分，最近会话(Chat)取会议会话用 */
    private static Teams current;

    private Teams(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Teams t = new Teams(standIn);
        current = t;
        String im = "snap-app-im/";
        String co = "co/mobile/";
        standIn.route("nmaf.baseUrl", im + "team/create", t::create);
        standIn.route("nmaf.baseUrl", im + "team/members", t::members);
        standIn.route("nmaf.baseUrl", im + "team/member/setadmin", call -> t.admin(call, true));
        standIn.route("nmaf.baseUrl", im + "team/member/canceladmin", call -> t.admin(call, false));
        standIn.route("nmaf.baseUrl", im + "team/member/remove", t::remove);
        standIn.route("nmaf.baseUrl", co + "team/home", t::home);
        standIn.route("nmaf.baseUrl", co + "team/feed/list", t::feedList);
        standIn.route("nmaf.baseUrl", co + "team/info", t::info);
        standIn.route("nmaf.baseUrl", co + "team/info/update", t::update);
        standIn.route("nmaf.baseUrl", co + "team/dismiss", t::dismiss);
        standIn.route("nmaf.baseUrl", co + "team/discuss/create", t::discuss);
        standIn.route("nmaf.baseUrl", co + "team/discuss/detail", t::detail);
        standIn.route("nmaf.baseUrl", co + "team/discuss/delete", t::delete);
        standIn.route("nmaf.baseUrl", co + "team/comment", t::comment);
        standIn.route("nmaf.baseUrl", co + "team/praise", call -> t.praise(call, true));
        standIn.route("nmaf.baseUrl", co + "team/praise/cancel", call -> t.praise(call, false));
        standIn.route("nmaf.baseUrl", co + "team/meeting/read", t::read);
        standIn.route("nmaf.baseUrl", im + "meeting/create", call -> t.saveMeeting(call, true));
        standIn.route("nmaf.baseUrl", im + "meeting/update", call -> t.saveMeeting(call, false));
        standIn.route("nmaf.baseUrl", im + "meeting/notification", t::notification);
        standIn.route("nmaf.baseUrl", im + "meeting/listall", t::listAll);
        standIn.route("nmaf.baseUrl", im + "meeting/list", t::list);
        standIn.route("nmaf.baseUrl", im + "meeting/detail", t::meetingDetail);
    }

    // ---------------- 团队与成员 ----------------

    private synchronized Object create(Call call) {
        String me = call.user();
        String name = call.param("name", "");
        if (me == null) {
            return StandIn.answer("1", "未登录");
        }
        if (name.trim().isEmpty()) {
            return StandIn.answer("1", "团队名称不能为空");
        }
        Team team = new Team();
        team.name = name;
        team.introduce = call.param("introduce", "");
        team.avatar = call.param("avatar", "");
        team.creatorId = me;
        team.members.add(me);
        for (String id : call.param("ids", "").split(",")) {
            if (standIn.user(id.trim()) != null) {
                team.members.add(id.trim());
            }
        }
        // 团队的群聊：团队id即其群id(群的type为"3")
        JsonObject group = Groups.create(me, new java.util.ArrayList<>(team.members), "3", name);
        team.id = group != null ? group.get("id").getAsString() : standIn.newId();
        teams.put(team.id, team);
        JsonObject data = new JsonObject();
        data.addProperty("discussionGroupId", team.id);
        data.addProperty("discussionGroupName", team.name);
        JsonObject answer = StandIn.answer("0", "创建成功");
        answer.add("data", data);
        return answer;
    }

    /** 调用者所在的团队，不在或没有时为null */
    private Team memberTeam(Call call, String teamId) {
        Team team = teamId == null ? null : teams.get(teamId);
        return team != null && team.members.contains(call.user()) ? team : null;
    }

    private boolean isAdmin(Team team, String userId) {
        return team.creatorId.equals(userId) || team.admins.contains(userId);
    }

    private synchronized Object members(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        JsonArray data = new JsonArray();
        for (String id : team.members) {
            JsonObject member = profile(id, "userName");
            member.addProperty("teamAdmin", team.admins.contains(id));
            data.add(member);
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", data);
        return answer;
    }

    private synchronized Object admin(Call call, boolean set) {
        Team team = memberTeam(call, call.param("teamId"));
        String userId = call.param("userId");
        if (team == null) {
            return StandIn.answer(1, "团队不存在");
        }
        if (!team.creatorId.equals(call.user())) {
            return StandIn.answer(1, "只有群主可以设置管理员");
        }
        if (!team.members.contains(userId) || team.creatorId.equals(userId)) {
            return StandIn.answer(1, "该用户不是团队成员");
        }
        if (set) {
            team.admins.add(userId);
        } else {
            team.admins.remove(userId);
        }
        return StandIn.answer(0, "");
    }

    private synchronized Object remove(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        String userId = call.param("userId");
        if (team == null) {
            return StandIn.answer(1, "团队不存在");
        }
        if (!isAdmin(team, call.user()) || team.creatorId.equals(userId)
                || (team.admins.contains(userId) && !team.creatorId.equals(call.user()))) {
            return StandIn.answer(1, "没有权限");
        }
        if (!team.members.remove(userId)) {
            return StandIn.answer(1, "该用户不是团队成员");
        }
        team.admins.remove(userId);
        return StandIn.answer(0, "");
    }

    private synchronized Object home(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        JsonObject main = new JsonObject();
        main.addProperty("teamId", team.id);
        main.addProperty("teamName", team.name);
        main.addProperty("avatar", team.avatar);
        main.addProperty("creatorId", team.creatorId);
        main.addProperty("memberCount", team.members.size());
        main.add("adminUserIds", adminIds(team));
        main.add("feeds", feedPage(team, null, call.user()));
        JsonArray data = new JsonArray();
        data.add(main);
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", data);
        return answer;
    }

    private synchronized Object feedList(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("feeds", feedPage(team, call.param("feedId"), call.user()));
        return answer;
    }

    /** feedId之后的一页动态(没有feedId时为第一页) */
    private JsonArray feedPage(Team team, String afterId, String me) {
        JsonArray page = new JsonArray();
        boolean started = afterId == null || afterId.isEmpty();
        for (Feed feed : team.feeds) {
            if (started && page.size() < FEED_PAGE) {
                page.add(feedJson(feed, me, true));
            }
            started = started || feed.id.equals(afterId);
        }
        return page;
    }

    private JsonArray adminIds(Team team) {
        JsonArray ids = new JsonArray();
        ids.add(team.creatorId);
        for (String id : team.admins) {
            ids.add(id);
        }
        return ids;
    }

    /** 团队信息只读，任何登录用户都可查看(非成员据此申请加入) */
    private synchronized Object info(Call call) {
        Team team = call.user() == null ? null : teams.get(call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("teamId", team.id);
        info.addProperty("teamName", team.name);
        info.addProperty("creatorId", team.creatorId);
        info.addProperty("creatorName", name(team.creatorId));
        info.addProperty("introduce", team.introduce);
        info.addProperty("avatar", team.avatar);
        info.addProperty("memberCount", team.members.size());
        info.add("adminUserIds", adminIds(team));
        // 群主可以解散
        info.addProperty("dissolveStatus", team.creatorId.equals(call.user()));
        info.addProperty("notifyStatus", 0);
        JsonArray members = new JsonArray();
        for (String id : team.members) {
            JsonObject member = profile(id, "name");
            member.addProperty("teamAdmin", team.admins.contains(id));
            members.add(member);
        }
        info.add("members", members);
        JsonArray data = new JsonArray();
        data.add(info);
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", data);
        return answer;
    }

    private synchronized Object update(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        if (!isAdmin(team, call.user())) {
            return StandIn.answer("1", "只有管理员可以修改团队信息");
        }
        if (call.param("name") != null) {
            if (call.param("name").trim().isEmpty()) {
                return StandIn.answer("1", "团队名称不能为空");
            }
            team.name = call.param("name");
        }
        if (call.param("introduce") != null) {
            team.introduce = call.param("introduce");
        }
        if (call.param("avatar") != null) {
            team.avatar = call.param("avatar");
        }
        return StandIn.answer("0", "修改成功");
    }

    private synchronized Object dismiss(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        if (!team.creatorId.equals(call.user())) {
            return StandIn.answer("1", "只有群主可以解散团队");
        }
        teams.remove(team.id);
        for (Feed feed : team.feeds) {
            feeds.remove(feed.id);
            if (feed.meeting != null) {
                meetings.remove(feed.meeting.id);
            }
        }
        return StandIn.answer("0", "团队已解散");
    }

    // ---------------- 讨论、评论、点赞 ----------------

    private synchronized Object discuss(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        JsonElement content;
        try {
            content = new JsonParser().parse(call.param("content", ""));
        } catch (RuntimeException notJson) {
            content = null;
        }
        if (content == null || !content.isJsonObject() || !content.getAsJsonObject().has("text")) {
            return StandIn.answer("1", "内容不能为空");
        }
        Feed feed = newFeed(team, "discussion", call.user());
        feed.content = StandIn.GSON.toJson(content);
        return StandIn.answer("0", "发表成功");
    }

    private Feed newFeed(Team team, String type, String userId) {
        Feed feed = new Feed();
        feed.id = standIn.newId();
        feed.teamId = team.id;
        feed.type = type;
        feed.userId = userId;
        feed.createTime = System.currentTimeMillis();
        team.feeds.add(0, feed);
        feeds.put(feed.id, feed);
        return feed;
    }

    /** 调用者所在团队的动态，没有时为null */
    private Feed memberFeed(Call call, String feedId) {
        Feed feed = feedId == null ? null : feeds.get(feedId);
        return feed != null && memberTeam(call, feed.teamId) != null ? feed : null;
    }

    /** 动态的JSON；inList时会议内容为JSON字符串(列表读String)，否则为对象(详情读对象) */
    private JsonObject feedJson(Feed feed, String me, boolean inList) {
        JsonObject o = new JsonObject();
        o.addProperty("id", feed.id);
        o.addProperty("teamId", feed.teamId);
        o.addProperty("discussId", feed.id);
        o.addProperty("feedType", feed.type);
        if (inList) {
            o.addProperty("createTime", String.valueOf(feed.createTime));
        } else {
            o.addProperty("createTime", feed.createTime);
        }
        JsonObject user = profile(feed.userId, "name");
        o.addProperty("sourceUserId", feed.userId);
        o.addProperty("sourceUserName", user.get("name").getAsString());
        o.addProperty("sourceUserPosition", user.get("pos").getAsString());
        o.addProperty("sourceUserDept", user.get("dept").getAsString());
        o.addProperty("sourceUserCompany", user.get("company").getAsString());
        if (feed.meeting != null) {
            JsonObject body = meetingBody(feed.meeting);
            if (inList) {
                o.addProperty("bodyParameter", StandIn.GSON.toJson(body));
            } else {
                o.add("bodyParameter", body);
            }
            o.addProperty("place", feed.meeting.place);
        } else {
            JsonObject body = new JsonObject();
            body.add("content", new JsonParser().parse(feed.content));
            o.addProperty("bodyParameter", StandIn.GSON.toJson(body));
        }
        o.addProperty("commentCount", feed.comments.size());
        o.addProperty("likeCount", feed.likes.size());
        o.addProperty("likeStatus", feed.likes.contains(me));
        return o;
    }

    private synchronized Object detail(Call call) {
        Feed feed = feeds.get(call.param("discussionId", ""));
        Team team = feed == null ? null : memberTeam(call, feed.teamId);
        if (feed == null && call.user() != null) {
            // 已删除的动态：成功码而无内容
            return StandIn.answer("0", "该动态已删除");
        }
        if (team == null) {
            return StandIn.answer("1", "没有权限");
        }
        if (feed.meeting != null && feed.meeting.members.contains(call.user())) {
            feed.meeting.readed.add(call.user());
        }
        JsonObject discussion = feedJson(feed, call.user(), false);
        int page = Math.max(1, parseInt(call.param("page"), 1));
        JsonArray comments = new JsonArray();
        for (int i = (page - 1) * COMMENT_PAGE; i < feed.comments.size() && i < page * COMMENT_PAGE; i++) {
            comments.add(feed.comments.get(i));
        }
        discussion.add("comments", comments);
        JsonObject answer = StandIn.answer("0", "");
        answer.add("discussion", discussion);
        return answer;
    }

    private synchronized Object delete(Call call) {
        Feed feed = memberFeed(call, call.param("discussionId"));
        if (feed == null || !feed.teamId.equals(call.param("teamId"))) {
            return StandIn.answer("1", "动态不存在");
        }
        if (!feed.userId.equals(call.user())) {
            return StandIn.answer("1", "只能删除自己的动态");
        }
        teams.get(feed.teamId).feeds.remove(feed);
        feeds.remove(feed.id);
        if (feed.meeting != null) {
            meetings.remove(feed.meeting.id);
        }
        return StandIn.answer("0", "删除成功");
    }

    private synchronized Object comment(Call call) {
        Feed feed = memberFeed(call, call.param("commentedId"));
        String content = call.param("content", "");
        if (feed == null) {
            return StandIn.answer("1", "动态不存在");
        }
        if (content.trim().isEmpty()) {
            return StandIn.answer("1", "请输入评论内容");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", standIn.newId());
        comment.addProperty("commenter", call.user());
        comment.addProperty("commenterName", name(call.user()));
        comment.addProperty("commentedId", feed.id);
        comment.addProperty("commentedType", feed.type);
        comment.addProperty("content", content);
        comment.addProperty("time", System.currentTimeMillis());
        feed.comments.add(0, comment);
        JsonObject answer = StandIn.answer("0", "");
        answer.add("comment", comment);
        return answer;
    }

    private synchronized Object praise(Call call, boolean like) {
        Feed feed = memberFeed(call, call.param("resourceId"));
        if (feed == null) {
            return StandIn.answer("1", "动态不存在");
        }
        if (like ? !feed.likes.add(call.user()) : !feed.likes.remove(call.user())) {
            return StandIn.answer("1", like ? "已经赞过" : "还没有赞过");
        }
        return StandIn.answer("0", "");
    }

    // ---------------- 会议 ----------------

    private synchronized Object saveMeeting(Call call, boolean create) {
        Meeting meeting;
        Team team;
        if (create) {
            team = memberTeam(call, call.param("teamId"));
            if (team == null) {
                return StandIn.answer("1", "团队不存在");
            }
            meeting = new Meeting();
        } else {
            meeting = meetings.get(call.param("meetingId", ""));
            team = meeting == null ? null : memberTeam(call, meeting.teamId);
            if (team == null) {
                return StandIn.answer("1", "会议不存在");
            }
            if (!meeting.userId.equals(call.user())) {
                return StandIn.answer("1", "只有发起人可以编辑会议");
            }
        }
        String name = call.param("meetingName", "");
        String place = call.param("place", "");
        long time = parseLong(call.param("time"), -1);
        if (name.isEmpty() || place.isEmpty() || time < 0) {
            return StandIn.answer("1", "会议名称、时间、地点不能为空");
        }
        List<String> members = new ArrayList<>();
        members.add(call.user());
        for (String id : call.param("members", "").split(",")) {
            if (!team.members.contains(id.trim()) && !id.trim().isEmpty()) {
                return StandIn.answer("1", "参会人不是团队成员");
            }
            if (!id.trim().isEmpty() && !members.contains(id.trim())) {
                members.add(id.trim());
            }
        }
        meeting.meetingName = name;
        meeting.place = place;
        meeting.time = time;
        meeting.theme = call.param("theme", "");
        meeting.meetingSwitch = call.param("meetingSwitch", "1");
        meeting.modifyTime = System.currentTimeMillis();
        meeting.members.clear();
        meeting.members.addAll(members);
        if (create) {
            meeting.id = standIn.newId();
            meeting.teamId = team.id;
            meeting.userId = call.user();
            meeting.createTime = meeting.modifyTime;
            meeting.readed.add(call.user());
            Feed feed = newFeed(team, "meeting", call.user());
            feed.meeting = meeting;
            meeting.feedId = feed.id;
            meetings.put(meeting.id, meeting);
            // 会议通知推给受邀的参会人
            for (String member : meeting.members) {
                if (!member.equals(meeting.userId)) {
                    standIn.socket.push(member, Chat.MESSAGES, invitation(meeting, member));
                }
            }
        }
        return StandIn.answer("0", create ? "创建会议成功" : "会议编辑成功");
    }

    /** 会议通知：发给受邀参会人的消息，发送者为"meeting" */
    private JsonObject invitation(Meeting meeting, String member) {
        JsonObject body = new JsonObject();
        body.addProperty("msg", name(meeting.userId) + "邀请您参加会议：" + meeting.meetingName);
        JsonObject message = new JsonObject();
        message.addProperty("id", meeting.id + "-" + member);
        message.addProperty("sender", "meeting");
        message.addProperty("senderName", "会议通知");
        message.addProperty("recipient", member);
        message.addProperty("recipientName", name(member));
        message.addProperty("type", "user");
        message.addProperty("time", meeting.createTime);
        message.addProperty("message", StandIn.GSON.toJson(body));
        return message;
    }

    /** 最近会话中的会议会话("meeting")：邀请user的最近一个会议的通知 */
    static JsonArray recent(String user) {
        JsonArray list = new JsonArray();
        JsonObject newest = null;
        synchronized (current) {
            for (Meeting meeting : current.meetings.values()) {
                if (meeting.members.contains(user) && !meeting.userId.equals(user)) {
                    newest = current.invitation(meeting, user);
                }
            }
        }
        if (newest != null) {
            newest.addProperty("userId", "meeting");
            newest.addProperty("name", "会议通知");
            list.add(newest);
        }
        return list;
    }

    private synchronized Object notification(Call call) {
        Meeting meeting = meetings.get(call.param("meetingId", ""));
        if (meeting == null || memberTeam(call, meeting.teamId) == null) {
            return StandIn.answer("1", "会议不存在");
        }
        if (!meeting.userId.equals(call.user())) {
            return StandIn.answer("1", "只有发起人可以取消会议");
        }
        meeting.meetingSwitch = call.param("meetingSwitch", meeting.meetingSwitch);
        meeting.modifyTime = System.currentTimeMillis();
        return StandIn.answer("0", "");
    }

    /** 会议当前状态：0取消，2已结束(时间已过)，1进行中 */
    private static String switchNow(Meeting meeting) {
        if ("0".equals(meeting.meetingSwitch)) {
            return "0";
        }
        return meeting.time < System.currentTimeMillis() ? "2" : "1";
    }

    private JsonObject meetingBody(Meeting meeting) {
        JsonObject o = new JsonObject();
        o.addProperty("meetingId", meeting.id);
        o.addProperty("teamId", meeting.teamId);
        o.addProperty("meetingName", meeting.meetingName);
        o.addProperty("theme", meeting.theme);
        o.addProperty("contentDisplay", meeting.theme);
        o.addProperty("place", meeting.place);
        o.addProperty("time", meeting.time);
        o.addProperty("createTime", meeting.createTime);
        o.addProperty("modifyTime", meeting.modifyTime);
        o.addProperty("userId", meeting.userId);
        o.addProperty("userName", name(meeting.userId));
        o.addProperty("meetingSwitch", meeting.meetingSwitch);
        o.addProperty("meetingSwitchNow", switchNow(meeting));
        JsonArray members = new JsonArray();
        JsonArray names = new JsonArray();
        for (String id : meeting.members) {
            members.add(id);
            names.add(name(id));
        }
        o.add("members", members);
        o.add("memberNames", names);
        JsonArray readed = new JsonArray();
        for (String id : meeting.readed) {
            readed.add(id);
        }
        o.add("readedMembers", readed);
        return o;
    }

    /** 会议列表与会议详情中的一个会议 */
    private JsonObject meetingItem(Meeting meeting) {
        JsonObject o = meetingBody(meeting);
        o.addProperty("discussionId", meeting.feedId);
        o.addProperty("time", String.valueOf(meeting.time));
        o.addProperty("createTime", String.valueOf(meeting.createTime));
        return o;
    }

    private synchronized Object list(Call call) {
        Team team = memberTeam(call, call.param("teamId"));
        if (team == null) {
            return StandIn.answer("1", "团队不存在");
        }
        List<Meeting> mine = new ArrayList<>();
        for (Feed feed : team.feeds) {
            if (feed.meeting != null && feed.meeting.members.contains(call.user())) {
                mine.add(feed.meeting);
            }
        }
        return meetingPage(call, mine);
    }

    private synchronized Object listAll(Call call) {
        String status = call.param("status", "-1");
        List<Meeting> mine = new ArrayList<>();
        List<Meeting> all = new ArrayList<>(meetings.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Meeting meeting = all.get(i);
            boolean done = !"1".equals(switchNow(meeting));
            if (meeting.members.contains(call.user()) && ("-1".equals(status)
                    || ("2".equals(status) && done) || ("3".equals(status) && !done))) {
                mine.add(meeting);
            }
        }
        return meetingPage(call, mine);
    }

    private Object meetingPage(Call call, List<Meeting> list) {
        int page = Math.max(1, parseInt(call.param("page"), 1));
        int size = Math.max(1, parseInt(call.param("size"), 10));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            items.add(meetingItem(list.get(i)));
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("meetings", items);
        return answer;
    }

    private synchronized Object meetingDetail(Call call) {
        Meeting meeting = meetings.get(call.param("meetingId", ""));
        if (meeting == null || !meeting.members.contains(call.user())) {
            return StandIn.answer("1", "会议不存在");
        }
        meeting.readed.add(call.user());
        JsonObject answer = StandIn.answer("0", "");
        answer.add("meeting", meetingItem(meeting));
        return answer;
    }

    private synchronized Object read(Call call) {
        Meeting meeting = meetings.get(call.param("meetingId", ""));
        if (meeting == null || !meeting.members.contains(call.user())) {
            return StandIn.answer("1", "会议不存在");
        }
        JsonArray data = new JsonArray();
        for (String id : meeting.members) {
            JsonObject member = new JsonObject();
            member.addProperty("memberId", id);
            member.addProperty("memberName", name(id));
            member.addProperty("readedStatus", meeting.readed.contains(id) ? "1" : "0");
            data.add(member);
        }
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", data);
        return answer;
    }

    // ---------------- 用户资料 ----------------

    private String name(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? userId : user.get("name").getAsString();
    }

    /** 用户的userId、姓名(以nameKey为键)、pos、dept(部门名)、company(根部门名) */
    private JsonObject profile(String userId, String nameKey) {
        JsonObject user = standIn.user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty(nameKey, name(userId));
        o.addProperty("pos", user == null || !user.has("pos") ? "" : user.get("pos").getAsString());
        String deptId = user == null || !user.has("deptId") ? "" : user.get("deptId").getAsString();
        String dept = "";
        String company = "";
        for (int guard = 0; guard < 10 && !deptId.isEmpty(); guard++) {
            JsonObject found = null;
            for (JsonElement d : standIn.array("departments")) {
                if (deptId.equals(d.getAsJsonObject().get("deptId").getAsString())) {
                    found = d.getAsJsonObject();
                }
            }
            if (found == null) {
                break;
            }
            dept = dept.isEmpty() ? found.get("name").getAsString() : dept;
            company = found.get("name").getAsString();
            deptId = found.has("parentId") ? found.get("parentId").getAsString() : "";
        }
        o.addProperty("dept", dept);
        o.addProperty("company", company);
        return o;
    }

    private static int parseInt(String value, int otherwise) {
        return (int) parseLong(value, otherwise);
    }

    private static long parseLong(String value, long otherwise) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
