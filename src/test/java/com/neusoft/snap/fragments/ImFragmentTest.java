/*
 * Hosts ImFragment alone in an NmafFragmentActivity signed in as zhangsan, while a second
 * connection, the Peer lisi, sends chat messages to /app/chat and creates teams and meetings by
 * HTTP posts. Because arrivals are asynchronous, each test acts through the app or the peer and
 * then polls im_list with Wait.until through row(), which scans every adapter position for a
 * display name. opens() bundles the path shared by the fixed rows: wait for their content, click,
 * check the started screen and build it from the captured intent. setUp signs in and attaches the
 * fragment before each test; tearDown closes the peer and signs out after it.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.google.gson.JsonParser;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsDynamicListActivity;
import com.neusoft.snap.activities.im.SystemWorkMsgChatActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The recent chat list against the server stand-in: rows for incoming messages with their unread
 * count, drafts, deletion, top; the rows of the subscriptions, work notices, a micro app and
 * meetings, each opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImFragmentTest {

    private Peer lisi;
    /**
     * Kept as a controller rather than the activity so tests can pause and resume the host, which
     * makes the fragment show its rows again.
     */
    private ActivityController<NmafFragmentActivity> host;
    private ListView list;

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
        lisi = Peer.signIn("lisi");
        host = Robolectric.buildActivity(NmafFragmentActivity.class).setup();
        // android.R.id.content is the activity's root content view, so the fragment needs no
        // container in a layout.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ImFragment()).commit();
        // Without running the commit now, the fragment's view, and im_list in it, would not exist
        // for the findViewById below.
        host.get().getSupportFragmentManager().executePendingTransactions();
        list = (ListView) host.get().findViewById(R.id.im_list);
    }

    @After
    public void tearDown() {
        lisi.close();
        Live.signOut();
    }

    /** A message from lisi's device to zhangsan. */
    private void receive(String id, String text) {
        // The JSON is joined by string concatenation, so id and text must contain no quotes or
        // backslashes; each message carries its own id.
        lisi.send("/app/chat", "{\"recipient\":\"zhangsan\",\"message\":{\"id\":\"" + id + "\",\"msg\":\"" + text + "\"}}");
    }

    /** The row of the chat with name as the user sees it, or null when there is none. */
    private View row(String name) {
        // Rows are matched on the visible talk_name text, so callers pass the display name such as
        // 李四, not the user id.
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
        // A hidden TextView reads as an empty string, so a row without an unread badge gives ""
        // rather than a stale number.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Waits for the row with name showing content, taps it and waits for screen to show shown. */
    private void opens(String name, String content, Class<? extends Activity> screen, String shown) {
        // row(name) is looked up again inside the condition because the list can change between
        // polls.
        Wait.until(() -> row(name) != null && content.equals(text(row(name), R.id.talk_content)));
        row(name).performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        // The opened screen also loads asynchronously, so its text is polled rather than read
        // once.
        Wait.until(() -> ScreenText.of(opened).contains(shown));
    }

    @Test
    public void receivedMessagesShowWithUnreadCountThatOpeningTheChatClears() {
        receive("a1", "first");
        receive("a2", "second");

        // Two messages give an unread count of 2, and the row's content shows the later one.
        Wait.until(() -> row("李四") != null && "2".equals(text(row("李四"), R.id.im_unread_icon)));
        assertEquals("second", text(row("李四"), R.id.talk_content));

        row("李四").performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lisi", next.getStringExtra("userId"));
        // Pause and resume make the fragment show its rows again; the empty badge then shows that
        // opening the chat cleared the unread count.
        host.pause().resume();
        assertEquals("", text(row("李四"), R.id.im_unread_icon));
    }

    @Test
    public void draftLeftInTheChatShowsInTheRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "bob");
        intent.putExtra("name", "Bob");
        // bob has sent nothing, so a row for Bob can only come from the draft.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ((EditText) chat.get().findViewById(R.id.edit_user_comment)).setText("half written");
        // Pausing and stopping the chat is the step after which the row shows the text with the 草稿
        // prefix.
        chat.pause().stop();

        Wait.until(() -> row("Bob") != null);
        assertEquals("[草稿] half written", text(row("Bob"), R.id.talk_content));
    }

    @Test
    public void deletingARowTellsTheServerAndRemovesIt() {
        receive("c1", "first");
        Wait.until(() -> row("李四") != null);

        row("李四").performLongClick();
        // The long press opens a dialog; ShadowDialog.getLatestDialog reaches its delete button.
        ShadowDialog.getLatestDialog().findViewById(R.id.im_message_delete).performClick();

        Wait.until(() -> row("李四") == null);
        // Checking again after a refresh shows the row does not come back.
        host.pause().resume();
        assertNull(row("李四"));
    }

    @Test
    public void aToppedChatIsKeptTopOnTheServer() {
        receive("t1", "first");
        Wait.until(() -> row("李四") != null);

        row("李四").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.im_message_setting).performClick();

        // The success toast is awaited so the top request has completed before the local record is
        // deleted.
        Wait.until(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
        // a new device gets the chat from the server's recent list, still on top
        SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteRecent("lisi", "user");
        // Signing in again loads the recent list; after the local delete, only the server's copy
        // can bring lisi back with topFlag 1.
        Live.signIn("zhangsan");
        Wait.until(() -> SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).obtainRecent().stream()
                .anyMatch(recent -> "lisi".equals(recent.getTargetId()) && recent.getTopFlag() == 1));
    }

    @Test
    public void aFollowedAccountsArticlesShowInTheSubscriptionsRow() {
        // pa-wenyi is the account id passed in the id extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfficialAccountDetailActivity.class).putExtra("id", "pa-wenyi");
        final OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class, open).setup().get();
        final TextView follow = (TextView) detail.findViewById(R.id.btnOfficial);
        // The follow label appears once the detail has loaded and the user does not follow the
        // account yet, so the click below follows it.
        Wait.until(() -> detail.getString(R.string.follow_official).equals(follow.getText().toString()));
        follow.performClick();

        opens("订阅号", "春季美术作品展开幕", OfficialAccountsDynamicListActivity.class, "文艺之声");
    }

    @Test
    public void theMicroAppsNoticesShowInTheWorkRow() {
        // The test adds nothing, so this content must already be on the server for zhangsan when
        // the test starts.
        opens("工作通知", "您预订的三楼会议室已确认", SystemWorkMsgChatActivity.class, "关于元旦放假安排的通知");
    }

    @Test
    public void aMicroAppsNoticeShowsInItsRow() {
        opens("通知公告", "关于元旦放假安排的通知", MicroAppChatActivity.class, "关于元旦放假安排的通知");
    }

    @Test
    public void aMeetingMadeForTheUserShowsInTheMeetingRow() {
        // nmaf.baseUrl gives the server root for the raw HTTP calls the peer makes.
        String base = System.getProperty("nmaf.baseUrl");
        String team = lisi.post(base + "/snap-app-im/team/create", "name", "Alpha", "ids", "zhangsan");
        // The meeting needs the team's id, read from data.discussionGroupId in the create
        // response.
        String teamId = new JsonParser().parse(team).getAsJsonObject().getAsJsonObject("data").get("discussionGroupId").getAsString();
        lisi.post(base + "/snap-app-im/meeting/create", "teamId", teamId, "meetingName", "Budget review",
                "place", "Room 5", "time", "1893456000000", "members", "zhangsan");

        // The row content names the inviter and the meeting.
        opens("会议通知", "李四邀请您参加会议：Budget review", MeetingMsgListActivity.class, "Budget review");
    }
}
