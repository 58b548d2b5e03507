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

import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An official account's page: following it, then entering it to read its messages. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountDetailActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
        LocalServer.route("/snap-app-im/publicaccount/detail", "{\"code\":\"0\",\"data\":{\"id\":\"pa1\",\"type\":\"1\","
                + "\"avatar\":\"av1\",\"introduction\":\"Arts every day\",\"name\":\"Arts Daily\","
                + "\"organization\":\"Culture Office\",\"followStatus\":\"0\",\"notificationStatus\":\"1\"}}");
        LocalServer.route("/snap-app-im/publicaccount/follow", "{\"code\":\"0\",\"data\":{\"status\":\"1\"}}");
    }

    @Test
    public void followingAnAccountThenEnteringItShowsItsMessages() {
        Context app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, OfficialAccountDetailActivity.class).putExtra("id", "pa1");
        final OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class, open).setup().get();
        final Button button = (Button) detail.findViewById(R.id.btnOfficial);
        Wait.until(() -> detail.getString(R.string.follow_official).equals(button.getText().toString()));
        assertEquals("Arts every day", ((TextView) detail.findViewById(R.id.tvIntro)).getText().toString());
        assertTrue(LocalServer.last("/publicaccount/detail").uri.contains("publicAccountId=pa1"));

        button.performClick();
        Wait.until(() -> detail.getString(R.string.enter_official).equals(button.getText().toString()));
        assertTrue(LocalServer.last("/publicaccount/follow").uri.contains("followedId=pa1"));
        assertEquals(detail.getString(R.string.follow_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llReceiveMsg).getVisibility());

        // an article the account sent earlier, kept as history
        ReceivedMessageBodyBean sent = MyJsonUtils.fromJson("{\"id\":\"m1\",\"sender\":\"pa1\",\"recipient\":\"me\","
                + "\"time\":1700000000000,\"type\":\"public_account_1\",\"message\":{\"officialAcountsBeanList\":["
                + "{\"articleId\":\"a1\",\"title\":\"Spring Exhibition\",\"brief\":\"Opens on Monday\",\"avatar\":\"img1\","
                + "\"url\":\"http://127.0.0.1/article/a1\",\"time\":1700000000000,\"pubAccountId\":\"pa1\","
                + "\"pubAccountName\":\"Arts Daily\"}]}}", ReceivedMessageBodyBean.class);
        SnapChatManager.getInstance().saveHistoryMessage(sent, "public_account_1", false);

        button.performClick();
        assertTrue(detail.isFinishing());
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(OfficialAccountsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("pa1", chat.getStringExtra("targetUserId"));
        assertEquals("public_account_1", chat.getStringExtra("officail_accounts_type"));

        OfficialAccountsChatActivity messages = Robolectric.buildActivity(OfficialAccountsChatActivity.class, chat).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.mListView);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Spring Exhibition", ((TextView) row.findViewById(R.id.tv_official_msg_title)).getText().toString());
        assertEquals("Opens on Monday", ((TextView) row.findViewById(R.id.tv_official_msg_content)).getText().toString());

        row.findViewById(R.id.layout_official_account_msg).performClick();
        Intent article = shadowOf(messages).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a1", ((OfficialAccountsMsgVO) article.getSerializableExtra("OFFCIAL_ACCOUNT_ARTICLE")).getArticleId());
    }
}
