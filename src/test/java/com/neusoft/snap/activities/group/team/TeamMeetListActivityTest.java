package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A team's meetings, opened from the group chat; the title button creates one. */
@RunWith(RobolectricTestRunner.class)
public class TeamMeetListActivityTest {

    @Before
    public void signIn() {
        SignedIn.as("u1");
    }

    private static Activity open() {
        // as TalkGroupChatActivity's "meet" entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMeetListActivity.class);
        intent.putExtra("TEAM_TEAM_ID", "t1");
        return Robolectric.buildActivity(TeamMeetListActivity.class, intent).setup().get();
    }

    @Test
    public void meetingsAreListedAndCreateOpensTheEditor() {
        LocalServer.route("/snap-app-im/meeting/list", "{\"code\":\"0\",\"meetings\":[{\"teamId\":\"t1\","
                + "\"meetingName\":\"Weekly sync\",\"place\":\"Room 5\",\"time\":\"1451610000000\","
                + "\"createTime\":\"1451600000000\",\"userName\":\"Li\",\"meetingSwitch\":\"1\"}]}");
        final Activity meetings = open();

        Wait.until(() -> ScreenText.of(meetings).contains("Weekly sync"));
        assertTrue(ScreenText.of(meetings).contains("Li"));
        String uri = LocalServer.last("/snap-app-im/meeting/list").uri;
        assertTrue(uri, uri.contains("teamId=t1") && uri.contains("page=1"));

        meetings.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Intent create = shadowOf(meetings).getNextStartedActivity();
        assertEquals(TeamMeetEditActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("t1", create.getStringExtra("TEAM_TEAM_ID"));
    }

    @Test
    public void noMeetingsShowsTheEmptyTip() {
        LocalServer.route("/snap-app-im/meeting/list", "{\"code\":\"0\",\"meetings\":[]}");
        final Activity meetings = open();
        Wait.until(() -> ScreenText.of(meetings).contains("没有会议，请创建"));
    }
}
