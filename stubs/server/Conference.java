/*
 * 服务端替身(stand-in)，不是原服务器：电话/视频会议部分——发起会议时邀请被邀请人
 * (在线时经聊天socket的/user/exchange/amq.direct/voice-conference推送，并留作待接的邀请)，
 * conference/msg取待接的邀请，conference/cancel表示已接受或忽略。
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Conference {

    static final String TOPIC = "/user/exchange/amq.direct/voice-conference";

    private final StandIn standIn;
    /** 用户 -> 待接的邀请{conferenceId, conferenceType} */
    private final Map<String, JsonObject> pending = new ConcurrentHashMap<>();

    private Conference(StandIn standIn) {
        this.standIn = standIn;
    }

    static void register(StandIn standIn) {
        Conference c = new Conference(standIn);
        standIn.route("nmaf.baseUrl", "snap-app-im/conference/start", c::start);
        standIn.route("nmaf.baseUrl", "snap-app-im/conference/msg", c::msg);
        standIn.route("nmaf.baseUrl", "snap-app-im/conference/cancel", c::cancel);
    }

    private Object start(Call call) {
        String me = call.user();
        String conferenceId = call.param("conferenceId", "");
        String type = call.param("type", "");
        if (me == null) {
            return StandIn.answer("1", "未登录");
        }
        if (!conferenceId.startsWith(me) || !("voice".equals(type) || "video".equals(type))) {
            return StandIn.answer("1", "会议参数错误");
        }
        JsonObject invitation = new JsonObject();
        invitation.addProperty("conferenceId", conferenceId);
        invitation.addProperty("conferenceType", type);
        int invited = 0;
        for (String id : call.param("userIdList", "").split(",")) {
            if (standIn.user(id.trim()) != null && !id.trim().equals(me)) {
                pending.put(id.trim(), invitation);
                standIn.socket.push(id.trim(), TOPIC, invitation);
                invited++;
            }
        }
        return invited > 0 ? StandIn.answer("0", "") : StandIn.answer("1", "请添加会议人员");
    }

    private Object msg(Call call) {
        JsonObject invitation = call.user() == null ? null : pending.get(call.user());
        JsonObject answer = StandIn.answer("0", "");
        answer.add("data", invitation != null ? invitation : new JsonObject());
        return answer;
    }

    private Object cancel(Call call) {
        if (call.user() == null) {
            return StandIn.answer("1", "未登录");
        }
        pending.remove(call.user());
        return StandIn.answer("0", "");
    }
}
