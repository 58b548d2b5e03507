/*
 * Exercises the feed list end to end: users sign in through Live and post with
 * ReleaseTrendsActivityTest.post, then a different user opens FeedListActivity and inspects rows
 * built straight from the list's adapter. open() polls with Wait.until until the adapter holds
 * feeds and the newest has the expected text, so the assertions that follow read a loaded list.
 * row() turns a feed index into a view, and text() turns a view id into its string. Order matters:
 * posts are made under one signed-in user before signIn switches to the viewer.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.feed.ReleaseTrendsActivityTest;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed list (FeedListActivity holding FeedListFragment) against the server stand-in: the
 * feeds others posted, a like that the server keeps, and the author's own page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListFragmentTest {

    /** The list, loaded: its newest feed (after the pull-to-refresh header) has this text. */
    private static ListView open(String newest) {
        // setup() takes the activity through create, start and resume, so its load has begun
        // before the wait below.
        Activity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.PullListFeed);
        // The count check keeps row(list, 0) off an empty adapter, and the text check waits for a
        // particular post rather than any earlier data.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
                && newest.equals(text(row(list, 0), R.id.feedTxt)));
        return list;
    }

    private static View row(ListView list, int position) {
        // Adding getHeaderViewsCount() skips the pull header, so row(list, 0) is the first feed; a
        // null convertView makes the adapter build a new view each call, so a row read after a
        // click shows the adapter's current data.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherUsersFeedsShowNewestFirstAndALikeIsKept() {
        Live.signIn("zhangsan");
        // The second post is the newer, so it should lead the list.
        ReleaseTrendsActivityTest.post("first words");
        ReleaseTrendsActivityTest.post("second words");

        Live.signIn("lisi");
        ListView list = open("second words");
        assertEquals("first words", text(row(list, 1), R.id.feedTxt));
        assertEquals("张三", text(row(list, 1), R.id.itemNameFeed));
        // Before any like, the label shows the word 赞 rather than a count.
        assertEquals("赞", text(row(list, 0), R.id.favorTxt));

        row(list, 0).findViewById(R.id.favorLout).performClick();
        assertEquals("1", text(row(list, 0), R.id.favorTxt));
        // A fresh activity loads again, so a count of 1 there shows the like was stored by the
        // server and not only drawn locally.
        assertEquals("1", text(row(open("second words"), 0), R.id.favorTxt));
    }

    @Test
    public void tappingAnAuthorOpensTheirPageWithTheirFeeds() {
        Live.signIn("wangwu");
        ReleaseTrendsActivityTest.post("wangwu's own");
        Live.signIn("zhangsan");
        ReleaseTrendsActivityTest.post("zhangsan's own");

        // zhangsan's own post is the newest, so row 1 is wangwu's.
        ListView list = open("zhangsan's own");
        row(list, 1).findViewById(R.id.itemNameFeed).performClick();
        // The list's context is the FeedListActivity, whose shadow records the intent the name
        // click started.
        Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PersonalNewHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("wangwu", page.getStringExtra("userId"));

        Activity personal = Robolectric.buildActivity(PersonalNewHomePageActivity.class, page).setup().get();
        final ListView feeds = (ListView) personal.findViewById(R.id.PullListFeed);
        // As in open(), a count above two is taken as feeds having arrived.
        Wait.until(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() > 2);
        // Stops two short of the count, treating the last positions as non-feed rows; every feed
        // row must be by 王五.
        for (int i = 0; i < feeds.getAdapter().getCount() - 2; i++) {
            assertEquals("王五", text(row(feeds, i), R.id.itemNameFeed));
        }
        assertEquals("wangwu's own", text(row(feeds, 0), R.id.feedTxt));
        assertEquals("王五", ((SnapTitleBar) personal.findViewById(R.id.title_bar)).getTitleView().getText().toString());
    }
}
