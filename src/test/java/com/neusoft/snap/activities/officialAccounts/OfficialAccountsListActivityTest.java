/*
 * Checks the list of followed accounts and the account search. One test follows an account on its
 * page, then finds it in the list and opens its detail; another searches with a keyword that has a
 * trailing space; the last checks that a user who follows nothing sees only the empty tip. row
 * renders each adapter position to find a row by its name, and search drives the search screen
 * through its editor action.
 */
package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of followed official accounts against the server stand-in: what was followed, or the empty tip. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsListActivityTest {

    @After
    public void tearDown() {
        // Each test signs in its own account first, so the session is ended here after every test.
        Live.signOut();
    }

    /** The row of the list whose name is this, or null. */
    /** Sends the keyword from the account search, as the list's search button starts it; returns its results. */
    public static ListView search(String keyword) {
        // Public and static, so other tests can run the search too.
        OfficialAccountSearchActivity search = Robolectric.buildActivity(OfficialAccountSearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.requestFocus();
        // Robolectric's activity reports the focused view only when told
        shadowOf(search).setCurrentFocus(box);
        box.setText(keyword);
        // The search is sent as the keyboard's search action, after the text is set.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Returned before any results arrive; callers wait on the list with row.
        return (ListView) search.findViewById(R.id.accountListView);
    }

    private static View row(ListView list, String name) {
        // The list must already have an adapter, since it is read with no null check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tvName = (TextView) row.findViewById(R.id.tvName);
            // Names must match exactly after toString, so extra spaces in a row's text would stop
            // a match.
            if (tvName != null && name.equals(tvName.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void anAccountFollowedFromItsPageIsListedAndOpensItsDetail() {
        Live.signIn("zhangsan");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfficialAccountDetailActivity.class).putExtra("id", "pa-wenyi");
        final OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class, open).setup().get();
        final Button follow = (Button) detail.findViewById(R.id.btnOfficial);
        Wait.until(() -> detail.getString(R.string.follow_official).equals(follow.getText().toString()));
        follow.performClick();
        Wait.until(() -> detail.getString(R.string.enter_official).equals(follow.getText().toString()));

        OfficialAccountsListActivity activity = Robolectric.buildActivity(OfficialAccountsListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.accountListView);
        // The list loads asynchronously; the row appearing means the fetched list has the account
        // just followed.
        Wait.until(() -> row(list, "文艺之声") != null);
        // With a row present, the empty tip stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_text).getVisibility());

        View row = row(list, "文艺之声");
        // The click goes to the row's inner itemView, which starts the detail with the account id
        // under "id".
        row.findViewById(R.id.itemView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(OfficialAccountDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pa-wenyi", next.getStringExtra("id"));
    }

    @Test
    public void aKeywordTypedWithATrailingSpaceFindsTheAccount() {
        Live.signIn("wangwu");
        // The trailing space in "书画 " must not stop the match with "书画天地".
        final ListView found = search("书画 ");
        Wait.until(() -> row(found, "书画天地") != null);
    }

    @Test
    public void noFollowedAccountShowsTheEmptyTip() {
        Live.signIn("wangwu");
        final OfficialAccountsListActivity activity = Robolectric.buildActivity(OfficialAccountsListActivity.class).setup().get();
        // For wangwu, who follows nothing, the tip is shown and the list is hidden.
        Wait.until(() -> activity.findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.accountListView).getVisibility());
    }
}
