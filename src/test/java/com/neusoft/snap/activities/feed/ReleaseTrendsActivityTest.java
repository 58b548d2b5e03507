package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.vo.FeedListVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Releasing a feed, with the place picked from what the location service reports. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTrendsActivityTest {

    private static final String PUBLISH = "/co/mobile/microblog/ordinary/publish";

    @Before
    public void setUp() {
        SignedIn.as("me");
        System.setProperty("stub.location", "39.915,116.404,Garden Road 1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
    }

    @Test
    public void aFeedIsReleasedWithThePickedPlace() throws Exception {
        LocalServer.route(PUBLISH, "{\"code\":0,\"msg\":\"ok\",\"result\":{\"feedId\":\"f9\",\"resourceId\":\"r9\"}}");
        ReleaseTrendsActivity activity = Robolectric.buildActivity(ReleaseTrendsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.releasetrendsedittext)).setText("at the park");

        ((View) activity.findViewById(R.id.releaseposition).getParent()).performClick();
        final Dialog picker = ShadowDialog.getLatestDialog();
        final ListView places = (ListView) picker.findViewById(R.id.positionlistview);
        Wait.until(() -> places.getAdapter().getCount() == 1);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        assertEquals("Garden Road 1", ((TextView) activity.findViewById(R.id.releaseposition)).getText().toString());

        activity.send(null);
        Wait.until(activity::isFinishing);

        JSONObject body = new JSONObject(LocalServer.last(PUBLISH).body);
        assertEquals("at the park", body.getString("content"));
        assertEquals("open", body.getString("scopeId"));
        assertEquals("Garden Road 1", body.getString("positionDes"));
        assertEquals(39.915, Double.parseDouble(body.getString("latitude")), 1e-9);
        assertEquals(116.404, Double.parseDouble(body.getString("longitude")), 1e-9);
        // the list gets the new feed back without reloading
        assertEquals(-10, shadowOf(activity).getResultCode());
        FeedListVO made = (FeedListVO) shadowOf(activity).getResultIntent().getSerializableExtra("feedListVO");
        assertEquals("f9", made.getFeedId());
        assertEquals("Garden Road 1", made.getPositionDes());
    }

    @Test
    public void emptyTextIsNotSentAndARefusalKeepsTheScreen() {
        LocalServer.route(PUBLISH, "{\"code\":1,\"msg\":\"no\"}");
        ReleaseTrendsActivity activity = Robolectric.buildActivity(ReleaseTrendsActivity.class).setup().get();
        int before = LocalServer.requestLog().size();
        ((EditText) activity.findViewById(R.id.releasetrendsedittext)).setText("   ");
        activity.send(null);
        assertEquals(before, LocalServer.requestLog().size());

        ((EditText) activity.findViewById(R.id.releasetrendsedittext)).setText("hello");
        activity.send(null);
        String refused = activity.getString(R.string.sendunsuccess);
        Wait.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
        assertTrue(activity.findViewById(R.id.releasetrendsedittext).isEnabled());
    }
}
