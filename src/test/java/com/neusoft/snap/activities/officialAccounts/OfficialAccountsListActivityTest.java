package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The list of followed official accounts: sorted by letter, empty tip, server failure. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsListActivityTest {

    static final String FOLLOWED = "/snap-app-im/publicaccount/followed";

    static String account(String id, String name) {
        return "{\"id\":\"" + id + "\",\"type\":\"1\",\"avatar\":\"av-" + id + "\",\"introduction\":\"about "
                + name + "\",\"name\":\"" + name + "\"}";
    }

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    @Test
    public void followedAccountsShowUnderTheirLettersAndOpenTheirDetail() {
        LocalServer.route(FOLLOWED, "{\"code\":\"0\",\"data\":[" + account("pa2", "Beta News") + ","
                + account("pa1", "Arts Daily") + "]}");
        OfficialAccountsListActivity activity = Robolectric.buildActivity(OfficialAccountsListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.accountListView);
        // headers A and B with an account each, and the "#" header that always closes the list
        Wait.until(() -> list.getAdapter().getCount() == 5);
        View arts = list.getAdapter().getView(1, null, list);
        assertEquals("Arts Daily", ((TextView) arts.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Beta News", ((TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_text).getVisibility());

        arts.findViewById(R.id.itemView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfficialAccountDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pa1", next.getStringExtra("id"));
    }

    @Test
    public void noFollowedAccountShowsTheEmptyTip() {
        LocalServer.route(FOLLOWED, "{\"code\":\"0\",\"data\":[]}");
        final OfficialAccountsListActivity activity = Robolectric.buildActivity(OfficialAccountsListActivity.class).setup().get();
        Wait.until(() -> activity.findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.accountListView).getVisibility());
    }

    @Test
    public void aServerFailureIsShown() {
        LocalServer.route(FOLLOWED, 500, "{}");
        final OfficialAccountsListActivity activity = Robolectric.buildActivity(OfficialAccountsListActivity.class).setup().get();
        Wait.until(() -> activity.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
