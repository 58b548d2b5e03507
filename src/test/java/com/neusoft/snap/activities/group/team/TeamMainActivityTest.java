package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A team's main page, opened from the group chat: the team's name and its feeds. */
@RunWith(RobolectricTestRunner.class)
public class TeamMainActivityTest {

    @Before
    public void signIn() {
        SignedIn.as("u1");
    }

    private static Activity open() {
        // as TalkGroupChatActivity's "log" entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMainActivity.class);
        intent.putExtra("TEAM_TEAM_ID", "t1");
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        return Robolectric.buildActivity(TeamMainActivity.class, intent).setup().get();
    }

    @Test
    public void mainPageListsTheTeamsFeedsAndOpensSendDiscussion() {
        LocalServer.route("/co/mobile/team/home", "{\"code\":\"0\",\"data\":[{\"teamId\":\"t1\",\"teamName\":\"Alpha\","
                + "\"creatorId\":\"u2\",\"memberCount\":3,\"feeds\":[{\"id\":\"fd1\",\"createTime\":\"1451610000000\","
                + "\"feedType\":\"discussion\",\"sourceUserId\":\"u2\",\"sourceUserName\":\"Li\",\"teamId\":\"t1\","
                + "\"sourceUserCompany\":\"Co\",\"sourceUserDept\":\"Dev\",\"discussId\":\"ds1\","
                + "\"bodyParameter\":\"{\\\"content\\\":{\\\"text\\\":\\\"Kickoff notes\\\",\\\"imgList\\\":\\\"\\\"}}\","
                + "\"commentCount\":2,\"likeCount\":5}]}]}");
        final Activity team = open();

        Wait.until(() -> ScreenText.of(team).contains("Kickoff notes"));
        List<String> texts = ScreenText.of(team);
        assertTrue(texts.toString(), texts.contains("Alpha"));
        assertTrue(texts.contains("Li"));
        assertTrue(texts.contains("Co/Dev"));
        assertTrue(texts.contains("5"));
        assertTrue(LocalServer.last("/co/mobile/team/home").body.contains("teamId=t1"));

        team.findViewById(R.id.team_main_send_discuss_layout).performClick();
        Intent send = shadowOf(team).getNextStartedActivity();
        assertEquals(TeamSendDiscussActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("t1", send.getStringExtra("TEAM_TEAM_ID"));
        assertEquals("Alpha", send.getStringExtra("TEAM_TEAM_NAME"));
        assertEquals("u2", send.getStringExtra("creatorId"));
    }

    @Test
    public void serverErrorShowsTheRequestError() {
        LocalServer.route("/co/mobile/team/home", "{\"code\":\"1\",\"msg\":\"no team\"}");
        open();
        final String expected = RuntimeEnvironment.getApplication().getString(R.string.request_error);
        Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
