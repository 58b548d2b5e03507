/*
 * Opens two personal feed pages at once and sends the delete broadcast that those pages listen
 * for, to show that each open page acts on it. open waits until a page has exactly the expected
 * number of feeds plus its header and footer.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's own feed page against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalNewHomePageActivityTest {

    /** The page of userId, once its first load shows its feeds (after header, before footer). */
    private static ListView open(String userId, int feeds) {
        // userName is given the id as well.
        Intent intent = new Intent().putExtra("userId", userId).putExtra("userName", userId);
        final ListView list = (ListView) Robolectric.buildActivity(PersonalNewHomePageActivity.class, intent)
                .setup().get().findViewById(R.id.PullListFeed);
        // Adds 2 for the list's header and footer. Two posted feeds are reached at a count of 4.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == feeds + 2);
        return list;
    }

    @Test
    public void twoPagesEachRemoveOneFeedOnADelete() {
        Live.signIn("wangwu");
        ReleaseTrendsActivityTest.post("wangwu one");
        ReleaseTrendsActivityTest.post("wangwu two");
        Live.signIn("zhangsan");
        ReleaseTrendsActivityTest.post("zhangsan one");
        ReleaseTrendsActivityTest.post("zhangsan two");

        // Both pages stay alive, so both receivers are registered when the broadcast goes out.
        ListView first = open("wangwu", 2);
        ListView second = open("zhangsan", 2);
        // type 1 with position 0 asks for the first feed to be removed. A single broadcast reaches
        // every registered page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.personal_new")
                .putExtra("type", 1).putExtra("position", 0));
        // Idling the main looper delivers the broadcast to the receivers before the counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each page dropped one of its two feeds, leaving one feed plus header and footer.
        assertEquals(1 + 2, first.getAdapter().getCount());
        assertEquals(1 + 2, second.getAdapter().getCount());
    }
}
