/*
 * 服务端替身(stand-in)：账号部分——登录、注册、验证码、密码、个人资料与通知设置。
 */
package server;

final class Accounts {

    private Accounts() {
    }

    static void register(StandIn standIn) {
    }
}
