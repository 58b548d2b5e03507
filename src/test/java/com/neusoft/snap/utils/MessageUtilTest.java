/*
 * Checks MessageUtil's conversation ids. For one-to-one messages the id is the same whether the
 * signed-in user sent or received the message, and constructBothId gives the same result in either
 * argument order. For group messages the id is the recipient group's id.
 */
package com.neusoft.snap.utils;

import static org.junit.Assert.assertEquals;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages are filed under one conversation id whichever side sent them. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

    private static ReceivedMessageBodyBean message(String type, String sender, String recipient) {
        ReceivedMessageBodyBean bean = new ReceivedMessageBodyBean();
        bean.setType(type);
        bean.setSender(sender);
        bean.setRecipient(recipient);
        return bean;
    }

    @Test
    public void sentAndReceivedMessagesShareTheConversationId() {
        // Makes "me" the current user, so getBothId can tell which side of a message is the peer.
        UserProfileManager.getInstance().updateCurrentUserInfo("{\"userId\":\"me\"}");

        String chat = MessageUtil.getBothId("peer", "user");
        assertEquals(chat, MessageUtil.getBothId(message("user", "me", "peer")));
        assertEquals(chat, MessageUtil.getBothId(message("user", "peer", "me")));
        assertEquals(MessageUtil.constructBothId("peer", "me"), MessageUtil.constructBothId("me", "peer"));
        // For a group message, the recipient id is used as the conversation id.
        assertEquals("g1", MessageUtil.getBothId(message("group", "peer", "g1")));
        assertEquals("g1", MessageUtil.getBothId("g1", "group"));
    }
}
