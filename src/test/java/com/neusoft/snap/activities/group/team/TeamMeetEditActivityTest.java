package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;

/** Creating a team meeting: name, time and place from their editors, sent to meeting/create. */
@RunWith(RobolectricTestRunner.class)
public class TeamMeetEditActivityTest {

    private static void edit(Activity meet, int row, String value) {
        meet.findViewById(row).performClick();
        Intent editor = shadowOf(meet).getNextStartedActivityForResult().intent;
        shadowOf(meet).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", value));
    }

    @Test
    public void meetingIsCreatedWithTheEnteredValues() throws Exception {
        SignedIn.as("u1");
        LocalServer.route("/snap-app-im/meeting/create", "{\"code\":\"0\",\"msg\":\"\"}");
        // as TeamMeetListActivity's title button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMeetEditActivity.class);
        intent.putExtra("TEAM_TEAM_ID", "t1");
        final Activity meet = Robolectric.buildActivity(TeamMeetEditActivity.class, intent).setup().get();
        View right = meet.findViewById(com.neusoft.libuicustom.R.id.right_layout);

        right.performClick();
        assertEquals("请输入会议名称", ShadowToast.getTextOfLatestToast());

        edit(meet, R.id.ll_meet_edit_name, "Weekly sync");
        edit(meet, R.id.meet_edit_date_layout, "2016-01-01 10:00");
        edit(meet, R.id.ll_meet_edit_pos, "Room 5");
        right.performClick();

        Wait.until(meet::isFinishing);
        assertEquals("创建会议成功", ShadowToast.getTextOfLatestToast());
        String uri = URLDecoder.decode(LocalServer.last("/snap-app-im/meeting/create").uri, "UTF-8");
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2016-01-01 10:00").getTime();
        assertTrue(uri, uri.contains("teamId=t1") && uri.contains("meetingName=Weekly sync")
                && uri.contains("place=Room 5") && uri.contains("time=" + time) && uri.contains("members=u1"));
    }
}
