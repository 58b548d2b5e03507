package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My collection: a collected official-account article listed and opened. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    static final String LIST = "/snap-app-im/collection/list";

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    @Test
    public void aCollectedArticleIsListedAndOpens() {
        String article = "{\\\"articleId\\\":\\\"a1\\\",\\\"title\\\":\\\"Spring Exhibition\\\",\\\"brief\\\":\\\"Opens on Monday\\\","
                + "\\\"avatar\\\":\\\"img1\\\",\\\"pubAccountId\\\":\\\"pa1\\\",\\\"pubAccountName\\\":\\\"Arts Daily\\\"}";
        LocalServer.route(LIST, "{\"code\":\"0\",\"result\":[{\"id\":\"c1\",\"type\":\"public_account_article\","
                + "\"senderName\":\"Arts Daily\",\"introduce\":\"Arts every day\",\"time\":1700000000000,\"remarks\":[\"must read\"],"
                + "\"message\":\"{\\\"file\\\":{\\\"from\\\":\\\"public_account_article\\\",\\\"content\\\":" + article + "}}\"}]}");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.collection_listview);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Arts Daily", ((TextView) row.findViewById(R.id.item_collect_title)).getText().toString());
        assertEquals("Spring Exhibition", ((TextView) row.findViewById(R.id.item_collect_file_top)).getText().toString());
        assertEquals("备注：must read", ((TextView) row.findViewById(R.id.item_collect_remark)).getText().toString());

        row.findViewById(R.id.item_collect_root).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionDetailActivity.class.getName(), open.getComponent().getClassName());
        CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class, open).setup().get();
        assertEquals("Spring Exhibition", ((TextView) detail.findViewById(R.id.collect_detail_file_top)).getText().toString());
    }

    @Test
    public void aFailedLoadSaysSo() {
        LocalServer.route(LIST, 500, "{}");
        Robolectric.buildActivity(CollectionActivity.class).setup();
        Wait.until(() -> "获取收藏失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
