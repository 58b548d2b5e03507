package com.neusoft.snap.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.neusoft.snap.R;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The certify entry: the user's certify state asked from the server decides what is shown. */
@RunWith(RobolectricTestRunner.class)
public class WenLianCertifyActivityTest {

    static final String STATE = "/co/mobile/certify/wenlian/state";

    private WenLianCertifyActivity activity;

    @Before
    public void setUp() {
        SignedIn.as("me");
        activity = Robolectric.buildActivity(WenLianCertifyActivity.class).setup().get();
    }

    @Test
    public void anUncertifiedUserIsSentToTheForm() {
        LocalServer.route(STATE, "{\"code\":\"0\",\"authentication\":0}");
        activity.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkerCertifyInfoActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(LocalServer.last(STATE).body.contains("userId=me"));
    }

    @Test
    public void certifiedAndPendingStatesAndServerErrorsAreShown() {
        LocalServer.route(STATE, "{\"code\":\"0\",\"authentication\":1}");
        activity.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> "您已成功认证!".equals(ShadowToast.getTextOfLatestToast()));

        LocalServer.route(STATE, "{\"code\":\"0\",\"authentication\":2}");
        activity.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> "您的申请正在审核，请耐心等待!".equals(ShadowToast.getTextOfLatestToast()));

        LocalServer.route(STATE, "{\"code\":\"3\",\"msg\":\"not a member\"}");
        activity.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> "not a member".equals(ShadowToast.getTextOfLatestToast()));

        LocalServer.route(STATE, 500, "{}");
        activity.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
