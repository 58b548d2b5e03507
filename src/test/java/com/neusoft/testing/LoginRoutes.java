package com.neusoft.testing;

/**
 * The server's side of SnapSdkMain.login: the portal login, the chat server's login that sends
 * the client through the portal's authorisation and back with the tenant, and the device id the
 * client reports once the chat socket is up. Needs a StompServer for the socket.
 */
public final class LoginRoutes {

    private LoginRoutes() {
    }

    /** Every step answers success; the portal login hands back this user record. */
    public static void accept(String userId, String userName) {
        LocalServer.route("/co/mobile/login", "{\"code\":0,\"msg\":\"ok\",\"devId\":\"\",\"result\":"
                + "{\"userId\":\"" + userId + "\",\"userName\":\"" + userName + "\",\"name\":\"" + userName + "\"}}");
        LocalServer.route("/snap-app-im/login", "{\"code\":\"-2\",\"result\":{\"redirectUrl\":\""
                + LocalServer.base() + "/co/oauth/authorize?client=im\"}}");
        LocalServer.route("/co/oauth/authorize", "{\"code\":\"0\",\"result\":{\"redirectUrl\":\""
                + LocalServer.base() + "/snap-app-im/oauth/callback?ticket=t1\"}}");
        LocalServer.route("/snap-app-im/oauth/callback", "{\"code\":\"0\"}");
        LocalServer.route("/snap-app-im/device/id/save", "{\"code\":\"0\"}");
    }
}
