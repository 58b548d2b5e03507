package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** The product guide: a category opens its products, three to a row, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    static final String PRODUCTS = "/pingan/mobile/featureproduct/list";

    static String product(String id, String name) {
        return "{\"productId\":\"" + id + "\",\"name\":\"" + name + "\",\"imgPath\":\"\"}";
    }

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private static Intent openCategory() {
        Activity guide = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        ListView categories = (ListView) guide.findViewById(R.id.product_list);
        View secondRow = categories.getAdapter().getView(1, null, categories);
        assertEquals("进出口贸易融资类", ((TextView) secondRow.findViewById(R.id.pingan_item_product_txt2)).getText().toString());
        secondRow.findViewById(R.id.pingan_item_product_lin2).performClick();
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void aCategoryShowsItsProductsAndOpensOne() {
        LocalServer.route(PRODUCTS, "{\"code\":\"0\",\"data\":[" + product("11", "Trade Loan") + ","
                + product("12", "Letter of Credit") + "," + product("13", "Export Credit") + ","
                + product("14", "Forfaiting") + "]}");
        Intent category = openCategory();
        assertEquals(ProductListSecondActivity.class.getName(), category.getComponent().getClassName());

        Activity products = Robolectric.buildActivity(ProductListSecondActivity.class, category).setup().get();
        assertEquals("进出口贸易融资类", ((TextView) products.findViewById(R.id.pingan_head_tittle)).getText().toString());
        final ListView list = (ListView) products.findViewById(R.id.product_second_list);
        // header, two rows of products, footer
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertTrue(LocalServer.last(PRODUCTS).body, LocalServer.last(PRODUCTS).body.contains("type=5")
                && LocalServer.last(PRODUCTS).body.contains("page=1"));
        int header = list.getHeaderViewsCount();
        View first = list.getAdapter().getView(header, null, list);
        assertEquals("Trade Loan", ((TextView) first.findViewById(R.id.pingan_item_product_txt1)).getText().toString());
        assertEquals("Export Credit", ((TextView) first.findViewById(R.id.pingan_item_product_txt3)).getText().toString());
        View second = list.getAdapter().getView(header + 1, null, list);
        assertEquals("Forfaiting", ((TextView) second.findViewById(R.id.pingan_item_product_txt1)).getText().toString());

        first.findViewById(R.id.pingan_item_product_lin2).performClick();
        Intent page = shadowOf(products).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("12", page.getStringExtra("id"));
        assertEquals("Letter of Credit", page.getStringExtra("name"));
    }

    @Test
    public void emptyAndFailedAnswersShowTheirTips() {
        LocalServer.route(PRODUCTS, "{\"code\":\"0\",\"data\":[]}");
        Intent category = openCategory();
        Activity empty = Robolectric.buildActivity(ProductListSecondActivity.class, category).setup().get();
        TextView tip = (TextView) empty.findViewById(R.id.pingan_activity_product_second_list_txt_empty);
        Wait.until(() -> "没有获取到相关产品".equals(tip.getText().toString()));

        LocalServer.route(PRODUCTS, 500, "{}");
        Activity failed = Robolectric.buildActivity(ProductListSecondActivity.class, category).setup().get();
        TextView failedTip = (TextView) failed.findViewById(R.id.pingan_activity_product_second_list_txt_empty);
        Wait.until(() -> "获取相关产品失败".equals(failedTip.getText().toString()));
    }
}
