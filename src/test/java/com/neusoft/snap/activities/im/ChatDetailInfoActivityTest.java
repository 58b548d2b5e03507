/*
 * zhangsan opens a chat with lisi and sends three texts, two of them containing the search term,
 * then waits until all three are marked delivered. SearchChatRecordActivity lists one matching
 * chat, and tapping it opens SearchChatRecordShowActivity for lisi with the two matching texts.
 * The chat's title button then opens a popup menu whose last entry starts ChatDetailInfoActivity;
 * its clear row, confirmed in the dialog, empties the conversation in the local store. tearDown
 * signs out after the test.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.search.SearchChatRecordActivity;
import com.neusoft.snap.activities.search.SearchChatRecordShowActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A chat's records against the server stand-in: sent texts are found by the chat-record search
 * and shown for their chat, then the chat's details, opened from its title bar, clear its records.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailInfoActivityTest {

    /**
     * Signs out so the next test starts without this session.
     */
    @After
    public void tearDown() {
        Live.signOut();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    /**
     * Counts every stored message of the zhangsan-lisi conversation; 623 expects 0 after clearing.
     */
    private static int storedBetweenZhangsanAndLisi() {
        return SnapDBManager.getInstance(RuntimeEnvironment.getApplication())
                .obtainMessages(MessageUtil.constructBothId("zhangsan", "lisi"), "user", Long.MAX_VALUE).size();
    }

    @Test
    public void sentTextsAreFoundShownAndThenCleared() {
        Live.signIn("zhangsan");
        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", "lisi").putExtra("name", "李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        // Two of these three texts contain the search term typed at 602, the third does not.
        send(chat, "周六去春游");
        send(chat, "春游记得带午饭");
        send(chat, "周日开会");
        final ListView sent = (ListView) chat.findViewById(R.id.mListView);
        // All three rows must reach the success state, so the search runs over stored, delivered
        // texts only.
        Wait.until(() -> {
            int delivered = 0;
            for (int i = 0; i < sent.getAdapter().getCount(); i++) {
                if (((ReceivedMessageBodyBean) sent.getAdapter().getItem(i)).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS) {
                    delivered++;
                }
            }
            return delivered == 3;
        });

        SearchChatRecordActivity search = Robolectric.buildActivity(SearchChatRecordActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_chat_record_search_edit)).setText("春游");
        ListView found = (ListView) search.findViewById(R.id.search_chat_record_listview);
        // The search lists chats, not texts: both matches are in the one chat with lisi, so one
        // row.
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).performClick();
        Intent toShow = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchChatRecordShowActivity.class.getName(), toShow.getComponent().getClassName());
        assertEquals("lisi", toShow.getStringExtra("targetUserId"));
        SearchChatRecordShowActivity show = Robolectric.buildActivity(SearchChatRecordShowActivity.class, toShow).setup().get();
        // The chat's own results show each matching text, two of the three sent.
        assertEquals(2, ((ListView) show.findViewById(R.id.search_chat_record_listview)).getAdapter().getCount());

        // the chat's title button opens its menu, whose last row opens the chat's details
        View more = chat.findViewById(com.neusoft.libuicustom.R.id.right_layout);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The title button shows a popup window; its content view's last child is the entry that
        // opens the chat's details.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        Intent toDetail = shadowOf(chat).getNextStartedActivity();
        ChatDetailInfoActivity detail = Robolectric.buildActivity(ChatDetailInfoActivity.class, toDetail).setup().get();
        // The clear row's inner root view is the one that takes the tap; the dialog's OK at 621
        // confirms the clear.
        detail.findViewById(R.id.formrow_clear_chatlog).findViewById(R.id.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Wait.until(() -> detail.getString(R.string.clear_chat_log_success).equals(ShadowToast.getTextOfLatestToast()));
        // The clear removes the stored messages, not only the rows on screen.
        assertEquals(0, storedBetweenZhangsanAndLisi());
    }
}
