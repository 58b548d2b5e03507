package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A team's members, opened from the team info page. */
@RunWith(RobolectricTestRunner.class)
public class TeamGroupMemActivityTest {

    @Test
    public void membersAreListed() {
        SignedIn.as("u1");
        LocalServer.route("/snap-app-im/team/members", "{\"code\":\"0\",\"data\":["
                + "{\"userId\":\"u2\",\"userName\":\"Li Lei\"},{\"userId\":\"u3\",\"userName\":\"Han Mei\"}]}");
        // as TeamInfoActivity's member row starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamGroupMemActivity.class);
        intent.putExtra("TEAM_TEAM_ID", "t1");
        intent.putExtra("creatorId", "u2");
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        final Activity members = Robolectric.buildActivity(TeamGroupMemActivity.class, intent).setup().get();

        Wait.until(() -> ScreenText.of(members).contains("Han Mei"));
        assertTrue(ScreenText.of(members).contains("Li Lei"));
        assertTrue(LocalServer.last("/snap-app-im/team/members").uri.contains("teamId=t1"));
    }
}
