package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.testing.ImSession;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The recent chat list: rows for incoming messages with their unread count, drafts, deletion. */
@RunWith(RobolectricTestRunner.class)
public class ImFragmentTest {

    private ImSession session;
    private ActivityController<FragmentActivity> host;
    private ListView list;

    @Before
    public void setUp() {
        session = ImSession.open("me");
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ImFragment()).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        list = (ListView) host.get().findViewById(R.id.im_list);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** A message from the user "name" (id in lower case) to me. */
    private void receive(String name, String id, String text) {
        session.server.message("/user/exchange/amq.direct/mobile-messages",
                "{\"id\":\"" + id + "\",\"sender\":\"" + name.toLowerCase() + "\",\"senderName\":\"" + name
                        + "\",\"recipient\":\"me\",\"type\":\"user\","
                        + "\"time\":" + System.currentTimeMillis() + ",\"message\":\"{\\\"msg\\\":\\\"" + text + "\\\"}\"}");
    }

    /** The row of the chat with name as the user sees it, or null when there is none. */
    private View row(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.talk_name))) {
                return row;
            }
        }
        return null;
    }

    private String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void receivedMessagesShowWithUnreadCountThatOpeningTheChatClears() {
        receive("Ann", "a1", "first");
        receive("Ann", "a2", "second");

        Wait.until(() -> row("Ann") != null && "2".equals(text(row("Ann"), R.id.im_unread_icon)));
        assertEquals("second", text(row("Ann"), R.id.talk_content));

        row("Ann").performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann", next.getStringExtra("userId"));
        host.pause().resume();
        assertEquals("", text(row("Ann"), R.id.im_unread_icon));
    }

    @Test
    public void draftLeftInTheChatShowsInTheRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "bob");
        intent.putExtra("name", "Bob");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ((EditText) chat.get().findViewById(R.id.edit_user_comment)).setText("half written");
        chat.pause().stop();

        Wait.until(() -> row("Bob") != null);
        assertEquals("[草稿] half written", text(row("Bob"), R.id.talk_content));
    }

    @Test
    public void deletingARowTellsTheServerAndRemovesIt() {
        receive("Cid", "c1", "first");
        Wait.until(() -> row("Cid") != null);

        row("Cid").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.im_message_delete).performClick();

        Wait.until(() -> row("Cid") == null);
        Wait.until(() -> !session.server.frames("SEND", "destination:/app/recent-delete-cid-user-android").isEmpty());
        host.pause().resume();
        assertNull(row("Cid"));
    }
}
