package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One-touch questions: a seeded client reaches the customer manager the stand-in assigns. */
@RunWith(RobolectricTestRunner.class)
public class ExpertActivityTest {

    @Test
    public void aClientDialsTheirCustomerManager() {
        Live.signIn("zhangsan");
        ExpertActivity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        Wait.until(() -> {
            expert.findViewById(R.id.expert_head_right_lin).performClick();
            Intent dial = shadowOf(expert).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                    && "tel:13800000002".equals(dial.getDataString());
        });
        assertEquals("lisi", expert.getTargetId());
    }

    @Test
    public void aClientSeesTheDialButton() {
        Live.signIn("zhangsan");
        ExpertActivity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        Wait.until(() -> expert.findViewById(R.id.expert_head_right_lin).getVisibility() == View.VISIBLE);
    }
}
