package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

/** Sending a discussion to a team: the text goes to discuss/create and the team page opens. */
@RunWith(RobolectricTestRunner.class)
public class TeamSendDiscussActivityTest {

    private static Activity sendText(String text) {
        SignedIn.as("u1");
        // as TeamMainActivity's send entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSendDiscussActivity.class);
        intent.putExtra("TEAM_TEAM_ID", "t1");
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        intent.putExtra("creatorId", "u2");
        Activity send = Robolectric.buildActivity(TeamSendDiscussActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.team_send_et)).setText(text);
        send.findViewById(R.id.team_send_title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout)
                .performClick();
        return send;
    }

    @Test
    public void discussionIsSentAndTheTeamPageOpens() throws Exception {
        LocalServer.route("/co/mobile/team/discuss/create", "{\"code\":\"0\",\"msg\":\"发表成功\"}");
        final Activity send = sendText("Release on Friday");

        Wait.until(send::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        String uri = URLDecoder.decode(LocalServer.last("/co/mobile/team/discuss/create").uri, "UTF-8");
        assertTrue(uri, uri.contains("teamId=t1") && uri.contains("\"text\":\"Release on Friday\""));
        Intent main = shadowOf(send).getNextStartedActivity();
        assertEquals(TeamMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("t1", main.getStringExtra("TEAM_TEAM_ID"));
    }

    @Test
    public void refusedDiscussionShowsSendFailedAndStays() {
        LocalServer.route("/co/mobile/team/discuss/create", "{\"code\":\"1\",\"msg\":\"no right\"}");
        final Activity send = sendText("Release on Friday");
        final String failed = send.getString(R.string.send_failed);

        Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }
}
