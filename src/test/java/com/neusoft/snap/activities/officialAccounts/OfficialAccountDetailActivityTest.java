/*
 * Follows the account pa-shuhua as zhangsan and then enters it, tracking the button through its
 * two labels: follow before, enter after. Entering finishes the page and starts the account's chat
 * with the account id and the type "public_account_1". The test builds that chat from the started
 * intent, waits for the single article pushed on follow, and taps it to check the intent for the
 * article screen.
 */
package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An official account's page against the server stand-in: following the seeded account, whose
 * article then arrives over the chat socket, and entering the account to read it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountDetailActivityTest {

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
    }

    @After
    public void tearDown() {
        Live.signOut();
    }

    @Test
    public void followingAnAccountThenEnteringItShowsTheArticleItSent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, OfficialAccountDetailActivity.class).putExtra("id", "pa-shuhua");
        final OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class, open).setup().get();
        final Button button = (Button) detail.findViewById(R.id.btnOfficial);
        // The follow label means the account's details have loaded, so the intro can be checked.
        Wait.until(() -> detail.getString(R.string.follow_official).equals(button.getText().toString()));
        assertEquals("书画展览与名家作品", ((TextView) detail.findViewById(R.id.tvIntro)).getText().toString());

        button.performClick();
        // The label turning to enter means the follow succeeded; the toast and the receive-message
        // row are checked after it.
        Wait.until(() -> detail.getString(R.string.enter_official).equals(button.getText().toString()));
        assertEquals(detail.getString(R.string.follow_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llReceiveMsg).getVisibility());

        button.performClick();
        // Entering closes the page at once, so isFinishing is already true with no wait.
        assertTrue(detail.isFinishing());
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // getNextStartedActivity gives the intent the page started; the test builds the chat from
        // it below.
        assertEquals(OfficialAccountsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("pa-shuhua", chat.getStringExtra("targetUserId"));
        assertEquals("public_account_1", chat.getStringExtra("officail_accounts_type"));

        // the account's article, pushed over the socket when it was followed
        OfficialAccountsChatActivity messages = Robolectric.buildActivity(OfficialAccountsChatActivity.class, chat).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.mListView);
        // Exactly one row: the article sent when the account was followed.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("名家书法小品展", ((TextView) row.findViewById(R.id.tv_official_msg_title)).getText().toString());
        assertEquals("书法小品六十幅", ((TextView) row.findViewById(R.id.tv_official_msg_content)).getText().toString());

        row.findViewById(R.id.layout_official_account_msg).performClick();
        Intent article = shadowOf(messages).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article travels as a Serializable extra; its article id shows which one was opened.
        assertEquals("art-3", ((OfficialAccountsMsgVO) article.getSerializableExtra("OFFCIAL_ACCOUNT_ARTICLE")).getArticleId());
    }
}
