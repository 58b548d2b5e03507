/*
 * Tests how micro app notices reach the user, finding messages in chat lists by their text through
 * messageRow. The first test signs in wangwu and opens one app's chat and the system work session.
 * Each app's notice must stay in its own chat, while the work session gathers the notices of both
 * apps, and a work row starts the app page with the user in its URL. The second test uses lisi: it
 * opens the app chat from its row on an ImFragment hosted in a bare NmafFragmentActivity, through
 * fromRow, then clears the chat and checks that the notice stays gone when the chat is opened
 * again. tearDown signs out after each test.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.fragments.ImFragment;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the micro apps send, against the server stand-in: an app's notice shows in its chat, and
 * every app's notice in the system work session, whose row opens the app's page; an app's chat
 * cleared stays cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAppChatActivityTest {

    @After
    public void tearDown() {
        Live.signOut();
    }

    /** The rows of the list that hold messages, in their order. */
    private static int messageRow(ListView list, String text) {
        // Returns the index of the first adapter item that is a ReceivedMessageBodyBean whose
        // message text equals the given text, or -1 if there is none; items of other types are
        // skipped, so the result can be passed straight to getView as a position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ReceivedMessageBodyBean && text.equals(((ReceivedMessageBodyBean) item).getMessage().getMsg())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anAppsNoticeShowsInItsChatAndInTheWorkSession() {
        Live.signIn("wangwu");
        Intent toApp = new Intent(RuntimeEnvironment.getApplication(), MicroAppChatActivity.class)
                .putExtra("targetUserId", "app-notice").putExtra("targetUserName", "通知公告");
        MicroAppChatActivity app = Robolectric.buildActivity(MicroAppChatActivity.class, toApp).setup().get();
        final ListView chat = (ListView) app.findViewById(R.id.mListView);
        Wait.until(() -> messageRow(chat, "关于元旦放假安排的通知") >= 0);
        // The meeting room app's notice must not be mixed into this app's chat.
        assertEquals(-1, messageRow(chat, "您预订的三楼会议室已确认"));

        Intent toWork = new Intent(RuntimeEnvironment.getApplication(), SystemWorkMsgChatActivity.class).putExtra("targetId", "work");
        SystemWorkMsgChatActivity work = Robolectric.buildActivity(SystemWorkMsgChatActivity.class, toWork).setup().get();
        final ListView list = (ListView) work.findViewById(R.id.listView1);
        // The work session is expected to hold the notices of both apps at once, so the test waits
        // for both before reading a row.
        Wait.until(() -> messageRow(list, "关于元旦放假安排的通知") >= 0 && messageRow(list, "您预订的三楼会议室已确认") >= 0);
        View row = list.getAdapter().getView(messageRow(list, "您预订的三楼会议室已确认"), null, list);
        // The row is labelled with the app the notice came from, not with the work session.
        assertEquals("会议室预订", ((TextView) row.findViewById(R.id.talk_name)).getText().toString());

        row.performClick();
        // getNextStartedActivity returns the intent the click started without running that
        // activity; its H5_URL extra carries the app page address with the signed-in user id.
        Intent page = shadowOf(work).getNextStartedActivity();
        String url = page.getStringExtra("H5_URL");
        assertTrue(url, url.contains("/microapp/page/app-meeting-room?user=wangwu"));
    }

    @Test
    public void aClearedAppChatStaysClearedWhenOpenedAgainFromItsRow() {
        Live.signIn("lisi"); // 清空记在服务端：用上一个测试之外的用户
        NmafFragmentActivity host = Robolectric.buildActivity(NmafFragmentActivity.class).setup().get();
        // executePendingTransactions commits the fragment at once, so its im_list view exists when
        // it is looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ImFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        final ListView rows = (ListView) host.findViewById(R.id.im_list);
        MicroAppChatActivity app = fromRow(host, rows);
        final ListView chat = (ListView) app.findViewById(R.id.mListView);
        Wait.until(() -> messageRow(chat, "关于元旦放假安排的通知") >= 0);

        // The clear asks for confirmation in a dialog, and it is confirmed through that dialog's
        // OK button.
        app.findViewById(R.id.title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick(); // 清空
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        // 清空后页面重新取历史：清空了的通知不再回来
        Wait.until(() -> messageRow(chat, "关于元旦放假安排的通知") == -1);

        // 从消息页的行再打开也没有；随后打开的工作通知会话(未清空)列出它时，应用会话的历史已先取来
        final ListView again = (ListView) fromRow(host, rows).findViewById(R.id.mListView);
        Intent toWork = new Intent(RuntimeEnvironment.getApplication(), SystemWorkMsgChatActivity.class).putExtra("targetId", "work");
        final ListView work = (ListView) Robolectric.buildActivity(SystemWorkMsgChatActivity.class, toWork).setup().get()
                .findViewById(R.id.listView1);
        // The work session still lists the notice, so the clear removed it only from the app chat.
        Wait.until(() -> messageRow(work, "关于元旦放假安排的通知") >= 0);
        assertEquals(-1, messageRow(again, "关于元旦放假安排的通知"));
    }

    /** Taps the 通知公告 row on the 消息 tab and opens the chat it starts. */
    private static MicroAppChatActivity fromRow(Activity host, ListView rows) {
        // Polls the tab's rows, inflating each one, until a row is named 通知公告, and clicks it
        // inside the poll, so the click happens once, as soon as the row exists.
        Wait.until(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if ("通知公告".contentEquals(((TextView) row.findViewById(R.id.talk_name)).getText())) {
                    row.performClick();
                    return true;
                }
            }
            return false;
        });
        // The chat is built from the intent the row click started on the host, so it gets exactly
        // the extras the row passes.
        return Robolectric.buildActivity(MicroAppChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
