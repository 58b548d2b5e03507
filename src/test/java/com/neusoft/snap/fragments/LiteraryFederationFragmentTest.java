package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab against the server stand-in: its apps from the seeded micro apps, opened from their grid. */
@RunWith(RobolectricTestRunner.class)
public class LiteraryFederationFragmentTest {

    private static Activity open() {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", LiteraryFederationFragment.class.getName());
        return Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void theHomeShowsTheOrganisationsAppsAndOpensThem() {
        Live.signIn("zhangsan");
        Activity host = open();
        final TextView org = (TextView) host.findViewById(R.id.orgNameTextView);
        Wait.until(() -> "文联".equals(org.getText().toString()));

        LinearLayout apps = (LinearLayout) host.findViewById(R.id.layout_task);
        View section = apps.getChildAt(0);
        assertEquals("办公", ((TextView) section.findViewById(R.id.tv_item_task_list_title)).getText().toString());
        GridView grid = (GridView) section.findViewById(R.id.sitgv_item_task_list);
        View notice = grid.getAdapter().getView(0, null, grid);
        assertTrue(texts(notice), texts(notice).contains("通知公告"));

        notice.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(H5AppActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("H5_URL");
        assertTrue(url, url.endsWith("microapp/page/app-notice?user=zhangsan&token=app-notice"));
    }
}
