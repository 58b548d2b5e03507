/*
 * 服务端替身(stand-in)：nmaf.mailUrl下的邮件服务——绑定邮箱与设置(userconfig/rest)、发件与草稿(sender/rest)、
 * 收件箱(receiver/rest)、附件(attachment/rest)。是替身，不是原服务器。
 * 邮件只在种子用户之间往来(按邮箱地址找人)，附件的字节留在内存里，收件人下载到的就是发件人上传的。
 */
package server;

import static server.StandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mail {

    private final StandIn standIn;
    /** 邮件(发件人一方)：mailId -> 邮件；state为draft或send，deleted为发件人删除 */
    private final Map<String, JsonObject> mails = new LinkedHashMap<>();
    /** 收件箱：userId -> (mailId -> {isRead, isStar, isDelete}) */
    private final Map<String, Map<String, JsonObject>> inboxes = new LinkedHashMap<>();
    /** 附件：attId -> 附件信息；字节另存 */
    private final Map<String, JsonObject> attachments = new LinkedHashMap<>();
    private final Map<String, byte[]> bytes = new LinkedHashMap<>();
    /** 已绑定邮箱的用户 -> 是否接收推送 */
    private final Map<String, Boolean> bound = new LinkedHashMap<>();

    private Mail(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Mail m = new Mail(standIn);
        String s = "nmaf.mailUrl";
        standIn.route(s, "userconfig/rest/isFirstLoginMailbox", m::isFirstLogin);
        standIn.route(s, "userconfig/rest/saveUserConfig", m::saveUserConfig);
        standIn.route(s, "userconfig/rest/setUserConfig", m::setUserConfig);
        standIn.route(s, "sender/rest/getMailNum", m::mailNum);
        standIn.route(s, "sender/rest/sendMail", call -> m.send(call, "send"));
        standIn.route(s, "sender/rest/saveMailDraft", call -> m.send(call, "draft"));
        standIn.route(s, "sender/rest/getList", m::sentList);
        standIn.route(s, "sender/rest/getContent", m::sentContent);
        standIn.route(s, "sender/rest/delete", m::deleteSent);
        standIn.route(s, "receiver/rest/receive", m::receive);
        standIn.route(s, "receiver/rest/getList", m::inboxList);
        standIn.route(s, "receiver/rest/getContent", m::inboxContent);
        standIn.route(s, "receiver/rest/deleteReceive", call -> m.deleteReceived(call, false));
        standIn.route(s, "receiver/rest/delete", call -> m.deleteReceived(call, true));
        standIn.route(s, "receiver/rest/setReceiveStar", m::star);
        standIn.route(s, "receiver/rest/searchMailReceive", m::search);
        standIn.route(s, "receiver/rest/getMailUserList", m::mailUsers);
        standIn.route(s, "attachment/rest/upload", m::upload);
        standIn.route(s, "attachment/rest/uploadPanUrl", m::uploadPanUrl);
        standIn.route(s, "attachment/rest/download", m::download);
        standIn.route(s, "attachment/rest/getMailAttachmentList", m::attachmentList);
        standIn.route(s, "attachment/rest/deleteAttachment", m::deleteAttachment);
        standIn.route(s, "attachment/rest/attMongoToPan", m::toPan);
    }

    // ---------- 共用 ----------

    private static JsonObject ret(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        o.addProperty("retmsg", msg);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String email(String userId) {
        JsonObject user = standIn.user(userId);
        return user == null ? "" : str(user, "email");
    }

    /** 地址串中出现的种子用户的邮箱(应用把多个地址直接连在一起)，按出现先后 */
    private List<String> usersIn(String addresses) {
        TreeMap<Integer, String> found = new TreeMap<>();
        if (addresses != null) {
            for (JsonObject user : standIn.users.values()) {
                int at = str(user, "email").isEmpty() ? -1 : addresses.indexOf(str(user, "email"));
                if (at >= 0) {
                    found.put(at, str(user, "userId"));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    private Map<String, JsonObject> inbox(String user) {
        return inboxes.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private List<JsonObject> attachmentsOf(String mailId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject att : attachments.values()) {
            if (mailId.equals(str(att, "mailId"))) {
                found.add(att);
            }
        }
        return found;
    }

    /** 列表中的一行；box为收件人一方的记录(发件、草稿时为null) */
    private JsonObject row(JsonObject mail, String user, JsonObject box) {
        JsonObject row = new JsonObject();
        row.addProperty("mailId", str(mail, "mailId"));
        row.addProperty("title", str(mail, "title"));
        row.addProperty("userId", user);
        for (String key : new String[]{"fromName", "fromMail", "toName", "toMail", "ccName", "ccMail", "content",
                "headerHtml", "fromUserId", "toUserId", "ccUserId", "sendTime", "updateTime"}) {
            row.addProperty(key, str(mail, key));
        }
        row.addProperty("isRead", box == null || box.get("isRead").getAsBoolean());
        row.addProperty("isStar", box != null && box.get("isStar").getAsBoolean());
        int atts = attachmentsOf(str(mail, "mailId")).size();
        row.addProperty("hasAttachment", atts > 0);
        row.addProperty("attachmentNum", atts);
        return row;
    }

    /**
     * 按时间分页：pullType为1时取比lastTime新的(旧的在前，应用逐条插到最前)，为2或带lastTime的搜索时取比它旧的，
     * 否则取最新的一页；每页10封
     */
    private static List<JsonObject> window(List<JsonObject> newestFirst, String timeKey, String lastTime,
                                           String pullType) {
        List<JsonObject> found = new ArrayList<>();
        boolean newer = "1".equals(pullType);
        for (JsonObject mail : newestFirst) {
            String time = str(mail, timeKey);
            if (lastTime == null || lastTime.isEmpty() || (newer ? time.compareTo(lastTime) > 0
                    : time.compareTo(lastTime) < 0)) {
                found.add(mail);
            }
        }
        if (newer) {
            found = found.subList(0, Math.min(10, found.size()));
            List<JsonObject> oldestFirst = new ArrayList<>();
            for (JsonObject mail : found) {
                oldestFirst.add(0, mail);
            }
            return oldestFirst;
        }
        return found.subList(0, Math.min(10, found.size()));
    }

    private static JsonObject listAnswer(List<JsonObject> rows) {
        JsonObject o = ret("0", "成功");
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            data.add(row);
        }
        o.addProperty("totalNum", rows.size());
        o.add("data", data);
        return o;
    }

    /** 正文页面：正文文字(换行为<br>)，回复、转发时接上原邮件的信息 */
    private static String html(JsonObject mail) {
        String text = str(mail, "content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>");
        return text + str(mail, "contentRel");
    }

    // ---------- 绑定与设置 ----------

    private synchronized Object isFirstLogin(Call call) {
        String user = call.userOr("userId");
        if (standIn.user(user) == null) {
            return ret("1", "用户不存在");
        }
        JsonObject o = ret("0", "成功");
        o.addProperty("isFirst", bound.containsKey(user) ? "0" : "1");
        return o;
    }

    /** 绑定邮箱：账号为用户的邮箱地址，密码为其登录密码 */
    private synchronized Object saveUserConfig(Call call) {
        String user = call.userOr("userId");
        JsonObject record = standIn.user(user);
        if (record == null || !str(record, "email").equalsIgnoreCase(call.param("account", ""))
                || !str(record, "password").equals(call.param("pwd"))) {
            return ret("1", "邮箱账号或密码错误");
        }
        bound.put(user, bound.containsKey(user) ? bound.get(user) : Boolean.TRUE);
        return ret("0", "成功");
    }

    /** setColFlag为1时colValue为是否接收新邮件推送 */
    private synchronized Object setUserConfig(Call call) {
        String user = call.userOr("userId");
        if (!bound.containsKey(user) || !"1".equals(call.param("setColFlag"))) {
            return ret("1", "请先绑定邮箱");
        }
        bound.put(user, "1".equals(call.param("colValue")));
        return ret("0", "成功");
    }

    private synchronized Object mailNum(Call call) {
        String user = call.userOr("userId");
        if (standIn.user(user) == null) {
            return ret("1", "用户不存在");
        }
        int unread = 0;
        for (JsonObject box : inbox(user).values()) {
            if ("0".equals(str(box, "isDelete")) && !box.get("isRead").getAsBoolean()) {
                unread++;
            }
        }
        int drafts = 0;
        int sent = 0;
        for (JsonObject mail : mails.values()) {
            if (user.equals(str(mail, "fromUserId")) && !mail.get("deleted").getAsBoolean()) {
                if ("draft".equals(str(mail, "state"))) {
                    drafts++;
                } else {
                    sent++;
                }
            }
        }
        JsonObject o = ret("0", "成功");
        o.addProperty("noReadNum", unread);
        o.addProperty("draftNum", drafts);
        o.addProperty("sendNum", sent);
        o.addProperty("isRemindFlag", Boolean.TRUE.equals(bound.get(user)));
        return o;
    }

    // ---------- 发件 ----------

    /** 新草稿(上传附件或保存时还没有邮件) */
    private JsonObject draft(String user) {
        JsonObject mail = new JsonObject();
        String id = standIn.newId();
        mail.addProperty("mailId", id);
        mail.addProperty("fromUserId", user);
        mail.addProperty("fromName", standIn.user(user).get("name").getAsString());
        mail.addProperty("fromMail", email(user));
        mail.addProperty("state", "draft");
        mail.addProperty("deleted", false);
        mail.addProperty("updateTime", now());
        mails.put(id, mail);
        return mail;
    }

    /** 发送(send)或存草稿(draft)；mailId为自己的草稿时用它，回复、转发时另建一封并带上attIds中原邮件的附件 */
    private synchronized Object send(Call call, String state) {
        String user = call.userOr("userId");
        if (standIn.user(user) == null) {
            return ret("1", "用户不存在");
        }
        List<String> to = usersIn(call.param("toMail"));
        List<String> cc = usersIn(call.param("ccMail"));
        if ("send".equals(state) && to.isEmpty()) {
            return ret("1", "收件人邮箱不存在");
        }
        JsonObject mail = mails.get(call.param("mailId", ""));
        if (mail == null || !user.equals(str(mail, "fromUserId")) || !"draft".equals(str(mail, "state"))) {
            mail = draft(user);
            for (String attId : call.param("attIds", "").split(",")) {
                JsonObject att = attachments.get(attId.trim());
                if (att != null) {
                    JsonObject copy = att.deepCopy();
                    String id = standIn.newId();
                    copy.addProperty("id", id);
                    copy.addProperty("mailId", str(mail, "mailId"));
                    attachments.put(id, copy);
                    if (bytes.containsKey(attId.trim())) {
                        bytes.put(id, bytes.get(attId.trim()));
                    }
                }
            }
        }
        mail.addProperty("title", call.param("title", ""));
        mail.addProperty("content", call.param("content", ""));
        mail.addProperty("contentRel", call.param("contentRel", ""));
        mail.addProperty("toName", call.param("toName", ""));
        mail.addProperty("toMail", String.join(",", emails(to)));
        mail.addProperty("toUserId", String.join(",", to));
        mail.addProperty("ccName", call.param("ccName", ""));
        mail.addProperty("ccMail", String.join(",", emails(cc)));
        mail.addProperty("ccUserId", String.join(",", cc));
        mail.addProperty("state", state);
        mail.addProperty("updateTime", now());
        mail.addProperty("sendTime", "send".equals(state) ? now() : "");
        mail.addProperty("headerHtml", "<p>发件人：" + str(mail, "fromName") + " &lt;" + str(mail, "fromMail")
                + "&gt;</p><p>时间：" + str(mail, "updateTime") + "</p><p>收件人：" + str(mail, "toName")
                + "</p><p>主题：" + str(mail, "title") + "</p>");
        if ("send".equals(state)) {
            List<String> receivers = new ArrayList<>(to);
            receivers.addAll(cc);
            for (String receiver : receivers) {
                JsonObject box = new JsonObject();
                box.addProperty("isRead", false);
                box.addProperty("isStar", false);
                box.addProperty("isDelete", "0");
                inbox(receiver).put(str(mail, "mailId"), box);
            }
        }
        return ret("0", "成功");
    }

    private List<String> emails(List<String> users) {
        List<String> found = new ArrayList<>();
        for (String user : users) {
            found.add(email(user));
        }
        return found;
    }

    /** sendState为send(已发送)或draft(草稿箱) */
    private synchronized Object sentList(Call call) {
        String user = call.userOr("userId");
        String state = call.param("sendState", "send");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject mail : mails.values()) {
            if (user != null && user.equals(str(mail, "fromUserId")) && state.equals(str(mail, "state"))
                    && !mail.get("deleted").getAsBoolean()) {
                mine.add(0, mail);
            }
        }
        mine.sort((a, b) -> str(b, "updateTime").compareTo(str(a, "updateTime")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject mail : window(mine, "updateTime", call.param("lastTime"), call.param("pullType"))) {
            rows.add(row(mail, user, null));
        }
        return listAnswer(rows);
    }

    private synchronized Object sentContent(Call call) {
        String user = call.userOr("userId");
        JsonObject mail = mails.get(call.param("mailId", ""));
        if (mail == null || !str(mail, "fromUserId").equals(user)) {
            return ret("1", "邮件不存在");
        }
        JsonObject o = ret("0", "成功");
        JsonArray data = new JsonArray();
        data.add(html(mail));
        o.add("data", data);
        return o;
    }

    private synchronized Object deleteSent(Call call) {
        String user = call.userOr("userId");
        int done = 0;
        for (String id : call.param("mailIds", "").split(",")) {
            JsonObject mail = mails.get(id.trim());
            if (mail != null && str(mail, "fromUserId").equals(user)) {
                mail.addProperty("deleted", true);
                done++;
            }
        }
        return done > 0 ? ret("0", "成功") : ret("1", "邮件不存在");
    }

    // ---------- 收件箱 ----------

    /** 邮件在发送时已投到收件人的收件箱；这里只要求已绑定邮箱 */
    private synchronized Object receive(Call call) {
        return bound.containsKey(call.userOr("userId")) ? ret("0", "成功") : ret("1", "请先绑定邮箱");
    }

    private List<JsonObject> inboxMails(String user, String isDelete, boolean starOnly) {
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : inbox(user).entrySet()) {
            JsonObject box = entry.getValue();
            if (isDelete.equals(str(box, "isDelete")) && (!starOnly || box.get("isStar").getAsBoolean())) {
                found.add(0, mails.get(entry.getKey()));
            }
        }
        found.sort((a, b) -> str(b, "sendTime").compareTo(str(a, "sendTime")));
        return found;
    }

    /** isDelete为0收件箱、1已删除；isStar为1时只列标星的 */
    private synchronized Object inboxList(Call call) {
        String user = call.userOr("userId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject mail : window(inboxMails(user, call.param("isDelete", "0"), "1".equals(call.param("isStar"))),
                "sendTime", call.param("lastTime"), call.param("pullType"))) {
            rows.add(row(mail, user, inbox(user).get(str(mail, "mailId"))));
        }
        return listAnswer(rows);
    }

    /** 正文；读过即记为已读 */
    private synchronized Object inboxContent(Call call) {
        String user = call.userOr("userId");
        String mailId = call.param("mailId", "");
        JsonObject box = user == null ? null : inbox(user).get(mailId);
        if (box == null) {
            return ret("1", "邮件不存在");
        }
        box.addProperty("isRead", true);
        JsonObject o = ret("0", "成功");
        JsonArray data = new JsonArray();
        data.add(html(mails.get(mailId)));
        o.add("data", data);
        return o;
    }

    /** 收件箱中删除(移到已删除)，或在已删除中彻底删除 */
    private synchronized Object deleteReceived(Call call, boolean forever) {
        String user = call.userOr("userId");
        int done = 0;
        for (String id : call.param("mailIds", "").split(",")) {
            JsonObject box = user == null ? null : inbox(user).get(id.trim());
            if (box != null) {
                if (forever) {
                    inbox(user).remove(id.trim());
                } else {
                    box.addProperty("isDelete", "1");
                }
                done++;
            }
        }
        return done > 0 ? ret("0", "成功") : ret("1", "邮件不存在");
    }

    private synchronized Object star(Call call) {
        String user = call.userOr("userId");
        int done = 0;
        for (String id : call.param("mailIds", "").split(",")) {
            JsonObject box = user == null ? null : inbox(user).get(id.trim());
            if (box != null) {
                box.addProperty("isStar", "1".equals(call.param("isStar")));
                done++;
            }
        }
        return done > 0 ? ret("0", "成功") : ret("1", "邮件不存在");
    }

    /** searchType 1发件人，2收件人，3主题，4全部；在收件箱(未删除)中找 */
    private synchronized Object search(Call call) {
        String user = call.userOr("userId");
        String text = call.param("searchStr", "");
        String type = call.param("searchType", "4");
        if (text.isEmpty()) {
            return ret("1", "请输入搜索内容");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject mail : inboxMails(user, "0", false)) {
            String from = str(mail, "fromName") + " " + str(mail, "fromMail");
            String to = str(mail, "toName") + " " + str(mail, "toMail") + " " + str(mail, "ccName") + " "
                    + str(mail, "ccMail");
            String title = str(mail, "title");
            String where = "1".equals(type) ? from : "2".equals(type) ? to : "3".equals(type) ? title
                    : from + " " + to + " " + title + " " + str(mail, "content");
            if (where.contains(text)) {
                found.add(mail);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject mail : window(found, "sendTime", call.param("lastTime"), "2")) {
            rows.add(row(mail, user, inbox(user).get(str(mail, "mailId"))));
        }
        return listAnswer(rows);
    }

    /** 一封邮件的发件人、收件人与抄送人(回复全部时用) */
    private synchronized Object mailUsers(Call call) {
        JsonObject mail = mails.get(call.param("mailId", ""));
        if (mail == null) {
            return ret("1", "邮件不存在");
        }
        List<String> people = new ArrayList<>();
        people.add(str(mail, "fromUserId"));
        for (String key : new String[]{"toUserId", "ccUserId"}) {
            for (String id : str(mail, key).split(",")) {
                if (!id.isEmpty() && !people.contains(id)) {
                    people.add(id);
                }
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String id : people) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", id);
            row.addProperty("name", standIn.user(id).get("name").getAsString());
            row.addProperty("email", email(id));
            rows.add(row);
        }
        return listAnswer(rows);
    }

    // ---------- 附件(应答用code、msg) ----------

    private JsonObject attach(String user, String mailId, String fullName, String size, String source,
                              String panUrl, String type) {
        JsonObject mail = mails.get(mailId == null ? "" : mailId);
        if (mail == null || !user.equals(str(mail, "fromUserId")) || !"draft".equals(str(mail, "state"))) {
            mail = draft(user);
        }
        int dot = fullName.lastIndexOf('.');
        JsonObject att = new JsonObject();
        String id = standIn.newId();
        att.addProperty("id", id);
        att.addProperty("mailId", str(mail, "mailId"));
        att.addProperty("attName", dot > 0 ? fullName.substring(0, dot) : fullName);
        att.addProperty("attType", type != null ? type : dot > 0 ? fullName.substring(dot + 1) : "");
        att.addProperty("attSize", size);
        att.addProperty("source", source);
        att.addProperty("panUrl", panUrl);
        attachments.put(id, att);
        JsonObject o = StandIn.answer("0", "成功");
        o.addProperty("mailId", str(mail, "mailId"));
        o.addProperty("attId", id);
        return o;
    }

    private synchronized Object upload(Call call) {
        String user = call.userOr("userId");
        Call.Part file = call.file("file");
        if (standIn.user(user) == null || file == null) {
            return StandIn.answer("1", "没有收到附件");
        }
        JsonObject o = attach(user, call.param("mailId"), file.fileName, String.valueOf(file.bytes.length),
                "local", "", null);
        bytes.put(o.get("attId").getAsString(), file.bytes);
        return o;
    }

    /** 网盘中的文件：只记下它的地址，下载时转到该地址 */
    private synchronized Object uploadPanUrl(Call call) {
        String user = call.userOr("userId");
        if (standIn.user(user) == null || call.param("panUrl", "").isEmpty()) {
            return StandIn.answer("1", "没有网盘文件");
        }
        return attach(user, call.param("mailId"), call.param("fileFullName", ""), call.param("size", "0"), "pan",
                call.param("panUrl"), call.param("fileType"));
    }

    private synchronized Object download(Call call) {
        JsonObject att = attachments.get(call.param("attId", ""));
        if (att == null) {
            call.status = 404;
            return ret("1", "附件不存在");
        }
        if (!bytes.containsKey(str(att, "id"))) {
            call.status = 302;
            call.header("Location", str(att, "panUrl"));
            return ret("0", "见网盘地址");
        }
        return bytes.get(str(att, "id"));
    }

    private synchronized Object attachmentList(Call call) {
        List<JsonObject> atts = attachmentsOf(call.param("mailId", ""));
        JsonObject o = ret("0", "成功");
        o.addProperty("attachmentNum", atts.size());
        JsonArray data = new JsonArray();
        for (JsonObject att : atts) {
            data.add(att);
        }
        o.add("data", data);
        return o;
    }

    private synchronized Object deleteAttachment(Call call) {
        int done = 0;
        for (String id : call.param("attIds", "").split(",")) {
            JsonObject att = attachments.get(id.trim());
            JsonObject mail = att == null ? null : mails.get(str(att, "mailId"));
            if (mail != null && "draft".equals(str(mail, "state"))) {
                attachments.remove(id.trim());
                bytes.remove(id.trim());
                done++;
            }
        }
        return done > 0 ? ret("0", "成功") : ret("1", "附件不存在");
    }

    /** 转存网盘：只认收到或发出该附件的人；附件的字节(网盘附件取其网盘文件的)放进其个人网盘的根目录 */
    private synchronized Object toPan(Call call) {
        String user = call.userOr("userId");
        JsonObject att = attachments.get(call.param("attId", ""));
        JsonObject mail = att == null ? null : mails.get(str(att, "mailId"));
        if (mail == null || !(str(mail, "fromUserId").equals(user) || inbox(user).containsKey(str(mail, "mailId")))) {
            return ret("1", "附件不存在");
        }
        String panUrl = str(att, "panUrl");
        byte[] data = bytes.containsKey(str(att, "id")) ? bytes.get(str(att, "id"))
                : Disk.bytesOf(panUrl.substring(panUrl.lastIndexOf("id=") + 3));
        if (data == null) {
            return ret("1", "网盘文件不存在");
        }
        String name = str(att, "attName") + (str(att, "attType").isEmpty() ? "" : "." + str(att, "attType"));
        return Disk.keep(user, name, data) ? ret("0", "成功") : ret("1", "超出网盘限制");
    }
}
