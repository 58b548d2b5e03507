/*
 * Tests the secure chat between the signed-in user and a second user held as a Peer, whose
 * received socket frames can be read. invites counts the invitation frames that peer got on the
 * security destination, and shows checks the chat list by message text. The first test expects one
 * invite while the chat stays open across one message each way, then a second invite after the
 * chat is destroyed and opened again. The second test waits for the invite, then has the other
 * user report a screenshot and expects its notice in a dialog. tearDown closes any peer that was
 * opened and signs out.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A secure chat between two users against the server stand-in: opening it invites the other user
 * (once while it stays open), texts go both ways, and after it is closed a new one invites again;
 * a screenshot the other user reports shows its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityChatActivityTest {

    /**
     * The destination whose frames stand for what the other user received in secure chat.
     */
    private static final String SECURITY = "/user/exchange/amq.direct/security-mobile-messages";

    /**
     * Kept in fields so that tearDown can close them even when a test fails partway.
     */
    private Peer lisi;
    private Peer wangwu;

    @After
    public void tearDown() {
        if (lisi != null) {
            lisi.close();
        }
        if (wangwu != null) {
            wangwu.close();
        }
        Live.signOut();
    }

    private static ActivityController<SecurityChatActivity> open() {
        return open("lisi", "李四");
    }

    private static ActivityController<SecurityChatActivity> open(String userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityChatActivity.class)
                .putExtra("userId", userId).putExtra("name", name);
        // The controller is returned so that a test can later drive pause, stop and destroy.
        return Robolectric.buildActivity(SecurityChatActivity.class, intent).setup();
    }

    /**
     * Counts every frame on the security destination that contains the invite text; the count
     * covers all frames the peer has received, so a second invite shows as 2.
     */
    private static int invites(Peer peer) {
        int count = 0;
        for (String frame : peer.frames(SECURITY)) {
            if (frame.contains("邀请你进行密聊")) {
                count++;
            }
        }
        return count;
    }

    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is cast to ReceivedMessageBodyBean, so the list must hold only messages,
            // or the cast throws.
            if (text.equals(((ReceivedMessageBodyBean) list.getAdapter().getItem(i)).getMessage().getMsg())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSecureChatIsInvitedUsedBothWaysAndClosed() {
        Live.signIn("zhangsan");
        lisi = Peer.signIn("lisi");
        ActivityController<SecurityChatActivity> controller = open();
        SecurityChatActivity chat = controller.get();
        // Opening the chat is expected to send exactly one invite.
        Wait.until(() -> invites(lisi) == 1);

        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("只给你看");
        chat.findViewById(R.id.btn_chat_send).performClick();
        Wait.until(() -> {
            for (String frame : lisi.frames(SECURITY)) {
                // The frame must carry both the text and zhangsan as its sender, so that it
                // matches the message just sent.
                if (frame.contains("只给你看") && frame.contains("\"sender\":\"zhangsan\"")) {
                    return true;
                }
            }
            return false;
        });

        // lisi sends to zhangsan on the app's secure chat destination, with the message text
        // percent-encoded in the payload.
        lisi.send("/app/mobile-security-chat", "{\"recipient\":\"zhangsan\",\"message\":{\"id\":\"sec-l1\",\"msg\":\"%E6%94%B6%E5%88%B0\"}}");
        final ListView list = (ListView) chat.findViewById(R.id.mListView);
        Wait.until(() -> shows(list, "收到"));
        // Traffic both ways has not produced another invite while the chat stayed open.
        assertTrue(invites(lisi) == 1);

        // The full teardown closes the chat, so opening a new one must invite again and raise the
        // count to 2.
        controller.pause().stop().destroy();
        open();
        Wait.until(() -> invites(lisi) == 2);
    }

    @Test
    public void aScreenshotTheOtherUserReportsShowsItsNotice() {
        Live.signIn("zhangsan");
        wangwu = Peer.signIn("wangwu");
        open("wangwu", "王五");
        // the invite follows the chat's opening on the socket
        Wait.until(() -> invites(wangwu) == 1);

        // The report is a plain GET from wangwu's session to the screenshot confirm path.
        wangwu.get(System.getProperty("nmaf.baseUrl") + "/snap-app-im/screenshot/confirm");
        // The notice is read from the text of the latest dialog's decor view.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ScreenText.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("王五对密聊截了屏"));
    }
}
