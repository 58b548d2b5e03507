/*
 * Opens a team's main page as a member. It checks the intents the page's buttons start, the error
 * shown for a dismissed team, and that a praise count survives the card being redrawn. Pages are
 * built the way the group chat entry starts them, with team id and name extras. Started activities
 * are recorded by Robolectric and inspected rather than launched. Each test creates the team
 * signed in as its creator, then switches to the member.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A team's main page, opened from the team's group chat: the team's name and its entries. */
@RunWith(RobolectricTestRunner.class)
public class TeamMainActivityTest {

    private static Activity open(String teamId) {
        // as TalkGroupChatActivity's "log" entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMainActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        intent.putExtra("TEAM_TEAM_NAME", "Alpha");
        // Only builds the page; callers wait for what they need.
        return Robolectric.buildActivity(TeamMainActivity.class, intent).setup().get();
    }

    @Test
    public void aMemberSeesTheTeamAndOpensSendDiscussionAndInfo() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        Live.signIn("lisi");
        final Activity team = open(teamId);

        // The clicks come after the name shows, so the page's loaded data is in place.
        Wait.until(() -> ScreenText.of(team).contains("Alpha"));
        team.findViewById(R.id.team_main_send_discuss_layout).performClick();
        Intent send = shadowOf(team).getNextStartedActivity();
        assertEquals(TeamSendDiscussActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(teamId, send.getStringExtra("TEAM_TEAM_ID"));
        assertEquals("Alpha", send.getStringExtra("TEAM_TEAM_NAME"));
        // open() sets no creator id, so the value passed on comes from the page's loaded team
        // data.
        assertEquals("zhangsan", send.getStringExtra("creatorId"));

        team.findViewById(R.id.team_main_team_info).performClick();
        Intent info = shadowOf(team).getNextStartedActivity();
        assertEquals(TeamInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(teamId, info.getStringExtra("TEAM_TEAM_ID"));
    }

    @Test
    public void aTeamItsCreatorDismissedShowsTheRequestError() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        // as the team page's info button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class);
        intent.putExtra("TEAM_TEAM_ID", teamId);
        final Activity info = Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
        // The wait makes sure the dismiss button is both shown and enabled before it is clicked.
        Wait.until(() -> info.findViewById(R.id.team_info_dismiss).isEnabled()
                && info.findViewById(R.id.team_info_dismiss).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.team_info_dismiss).performClick();
        // OK in the confirm dialog sends the dismissal; the page then finishes with a toast.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();
        Wait.until(info::isFinishing);
        assertEquals("团队已解散", ShadowToast.getTextOfLatestToast());

        Live.signIn("lisi");
        open(teamId);
        // Opening the dismissed team as the member shows the generic request-error string as a
        // toast, looked up from the same resource.
        final String expected = RuntimeEnvironment.getApplication().getString(R.string.request_error);
        Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPraisedDiscussionKeepsItsCountWhenItsCardIsDrawnAgain() {
        Live.signIn("zhangsan");
        String teamId = TeamScreens.create("Alpha", "lisi");
        TeamScreens.discuss(teamId, "Hello team");
        Live.signIn("lisi");
        Activity team = open(teamId);
        final ListView list = (ListView) team.findViewById(R.id.team_main_listview);
        // getCount on the wrapping adapter includes header rows, so exceeding the header count
        // means at least one card has loaded.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ListAdapter cards = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A null convertView makes the adapter build a new view bound from its data.
        View card = cards.getView(0, null, list);
        final TextView count = (TextView) card.findViewById(R.id.item_team_main_praise_num);
        assertEquals("0", count.getText().toString());
        card.findViewById(R.id.item_team_main_praise_layout).performClick();
        // The clicked card updates its own count once the server replies.
        Wait.until(() -> "1".equals(count.getText().toString()));

        // drawn again, as when the list scrolls back to it
        View again = cards.getView(0, null, list);
        assertEquals("1", ((TextView) again.findViewById(R.id.item_team_main_praise_num)).getText().toString());
    }
}
