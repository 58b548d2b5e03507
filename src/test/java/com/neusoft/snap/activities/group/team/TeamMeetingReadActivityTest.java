/*
 * Picks a meeting time on the time screen and checks the editor's formatted text. It then creates
 * the meeting with two invitees. One invitee opens it, and the test checks the read summary and
 * each member's read mark on the read screen, which is opened from the detail's read-members row.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A meeting's time picked in TeamMeetingTimeActivity; who of its members has read it. */
@RunWith(RobolectricTestRunner.class)
public class TeamMeetingReadActivityTest {

    /** Whether the member's tile shows the read mark. */
    private static boolean readBy(Activity read, String name) {
        View tile = TeamScreens.withText(read.getWindow().getDecorView(), name);
        // Climbs from the name's view until an ancestor holds the read mark, which makes that
        // ancestor the member's tile.
        while (tile.findViewById(R.id.meet_has_read) == null) {
            tile = (View) tile.getParent();
        }
        return tile.findViewById(R.id.meet_has_read).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickedTimeIsTheMeetingsAndReadersAreMarked() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi", "wangwu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMeetEditActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        final Activity meet = Robolectric.buildActivity(TeamMeetEditActivity.class, intent).setup().get();
        // The date row starts the time screen for result, which Robolectric records.
        meet.findViewById(R.id.meet_edit_date_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(meet).getNextStartedActivityForResult();
        Activity time = Robolectric.buildActivity(TeamMeetingTimeActivity.class, picker.intent).setup().get();
        ((DatePicker) time.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        ((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) time.findViewById(R.id.timePicker)).setCurrentMinute(30);
        assertEquals(View.VISIBLE, time.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        time.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // Handing the result back is what fills the editor's time text.
        shadowOf(meet).receiveResult(picker.intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        assertEquals("2030-01-15 09:30", ((TextView) meet.findViewById(R.id.tv_meet_edit_time)).getText().toString());

        TeamScreens.edit(meet, R.id.ll_meet_edit_name, "Weekly sync");
        TeamScreens.edit(meet, R.id.ll_meet_edit_pos, "Room 5");
        TeamScreens.pick(meet, "lisi", "wangwu");
        TeamScreens.pause();
        assertEquals(View.VISIBLE, meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Wait.until(meet::isFinishing);
        assertEquals("创建会议成功", ShadowToast.getTextOfLatestToast());

        Live.signIn("lisi");
        Intent open = TeamScreens.tapRow(TeamScreens.meetings(teamId, "Weekly sync"), "Weekly sync");
        final Activity detail = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        // Three in total is the creator plus two invitees. Two read are the creator and the
        // invitee now viewing, which the read marks below confirm.
        Wait.until(() -> ScreenText.of(detail).contains("共3人，2人已读"));
        // The detail shows the time without its year, followed by the place.
        assertTrue(ScreenText.of(detail).toString().contains("01-15 09:30 Room 5"));

        detail.findViewById(R.id.read_members_rl).performClick();
        Intent readers = shadowOf(detail).getNextStartedActivity();
        assertEquals(TeamMeetingReadActivity.class.getName(), readers.getComponent().getClassName());
        final Activity read = Robolectric.buildActivity(TeamMeetingReadActivity.class, readers).setup().get();
        Wait.until(() -> ScreenText.of(read).contains("王五"));
        assertTrue(readBy(read, "张三"));
        assertTrue(readBy(read, "李四"));
        // The invitee who never opened the meeting has no read mark.
        assertFalse(readBy(read, "王五"));
    }
}
