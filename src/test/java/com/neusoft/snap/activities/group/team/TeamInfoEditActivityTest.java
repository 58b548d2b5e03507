/*
 * Renames a team through its info page and editor. The new name is checked on the creator's info
 * page, via the returned result, and on another member's freshly loaded page. The editor is
 * started for result, so the test builds it from the recorded intent. It then hands the editor's
 * result code and intent back with receiveResult.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The team's name edited from its info page shows there and for the other members. */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoEditActivityTest {

    private static Activity info(String teamId) {
        // as TeamMainActivity's info button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        // Only builds the page; callers wait for the content they need.
        return Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
    }

    @Test
    public void editedNameShowsOnTheInfoPage() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        final Activity info = info(teamId);
        // The member count of two (the creator plus one invited member) appearing marks the page
        // as loaded.
        Wait.until(() -> ScreenText.of(info).contains("(2)"));
        // On failure, the message prints the whole screen text.
        assertTrue(ScreenText.of(info).toString(), ScreenText.of(info).contains("张三"));

        info.findViewById(R.id.team_info_name_layout).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(TeamInfoEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        final Activity edit = Robolectric.buildActivity(TeamInfoEditActivity.class, editor.intent).setup().get();
        // The editor is prefilled with the current name, carried in the intent that the info page
        // built.
        assertEquals("Alpha", ((EditText) edit.findViewById(R.id.team_info_edit_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.team_info_edit_et)).setText("Beta");
        assertEquals(View.VISIBLE, edit.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        edit.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();

        Wait.until(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The check just after needs no wait because the new name arrives through this delivered
        // result.
        shadowOf(info).receiveResult(editor.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(ScreenText.of(info).contains("Beta"));

        Live.signIn("lisi");
        // The other member's page loads the name from the server, so the rename reached it there.
        final Activity other = info(teamId);
        Wait.until(() -> ScreenText.of(other).contains("Beta"));
    }
}
