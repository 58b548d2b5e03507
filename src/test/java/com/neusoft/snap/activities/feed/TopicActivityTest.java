/*
 * Posts three feeds, two of them with one topic, then reads them back as another user. Tapping the
 * topic span in the newest feed opens the topic page, and the test checks that the page lists only
 * feeds with that topic, newest first.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A topic tapped in a feed opens the topic page, which lists the feeds of that topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Test
    public void tappingATopicListsItsFeeds() {
        Live.signIn("lisi");
        // Two posts carry the topic, and the one between them has none, so any unfiltered listing
        // would show up in the order check.
        ReleaseTrendsActivityTest.post("#spring# flowers");
        ReleaseTrendsActivityTest.post("no topic here");
        ReleaseTrendsActivityTest.post("more #spring# rain");
        // Viewed as another user, so the topic page is checked from outside the author's own
        // account.
        Live.signIn("zhangsan");

        Activity feeds = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) feeds.findViewById(R.id.PullListFeed);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView text = (TextView) row.findViewById(R.id.feedTxt);
        // The first row is the newest post, which is the second one with the topic.
        assertEquals("more #spring# rain", text.getText().toString());
        Spanned spans = (Spanned) text.getText();
        // Calling the first clickable span directly stands in for a tap on the topic.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(text);

        Intent open = shadowOf(feeds).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
        // The extra carries the bare topic without its surrounding # marks.
        assertEquals("spring", open.getStringExtra("topic"));
        Activity topic = Robolectric.buildActivity(TopicActivity.class, open).setup().get();
        final ListView topicFeeds = (ListView) topic.findViewById(R.id.PullListFeed);
        Wait.until(() -> topicFeeds.getAdapter() != null && topicFeeds.getAdapter().getCount() > 2);
        assertEquals("话题：spring", ((TextView) topic.findViewById(R.id.head_text)).getText().toString());
        // the topic's feeds, newest first, and no other
        List<String> shown = new ArrayList<>();
        // Subtracting 2 for the header and footer leaves only feed rows, and each index is then
        // shifted past the header.
        for (int i = 0; i < topicFeeds.getAdapter().getCount() - 2; i++) {
            View feed = topicFeeds.getAdapter().getView(i + topicFeeds.getHeaderViewsCount(), null, topicFeeds);
            shown.add(((TextView) feed.findViewById(R.id.feedTxt)).getText().toString());
        }
        // Newest first: the later post comes before the earlier one, and the feed without the
        // topic is absent.
        assertEquals("more #spring# rain", shown.get(0));
        assertEquals("#spring# flowers", shown.get(1));
        for (String feed : shown) {
            assertTrue(feed, feed.contains("#spring#"));
        }
    }
}
