/*
 * Exercises the discussion detail screen across two signed-in users, and then its meeting variant.
 * The creator posts a discussion. A member opens it by clicking its card on the team page, praises
 * it and comments on it. The creator then reopens the same intent and deletes the discussion
 * through the title-bar action and a confirm dialog. Helpers open the team page, scroll the detail
 * to its end before reading text, and read a TextView by id. The second test checks that a member
 * who opens another user's meeting gets no title-bar action.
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
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.network.http.AsyncHttpClient;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapHttpClient;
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

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** A discussion's detail: another member praises and comments on it, its author deletes it. */
@RunWith(RobolectricTestRunner.class)
public class TeamDiscussDetailActivityTest {

    /**
     * Builds the team page for the id and blocks until the team name shows, so callers always get
     * a loaded page.
     */
    private static Activity main(String teamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMainActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        final Activity team = Robolectric.buildActivity(TeamMainActivity.class, intent).setup().get();
        Wait.until(() -> ScreenText.of(team).contains("Alpha"));
        return team;
    }

    /** What the detail shows when scrolled down to its last comment. */
    private static List<String> scrolled(Activity detail) {
        ListView list = (ListView) detail.findViewById(R.id.team_detail_listview);
        // Jumping to the last row lays out the trailing comments, which lets ScreenText read them.
        list.setSelection(list.getCount() - 1);
        return ScreenText.of(detail);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMemberPraisesAndCommentsAndTheAuthorDeletes() throws ReflectiveOperationException {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        TeamScreens.discuss(teamId, "Kickoff notes");

        Live.signIn("lisi");
        Activity team = main(teamId);
        View row = TeamScreens.withText(team.getWindow().getDecorView(), "Kickoff notes");
        // The click handler sits on the card's root, not on the matched text, so the loop climbs
        // parents until it reaches the root id.
        while (row.getId() != R.id.item_team_main_root) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The card starts the detail with startActivity. Robolectric records that intent instead
        // of launching it, so the test builds the detail from it.
        Intent open = shadowOf(team).getNextStartedActivity();
        assertEquals(TeamDiscussDetailActivity.class.getName(), open.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        Wait.until(() -> ScreenText.of(detail).contains("Kickoff notes"));
        assertEquals("0", text(detail, R.id.team_detail_header_praise_num));
        // The list's auto-refresh loads the detail again; drawn after the praise, it would show 0.
        Field loopj = AsyncHttpClient.class.getDeclaredField("client");
        loopj.setAccessible(true);
        ThreadPoolExecutor http = (ThreadPoolExecutor) ((com.loopj.android.http.AsyncHttpClient)
                loopj.get(SnapHttpClient.getClient())).getThreadPool();
        Wait.until(() -> http.getActiveCount() == 0);

        TeamScreens.pause();
        detail.findViewById(R.id.team_detail_header_praise_num_layout).performClick();
        // The count moves to 1 only once the server's reply is drawn.
        Wait.until(() -> "1".equals(text(detail, R.id.team_detail_header_praise_num)));
        ((EditText) detail.findViewById(R.id.team_detail_praise_comment)).setText("Agreed");
        TeamScreens.pause();
        detail.findViewById(R.id.team_detail_publish).performClick();
        // The new comment sits at the end of the list, hence the scrolled read; the header comment
        // count then reads 1.
        Wait.until(() -> scrolled(detail).contains("Agreed"));
        assertEquals("1", text(detail, R.id.team_detail_header_comment_num));

        Live.signIn("zhangsan");
        // Reusing the same intent as the creator opens the same discussion, freshly loaded from
        // the server.
        final Activity own = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        Wait.until(() -> scrolled(own).contains("Agreed"));
        assertEquals("1", text(own, R.id.team_detail_header_praise_num));
        // The creator's view shows the praiser among the names, a delete label and a visible
        // title-bar action.
        assertTrue(scrolled(own).contains("李四"));
        assertTrue(ScreenText.of(own).contains("删除动态"));
        assertEquals(View.VISIBLE, own.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
        own.findViewById(com.neusoft.libuicustom.R.id.right_layout).performClick();
        // OK in the latest dialog sends the delete; on success the detail finishes with a toast.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // main() waits for the team name, so the absence check runs only on a loaded page.
        assertFalse(ScreenText.of(main(teamId)).contains("Kickoff notes"));
    }

    @Test
    public void aMemberOpeningAnotherUsersMeetingGetsNoEditAction() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        TeamScreens.meet(teamId, "Weekly sync", "2030-01-01 10:00", "Room 5", "lisi");

        Live.signIn("lisi");
        // The member reaches the meeting the way a user would, through its row in the meetings
        // list.
        Intent open = TeamScreens.tapRow(TeamScreens.meetings(teamId, "Weekly sync"), "Weekly sync");
        final Activity detail = Robolectric.buildActivity(TeamDiscussDetailActivity.class, open).setup().get();
        // The wait on the publisher line makes the visibility check run on the loaded detail
        // rather than on the initial layout.
        Wait.until(() -> ScreenText.of(detail).contains("发布人：张三"));
        assertEquals(View.GONE, detail.findViewById(com.neusoft.libuicustom.R.id.right_layout).getVisibility());
    }
}
