package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feed list (FeedListActivity holding FeedListFragment): loading the feeds and liking one. */
@RunWith(RobolectricTestRunner.class)
public class FeedListFragmentTest {

    static final String FEED_URL = "/co/mobile/feed/all/former";

    /** One feed as the server sends it in result.feeds, with the keys FeedListReponse reads. */
    public static String feed(String id, String user, String content, String supportAmount) {
        return "{\"feedId\":\"" + id + "\",\"resourceId\":\"r" + id + "\",\"resourceType\":\"microblog\","
                + "\"userId\":\"" + user + "\",\"userName\":\"" + user + "\",\"userAvatarUrl\":\"\","
                + "\"content\":\"" + content + "\",\"feedType\":\"Microblog_Published\","
                + "\"supportFlag\":\"false\",\"supportAmount\":\"" + supportAmount + "\","
                + "\"commendType\":\"null\",\"bestAnswer\":null,\"commentAmount\":\"0\","
                + "\"favoriteFlag\":\"false\",\"createTime\":\"刚刚\",\"image\":null,\"attachment\":null,"
                + "\"referUsers\":{},\"position\":{\"latitude\":\"null\",\"longitude\":\"null\",\"positionDes\":\"null\"},"
                + "\"scope\":{\"scopeName\":\"null\",\"scopeId\":\"\",\"scopeType\":\"01\"}}";
    }

    @Before
    public void setUp() {
        SignedIn.as("me");
        LocalServer.route(FEED_URL, "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"feeds\":["
                + feed("f1", "alice", "hello feed", "5") + "," + feed("f2", "bob", "second", "0") + "]}}");
    }

    private ListView start() {
        Activity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.PullListFeed);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    private static View row(ListView list, int position) {
        // header (pull-to-refresh) comes first in the wrapped adapter
        int offset = list.getHeaderViewsCount();
        return list.getAdapter().getView(position + offset, null, list);
    }

    @Test
    public void feedsLoadAndShowTheirAuthorAndText() {
        ListView list = start();
        View first = row(list, 0);
        assertEquals("alice", ((TextView) first.findViewById(R.id.itemNameFeed)).getText().toString());
        assertEquals("hello feed", ((TextView) first.findViewById(R.id.feedTxt)).getText().toString());
        assertEquals("5", ((TextView) first.findViewById(R.id.favorTxt)).getText().toString());
        // a zero count shows the word instead of 0
        assertEquals("赞", ((TextView) row(list, 1).findViewById(R.id.favorTxt)).getText().toString());
        // fewer than 10 feeds: the footer tells that everything is loaded
        assertEquals(list.getContext().getString(R.string.already_load_data),
                ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString());
    }

    @Test
    public void likingAFeedPostsItsIdAndCountsOneMore() {
        LocalServer.route("/co/mobile/feed/support", "{\"code\":\"0\",\"msg\":\"ok\"}");
        ListView list = start();
        row(list, 0).findViewById(R.id.favorLout).performClick();

        LocalServer.Request sent = LocalServer.last("/co/mobile/feed/support");
        assertNotNull(sent);
        assertEquals("POST", sent.method);
        assertTrue(sent.body, sent.body.contains("\"feedId\":\"f1\""));
        assertEquals("6", ((TextView) row(list, 0).findViewById(R.id.favorTxt)).getText().toString());
    }

    @Test
    public void aRefusedLikeKeepsTheCountAndSaysSo() {
        LocalServer.route("/co/mobile/feed/support", "{\"code\":\"1\",\"msg\":\"no\"}");
        ListView list = start();
        row(list, 0).findViewById(R.id.favorLout).performClick();
        assertEquals("点赞失败", ShadowToast.getTextOfLatestToast());
        assertEquals("5", ((TextView) row(list, 0).findViewById(R.id.favorTxt)).getText().toString());
    }

    @Test
    public void tappingAnAuthorOpensTheirPageWithTheirFeeds() {
        ListView list = start();
        row(list, 1).findViewById(R.id.itemNameFeed).performClick();
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PersonalNewHomePageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", open.getStringExtra("userId"));

        // the page asks for the user's feeds under feed/user
        LocalServer.route("/co/mobile/feed/user", "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"feeds\":["
                + feed("f7", "bob", "bob's own", "2") + "]}}");
        Activity page = Robolectric.buildActivity(PersonalNewHomePageActivity.class, open).setup().get();
        final ListView feeds = (ListView) page.findViewById(R.id.PullListFeed);
        Wait.until(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() == 3);
        assertTrue(LocalServer.last("/feed/user").uri.contains("userId=bob"));
        assertEquals("bob's own", ((TextView) row(feeds, 0).findViewById(R.id.feedTxt)).getText().toString());
        assertEquals("bob", ((com.neusoft.libuicustom.SnapTitleBar) page.findViewById(R.id.title_bar)).getTitleView().getText().toString());
    }

    private static String page(int from, int count) {
        StringBuilder feeds = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            feeds.append(i > from ? "," : "").append(feed("f" + i, "user" + i, "text " + i, "1"));
        }
        return "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"feeds\":[" + feeds + "]}}";
    }

    @Test
    public void scrollingToTheEndLoadsTheFeedsAfterTheLastOne() {
        LocalServer.route(FEED_URL, page(1, 10));
        Activity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.PullListFeed);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertTrue(!LocalServer.last(FEED_URL).uri.contains("feedId="));

        LocalServer.route(FEED_URL, page(11, 3));
        // tall enough that the footer row is on screen: the user has scrolled to the end
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        Wait.until(() -> list.getAdapter().getCount() == 15);
        assertTrue(LocalServer.last(FEED_URL).uri, LocalServer.last(FEED_URL).uri.contains("feedId=f10"));
        assertEquals("text 13", ((TextView) row(list, 12).findViewById(R.id.feedTxt)).getText().toString());
        assertEquals(list.getContext().getString(R.string.already_load_data),
                ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString());
    }

    @Test
    public void aServerErrorShowsTheFailureToast() {
        LocalServer.route(FEED_URL, 500, "{}");
        Activity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
