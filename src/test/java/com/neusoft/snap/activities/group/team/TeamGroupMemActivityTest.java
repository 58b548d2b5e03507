/*
 * Tests a team's member list as its creator sees it. Roles are marked, admins are ordered ahead of
 * plain members, and the row menu sets an admin, cancels the admin and removes a member. Each role
 * change is confirmed by its toast and then checked on a freshly built list, since the test
 * rebuilds the activity rather than relying on the open one to refresh. Helpers find a member's
 * row by climbing from the name's text view until an ancestor holds a given child view.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

/** A team's members, opened from the team info page; the creator sets and removes admins, removes a member. */
@RunWith(RobolectricTestRunner.class)
public class TeamGroupMemActivityTest {

    /**
     * The extras carry the team id, creator id and name. The wait needs both invited members
     * shown, so every later row lookup finds its text.
     */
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
        // The ancestor that contains the manage button is taken to be the row.
        while (row.findViewById(R.id.btn_team_group_manager) == null) {
            row = (View) row.getParent();
        }
        TeamScreens.pause();
        row.findViewById(R.id.btn_team_group_manager).performClick();
        // The menu is the latest dialog, and its entry is matched by text, so `entry` must be a
        // string resource.
        TeamScreens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), members.getString(entry));
    }

    /** Whether the member's row carries a role mark (the creator's or an admin's). */
    private static boolean marked(Activity members, String name) {
        View row = TeamScreens.withText(members.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.roleImageView) == null) {
            row = (View) row.getParent();
        }
        // Only visibility is checked, so a creator's mark and an admin's mark count the same.
        return row.findViewById(R.id.roleImageView).getVisibility() == View.VISIBLE;
    }

    /** Admins are listed after the creator and before the other members. */
    private static boolean listedBefore(Activity members, String first, String second) {
        List<String> texts = ScreenText.of(members);
        // The order is compared by first positions in the screen text. It is meaningful only when
        // both names are on screen, which open() waits for.
        return texts.indexOf(first) < texts.indexOf(second);
    }

    @Test
    public void membersAreListedAnAdminIsSetAndRemovedAndAMemberRemoved() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi", "wangwu");
        Activity members = open(teamId);
        assertTrue(marked(members, "张三"));
        assertFalse(marked(members, "王五"));
        // With no admins yet, the two invited members keep their initial order.
        assertTrue(listedBefore(members, "李四", "王五"));

        manage(members, "王五", R.string.team_group_mem_set_admin);
        final String set = members.getString(R.string.set_admin_success);
        Wait.until(() -> set.equals(ShadowToast.getTextOfLatestToast()));
        // A new instance reloads from the server, so the new role shows without relying on the old
        // screen refreshing.
        Activity again = open(teamId);
        assertTrue(marked(again, "王五"));
        // Once promoted, the later member moves ahead of the other one.
        assertTrue(listedBefore(again, "王五", "李四"));

        manage(again, "王五", R.string.team_group_mem_cancle_admin);
        final String cancelled = members.getString(R.string.cancel_admin_success);
        Wait.until(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        final Activity last = open(teamId);
        assertFalse(marked(last, "王五"));
        // After the cancel, the original order returns.
        assertTrue(listedBefore(last, "李四", "王五"));

        manage(last, "王五", R.string.team_group_mem_delete);
        // Removal asks for confirmation first; OK sends it.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        // Removal is checked on the same instance, which drops the row without being reopened.
        Wait.until(() -> !ScreenText.of(last).contains("王五"));
        assertEquals(last.getString(R.string.has_move_member), ShadowToast.getTextOfLatestToast());
        assertTrue(ScreenText.of(last).contains("李四"));
    }
}
