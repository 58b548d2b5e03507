/*
 * Drives the release screen end to end: a place comes from the location reading set in setUp, a
 * department scope comes from the scope and position screens, and the feed is then read back as
 * another user. post is a shared helper that the other feed tests call to create feeds as the
 * signed-in user. Results between activities built separately are handed back by hand with
 * receiveResult, because those activities are not linked by the framework.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Releasing a feed against the server stand-in: the place picked from what the location service
 * reports, the scope picked on the position screens, and another user of the department sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTrendsActivityTest {

    @Before
    public void setUp() {
        // The property holds three comma-separated parts. The last one, "Garden Road 1", is the
        // place name that the picker lists and the feed later shows.
        System.setProperty("stub.location", "39.915,116.404,Garden Road 1");
        // Granted in advance, so the location request is not refused and the picker gets a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @After
    public void tearDown() {
        // Cleared after each case, so the stubbed location does not leak into other test classes
        // in the same JVM.
        System.clearProperty("stub.location");
    }

    /** Posts a feed as the signed-in user through the release screen, as the feed list's button opens it. */
    public static void post(String text) {
        // Built with no extras, so the feed is posted outside any group.
        ReleaseTrendsActivity activity = Robolectric.buildActivity(ReleaseTrendsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.releasetrendsedittext)).setText(text);
        // Calls the send handler directly, skipping the title bar button.
        activity.send(null);
        // The screen finishes only after the post succeeds, so callers can rely on the feed
        // existing once this returns.
        Wait.until(activity::isFinishing);
    }

    /** Taps the row of a list whose text is name. */
    private static void tap(ListView list, String name) {
        // Scans from 0 without skipping headers, which suits these dialog and position lists.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ScreenText.of(row).contains(name)) {
                // Passes the position as the item id, which is enough for the lists tapped here.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aFeedReleasedToTheDepartmentWithAPlaceShowsInAColleaguesList() {
        Live.signIn("zhangsan");
        ReleaseTrendsActivity activity = Robolectric.buildActivity(ReleaseTrendsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.releasetrendsedittext)).setText("at the park");

        ((View) activity.findViewById(R.id.releaseposition).getParent()).performClick();
        // The latest dialog is the place picker. It is kept so the scope dialog can be told apart
        // from it later.
        final Dialog picker = ShadowDialog.getLatestDialog();
        final ListView places = (ListView) picker.findViewById(R.id.positionlistview);
        // The single stubbed reading gives exactly one place.
        Wait.until(() -> places.getAdapter().getCount() == 1);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        assertEquals("Garden Road 1", ((TextView) activity.findViewById(R.id.releaseposition)).getText().toString());

        // the scope screen: "more departments" lists the departments, one is picked
        activity.setPublic(null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        GetTrendsPositionActivity scope = Robolectric.buildActivity(GetTrendsPositionActivity.class, open).setup().get();
        scope.moreBumen(null);
        // Waits for a dialog that is not the place picker and is showing, which is the department
        // list opened by moreBumen.
        Wait.until(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        ListView depts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.positionlistview);
        tap(depts, "办公室");
        // exit sets the scope screen's result, which is then passed back by hand to the release
        // screen.
        scope.exit(null);
        shadowOf(activity).receiveResult(open, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());

        View post = activity.findViewById(com.neusoft.libuicustom.R.id.right_layout);
        assertEquals(View.VISIBLE, post.getVisibility());
        post.performClick();
        Wait.until(activity::isFinishing);
        assertEquals(-10, shadowOf(activity).getResultCode());

        Live.signIn("lisi");
        Activity feeds = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        final ListView list = (ListView) feeds.findViewById(R.id.PullListFeed);
        // More than the two non-feed rows means at least one feed has loaded.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.itemNameFeed)).getText().toString());
        assertEquals("at the park", ((TextView) row.findViewById(R.id.feedTxt)).getText().toString());
        List<String> shown = ScreenText.of(row);
        // The row's texts go into the failure message, so a mismatch shows what was actually on
        // screen.
        assertTrue(shown.toString(), shown.contains("来自部门  办公室") && shown.contains("Garden Road 1"));
    }

    @Test
    public void thePositionScreenListsTheDepartmentsAndHandsBackThePick() {
        Live.signIn("zhangsan");
        GetTrendsPositionActivity scope = Robolectric.buildActivity(GetTrendsPositionActivity.class).setup().get();
        // false opens GetPositionActivity with the department list.
        scope.goTo(false);
        Intent open = shadowOf(scope).getNextStartedActivity();
        GetPositionActivity position = Robolectric.buildActivity(GetPositionActivity.class, open).setup().get();
        final ListView depts = (ListView) position.findViewById(R.id.positionlistview);
        Wait.until(() -> depts.getAdapter() != null);
        tap(depts, "艺术部");
        // The picked department is handed back by its id in positionflag, not by its shown name.
        assertEquals("d-art", shadowOf(position).getResultIntent().getStringExtra("positionflag"));

        shadowOf(scope).receiveResult(open, shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());
        // The scope screen passes the position screen's pick on in its own result unchanged.
        assertEquals("d-art", shadowOf(scope).getResultIntent().getStringExtra("positionflag"));
    }

    @Test
    public void theScopeButtonShowsForAPostOutsideAGroupOnly() {
        Live.signIn("zhangsan");
        ReleaseTrendsActivity activity = Robolectric.buildActivity(ReleaseTrendsActivity.class).setup().get();
        View scope = activity.findViewById(R.id.setpublicbutton);
        assertEquals(View.VISIBLE, scope.getVisibility());
        scope.performClick();
        assertEquals(GetTrendsPositionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A groupId extra marks a post inside a group, and for such a post the scope button is
        // hidden.
        Intent group = new Intent(RuntimeEnvironment.getApplication(), ReleaseTrendsActivity.class);
        group.putExtra("groupId", "g1");
        group.putExtra("groupName", "Alpha");
        ReleaseTrendsActivity inGroup = Robolectric.buildActivity(ReleaseTrendsActivity.class, group).setup().get();
        assertEquals(View.GONE, inGroup.findViewById(R.id.setpublicbutton).getVisibility());
    }
}
