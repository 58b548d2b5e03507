package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The meeting messages against the server stand-in: a meeting lists for an invited member. */
@RunWith(RobolectricTestRunner.class)
public class MeetingMsgListActivityTest {

    @Test
    public void aMeetingListsForAnInvitedMember() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        TeamScreens.meet(teamId, "Budget review", "2030-01-01 10:00", "Room 5", "lisi");

        Live.signIn("lisi");
        final Activity meetings = Robolectric.buildActivity(MeetingMsgListActivity.class,
                new Intent().putExtra("targetId", "meeting")).setup().get();
        Wait.until(() -> ScreenText.of(meetings).contains("Budget review"));
    }
}
