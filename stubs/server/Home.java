/*
 * 服务端替身(stand-in，不是原服务器)：首页与网页部分——H5页面的token(co/mobile/token、ohwyaa的rest/user/app/token、
 * pingan的outside/getToken)、凭token打开的社区、知识与反馈首页(home/index)、隐私页(privacy)。页面是简单的HTML。
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        standIn.route("nmaf.baseUrl", "co/mobile/privacy", call -> h.page(call, "隐私政策"));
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

    /** 会话用户打开的本站页面(MainTabActivity的隐私页) */
    private String page(Call call, String title) {
        JsonObject user = standIn.user(call.user());
        return html(title, user == null ? "未登录" : user.get("name").getAsString());
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
