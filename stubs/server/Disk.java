/*
 * 服务端替身(stand-in)：网盘部分——个人网盘(co/pan/mobile/)、群与单聊网盘(co/pan/gfile/)、
 * 文件夹分享(co/pan/fileDirShare/)。不是原服务器；文件夹与文件按空间(个人、群、单聊双方)保存在内存中，
 * 上传的字节原样保存，下载时原样返回。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Disk {

    /** 超出网盘限制(应用的PanUtils.PanErrorCode.FILE_BEYOND_LIMIT) */
    private static final int FILE_BEYOND_LIMIT = -4017;

    /** 文件夹 */
    private static final class Dir {
        String id;
        String name;
        String parent;
        String space;
        String creator;
        long order;
    }

    /** 文件：id是记录id，uid是内容id(下载、删除、移动、重命名用) */
    private static final class Item {
        String id;
        String uid;
        String name;
        String parent;
        String space;
        String publisher;
        String uploadTime;
        byte[] bytes;
    }

    /** 分享：某空间的一个文件夹 */
    private static final class Share {
        String space;
        String dirId;
    }

    private static StandIn standIn;
    private static final Map<String, Dir> dirs = new ConcurrentHashMap<>();
    private static final Map<String, Item> files = new ConcurrentHashMap<>();
    private static final Map<String, Share> shares = new ConcurrentHashMap<>();

    private Disk() {
    }

    static void register(StandIn s) {
        standIn = s;
        String mobile = "co/pan/mobile/";
        String group = "co/pan/gfile/";
        // 个人网盘：空间是会话用户
        s.route("nmaf.baseUrl", mobile + "filelist", call -> list(call, personal(call), false));
        s.route("nmaf.baseUrl", mobile + "search", call -> search(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "createdir", call -> createDir(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "upload", call -> upload(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "simpleupload", call -> upload(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "uploadfile", call -> save(call));
        s.route("nmaf.baseUrl", mobile + "download", call -> download(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "thumbnail", call -> image(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "image", call -> image(call, personal(call)));
        s.route("nmaf.baseUrl", mobile + "obtainfilepages", call -> pages(call));
        // 群网盘：空间是groupId，或单聊双方user1、user2
        s.route("nmaf.baseUrl", group + "filelist", call -> list(call, shared(call), true));
        s.route("nmaf.baseUrl", group + "search", call -> search(call, shared(call)));
        s.route("nmaf.baseUrl", group + "createdir", call -> createDir(call, shared(call)));
        s.route("nmaf.baseUrl", group + "upload", call -> upload(call, shared(call)));
        s.route("nmaf.baseUrl", group + "simpleupload", call -> upload(call, shared(call)));
        s.route("nmaf.baseUrl", group + "download", call -> download(call, null));
        s.route("nmaf.baseUrl", group + "thumbnail", call -> image(call, null));
        s.route("nmaf.baseUrl", group + "image", call -> image(call, null));
        s.route("nmaf.baseUrl", group + "fileInfo", call -> fileInfo(call));
        s.route("nmaf.baseUrl", group + "isexist", call -> exists(call));
        s.route("nmaf.baseUrl", group + "obtainfilepages", call -> pages(call));
        // 聊天中发出网盘文件、网盘图片(路径长于upload，先匹配)
        s.route("nmaf.baseUrl", group + "uploadfile", call -> send(call, false));
        s.route("nmaf.baseUrl", group + "uploadimage", call -> send(call, true));
        // 按id的操作两种网盘相同：个人网盘只动自己的，群网盘动非个人空间的
        for (String base : new String[] {mobile, group}) {
            final boolean own = base.equals(mobile);
            s.route("nmaf.baseUrl", base + "rename", call -> renameFile(call, own));
            s.route("nmaf.baseUrl", base + "renamedir", call -> renameDir(call, own));
            s.route("nmaf.baseUrl", base + "delete", call -> deleteFiles(call, own, call.param("id")));
            s.route("nmaf.baseUrl", base + "deletedir", call -> deleteDirs(call, own, call.param("pathId")));
            s.route("nmaf.baseUrl", base + "mdelete", call -> deleteFiles(call, own, call.param("ids")));
            s.route("nmaf.baseUrl", base + "mdeletedir", call -> deleteDirs(call, own, call.param("pathIds")));
            s.route("nmaf.baseUrl", base + "move", call -> moveFiles(call, own, call.param("id"), call.param("pathId")));
            s.route("nmaf.baseUrl", base + "mmove", call -> moveFiles(call, own, call.param("ids"), call.param("pathId")));
            s.route("nmaf.baseUrl", base + "movedir", call -> moveDirs(call, own, call.param("pathId"), call.param("parentId")));
            s.route("nmaf.baseUrl", base + "mmovedir", call -> moveDirs(call, own, call.param("pathIds"), call.param("parentId")));
        }
        s.route("nmaf.baseUrl", mobile + "uploadfile/batch", call -> saveBatch(call));
        // 分享的文件夹
        s.route("nmaf.baseUrl", "co/pan/fileDirShare/share", call -> {
            String shareId = share(call.user(), call.param("dirId"));
            JsonObject o = shareId == null ? error(1, "文件夹不存在") : ok();
            o.addProperty("shareId", shareId);
            return o;
        });
        s.route("nmaf.baseUrl", "co/pan/fileDirShare/getShare", call -> getShare(call));
        s.route("nmaf.baseUrl", "co/pan/fileDirShare/thumbnail", call -> shareImage(call));
        s.route("nmaf.baseUrl", "co/pan/fileDirShare/image", call -> shareImage(call));
    }

    /** 分享userId个人网盘中的文件夹dirId(聊天中发出网盘文件夹之前)，返回shareId；文件夹不是此用户的时返回null */
    private static String share(String userId, String dirId) {
        String space = "u:" + userId;
        if (!"0".equals(dirId) && (dirs.get(dirId) == null || !space.equals(dirs.get(dirId).space))) {
            return null;
        }
        Share share = new Share();
        share.space = space;
        share.dirId = dirId;
        String shareId = standIn.newId();
        shares.put(shareId, share);
        return shareId;
    }

    // ---------------------------------------------------------------- 空间

    private static String personal(Call call) {
        return call.user() == null ? null : "u:" + call.user();
    }

    /** 群(groupId)或单聊双方(user1、user2，不分先后)的空间 */
    private static String shared(Call call) {
        if (call.param("groupId", null) != null) {
            return "g:" + call.param("groupId");
        }
        String a = call.param("user1", null);
        String b = call.param("user2", null);
        if (a == null || b == null) {
            return null;
        }
        return "p:" + (a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a);
    }

    /** 个人网盘的操作只能动会话用户自己的空间，群网盘的操作只能动非个人空间 */
    private static boolean allowed(Call call, boolean own, String space) {
        return own ? space.equals(personal(call)) : !space.startsWith("u:");
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", "0");
        o.addProperty("errmsg", "");
        return o;
    }

    private static JsonObject error(Object code, String msg) {
        JsonObject o = new JsonObject();
        o.add("errcode", StandIn.GSON.toJsonTree(code));
        o.addProperty("errmsg", msg);
        return o;
    }

    private static JsonObject noSpace() {
        return error("1", "未登录或缺少网盘参数");
    }

    /** 应用把名称先URLEncoder编码再作为参数发出，参数解码后还要再解一次 */
    private static String decoded(String name) {
        try {
            return name == null ? null : URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    private static String[] ids(String joined) {
        return joined == null || joined.isEmpty() ? new String[0] : joined.split(",");
    }

    private static boolean dirExists(String space, String id) {
        return "0".equals(id) || (dirs.get(id) != null && dirs.get(id).space.equals(space));
    }

    private static String nameOf(String userId) {
        JsonObject user = standIn.user(userId);
        return user != null && user.has("name") ? user.get("name").getAsString() : userId;
    }

    private static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static boolean isImage(String name) {
        String type = suffix(name);
        return type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif")
                || type.equals("bmp") || type.equals("webp");
    }

    private static long used(String space) {
        long total = 0;
        for (Item item : files.values()) {
            if (item.space.equals(space)) {
                total += item.bytes.length;
            }
        }
        return total;
    }

    /** 空间的容量：seed的diskSizeLimit中personal或group */
    private static long limit(String space) {
        JsonObject limits = standIn.seed.getAsJsonObject("diskSizeLimit");
        String key = space.startsWith("u:") ? "personal" : "group";
        return limits != null && limits.has(key) ? limits.get(key).getAsLong() : -1L;
    }

    private static String owner(String space) {
        return space.substring(2);
    }

    // ---------------------------------------------------------------- 列表

    private static JsonObject dirJson(Dir dir) {
        int amount = 0;
        for (Dir d : dirs.values()) {
            amount += d.parent.equals(dir.id) ? 1 : 0;
        }
        for (Item f : files.values()) {
            amount += f.parent.equals(dir.id) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("fileAmount", String.valueOf(amount));
        o.addProperty("id", dir.id);
        o.addProperty("name", dir.name);
        o.addProperty("orderNumber", String.valueOf(dir.order));
        o.addProperty("owner", owner(dir.space));
        o.addProperty("creator", dir.creator);
        o.addProperty("creatorName", nameOf(dir.creator));
        o.addProperty("parent", dir.parent);
        return o;
    }

    private static JsonObject fileJson(Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("compressed", "0");
        // 文件详情以description作创建者显示
        o.addProperty("description", nameOf(item.publisher));
        o.addProperty("id", item.id);
        o.addProperty("uid", item.uid);
        o.addProperty("name", item.name);
        o.addProperty("owner", owner(item.space));
        o.addProperty("path", item.parent);
        o.addProperty("preview", isImage(item.name) ? "1" : "0");
        // 应用以publisherName与当前用户id比较来决定能否操作，所以是上传者的id
        o.addProperty("publisherName", item.publisher);
        o.addProperty("sizeInBytes", String.valueOf(item.bytes.length));
        o.addProperty("type", suffix(item.name));
        o.addProperty("uploadTime", item.uploadTime);
        o.addProperty("isImage", isImage(item.name) ? "1" : "0");
        return o;
    }

    /** 一个空间中满足条件的文件夹与文件 */
    private static JsonObject listing(String space, String parentId, String keyword) {
        JsonArray dirArray = new JsonArray();
        JsonArray fileArray = new JsonArray();
        List<Dir> dirList = new ArrayList<>(dirs.values());
        dirList.sort((a, b) -> Long.compare(a.order, b.order));
        for (Dir dir : dirList) {
            if (dir.space.equals(space) && (keyword != null ? dir.name.contains(keyword) : dir.parent.equals(parentId))) {
                dirArray.add(dirJson(dir));
            }
        }
        for (Item item : files.values()) {
            if (item.space.equals(space) && (keyword != null ? item.name.contains(keyword) : item.parent.equals(parentId))) {
                fileArray.add(fileJson(item));
            }
        }
        JsonObject o = ok();
        o.add("dir", dirArray);
        o.add("file", fileArray);
        return o;
    }

    private static Object list(Call call, String space, boolean group) {
        if (space == null) {
            return noSpace();
        }
        String parentId = call.param("parentId", "0");
        if (!dirExists(space, parentId)) {
            return error("2", "文件夹不存在");
        }
        JsonObject o = listing(space, parentId, null);
        o.addProperty("sizeLimit", limit(space));
        o.addProperty("totalUsed", used(space));
        if (group) {
            // 群管理员属于群部分，网盘这里不知道，给空数组
            o.addProperty("admins", "[]");
        }
        return o;
    }

    private static Object search(Call call, String space) {
        if (space == null) {
            return noSpace();
        }
        return listing(space, null, call.param("k", ""));
    }

    // ---------------------------------------------------------------- 新建、上传、保存

    private static Object createDir(Call call, String space) {
        if (space == null) {
            return noSpace();
        }
        String name = decoded(call.param("dirName", ""));
        String parentId = call.param("parentId", "0");
        if (name == null || name.trim().isEmpty()) {
            return error("3", "文件夹名称不能为空");
        }
        if (!dirExists(space, parentId)) {
            return error("2", "文件夹不存在");
        }
        for (Dir d : dirs.values()) {
            if (d.space.equals(space) && d.parent.equals(parentId) && d.name.equals(name)) {
                return error("4", "文件夹已存在");
            }
        }
        Dir dir = new Dir();
        dir.id = standIn.newId();
        dir.name = name;
        dir.parent = parentId;
        dir.space = space;
        dir.creator = call.user();
        dir.order = System.nanoTime();
        dirs.put(dir.id, dir);
        return ok();
    }

    private static Item add(String space, String parentId, String name, byte[] bytes, String publisher) {
        Item item = new Item();
        item.id = standIn.newId();
        item.uid = standIn.newId();
        item.name = name;
        item.parent = parentId;
        item.space = space;
        item.publisher = publisher;
        item.bytes = bytes;
        item.uploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        files.put(item.uid, item);
        return item;
    }

    private static Object upload(Call call, String space) {
        if (space == null) {
            return noSpace();
        }
        String pathId = call.param("pathId", "0");
        if (!dirExists(space, pathId)) {
            return error("2", "文件夹不存在");
        }
        List<Call.Part> parts = call.files();
        if (parts.isEmpty()) {
            return error("5", "没有上传的文件");
        }
        long size = 0;
        for (Call.Part part : parts) {
            size += part.bytes.length;
        }
        if (limit(space) != -1L && used(space) + size > limit(space)) {
            return error(FILE_BEYOND_LIMIT, "超出网盘限制");
        }
        for (Call.Part part : parts) {
            add(space, pathId, part.fileName, part.bytes, call.user());
        }
        return ok();
    }

    /** 把记录id为id的文件存一份到space的pathId下，返回新文件(Item)或错误(JsonObject) */
    private static Object copy(String space, String id, String filename, String pathId, String user) {
        if (space == null) {
            return noSpace();
        }
        Item source = null;
        for (Item item : files.values()) {
            if (item.id.equals(id)) {
                source = item;
            }
        }
        if (source == null) {
            return error("6", "文件不存在");
        }
        if (!dirExists(space, pathId)) {
            return error("2", "文件夹不存在");
        }
        if (limit(space) != -1L && used(space) + source.bytes.length > limit(space)) {
            return error(FILE_BEYOND_LIMIT, "超出网盘限制");
        }
        return add(space, pathId, filename == null || filename.isEmpty() ? source.name : filename, source.bytes, user);
    }

    /** 把记录id为id的文件存一份到会话用户的个人网盘pathId下，返回错误或null */
    private static JsonObject saveOne(Call call, String id, String filename, String pathId) {
        Object copy = copy(personal(call), id, filename, pathId, call.user());
        return copy instanceof JsonObject ? (JsonObject) copy : null;
    }

    private static Object save(Call call) {
        JsonObject failed = saveOne(call, call.param("id"), decoded(call.param("filename")), call.param("pathId", "0"));
        return failed != null ? failed : ok();
    }

    /** 把记录id为id的网盘文件存一份到聊天的空间，应答新文件的uid；图片另作聊天图片，以消息带的id取回 */
    private static Object send(Call call, boolean image) {
        Object copy = copy(shared(call), call.param("id", ""), decoded(call.param("filename", "")),
                call.param("pathId", "0"), call.user());
        if (!(copy instanceof Item)) {
            return copy;
        }
        Item sent = (Item) copy;
        if (image) {
            FileServer.images.put(call.param("id", ""), new FileServer.Stored(call.user(), sent.name, sent.bytes));
        }
        JsonObject o = ok();
        o.addProperty("uid", sent.uid);
        return o;
    }

    /** 邮件附件转存：放进userId个人网盘的根目录；超出网盘限制时不放，返回false */
    static boolean keep(String userId, String name, byte[] bytes) {
        String space = "u:" + userId;
        if (limit(space) != -1L && used(space) + bytes.length > limit(space)) {
            return false;
        }
        add(space, "0", name, bytes, userId);
        return true;
    }

    /** 网盘中uid的文件的字节(邮件中的网盘附件)，没有时为null */
    static byte[] bytesOf(String uid) {
        return files.containsKey(uid) ? files.get(uid).bytes : null;
    }

    private static Object saveBatch(Call call) {
        if (personal(call) == null) {
            return noSpace();
        }
        JsonArray wanted;
        try {
            wanted = new JsonParser().parse(call.param("params", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error("7", "参数错误");
        }
        JsonArray data = new JsonArray();
        int failures = 0;
        JsonObject lastFailure = null;
        for (JsonElement element : wanted) {
            JsonObject p = element.getAsJsonObject();
            JsonObject failed = saveOne(call, str(p, "id"), str(p, "filename"), p.has("pathId") ? str(p, "pathId") : "0");
            data.add(failed != null ? failed : ok());
            if (failed != null) {
                failures++;
                lastFailure = failed;
            }
        }
        // 单个文件时其错误就是整个请求的错误(详情页只看总的errcode)
        JsonObject o = wanted.size() == 1 && failures == 1 ? lastFailure.deepCopy() : ok();
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- 下载、图片、信息

    /** 可由此请求读到的文件：own空间(个人网盘)、非个人空间(群网盘，ownSpace为null)或shareId分享中的 */
    private static Item readable(Call call, String uid, String ownSpace) {
        Item item = uid == null ? null : files.get(uid);
        if (item == null) {
            return null;
        }
        String shareId = call.param("shareId", null);
        if (shareId != null) {
            Share share = shares.get(shareId);
            return share != null && inShare(share, item.space, item.parent) ? item : null;
        }
        if (ownSpace == null) {
            return item.space.startsWith("u:") ? null : item;
        }
        return item.space.equals(ownSpace) ? item : null;
    }

    private static Object bytes(Call call, Item item) {
        if (item == null) {
            call.status = 404;
            return error("6", "文件不存在");
        }
        String type = suffix(item.name).equals("jpg") ? "jpeg" : suffix(item.name);
        call.type = isImage(item.name) ? "image/" + type : "application/octet-stream";
        return item.bytes;
    }

    private static Object download(Call call, String ownSpace) {
        return bytes(call, readable(call, call.param("id"), ownSpace));
    }

    private static Object image(Call call, String ownSpace) {
        return bytes(call, readable(call, call.param("uid"), ownSpace));
    }

    private static Object shareImage(Call call) {
        if (call.param("shareId", null) == null) {
            return bytes(call, null);
        }
        return bytes(call, readable(call, call.param("uid"), null));
    }

    private static Object fileInfo(Call call) {
        Item item = files.get(call.param("id", ""));
        String space = shared(call);
        if (item == null || !item.space.equals(space)) {
            return error("6", "文件不存在");
        }
        JsonObject o = ok();
        o.add("file", fileJson(item));
        return o;
    }

    private static Object exists(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("exist", files.containsKey(call.param("id", "")) ? "1" : "0");
        return o;
    }

    /** 文档分页预览图由原服务器转换生成，替身不做转换 */
    private static Object pages(Call call) {
        for (Item item : files.values()) {
            if (item.id.equals(call.param("id", ""))) {
                return StandIn.answer("1", "该文件暂不支持预览");
            }
        }
        return StandIn.answer("1", "文件不存在");
    }

    // ---------------------------------------------------------------- 重命名、删除、移动

    private static Object renameFile(Call call, boolean own) {
        Item item = files.get(call.param("id", ""));
        String name = decoded(call.param("filename", ""));
        if (item == null || !allowed(call, own, item.space)) {
            return error("6", "文件不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return error("3", "名称不能为空");
        }
        item.name = name;
        return ok();
    }

    private static Object renameDir(Call call, boolean own) {
        Dir dir = dirs.get(call.param("pathId", ""));
        String name = decoded(call.param("dirName", ""));
        if (dir == null || !allowed(call, own, dir.space)) {
            return error("2", "文件夹不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return error("3", "名称不能为空");
        }
        for (Dir d : dirs.values()) {
            if (d != dir && d.space.equals(dir.space) && d.parent.equals(dir.parent) && d.name.equals(name)) {
                return error("4", "文件夹已存在");
            }
        }
        dir.name = name;
        return ok();
    }

    private static Object deleteFiles(Call call, boolean own, String joined) {
        for (String uid : ids(joined)) {
            Item item = files.get(uid);
            if (item == null || !allowed(call, own, item.space)) {
                return error("6", "文件不存在");
            }
        }
        for (String uid : ids(joined)) {
            files.remove(uid);
        }
        return ok();
    }

    private static Object deleteDirs(Call call, boolean own, String joined) {
        for (String id : ids(joined)) {
            Dir dir = dirs.get(id);
            if (dir == null || !allowed(call, own, dir.space)) {
                return error("2", "文件夹不存在");
            }
        }
        for (String id : ids(joined)) {
            removeTree(id);
        }
        return ok();
    }

    private static void removeTree(String dirId) {
        dirs.remove(dirId);
        files.values().removeIf(item -> item.parent.equals(dirId));
        for (Dir child : new ArrayList<>(dirs.values())) {
            if (child.parent.equals(dirId)) {
                removeTree(child.id);
            }
        }
    }

    private static Object moveFiles(Call call, boolean own, String joined, String pathId) {
        for (String uid : ids(joined)) {
            Item item = files.get(uid);
            if (item == null || !allowed(call, own, item.space)) {
                return error("6", "文件不存在");
            }
            if (pathId == null || !dirExists(item.space, pathId)) {
                return error("2", "目标文件夹不存在");
            }
        }
        for (String uid : ids(joined)) {
            files.get(uid).parent = pathId;
        }
        return ok();
    }

    private static Object moveDirs(Call call, boolean own, String joined, String parentId) {
        for (String id : ids(joined)) {
            Dir dir = dirs.get(id);
            if (dir == null || !allowed(call, own, dir.space)) {
                return error("2", "文件夹不存在");
            }
            if (parentId == null || !dirExists(dir.space, parentId)) {
                return error("2", "目标文件夹不存在");
            }
            if (within(parentId, id)) {
                return error("8", "不能移动到自身或其子文件夹中");
            }
        }
        for (String id : ids(joined)) {
            dirs.get(id).parent = parentId;
        }
        return ok();
    }

    /** dirId是ancestorId或在其下 */
    private static boolean within(String dirId, String ancestorId) {
        for (String at = dirId; at != null && !"0".equals(at); at = dirs.get(at) == null ? null : dirs.get(at).parent) {
            if (at.equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- 分享

    private static boolean inShare(Share share, String space, String dirId) {
        return share.space.equals(space) && ("0".equals(share.dirId) || within(dirId, share.dirId));
    }

    private static Object getShare(Call call) {
        Share share = shares.get(call.param("shareId", ""));
        String dirId = call.param("dirId", share == null ? "" : share.dirId);
        if (share == null) {
            return error("9", "分享不存在或已取消");
        }
        if (!inShare(share, share.space, dirId) || !dirExists(share.space, dirId)) {
            return error("2", "文件夹不存在");
        }
        return listing(share.space, dirId, null);
    }
}
