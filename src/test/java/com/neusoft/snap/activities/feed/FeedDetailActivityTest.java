/*
 * Walks a feed through its detail page, switching the signed-in user between steps so that author
 * and non-author see different controls. list, favourites and openFromList each build a fresh feed
 * list and wait on adapter changes, because loads finish asynchronously. Every case deletes the
 * feeds it created, so the absolute row counts asserted later hold only if that cleanup ran. A
 * list's adapter count includes one header and one footer, so a count of three means one feed and
 * a count of two means none.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.FeedListAdapter;
import com.neusoft.snap.utils.textclick.Data;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshScrollView;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feed's detail page against the server stand-in: another user comments on it, likes and
 * favours it; its author deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    /** The feed list, once its first load has set the feeds' adapter. */
    private static ListView list() {
        // A new FeedListActivity is built on every call, so each caller sees the server's current
        // state rather than a list cached earlier.
        Activity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.PullListFeed);
        // Adding header or footer views makes the ListView wrap its adapter in a
        // HeaderViewListAdapter. Waiting for the wrapped adapter to be a FeedListAdapter marks the
        // end of the first load.
        Wait.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof FeedListAdapter);
        return list;
    }

    private static View row(ListView list, int position) {
        // Offsets by the header count, so position 0 is the first feed, which is the newest one.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** The list switched to its favourites tab: each load sets a new adapter. */
    private static ListView favourites() {
        final ListView list = list();
        // Holds the current adapter by identity. The wait below compares references, not contents,
        // so even a reload with the same rows counts as done.
        final Object all = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        list.getRootView().findViewById(R.id.favoriteFeedTxt).performClick();
        Wait.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != all);
        return list;
    }

    /** The list's comment tap, then the detail page it opens, loaded. */
    private static FeedDetailActivity openFromList() {
        ListView list = list();
        // Tapping the comment area of the first row opens the detail page for that feed.
        row(list, 0).findViewById(R.id.commentLout).performClick();
        // The list's context is the FeedListActivity that started the detail page, so the intent
        // is queued on that activity.
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        final StretchedListView comments = (StretchedListView) detail.findViewById(R.id.mListView);
        // An adapter on the comments list is the sign that the detail load has finished.
        Wait.until(() -> comments.getAdapter() != null);
        return detail;
    }

    /** Its author deletes the feed from its detail page, which then closes. */
    private static void delete(FeedDetailActivity own) {
        ((SnapTitleBar) own.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The title bar's right button opens the delete control, so this click only works after
        // that one.
        own.findViewById(R.id.bt_delete_comment).performClick();
        Wait.until(own::isFinishing);
    }

    @Test
    public void aFeedIsCommentedLikedFavouredAndDeletedByItsAuthor() {
        // Posted as one user and viewed as another, so the detail page has to hide the author-only
        // controls.
        Live.signIn("zhangsan");
        ReleaseTrendsActivityTest.post("hello feed");

        Live.signIn("lisi");
        FeedDetailActivity detail = openFromList();
        assertEquals("hello feed", ((TextView) detail.findViewById(R.id.feedTxt)).getText().toString());
        assertEquals("张三", ((TextView) detail.findViewById(R.id.itemNameFeed)).getText().toString());
        // Hidden for a non-author. The author's page shows it at the later check, and that
        // difference is what delete relies on.
        assertEquals(View.GONE, ((SnapTitleBar) detail.findViewById(R.id.title_bar)).getRightLayout().getVisibility());

        ((EditText) detail.findViewById(R.id.et_com)).setText("nice one");
        // bt_support sends the text typed into et_com as a comment.
        detail.findViewById(R.id.bt_support).performClick();
        final StretchedListView comments = (StretchedListView) detail.findViewById(R.id.mListView);
        Wait.until(() -> comments.getChildCount() == 1);
        assertEquals("nice one", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The comment counter updates together with the list, so one comment shows as "1".
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_comment_cot)).getText().toString());

        detail.findViewById(R.id.lay_favor).performClick();
        detail.findViewById(R.id.lay_collect).performClick();
        // the favourites tab of the list shows it, liked, once the server has both
        Wait.until(() -> {
            ListView favourites = favourites();
            return favourites.getAdapter().getCount() == 3
                    && "1".equals(((TextView) row(favourites, 0).findViewById(R.id.favorTxt)).getText().toString());
        });
        assertEquals("1", ((TextView) row(favourites(), 0).findViewById(R.id.commentTxt)).getText().toString());

        Live.signIn("zhangsan");
        FeedDetailActivity own = openFromList();
        SnapTitleBar title = (SnapTitleBar) own.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, title.getRightLayout().getVisibility());
        // Deleting as the author leaves no feeds, so the non-author's list afterwards holds only
        // its header and footer, a count of 2.
        delete(own);

        Live.signIn("lisi");
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void aPullDownOnTheDetailRefreshesIt() {
        Live.signIn("zhangsan");
        ReleaseTrendsActivityTest.post("pull me");
        FeedDetailActivity own = openFromList();
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) own.findViewById(R.id.mScrollView);
        // The gesture pulls down 600 pixels. It presses at y 10, makes twenty moves of 30 pixels
        // 10 milliseconds apart, and releases at y 610 and t plus 220.
        long t = SystemClock.uptimeMillis();
        float x = scroll.getWidth() / 2f;
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 610, 0));
        // Checked right after release, so the pull alone starts the refresh, before any load
        // finishes.
        assertTrue(scroll.isRefreshing());
        // Waits for the refresh to end, so the delete below does not race the reload.
        Wait.until(() -> !scroll.isRefreshing());
        // deleted, so that the other cases count only their own feeds
        delete(own);
    }

    @Test
    public void tappingAMentionInACommentOpensThatUsersPage() {
        Live.signIn("zhangsan");
        // the name that the contacts list stores for the id
        Data.addItem("wangwu", "王五");
        ReleaseTrendsActivityTest.post("mention me");
        FeedDetailActivity own = openFromList();
        ((EditText) own.findViewById(R.id.et_com)).setText("hi @wangwu");
        own.findViewById(R.id.bt_support).performClick();
        final StretchedListView comments = (StretchedListView) own.findViewById(R.id.mListView);
        Wait.until(() -> comments.getChildCount() == 1);
        TextView text = (TextView) comments.getChildAt(0).findViewById(R.id.tv_content);
        assertEquals("hi @王五", text.getText().toString());
        Spanned spans = (Spanned) text.getText();
        // The first clickable span is the mention. Calling it directly stands in for a tap on that
        // text.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(text);

        // The intent is read from the application's queue, not the detail activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalNewHomePageActivity.class.getName(), open.getComponent().getClassName());
        // The page is opened with the user id, not the shown name.
        assertEquals("wangwu", open.getStringExtra("userId"));
        // deleted, so that the other cases count only their own feeds
        delete(own);
    }
}
