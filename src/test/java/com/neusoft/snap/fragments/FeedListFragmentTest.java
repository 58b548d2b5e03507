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

    private static ListView open(int rows) {
        Activity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.PullListFeed);
        // the pull-to-refresh header and the footer come with the feeds
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherUsersFeedsShowNewestFirstAndALikeIsKept() {
        Live.signIn("zhangsan");
        ReleaseTrendsActivityTest.post("first words");
        ReleaseTrendsActivityTest.post("second words");

        Live.signIn("lisi");
        ListView list = open(2);
        assertEquals("second words", text(row(list, 0), R.id.feedTxt));
        assertEquals("张三", text(row(list, 1), R.id.itemNameFeed));
        assertEquals("赞", text(row(list, 0), R.id.favorTxt));
        assertEquals(list.getContext().getString(R.string.already_load_data),
                ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString());

        row(list, 0).findViewById(R.id.favorLout).performClick();
        assertEquals("1", text(row(list, 0), R.id.favorTxt));
        assertEquals("1", text(row(open(2), 0), R.id.favorTxt));
    }

    @Test
    public void tappingAnAuthorOpensTheirPageWithTheirFeeds() {
        Live.signIn("wangwu");
        ReleaseTrendsActivityTest.post("wangwu's own");
        Live.signIn("zhangsan");
        ReleaseTrendsActivityTest.post("zhangsan's own");

        ListView list = open(2);
        row(list, 1).findViewById(R.id.itemNameFeed).performClick();
        Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PersonalNewHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("wangwu", page.getStringExtra("userId"));

        Activity personal = Robolectric.buildActivity(PersonalNewHomePageActivity.class, page).setup().get();
        final ListView feeds = (ListView) personal.findViewById(R.id.PullListFeed);
        Wait.until(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() == 3);
        assertEquals("wangwu's own", text(row(feeds, 0), R.id.feedTxt));
        assertEquals("王五", ((SnapTitleBar) personal.findViewById(R.id.title_bar)).getTitleView().getText().toString());
    }
}
