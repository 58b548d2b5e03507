package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the micro apps send, against the server stand-in: an app's notice shows in its chat, and
 * every app's notice in the system work session, whose row opens the app's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAppChatActivityTest {

    @After
    public void tearDown() {
        Live.signOut();
    }

    /** The rows of the list that hold messages, in their order. */
    private static int messageRow(ListView list, String text) {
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
        assertEquals(-1, messageRow(chat, "您预订的三楼会议室已确认"));

        Intent toWork = new Intent(RuntimeEnvironment.getApplication(), SystemWorkMsgChatActivity.class).putExtra("targetId", "work");
        SystemWorkMsgChatActivity work = Robolectric.buildActivity(SystemWorkMsgChatActivity.class, toWork).setup().get();
        final ListView list = (ListView) work.findViewById(R.id.listView1);
        Wait.until(() -> messageRow(list, "关于元旦放假安排的通知") >= 0 && messageRow(list, "您预订的三楼会议室已确认") >= 0);
        View row = list.getAdapter().getView(messageRow(list, "您预订的三楼会议室已确认"), null, list);
        assertEquals("会议室预订", ((TextView) row.findViewById(R.id.talk_name)).getText().toString());

        row.performClick();
        Intent page = shadowOf(work).getNextStartedActivity();
        String url = page.getStringExtra("H5_URL");
        assertTrue(url, url.contains("/microapp/page/app-meeting-room?user=wangwu"));
    }
}
