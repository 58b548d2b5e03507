/*
 * 服务端替身(stand-in)：单聊部分——聊天socket的各目的地与消息的HTTP路径。
 */
package server;

final class Chat {

    private Chat() {
    }

    static void register(StandIn standIn) {
    }
}
