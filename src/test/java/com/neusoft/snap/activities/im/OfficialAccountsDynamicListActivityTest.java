/*
 * Follows one official account for wangwu from its chat, through its detail page, to the
 * subscription list and the account search. The chat is opened first and must be empty. Following
 * the account on OfficialAccountDetailActivity must then bring the account's message into that
 * still-open chat. OfficialAccountsDynamicListActivity must then list the account by name, and the
 * search helper borrowed from OfficialAccountsListActivityTest must find another account from part
 * of its name. tearDown signs out after the test.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountsListActivityTest;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Official accounts against the server stand-in: an account's message arrives live in its open
 * chat once it is followed, the subscriptions list shows it, and the search finds the account.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsDynamicListActivityTest {

    @After
    public void tearDown() {
        Live.signOut();
    }

    @Test
    public void aFollowedAccountsMessageArrivesLiveIsListedAndTheAccountIsFound() {
        Live.signIn("wangwu");
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), OfficialAccountsChatActivity.class)
                .putExtra("targetUserId", "pa-wenyi").putExtra("targetUserName", "文艺之声")
                .putExtra("officail_accounts_type", "public_account_1");
        OfficialAccountsChatActivity chat = Robolectric.buildActivity(OfficialAccountsChatActivity.class, chatIntent).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        // An empty list at this point means that anything shown later arrived after the follow.
        assertEquals(0, messages.getAdapter().getCount());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfficialAccountDetailActivity.class).putExtra("id", "pa-wenyi");
        final OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class, open).setup().get();
        final TextView follow = (TextView) detail.findViewById(R.id.btnOfficial);
        // The button is clicked only once its text shows the follow label, which means the detail
        // page has loaded the account as not yet followed.
        Wait.until(() -> detail.getString(R.string.follow_official).equals(follow.getText().toString()));
        follow.performClick();

        // the account's two articles, as one message on the socket, show in the open chat
        Wait.until(() -> messages.getAdapter().getCount() == 1);

        OfficialAccountsDynamicListActivity dynamic = Robolectric.buildActivity(OfficialAccountsDynamicListActivity.class).setup().get();
        final ListView list = (ListView) dynamic.findViewById(R.id.mListView);
        // The followed account is expected to be the only subscription listed for this user.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("文艺之声", ((TextView) row.findViewById(R.id.talk_name)).getText().toString());

        // search is a static helper of the other test class that returns the result list for the
        // query, which then fills in as the search completes.
        final ListView found = OfficialAccountsListActivityTest.search("书画");
        Wait.until(() -> found.getAdapter().getCount() == 1);
        View hit = found.getAdapter().getView(0, null, found);
        assertEquals("书画天地", ((TextView) hit.findViewById(R.id.tvName)).getText().toString());
    }
}
