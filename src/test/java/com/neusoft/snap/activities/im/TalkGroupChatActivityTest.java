/*
 * Drives the group chat screen as zhangsan in a group with lisi, while lisi is signed in as a
 * separate socket peer whose received frames can be read by topic. setUp creates the group, signs
 * lisi in and builds the activity from the group id, name and creator extras; tearDown closes
 * lisi's peer. Each test acts through the views and waits with Wait.until for the asynchronous
 * result. It then checks the last row of the message list and the stored messages through two
 * helpers.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.Menus;
import com.neusoft.testing.Peer;
import com.neusoft.testing.TalkGroups;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group chat against the server stand-in: what is typed reaches the other member's device live,
 * and what he sends shows in the open chat and is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkGroupChatActivityTest {

    /**
     * The group made in setUp; it names the topic lisi listens on and is the key for the stored
     * messages.
     */
    private String groupId;
    private Peer lisi;
    private TalkGroupChatActivity chat;

    @Before
    public void setUp() {
        // zhangsan is the account the activity runs as; the creatorId extra below names him too.
        Live.signIn("zhangsan");
        groupId = TalkGroups.create("lisi");
        lisi = Peer.signIn("lisi");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkGroupChatActivity.class);
        intent.putExtra("discussionGroupId", groupId);
        intent.putExtra("name", "张三、李四");
        intent.putExtra("creatorId", "zhangsan");
        chat = Robolectric.buildActivity(TalkGroupChatActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Closing the peer ends lisi's connection, so it does not carry into the next test.
        lisi.close();
    }

    /**
     * Returns the msg text of the adapter's last item, or null while the list is empty, so a Wait
     * condition can poll it before any row exists.
     */
    private String lastShown() {
        ListView list = (ListView) chat.findViewById(R.id.mListView);
        int count = list.getAdapter().getCount();
        return count == 0 ? null : ((ReceivedMessageBodyBean) list.getAdapter().getItem(count - 1)).getMessage().getMsg();
    }

    /** How many stored messages of the group have this text in their body. */
    private int stored(String part) {
        int count = 0;
        for (MessageVO message : SnapDBManager.getInstance(RuntimeEnvironment.getApplication())
                .obtainMessages(groupId, "group", Long.MAX_VALUE)) {
            // A substring test on the raw stored body, so text inside the JSON body counts; zero
            // means nothing matching was stored.
            count += message.getBody().contains(part) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void typedTextReachesTheOtherMember() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("hello team");
        chat.findViewById(R.id.btn_chat_send).performClick();

        // lisi receives group messages on a topic built from the group id; the first frame there
        // shows the send reached him.
        String topic = "/topic/discussiongroup-messages-" + groupId;
        Wait.until(() -> !lisi.frames(topic).isEmpty());
        String frame = lisi.frames(topic).get(0);
        // The frame is the failure message, so a failure prints what lisi got; the sender is
        // matched as a JSON key and value in the frame.
        org.junit.Assert.assertTrue(frame, frame.contains("hello team") && frame.contains("\"sender\":\"zhangsan\""));
        assertEquals("hello team", lastShown());
        // Exactly one stored copy is required, so keeping the sent text twice would fail here.
        assertEquals(1, stored("hello team"));
    }

    @Test
    public void aRecalledTextIsReplacedByTheNoticeInTheOpenChat() {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("take it back");
        chat.findViewById(R.id.btn_chat_send).performClick();
        final ListView list = (ListView) chat.findViewById(R.id.mListView);
        // the server's echo marks the text sent
        String topic = "/topic/discussiongroup-messages-" + groupId;
        // Waiting for the last row's success status as well as lisi's frame keeps the recall from
        // running on a row that is still pending.
        Wait.until(() -> !lisi.frames(topic).isEmpty() && ((ReceivedMessageBodyBean) list.getAdapter()
                .getItem(list.getAdapter().getCount() - 1)).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS);

        final int rows = list.getAdapter().getCount();
        // getView builds a fresh row view for the last position; the long click goes to its
        // message text, which opens the menu that Menus.choose picks from.
        list.getAdapter().getView(rows - 1, null, list).findViewById(R.id.tv_message).performLongClick();
        Menus.choose("撤回");

        Wait.until(() -> MessageUtil.isRecallMessage((ReceivedMessageBodyBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)));
        // The row count is unchanged, so the recall notice replaces the message in place rather
        // than adding a row.
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void theOtherMembersMessageShowsAndIsStored() {
        // Sent as raw JSON with a fixed message id, so the stored copy can be found by that id;
        // the text carries a plus where the shown text has a space.
        lisi.send("/app/discussiongroup-chat", "{\"recipient\":\"" + groupId + "\",\"message\":{\"id\":\"m-lisi-1\","
                + "\"msg\":\"hi+team\"}}");

        // The wait expects "hi team", so the plus in the sent text must come out as a space before
        // it is shown.
        Wait.until(() -> "hi team".equals(lastShown()));
        assertEquals(1, stored("\"id\":\"m-lisi-1\""));
    }
}
