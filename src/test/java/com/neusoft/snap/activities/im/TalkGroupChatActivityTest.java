package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.testing.ImSession;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group chat: the groups the server lists on connect get their own message topic; what is typed
 * goes to the group destination, and what arrives on the group's topic shows and is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkGroupChatActivityTest {

    private ImSession session;
    private TalkGroupChatActivity chat;

    @Before
    public void setUp() {
        session = ImSession.open("me");
        Wait.until(() -> !session.server.frames("SUBSCRIBE", "destination:/app/discussiongroup-obtain").isEmpty());
        session.server.message("/app/discussiongroup-obtain", "[{\"id\":\"g1\",\"name\":\"Team\",\"type\":\"1\"}]");
        Wait.until(() -> !session.server.frames("SUBSCRIBE", "destination:/topic/discussiongroup-messages-g1").isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupChatActivity.class);
        intent.putExtra("discussionGroupId", "g1");
        intent.putExtra("name", "Team");
        intent.putExtra("creatorId", "me");
        chat = Robolectric.buildActivity(TalkGroupChatActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private String lastShown() {
        ListView list = (ListView) chat.findViewById(R.id.mListView);
        int count = list.getAdapter().getCount();
        return count == 0 ? null : ((ReceivedMessageBodyBean) list.getAdapter().getItem(count - 1)).getMessage().getMsg();
    }

    /** How many stored messages of the group have this text in their body. */
    private int stored(String part) {
        int count = 0;
        for (MessageVO message : SnapDBManager.getInstance(RuntimeEnvironment.getApplication())
                .obtainMessages("g1", "group", Long.MAX_VALUE)) {
            count += message.getBody().contains(part) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void typedTextGoesToTheGroup() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("hello team");
        chat.findViewById(R.id.btn_chat_send).performClick();

        Wait.until(() -> !session.server.frames("SEND", "destination:/app/discussiongroup-chat").isEmpty());
        String frame = session.server.frames("SEND", "destination:/app/discussiongroup-chat").get(0);
        assertTrue(frame, frame.contains("\"recipient\":\"g1\"") && frame.contains("hello+team"));
        assertEquals("hello team", lastShown());
        assertEquals(1, stored("hello team"));
    }

    @Test
    public void messageOnTheGroupTopicShowsAndIsStored() {
        session.server.message("/topic/discussiongroup-messages-g1",
                "{\"id\":\"gm1\",\"sender\":\"peer\",\"senderName\":\"Peer\",\"recipient\":\"g1\",\"recipientName\":\"Team\","
                        + "\"discussionGroupId\":\"g1\",\"type\":\"group\",\"time\":1700000000000,"
                        + "\"message\":\"{\\\"msg\\\":\\\"hi team\\\"}\"}");

        Wait.until(() -> "hi team".equals(lastShown()));
        assertEquals(1, stored("\"id\":\"gm1\""));
    }
}
