/*
 * Each test signs in a user through Live, creates a team with TeamScreens.create and one other
 * member, then drives TeamSendDiscussActivity through sendText, which types the text and taps the
 * title bar's right button. The first case waits for the screen to finish, checks the success
 * toast and the TeamMainActivity intent it starts, then signs in as the other member and opens
 * that same intent to find the text and the author's details in the feed. The second case sends as
 * a user outside the team and expects the send-failed toast with the screen left open. Each
 * sign-in switches the session that every later request uses.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sending a discussion to a team: it shows in the team's feed for another member. */
@RunWith(RobolectricTestRunner.class)
public class TeamSendDiscussActivityTest {

    /**
     * Returns as soon as send is tapped, without waiting, so each test chooses its own end state:
     * finishing on success or a toast on failure.
     */
    private static Activity sendText(String teamId, String text) {
        // as TeamMainActivity's send entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSendDiscussActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        intent.putExtra("creatorId", "zhangsan");
        Activity send = Robolectric.buildActivity(TeamSendDiscussActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.team_send_et)).setText(text);
        // Resets the app's last-click time, so this tap is not dropped as too close to the taps
        // made in TeamScreens.create.
        TeamScreens.pause();
        // The button is looked up inside the send screen's own title bar, so another right_layout
        // in the layout cannot be found first.
        View button = send.findViewById(R.id.team_send_title_bar).findViewById(com.neusoft.libuicustom.R.id.right_layout);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return send;
    }

    @Test
    public void discussionIsSentAndShowsInTheTeamFeedForAnotherMember() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        final Activity send = sendText(teamId, "Release on Friday");

        // The screen finishes only on a successful post, so the toast and the started intent are
        // read after this wait.
        Wait.until(send::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // This intent is reused at 246, so the other member's feed opens with the very team id the
        // send screen handed on.
        Intent main = shadowOf(send).getNextStartedActivity();
        assertEquals(TeamMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(teamId, main.getStringExtra("TEAM_TEAM_ID"));

        Live.signIn("lisi");
        final Activity team = Robolectric.buildActivity(TeamMainActivity.class, main).setup().get();
        Wait.until(() -> ScreenText.of(team).contains("Release on Friday"));
        List<String> texts = ScreenText.of(team);
        // The whole screen text is the failure message, so a missing name or department shows what
        // was on screen instead.
        assertTrue(texts.toString(), texts.contains("张三") && texts.contains("文联/办公室"));
    }

    @Test
    public void discussionToATeamOneIsNotInShowsSendFailedAndStays() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        // Only lisi was added at 255, so wangwu is outside the team when he sends.
        Live.signIn("wangwu");
        final Activity send = sendText(teamId, "Release on Friday");
        final String failed = send.getString(R.string.send_failed);

        // A failed send keeps the screen open, so the wait is on the toast, and the assertion then
        // checks nothing finished it.
        Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }
}
