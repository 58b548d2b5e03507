/*
 * Drives the collection screen's pull-to-refresh frame with synthetic touch gestures against a
 * canned list route. Each test judges a gesture by how many list requests reach the local server
 * and by the body of the latest one, always counted from a baseline taken before the activity
 * starts.
 */
package com.neusoft.snap.views.ptr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Pulling a PtrFrameLayout screen (the collection list) down refreshes it from the first page, and
 * pulling it up loads the next page from the last item's time.
 */
@RunWith(RobolectricTestRunner.class)
public class PtrFrameLayoutTest {

    private static final String LIST = "/snap-app-im/collection/list";

    @Before
    public void setUp() {
        SignedIn.as("me");
        // Every list request gets the same one-item page whose item time is 1000, so a load-more
        // request is expected to carry time=1000.
        LocalServer.route(LIST, "{\"code\":\"0\",\"msg\":\"\",\"result\":[{\"id\":\"c1\",\"time\":1000,"
                + "\"message\":\"{\\\"msg\\\":\\\"hi\\\"}\",\"textMsg\":\"hi\",\"sender\":\"u2\",\"senderName\":\"Li\"}]}");
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        // The request log lasts for the whole JVM, so counts are taken relative to this baseline
        // rather than from zero.
        final int before = requests();
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.collection_listview);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        final PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.collection_ptr_layout);

        pull(frame, 400);
        // Plus two covers the first-page load on setup and the refresh; a refresh asks for the
        // first page, so its body has no time parameter.
        Wait.until(() -> requests() == before + 2 && !frame.isRefreshing());
        assertFalse(LocalServer.last(LIST).body.contains("time="));

        pull(frame, -400);
        Wait.until(() -> requests() == before + 3);
        assertTrue(LocalServer.last(LIST).body, LocalServer.last(LIST).body.contains("time=1000"));
    }

    @Test
    public void aPullDraggedBackToTheTopBeforeLettingGoLeavesLoadMoreWorking() {
        final int before = requests();
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.collection_listview);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.collection_ptr_layout);

        long down = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        float y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger goes down 60 pixels and back to 0, so the release lands where it started and
        // no refresh should fire.
        int[] path = {20, 40, 60, 40, 20, 0};
        for (int i = 0; i < path.length; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + path[i], 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 70, MotionEvent.ACTION_UP, x, y, 0));

        pull(frame, -400);
        // Plus two means only the setup load and the load-more reached the server; a refresh from
        // the abandoned pull would make it three.
        Wait.until(() -> requests() == before + 2);
        assertTrue(LocalServer.last(LIST).body, LocalServer.last(LIST).body.contains("time=1000"));
    }

    /**
     * Matches by prefix because the logged URI includes any query string after the path.
     */
    private static int requests() {
        int n = 0;
        for (LocalServer.Request r : LocalServer.requestLog()) {
            if (r.uri.startsWith(LIST)) {
                n++;
            }
        }
        return n;
    }

    /** A finger drags from the middle of the view by dy pixels and lets go. */
    public static void pull(View view, int dy) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty evenly spaced moves 10 ms apart; for dy 400 the finger passes 20, 40, ... 400
        // pixels below the start, and the up event follows at 220 ms.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs the frame's posted release and scroll work for two simulated seconds before the
        // caller starts waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
