package com.neusoft.testing;

/**
 * Two seeded users made friends on the server stand-in as two other devices would: one asks, the
 * other accepts (friend/add, friend/accept); friends already are left as they are.
 */
public final class Friends {

    private Friends() {
    }

    public static void make(String asker, String accepter) {
        String im = System.getProperty("nmaf.baseUrl") + "/snap-app-im/";
        Peer ask = Peer.signIn(asker);
        String asked = ask.post(im + "friend/add", "friendId", accepter, "msg", "hello");
        ask.close();
        if (!asked.contains("\"code\":\"0\"")) {
            return; // 已是好友
        }
        Peer accept = Peer.signIn(accepter);
        String answer = accept.post(im + "friend/accept", "friendId", asker);
        accept.close();
        if (!answer.contains("\"code\":\"0\"")) {
            throw new AssertionError("not made friends: " + answer);
        }
    }
}
