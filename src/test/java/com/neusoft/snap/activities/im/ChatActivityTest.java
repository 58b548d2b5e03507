/*
 * setUp signs zhangsan in through the app, connects lisi as a Peer that records the frames pushed
 * to him, and opens zhangsan's chat with lisi. Tests type into the chat and tap send, then check
 * lisi's frames on MESSAGES, the chat list through lastShown, and the local store through stored.
 * Other cases cut the IM connection, let lisi send through the Peer, recall a text by its
 * long-press menu, or sign users out and in again. The history case clears the local store before
 * reopening so only the server can supply the text. tearDown closes the Peer and signs zhangsan
 * out so no socket outlives its test.
 */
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
import com.neusoft.testing.Live;
import com.neusoft.testing.Menus;
import com.neusoft.testing.Peer;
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

/**
 * A one-to-one chat against the server stand-in: what is typed reaches the other user's device
 * live, what the other user sends shows in the open chat, and both users find the text in the
 * chat's history after signing in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Frames lisi's Peer receives on this destination are the messages pushed to him; their count
     * is what the waits poll.
     */
    private static final String MESSAGES = "/user/exchange/amq.direct/mobile-messages";

    private Peer lisi;
    private ChatActivity chat;

    /**
     * Every test starts with zhangsan signed in through the app and lisi connected as a Peer, so
     * both ends of the chat are live.
     */
    @Before
    public void setUp() {
        Live.signIn("zhangsan");
        lisi = Peer.signIn("lisi");
        chat = open("lisi", "李四");
    }

    /**
     * The Peer is closed before signing out so the next test starts with no socket from this one.
     */
    @After
    public void tearDown() {
        lisi.close();
        Live.signOut();
    }

    /**
     * userId and name are the extras that pick the other side of the chat and its title.
     */
    private static ChatActivity open(String userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("name", name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The stored messages of this chat that have this text in their body. */
    private List<MessageVO> stored(String part) {
        // Reads every stored message of the zhangsan-lisi conversation and keeps those whose raw
        // body contains the part; 477 matches on the JSON id, which shows the body holds the
        // message JSON.
        List<MessageVO> found = new ArrayList<>();
        for (MessageVO message : SnapDBManager.getInstance(RuntimeEnvironment.getApplication())
                .obtainMessages(MessageUtil.constructBothId("zhangsan", "lisi"), "user", Long.MAX_VALUE)) {
            if (message.getBody().contains(part)) {
                found.add(message);
            }
        }
        return found;
    }

    /** The text of the last row of the chat list, or null while it is empty. */
    private String lastShown() {
        return lastShown(chat);
    }

    private static String lastShown(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.mListView);
        // A count of 0 returns null, so a wait can poll this before the first row arrives.
        int count = list.getAdapter().getCount();
        return count == 0 ? null : ((ReceivedMessageBodyBean) list.getAdapter().getItem(count - 1)).getMessage().getMsg();
    }

    @Test
    public void typedTextReachesTheOtherUserLiveAndIsStored() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("hello there");
        chat.findViewById(R.id.btn_chat_send).performClick();

        // Waiting for exactly one frame also catches a send that was pushed twice.
        Wait.until(() -> lisi.frames(MESSAGES).size() == 1);
        String received = lisi.frames(MESSAGES).get(0);
        assertTrue(received, received.contains("\"sender\":\"zhangsan\"") && received.contains("hello there"));
        assertEquals("hello there", lastShown());
        // After a send the input box is emptied.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_user_comment)).getText().toString());
        assertEquals(1, stored("hello there").size());
    }

    @Test
    public void textSentWhileTheConnectionIsDownIsMarkedFailed() {
        // The connection is closed and the wait makes sure the app sees it down, so the send takes
        // the offline path.
        ImHelper.closeImConnection();
        Wait.until(() -> !ImHelper.isImConnected());

        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("offline text");
        chat.findViewById(R.id.btn_chat_send).performClick();

        Wait.until(() -> "发送消息失败,请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reached lisi, yet the text is kept locally with the fail state, so it can be
        // seen as unsent.
        assertTrue(lisi.frames(MESSAGES).isEmpty());
        assertEquals(1, stored("offline text").size());
        assertEquals(Constant.LOCAL_MSG_STATUS_FAIL, stored("offline text").get(0).getSendState());
    }

    @Test
    public void textFromTheOtherUserShowsInTheOpenChatAndIsStored() {
        // The msg uses + for spaces; the chat must show it decoded, as "hi from lisi" at 476.
        lisi.send("/app/chat", "{\"recipient\":\"zhangsan\",\"message\":{\"id\":\"l1\",\"msg\":\"hi+from+lisi\"}}");

        Wait.until(() -> "hi from lisi".equals(lastShown()));
        // Exactly one stored row with id l1 shows the incoming text was stored once.
        assertEquals(1, stored("\"id\":\"l1\"").size());
    }

    @Test
    public void aRecalledTextIsRecalledOnBothSides() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("take it back");
        chat.findViewById(R.id.btn_chat_send).performClick();
        final ListView list = (ListView) chat.findViewById(R.id.mListView);
        // the server's echo marks the text sent
        Wait.until(() -> lisi.frames(MESSAGES).size() == 1 && ((ReceivedMessageBodyBean) list.getAdapter()
                .getItem(list.getAdapter().getCount() - 1)).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS);

        // The row count before the recall; 498 checks the recall notice replaced the row rather
        // than adding one.
        final int rows = list.getAdapter().getCount();
        // A fresh view of the last row is built from the adapter and its text long-pressed to
        // bring up the message menu.
        list.getAdapter().getView(rows - 1, null, list).findViewById(R.id.tv_message).performLongClick();
        Menus.choose("撤回");

        // The second frame to lisi is the recall notice for the first.
        Wait.until(() -> lisi.frames(MESSAGES).size() == 2);
        assertTrue(lisi.frames(MESSAGES).get(1), lisi.frames(MESSAGES).get(1).contains("recall"));
        Wait.until(() -> stored("take it back").isEmpty());
        // the open chat shows the notice in place of the text
        Wait.until(() -> MessageUtil.isRecallMessage((ReceivedMessageBodyBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)));
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void textSentWhileSignedOutArrivesAtTheNextSignIn() {
        // zhangsan signs out so lisi's text has to be held for him.
        Live.signOut();
        // until the server has seen the socket close, it would still push the text to this device
        Wait.until(() -> !Live.server().socket.online("zhangsan"));
        lisi.send("/app/chat", "{\"recipient\":\"zhangsan\",\"message\":{\"id\":\"l2\",\"msg\":\"while+you+were+away\"}}");
        // lisi's frame shows his send went through before zhangsan signs in again.
        Wait.until(() -> lisi.frames(MESSAGES).size() == 1);

        Live.signIn("zhangsan");
        // At the next sign-in the held text is fetched and stored once.
        Wait.until(() -> stored("while you were away").size() == 1);
    }

    @Test
    public void bothUsersFindTheTextInTheHistoryAfterSigningInAgain() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("kept on the server");
        chat.findViewById(R.id.btn_chat_send).performClick();
        Wait.until(() -> lisi.frames(MESSAGES).size() == 1);

        // Each entry gives the user who signs in, the chat partner's id and the partner's name for
        // the title.
        for (String[] side : new String[][]{{"lisi", "zhangsan", "张三"}, {"zhangsan", "lisi", "李四"}}) {
            Live.signIn(side[0]);
            // a new device: nothing stored locally, the history comes from the server
            SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteAllMessages();
            final ChatActivity again = open(side[1], side[2]);
            // The new activity is passed explicitly; the chat field still holds the one opened in
            // setUp.
            Wait.until(() -> "kept on the server".equals(lastShown(again)));
        }
    }
}
