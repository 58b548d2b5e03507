/*
 * 服务端替身(stand-in)：注册与个人资料部分——邮箱注册、手机号验证码注册与找回密码(不发短信：
 * 替身发出的验证码记下并打印到日志，用户照着输入)、修改密码(新密码经Rsa解开)、首次登录完善资料、
 * 个人资料修改、头像上传与头像图片、系统配置、最新版本、消息提醒设置。不是原服务器。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Profile {

    /** 用户可修改的资料项(EditInfoActivity的字段名) */
    static final List<String> EDITABLE = Arrays.asList("name", "gender", "introduce", "mobilephone", "telephone",
            "email", "fax", "workPlace", "company");
    /** 隐私设置项(PrivacyFragment经同一路径修改) */
    static final List<String> PRIVACY = Arrays.asList("friendSwitch", "hide", "hideMobile");

    private final StandIn standIn;
    private final SecureRandom random = new SecureRandom();
    /** 手机号 -> 最近发出的验证码 */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** 验证通过后发给客户端的凭据 -> 手机号，注册或重置密码时交回 */
    private final Map<String, String> checked = new ConcurrentHashMap<>();
    /** 已上传、待确认的头像：userId -> 图片 */
    private final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();
    /** 当前头像：userId -> 图片，及其上传时间 */
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final Map<String, String> avatarDates = new ConcurrentHashMap<>();
    /** 新消息提醒：userId -> {notificationStatus, sound, vibration} */
    private final Map<String, JsonObject> notify = new ConcurrentHashMap<>();
    /** 群消息提醒：userId -> (groupId -> 状态，0为免打扰) */
    private final Map<String, Map<String, Integer>> groupNotify = new ConcurrentHashMap<>();

    private Profile(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Rsa.start();
        Profile profile = new Profile(standIn);
        String base = "nmaf.baseUrl";
        // 邮箱注册(RegisterActivity)与外部注册(RegisterPinganActivity)
        standIn.route(base, "co/register/checkid.ajax", profile::checkId);
        standIn.route(base, "co/register/new_reg", profile::newReg);
        standIn.route(base, "co/register/new_reg/outside", profile::outsideReg);
        standIn.route(base, "co/register/sendPhoneCode.ajax", call -> profile.issue(call.param("phoneNum")));
        // 手机号注册与找回密码(WenLianRegisteActivity、VerifyCodeActivity、SetPwdActivity)
        standIn.route(base, "co/mobile/verifycode/send", profile::sendCode);
        standIn.route(base, "co/mobile/verifycode/check", profile::checkCode);
        standIn.route(base, "co/mobile/register/mobile", profile::mobileReg);
        standIn.route(base, "co/mobile/password/find", profile::findPwd);
        // 找回与修改密码(FindPsdActivity、ChangePsdActivity)，首次登录完善资料(PerfectInfActivity)
        standIn.route(base, "co/findpassword/sendPhoneVerification", profile::sendFindCode);
        standIn.route(base, "co/findpassword/phone/reset", profile::phoneReset);
        standIn.route(base, "co/profile-edit/changepwd/jsonp", profile::changePwd);
        standIn.route(base, "co/mobile/userprofile/updateforfirst", profile::updateForFirst);
        // 个人资料与头像
        standIn.route(base, "snap-app-im/user/info/edit", profile::edit);
        standIn.route(base, "snap-engine-file/mobile/avatar/upload", profile::upload);
        standIn.route(base, "co/mobile/avatar/user/update", profile::avatarUpdate);
        standIn.route(base, "snap-engine-file/avatar/user/", profile::avatar);
        standIn.route(base, "snap-engine-file/avatar/obtain/uploaddates", profile::uploadDates);
        // 系统配置与版本
        standIn.route(base, "co/sysconfig/queryall", call -> standIn.array("sysConfig"));
        standIn.route(base, "co/mobile/version/lastest", profile::version);
        // 消息提醒
        standIn.route(base, "snap-app-im/notify/state/all", profile::notifyAll);
        standIn.route(base, "snap-app-im/notify/state/set", call -> profile.setNotify(call, "notificationStatus"));
        standIn.route(base, "snap-app-im/notify/sound/set", call -> profile.setNotify(call, "sound"));
        standIn.route(base, "snap-app-im/notify/vibrate/set", call -> profile.setNotify(call, "vibration"));
        standIn.route(base, "snap-app-im/notify/group/state", profile::groupState);
        standIn.route(base, "snap-app-im/notify/group/set", profile::setGroupState);
    }

    // ---------------- 注册 ----------------

    private Object checkId(Call call) {
        String userId = call.param("userId", "");
        if (userId.isEmpty()) {
            return StandIn.answer("-1", "邮箱未填写");
        }
        if (taken(userId)) {
            return StandIn.answer("-1", "该邮箱已注册");
        }
        return StandIn.answer("0", "ok");
    }

    private Object newReg(Call call) {
        String userId = call.param("userId", "");
        String password = call.param("userPwd", "");
        if (userId.isEmpty() || password.isEmpty()) {
            return StandIn.answer("-1", "邮箱和密码不能为空");
        }
        if (taken(userId)) {
            return StandIn.answer("-1", "该邮箱已注册");
        }
        JsonObject user = newUser(userId, call.param("userName", userId), "", password);
        user.addProperty("email", userId);
        return StandIn.answer("0", "注册成功，请登录");
    }

    private Object outsideReg(Call call) {
        String mobile = call.param("userId", "");
        if (!usedCode(mobile, call.param("verificationCode"))) {
            return StandIn.answer("1", "验证码错误");
        }
        String password = Rsa.decrypt(call.param("userPwd"));
        if (password == null) {
            return StandIn.answer("1", "密码无法解密");
        }
        if (taken(mobile)) {
            return StandIn.answer("1", "该手机号已注册");
        }
        JsonObject user = newUser(mobile, call.param("userName", mobile), mobile, password);
        user.addProperty("company", call.param("orgName", ""));
        return StandIn.answer("0", "注册成功");
    }

    private Object sendCode(Call call) {
        String mobile = call.param("mobile", "");
        boolean known = byMobile(mobile) != null;
        if ("register".equals(call.param("type")) && (known || taken(mobile))) {
            return StandIn.answer("1", "该手机号已注册");
        }
        if ("findpwd".equals(call.param("type")) && !known) {
            return StandIn.answer("1", "该手机号未注册");
        }
        return issue(mobile);
    }

    private Object checkCode(Call call) {
        String mobile = call.param("mobile", "");
        if (!usedCode(mobile, call.param("code"))) {
            return StandIn.answer("1", "验证码错误");
        }
        String token = standIn.newId() + standIn.newId();
        checked.put(token, mobile);
        JsonObject answer = StandIn.answer("0", "ok");
        answer.addProperty("data", token);
        return answer;
    }

    private Object mobileReg(Call call) {
        String mobile = call.param("mobile", "");
        if (!mobile.equals(checked.remove(call.param("code", "")))) {
            return StandIn.answer("1", "验证码已失效，请重新获取");
        }
        if (byMobile(mobile) != null || taken(mobile)) {
            return StandIn.answer("1", "该手机号已注册");
        }
        newUser(mobile, call.param("userName", mobile), mobile, call.param("userPwd", ""));
        return StandIn.answer("0", "注册成功");
    }

    private Object findPwd(Call call) {
        String mobile = call.param("mobile", "");
        JsonObject user = byMobile(mobile);
        if (user == null || !mobile.equals(checked.get(call.param("code", "")))) {
            return StandIn.answer("1", "验证码已失效，请重新获取");
        }
        if (!call.param("newpwd", "").equals(call.param("repeatpwd"))) {
            return StandIn.answer("1", "两次输入的密码不一致");
        }
        checked.remove(call.param("code"));
        user.addProperty("password", call.param("newpwd"));
        StandIn.log("password reset: " + StandIn.str(user, "userId"));
        return StandIn.answer("0", "ok");
    }

    // ---------------- 找回、修改密码与完善资料 ----------------

    private Object sendFindCode(Call call) {
        String mobile = call.param("phoneNum", "");
        if (byMobile(mobile) == null) {
            return StandIn.answer("1", "该手机号未注册");
        }
        return issue(mobile);
    }

    private Object phoneReset(Call call) {
        String mobile = call.param("phoneNum", "");
        JsonObject user = byMobile(mobile);
        if (user == null) {
            return StandIn.answer("1", "该手机号未注册");
        }
        String password = Rsa.decrypt(call.param("newpwd"));
        if (password == null) {
            return StandIn.answer("1", "密码无法解密");
        }
        if (!password.equals(Rsa.decrypt(call.param("repeatpwd")))) {
            return StandIn.answer("1", "两次输入的密码不一致");
        }
        if (!usedCode(mobile, call.param("phoneVification"))) {
            return StandIn.answer("1", "验证码错误");
        }
        user.addProperty("password", password);
        StandIn.log("password reset: " + StandIn.str(user, "userId"));
        return StandIn.answer("0", "ok");
    }

    private Object changePwd(Call call) {
        JsonObject user = standIn.user(call.user());
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        if (!StandIn.str(user, "password").equals(call.param("oldPwd"))) {
            return StandIn.answer("1", "原密码错误");
        }
        String password = Rsa.decrypt(call.param("newPwd"));
        if (password == null) {
            return StandIn.answer("1", "密码无法解密");
        }
        user.addProperty("password", password);
        StandIn.log("password changed: " + StandIn.str(user, "userId"));
        return StandIn.answer("0", "ok");
    }

    private Object updateForFirst(Call call) {
        JsonObject user = standIn.user(call.user());
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        String mobile = call.param("mobilephone", "");
        // 填了手机号(角色2、4)时须带上发到该手机号的验证码
        if (!mobile.isEmpty() && !usedCode(mobile, call.param("phoneVerification"))) {
            return StandIn.answer("1", "验证码错误");
        }
        if (!mobile.isEmpty()) {
            user.addProperty("mobile", mobile);
        }
        String[][] fields = {{"username", "name"}, {"position", "pos"}, {"telephone", "telephone"}, {"email", "email"}};
        for (String[] field : fields) {
            if (!call.param(field[0], "").isEmpty()) {
                user.addProperty(field[1], call.param(field[0]));
            }
        }
        user.addProperty("role", call.param("role", ""));
        return StandIn.answer("0", "ok");
    }

    // ---------------- 个人资料与头像 ----------------

    /** fieldName与fieldValue两个参数，或直接以字段名为参数(如gender=男) */
    private Object edit(Call call) {
        JsonObject user = standIn.user(call.user());
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        String field = call.param("fieldName");
        String value = call.param("fieldValue", "");
        List<String> fields = new java.util.ArrayList<>(EDITABLE);
        fields.addAll(PRIVACY);
        if (field == null) {
            for (String editable : fields) {
                if (call.param(editable) != null) {
                    field = editable;
                    value = call.param(editable);
                }
            }
        }
        if (field == null || !fields.contains(field)) {
            return StandIn.answer("1", "该项不能修改");
        }
        // 用户记录中姓名与手机号的键是name与mobile
        user.addProperty("mobilephone".equals(field) ? "mobile" : field, value);
        return StandIn.answer("0", "ok");
    }

    private Object upload(Call call) {
        String userId = call.param("id", "");
        Call.Part image = call.file(call.param("name", "image"));
        // 认证的照片也从这里上传，id是应用新取的(MyImageUtils.uploadImage)，不是用户
        if (userId.isEmpty()) {
            return StandIn.answer(1, "没有图片id");
        }
        if (image == null || image.bytes.length == 0) {
            return StandIn.answer(1, "没有图片");
        }
        uploaded.put(userId, image.bytes);
        return StandIn.answer(0, "ok");
    }

    private Object avatarUpdate(Call call) {
        JsonObject body = new JsonParser().parse(call.text()).getAsJsonObject();
        String userId = StandIn.str(body, "id");
        byte[] image = uploaded.remove(userId);
        if (image == null) {
            return StandIn.answer(1, "没有上传的头像");
        }
        avatars.put(userId, image);
        avatarDates.put(userId, Long.toString(System.currentTimeMillis()));
        return StandIn.answer(0, "ok");
    }

    /** avatar/user/{userId}/{small|middle|large|original} */
    private Object avatar(Call call) throws Exception {
        String[] parts = call.sub.split("/");
        String userId = parts[0];
        byte[] image = avatars.get(userId);
        if (image != null) {
            call.type = image.length > 1 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
            return image;
        }
        if (standIn.user(userId) == null) {
            call.status = 404;
            return StandIn.answer("404", "没有该头像");
        }
        String size = parts.length > 1 ? parts[1] : "middle";
        int side = "small".equals(size) ? 48 : "middle".equals(size) ? 96 : 192;
        call.type = "image/png";
        return placeholder(userId, side);
    }

    /** 没有头像的用户：一种颜色的方块，颜色由userId定 */
    private static byte[] placeholder(String userId, int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((userId.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Object uploadDates(Call call) {
        JsonArray data = new JsonArray();
        for (String id : call.param("avatarIdList", "").split(",")) {
            if (avatarDates.containsKey(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("imageId", id + "_user_mobile_middle");
                item.addProperty("uploadDate", avatarDates.get(id));
                data.add(item);
            }
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("data", data);
        return answer;
    }

    // ---------------- 系统配置与版本 ----------------

    /** 种子中的版本比客户端的新时给出version，否则不给 */
    private Object version(Call call) {
        JsonObject latest = standIn.seed.has("version") ? standIn.seed.getAsJsonObject("version") : null;
        JsonObject answer = StandIn.answer(0, "ok");
        if (latest != null && newer(StandIn.str(latest, "versionNum"), call.param("currentVersion", ""))) {
            JsonObject version = latest.deepCopy();
            version.addProperty("downloadUri", "http://" + call.host + "/" + StandIn.str(latest, "downloadUri"));
            answer.add("version", version);
        } else {
            answer.addProperty("msg", "已是最新版本");
        }
        return answer;
    }

    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------- 消息提醒 ----------------

    private JsonObject notifyOf(String userId) {
        return notify.computeIfAbsent(userId, id -> {
            JsonObject state = new JsonObject();
            state.addProperty("userId", id);
            state.addProperty("notificationStatus", "1");
            state.addProperty("sound", "1");
            state.addProperty("vibration", "1");
            return state;
        });
    }

    private Object notifyAll(Call call) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("data", notifyOf(user).deepCopy());
        return answer;
    }

    private Object setNotify(Call call, String key) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        String state = call.param("state", "");
        if (!state.equals("0") && !state.equals("1")) {
            return StandIn.answer("1", "状态无效");
        }
        notifyOf(user).addProperty(key, state);
        return StandIn.answer("0", "ok");
    }

    private Object groupState(Call call) {
        String user = call.user();
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", groupNotify.getOrDefault(user, new ConcurrentHashMap<>())
                .getOrDefault(call.param("groupId", ""), 1));
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("data", data);
        return answer;
    }

    private Object setGroupState(Call call) {
        String user = call.user();
        String state = call.param("state", "");
        if (user == null) {
            return StandIn.answer("1", "未登录");
        }
        if (call.param("groupId", "").isEmpty() || (!state.equals("0") && !state.equals("1"))) {
            return StandIn.answer("1", "参数无效");
        }
        groupNotify.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(call.param("groupId"), Integer.valueOf(state));
        return StandIn.answer("0", "ok");
    }

    // ---------------- 共用 ----------------

    /** 发出验证码：记下并打印到日志(不发短信) */
    private Object issue(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return StandIn.answer("1", "手机号码不能为空");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        StandIn.log("verification code for " + mobile + ": " + code);
        return StandIn.answer("0", "ok");
    }

    /** 验证码对时用掉它 */
    private boolean usedCode(String mobile, String code) {
        return code != null && !code.isEmpty() && codes.remove(mobile, code);
    }

    private JsonObject byMobile(String mobile) {
        for (JsonObject user : standIn.users.values()) {
            if (!mobile.isEmpty() && mobile.equals(StandIn.str(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    /** 该账号已被用作userId或邮箱 */
    private boolean taken(String account) {
        if (standIn.users.containsKey(account)) {
            return true;
        }
        for (JsonObject user : standIn.users.values()) {
            if (account.equals(StandIn.str(user, "email"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject newUser(String userId, String name, String mobile, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("deptId", "");
        user.addProperty("pos", "");
        user.addProperty("email", "");
        user.addProperty("gender", "");
        standIn.users.put(userId, user);
        StandIn.log("registered: " + userId);
        return user;
    }
}
