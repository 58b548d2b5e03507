package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A team's members, opened from the team info page; the creator sets and removes admins. */
@RunWith(RobolectricTestRunner.class)
public class TeamGroupMemActivityTest {

    private static Activity open(String teamId) {
        // as TeamInfoActivity's member row starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamGroupMemActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("creatorId", "zhangsan");
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        final Activity members = Robolectric.buildActivity(TeamGroupMemActivity.class, intent).setup().get();
        Wait.until(() -> ScreenText.of(members).contains("李四") && ScreenText.of(members).contains("王五"));
        return members;
    }

    /** Taps the manage button on a member's row and the given entry of the menu it opens. */
    private static void manage(Activity members, String name, int entry) {
        View row = TeamScreens.withText(members.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.btn_team_group_manager) == null) {
            row = (View) row.getParent();
        }
        TeamScreens.pause();
        row.findViewById(R.id.btn_team_group_manager).performClick();
        TeamScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), members.getString(entry))
                .performClick();
    }

    @Test
    public void membersAreListedAndAnAdminIsSetAndRemoved() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi", "wangwu");
        final String admins = RuntimeEnvironment.getApplication().getString(R.string.admin);
        Activity members = open(teamId);
        assertFalse(ScreenText.of(members).contains(admins));

        manage(members, "李四", R.string.team_group_mem_set_admin);
        final String set = members.getString(R.string.set_admin_success);
        Wait.until(() -> set.equals(ShadowToast.getTextOfLatestToast()));
        final Activity again = open(teamId);
        Wait.until(() -> ScreenText.of(again).contains(admins));

        manage(again, "李四", R.string.team_group_mem_cancle_admin);
        final String cancelled = members.getString(R.string.cancel_admin_success);
        Wait.until(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        Activity last = open(teamId);
        assertFalse(ScreenText.of(last).contains(admins));
        assertTrue(ScreenText.of(last).contains(members.getString(R.string.team_menber)));
    }
}
