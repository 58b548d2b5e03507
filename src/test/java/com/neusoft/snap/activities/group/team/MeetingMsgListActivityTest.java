/*
 * Checks the meeting message list from an invited member's side. One user creates a team and
 * meetings that invite a second user, and then the second user's list is built and read. The
 * second test seeds eleven meetings and waits for the first page of ten. It then checks that a
 * load-more tap made with no active network does not move the paging, so the retry brings in
 * exactly the eleventh meeting.
 */
package com.neusoft.snap.activities.group.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.snap.R;

import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The meeting messages against the server stand-in: a meeting lists for an invited member. */
@RunWith(RobolectricTestRunner.class)
public class MeetingMsgListActivityTest {

    @Test
    public void aMeetingListsForAnInvitedMember() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        TeamScreens.meet(teamId, "Budget review", "2030-01-01 10:00", "Room 5", "lisi");

        Live.signIn("lisi");
        // setup() runs the activity through create, start and resume, so its first load has
        // started before the wait begins.
        final Activity meetings = Robolectric.buildActivity(MeetingMsgListActivity.class,
                new Intent().putExtra("targetId", "meeting")).setup().get();
        Wait.until(() -> ScreenText.of(meetings).contains("Budget review"));
    }

    @Test
    public void aLoadMoreTriedOfflineSkipsNoPage() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Beta", "lisi");
        // Eleven is one more than the ten rows the first page shows, which leaves exactly one
        // meeting for page two.
        for (int i = 1; i <= 11; i++) {
            TeamScreens.meet(teamId, "Meeting " + i, String.format("2030-01-%02d 10:00", i), "Room 5", "lisi");
        }

        Live.signIn("lisi");
        Activity meetings = Robolectric.buildActivity(MeetingMsgListActivity.class,
                new Intent().putExtra("targetId", "meeting")).setup().get();
        final ListView list = (ListView) meetings.findViewById(R.id.listView1);
        // The footer makes the list wrap its adapter in a HeaderViewListAdapter; counting the
        // wrapped adapter leaves the header and footer rows out.
        final ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Wait.until(() -> shown.getCount() == 10);

        // 离线时点"加载更多"：只提示，恢复网络后再点，取到的仍是第二页
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network info can be put back after the offline tap.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        footer(list).performClick();
        // Idling the main looper lets the offline click's handling finish before the network is
        // restored, so the two cannot interleave.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(up);
        footer(list).performClick();
        // A count of 11 means the retry fetched page two. If the offline tap had advanced the
        // page, the retry would ask for page three and the count would stay at 10.
        Wait.until(() -> shown.getCount() == 11);
    }

    private static View footer(ListView list) {
        // The last position of the header-wrapped adapter is the footer, so getView there returns
        // the load-more view to click.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}
