/*
 * 服务端替身(stand-in，不是原服务器)：首页与网页部分——H5页面的token(co/mobile/token、ohwyaa的rest/user/app/token、
 * pingan的outside/getToken)、凭token打开的社区与反馈首页(home/index)、应用内以H5_URL打开的本站页面
 * (micro/info、privacy、push/instruction、read/history)、启动广告(AdInfo/adInfo/getMaxUpdTimeAdInfo)。
 * 页面是简单的HTML；广告是管理员内容，取自seed.json的adverts。
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Home {

    private final StandIn standIn;
    /** 发出的token -> userId */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private Home(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Home h = new Home(standIn);
        standIn.route("nmaf.baseUrl", "co/mobile/token", h::token);
        standIn.route("nmaf.ohwyaaUrl", "rest/user/app/token", h::token);
        standIn.route("nmaf.pinganUrl", "outside/getToken", h::token);
        standIn.route("nmaf.ohwyaaUrl", "home/index", call -> h.tokenPage(call, "社区"));
        standIn.route("nmaf.ohwyaaUrl", "snapfeedback.org/home/index", call -> h.tokenPage(call, "意见反馈"));
        standIn.route("nmaf.ohwyaaUrl", "rest/userAbility/report", call -> h.tokenPage(call, "知识"));
        standIn.route("nmaf.baseUrl", "co/mobile/micro/info", call -> h.page(call, "资讯"));
        standIn.route("nmaf.baseUrl", "co/mobile/privacy", call -> h.page(call, "隐私政策"));
        standIn.route("nmaf.baseUrl", "co/mobile/push/instruction", call -> h.page(call, "推送说明"));
        standIn.route("nmaf.baseUrl", "co/mobile/read/history", call -> h.page(call, "阅读历史"));
        standIn.route("nmaf.pinganUrl", "AdInfo/adInfo/getMaxUpdTimeAdInfo", h::advert);
        standIn.route("nmaf.pinganUrl", "AdInfo/image/", h::advertImage);
    }

    /** 为已知用户与应用(groupId)发token：{"code":0,"token":...}；code是字符串，FeedbackActivity按String取 */
    private JsonObject token(Call call) {
        String userId = call.param("userId", "");
        if (standIn.user(userId) == null || call.param("groupId", "").isEmpty() || call.param("sign", "").isEmpty()) {
            return StandIn.answer("1", "无效的用户或应用");
        }
        String token = standIn.newId();
        tokens.put(token, userId);
        JsonObject answer = StandIn.answer("0", "ok");
        answer.addProperty("token", token);
        return answer;
    }

    /** 凭urlToken打开的页面：token无效时403 */
    private String tokenPage(Call call, String title) {
        String userId = tokens.get(call.param("urlToken", ""));
        if (userId == null) {
            call.status = 403;
            return html(title, "token无效");
        }
        return html(title, standIn.user(userId).get("name").getAsString());
    }

    /** 会话用户打开的本站页面 */
    private String page(Call call, String title) {
        JsonObject user = standIn.user(call.user());
        return html(title, user == null ? "未登录" : user.get("name").getAsString());
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** 更新时间最晚的广告 */
    private JsonObject advert(Call call) {
        JsonObject latest = null;
        for (JsonElement ad : standIn.array("adverts")) {
            if (latest == null || ad.getAsJsonObject().get("updTime").getAsLong() > latest.get("updTime").getAsLong()) {
                latest = ad.getAsJsonObject();
            }
        }
        if (latest == null) {
            return StandIn.answer("1", "没有广告");
        }
        JsonObject adinfo = new JsonObject();
        adinfo.add("adLoadTime", latest.get("adLoadTime"));
        adinfo.addProperty("adPath", System.getProperty("nmaf.pinganUrl") + "AdInfo/image/" + latest.get("adId").getAsString() + ".png");
        JsonObject data = new JsonObject();
        data.add("adinfo", adinfo);
        JsonObject answer = StandIn.answer("0", "ok");
        answer.add("data", data);
        return answer;
    }

    /** 广告图：一块纯色PNG */
    private byte[] advertImage(Call call) throws Exception {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, 0xC0392B);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        call.type = "image/png";
        return out.toByteArray();
    }
}
