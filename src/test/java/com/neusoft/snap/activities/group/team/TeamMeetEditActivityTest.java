/*
 * Covers creating a meeting through its editor, then editing and cancelling one from its detail.
 * The name is entered on a sub-screen started for result, whose result the test hands back by
 * hand; the other fields are filled through TeamScreens helpers. A submit with no name only shows
 * a prompt toast. Once the fields are set, a submit finishes the editor with a success toast and
 * the invitee finds the meeting. In the second test the creator edits the place from the detail,
 * checks it on a reloaded detail, and then cancels the meeting, after which the detail still lists
 * it but without the edit action.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** Creating a team meeting with the values from its editors, then editing and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class TeamMeetEditActivityTest {

    @Test
    public void meetingIsCreatedWithTheNameFromItsEditor() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        // as TeamMeetListActivity's title button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMeetEditActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        // Built as the meeting list's title button builds it, with only the team id.
        final Activity meet = Robolectric.buildActivity(TeamMeetEditActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // The name is checked when the form is submitted, before any request is sent.
        assertEquals("请输入会议名称", ShadowToast.getTextOfLatestToast());

        TeamScreens.pause();
        meet.findViewById(R.id.ll_meet_edit_name).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(meet).getNextStartedActivityForResult();
        // The name editor is a general one; its label text shows which field it is editing.
        Activity name = Robolectric.buildActivity(TeamGroupEditActivity.class, editor.intent).setup().get();
        assertTrue(ScreenText.of(name).contains("会议名称"));
        ((EditText) name.findViewById(R.id.edit_text)).setText("Weekly sync");
        assertEquals(View.VISIBLE, name.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        name.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // Saving finishes the name editor straight away, so no wait is needed.
        assertTrue(name.isFinishing());
        // Without handing the result back, the meeting editor would never see the typed name.
        shadowOf(meet).receiveResult(editor.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("Weekly sync", ((TextView) meet.findViewById(R.id.meet_edit_name_et)).getText().toString());

        TeamScreens.edit(meet, R.id.meet_edit_date_layout, "2030-01-01 10:00");
        TeamScreens.edit(meet, R.id.ll_meet_edit_pos, "Room 5");
        TeamScreens.pick(meet, "lisi");
        TeamScreens.pause();
        assertEquals(View.VISIBLE, meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // Creation goes to the server, so the finish is waited for.
        Wait.until(meet::isFinishing);
        assertEquals("创建会议成功", ShadowToast.getTextOfLatestToast());

        Live.signIn("lisi");
        // The member's meeting list is searched for the new meeting's name.
        TeamScreens.meetings(teamId, "Weekly sync");
    }

    @Test
    public void itsCreatorEditsAndCancelsTheMeetingFromItsDetail() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        TeamScreens.meet(teamId, "Weekly sync", "2030-01-01 10:00", "Room 5", "lisi");
        Intent open = TeamScreens.tapRow(TeamScreens.meetings(teamId, "Weekly sync"), "Weekly sync");
        final Activity detail = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        // The edit label appearing shows that the detail has loaded and that the viewer is the
        // meeting's creator.
        Wait.until(() -> ScreenText.of(detail).contains("编辑会议"));

        assertEquals(View.VISIBLE, detail.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        detail.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // The edit action uses startActivity, not startActivityForResult.
        Intent edit = shadowOf(detail).getNextStartedActivity();
        final Activity meet = Robolectric.buildActivity(TeamMeetEditActivity.class, edit).setup().get();
        // The editor loads the meeting's fields after setup, so the place is waited for before the
        // time is read.
        Wait.until(() -> "Room 5".equals(((TextView) meet.findViewById(R.id.meet_edit_place_et)).getText().toString()));
        assertEquals("2030-01-01 10:00", ((TextView) meet.findViewById(R.id.tv_meet_edit_time)).getText().toString());
        TeamScreens.edit(meet, R.id.ll_meet_edit_pos, "Room 7");
        TeamScreens.pause();
        assertEquals(View.VISIBLE, meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        meet.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        Wait.until(meet::isFinishing);
        assertEquals("会议编辑成功", ShadowToast.getTextOfLatestToast());

        // Reusing the detail intent gives a fresh load that shows the saved place.
        final Activity again = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        Wait.until(() -> ScreenText.of(again).toString().contains("Room 7"));
        final Activity cancel = Robolectric.buildActivity(TeamMeetEditActivity.class, edit).setup().get();
        // Reusing the edit intent and waiting for the new place ensures the editor holds post-edit
        // data before the cancel is sent.
        Wait.until(() -> "Room 7".equals(((TextView) cancel.findViewById(R.id.meet_edit_place_et)).getText().toString()));
        TeamScreens.pause();
        cancel.findViewById(R.id.btn_cancel_meet).performClick();
        Wait.until(cancel::isFinishing);
        assertEquals("取消会议成功", ShadowToast.getTextOfLatestToast());
        final Activity cancelled = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        Wait.until(() -> ScreenText.of(cancelled).contains("Weekly sync"));
        // A cancelled meeting still shows, but its creator no longer gets the edit action.
        assertTrue(!ScreenText.of(cancelled).contains("编辑会议"));
    }
}
