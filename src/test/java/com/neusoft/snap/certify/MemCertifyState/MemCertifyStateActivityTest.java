package com.neusoft.snap.certify.MemCertifyState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.snap.R;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member certify page: each association shows the user's certify state from the server. */
@RunWith(RobolectricTestRunner.class)
public class MemCertifyStateActivityTest {

    static final String STATE = "/co/mobile/certify/member/state";

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private static View cell(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid.getChildAt(position);
    }

    private static String state(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.item_mem_certify_state)).getText().toString();
    }

    @Test
    public void statesAreShownAndATapFollowsThem() {
        LocalServer.route(STATE, "{\"code\":\"0\",\"wenlianAuthc\":[{\"orgId\":\"D01\",\"status\":1},{\"orgId\":\"D03\",\"status\":1}]}");
        MemCertifyStateActivity activity = Robolectric.buildActivity(MemCertifyStateActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.mem_certify_recycler);
        Wait.until(() -> grid.getAdapter().getItemCount() == 14 && "已认证".equals(state(grid, 0)));
        assertEquals("戏剧家协会", ((TextView) cell(grid, 0).findViewById(R.id.item_mem_certify_name)).getText().toString());
        assertEquals("未认证", state(grid, 1));
        assertEquals("已认证", state(grid, 2));

        // an uncertified association opens the form for it
        cell(grid, 1).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemCertifyInfoActivity.class.getName(), form.getComponent().getClassName());
    }

    @Test
    public void whileOneIsUnderReviewOthersCannotBeStarted() {
        LocalServer.route(STATE, "{\"code\":\"0\",\"wenlianAuthc\":[{\"orgId\":\"D02\",\"status\":0}]}");
        MemCertifyStateActivity activity = Robolectric.buildActivity(MemCertifyStateActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.mem_certify_recycler);
        Wait.until(() -> grid.getAdapter().getItemCount() == 14 && "审核中".equals(state(grid, 1)));

        cell(grid, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        cell(grid, 1).performClick();
        assertEquals(CertifyResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerFailureIsShown() {
        LocalServer.route(STATE, 500, "{}");
        MemCertifyStateActivity activity = Robolectric.buildActivity(MemCertifyStateActivity.class).setup().get();
        Wait.until(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
