package com.neusoft.snap.certify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.WenLianCertifyInfoActivity;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The certify entry and the certify info page: the user's certify state from the server decides what is shown. */
@RunWith(RobolectricTestRunner.class)
public class WenLianCertifyActivityTest {

    @Test
    public void anUncertifiedUserIsSentToTheFormAndTheInfoPageOffersToStart() {
        Live.signIn("wangwu");
        WenLianCertifyActivity activity = Robolectric.buildActivity(WenLianCertifyActivity.class).setup().get();
        activity.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkerCertifyInfoActivity.class.getName(), form.getComponent().getClassName());

        WenLianCertifyInfoActivity info = Robolectric.buildActivity(WenLianCertifyInfoActivity.class).setup().get();
        final TextView button = (TextView) info.findViewById(R.id.certify_info_submit);
        Wait.until(() -> "开始认证".equals(button.getText().toString()));
        assertEquals("认证后可找到文艺家好友\n构建文艺家社交圈",
                ((TextView) info.findViewById(R.id.certify_info_content)).getText().toString());
    }
}
