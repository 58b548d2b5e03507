package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A feed's detail page: commenting on it, as the list's comment tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    private static final String FEED = "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"feeds\":{"
            + "\"feedId\":\"f1\",\"resourceId\":\"r1\",\"resourceType\":\"microblog\",\"userId\":\"alice\","
            + "\"userName\":\"alice\",\"userAvatarUrl\":\"\",\"content\":\"hello feed\",\"feedType\":\"Microblog_Published\","
            + "\"supportFlag\":\"false\",\"supportAmount\":\"0\",\"commendType\":\"null\",\"bestAnswer\":null,"
            + "\"commentAmount\":\"0\",\"favoriteFlag\":\"false\",\"createTime\":\"1700000000000\",\"image\":null,"
            + "\"attachment\":null,\"position\":null,\"scope\":null}}}";

    private static String comments(String... contents) {
        StringBuilder sb = new StringBuilder("{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"comments\":[");
        for (int i = 0; i < contents.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"commentId\":\"c").append(i)
                    .append("\",\"commentTime\":\"1700000000000\",\"content\":\"").append(contents[i])
                    .append("\",\"userAvatar\":\"\",\"userId\":\"me\",\"userName\":\"me\"}");
        }
        return sb.append("]}}").toString();
    }

    @Before
    public void setUp() {
        SignedIn.as("me");
        LocalServer.route("/co/mobile/microblog/original", FEED);
        LocalServer.route("/co/mobile/comment/obtain", comments());
    }

    @Test
    public void aCommentIsPublishedAndShownAfterTheReload() {
        LocalServer.route("/co/mobile/comment/publish", "{\"code\":\"0\",\"msg\":\"ok\"}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                .putExtra("comment", "1").putExtra("id", "r1").putExtra("pos", 0);
        final FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        final StretchedListView list = (StretchedListView) activity.findViewById(R.id.mListView);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("hello feed", ((TextView) activity.findViewById(R.id.feedTxt)).getText().toString());

        LocalServer.route("/co/mobile/comment/obtain", comments("nice one"));
        ((EditText) activity.findViewById(R.id.et_com)).setText("nice one");
        activity.findViewById(R.id.bt_support).performClick();

        Wait.until(() -> list.getChildCount() == 1);
        assertEquals("nice one", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        LocalServer.Request sent = LocalServer.last("/co/mobile/comment/publish");
        assertNotNull(sent);
        assertTrue(sent.body, sent.body.contains("\"commentedId\":\"r1\"") && sent.body.contains("\"content\":\"nice one\"")
                && sent.body.contains("\"commentedType\":\"microblog\""));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_comment_cot)).getText().toString());
    }
}
