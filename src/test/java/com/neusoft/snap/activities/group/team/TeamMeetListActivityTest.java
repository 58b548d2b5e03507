/*
 * Checks a team's meeting list for each kind of viewer. An invited member sees the meeting and its
 * publisher, and the row starts the detail with the team id. The title button starts the editor. A
 * team member who was not invited sees the empty-list text instead. Intents are read from
 * Robolectric's record rather than launched.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A team's meetings: listed for their members, opened in the detail; the title button creates one. */
@RunWith(RobolectricTestRunner.class)
public class TeamMeetListActivityTest {

    @Test
    public void aMeetingListsForItsMembersOnly() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi", "wangwu");
        TeamScreens.meet(teamId, "Weekly sync", "2030-01-01 10:00", "Room 5", "lisi");

        Live.signIn("lisi");
        Activity meetings = TeamScreens.meetings(teamId, "Weekly sync");
        assertTrue(ScreenText.of(meetings).contains("张三"));
        Intent detail = TeamScreens.tapRow(meetings, "Weekly sync");
        assertEquals(TeamDiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default is true, so this passes only if the row put false in the extra.
        assertFalse(detail.getBooleanExtra("TEAM_TYPE", true));
        assertEquals(teamId, detail.getStringExtra("TEAM_TEAM_ID"));

        // The title button is visible to the invited member, not only to the creator.
        assertEquals(View.VISIBLE, meetings.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        meetings.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Intent create = shadowOf(meetings).getNextStartedActivity();
        assertEquals(TeamMeetEditActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(teamId, create.getStringExtra("TEAM_TEAM_ID"));

        Live.signIn("wangwu");
        // The third member belongs to the team but was not invited, so their list shows the empty
        // message.
        TeamScreens.meetings(teamId, "没有会议，请创建");
    }
}
