package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A one-to-one chat: what is typed goes out as a SEND frame, and what arrives shows and is kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ImSession session;
    private ChatActivity chat;

    @Before
    public void setUp() {
        session = ImSession.open("me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "peer");
        intent.putExtra("name", "Peer");
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** The stored messages of this chat that have this text in their body. */
    private List<MessageVO> stored(String part) {
        List<MessageVO> found = new ArrayList<>();
        for (MessageVO message : SnapDBManager.getInstance(RuntimeEnvironment.getApplication())
                .obtainMessages(MessageUtil.constructBothId("me", "peer"), "user", Long.MAX_VALUE)) {
            if (message.getBody().contains(part)) {
                found.add(message);
            }
        }
        return found;
    }

    /** The text of the last row of the chat list, or null while it is empty. */
    private String lastShown() {
        ListView list = (ListView) chat.findViewById(R.id.mListView);
        int count = list.getAdapter().getCount();
        return count == 0 ? null : ((ReceivedMessageBodyBean) list.getAdapter().getItem(count - 1)).getMessage().getMsg();
    }

    @Test
    public void typedTextIsSentShownAndStored() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("hello there");
        chat.findViewById(R.id.btn_chat_send).performClick();

        Wait.until(() -> !session.server.frames("SEND", "destination:/app/chat").isEmpty());
        String frame = session.server.frames("SEND", "destination:/app/chat").get(0);
        assertTrue(frame, frame.contains("\"recipient\":\"peer\"") && frame.contains("hello+there"));
        assertEquals("hello there", lastShown());
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_user_comment)).getText().toString());
        assertEquals(1, stored("hello there").size());
    }

    @Test
    public void textSentWhileTheConnectionIsDownIsMarkedFailed() {
        ImHelper.closeImConnection();
        Wait.until(() -> !ImHelper.isImConnected());

        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("offline text");
        chat.findViewById(R.id.btn_chat_send).performClick();

        Wait.until(() -> "发送消息失败,请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(session.server.frames("SEND", "offline").isEmpty());
        assertEquals(1, stored("offline text").size());
        assertEquals(Constant.LOCAL_MSG_STATUS_FAIL, stored("offline text").get(0).getSendState());
    }

    @Test
    public void receivedTextShowsInTheOpenChatAndIsStored() {
        session.server.message("/user/exchange/amq.direct/mobile-messages",
                "{\"id\":\"m1\",\"sender\":\"peer\",\"senderName\":\"Peer\",\"recipient\":\"me\",\"type\":\"user\","
                        + "\"time\":1700000000000,\"message\":\"{\\\"msg\\\":\\\"hi from peer\\\"}\"}");

        Wait.until(() -> "hi from peer".equals(lastShown()));
        assertEquals(1, stored("\"id\":\"m1\"").size());
    }
}
