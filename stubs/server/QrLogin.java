/*
 * 服务端替身(stand-in)，不是原服务器：扫码登录部分——webim/2d/writeauthrt。
 * 网页端登录页的二维码为"WEBIM,{uid}"，手机确认时以uid授权；每个uid只能确认一次。
 */
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class QrLogin {

    /** 已确认的网页登录：uid -> 确认的用户 */
    static final Map<String, String> confirmed = new ConcurrentHashMap<>();

    private QrLogin() {
    }

    static void register(StandIn standIn) {
        standIn.route("nmaf.baseUrl", "snap-app-im/webim/2d/writeauthrt", call -> {
            String user = call.user();
            String uid = call.param("uid", "");
            if (user == null) {
                return StandIn.answer(1, "请先登录");
            }
            if (uid.isEmpty() || confirmed.putIfAbsent(uid, user) != null) {
                return StandIn.answer(1, "二维码已失效，请刷新网页后重新扫描");
            }
            StandIn.log("web sign-in " + uid + " confirmed by " + user
                    + ("pc".equals(call.param("authType")) ? " (pc)" : ""));
            return StandIn.answer(0, "登录成功");
        });
    }
}
