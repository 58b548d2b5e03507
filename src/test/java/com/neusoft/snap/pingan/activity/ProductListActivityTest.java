/*
 * Checks the product guide under Robolectric for user zhangsan, whom the @Before method signs in
 * before every test. openCategory builds the guide, inflates the guide row at the given index,
 * checks the category name in the given column, clicks that column's cell and returns the intent
 * it started. The first test builds ProductListSecondActivity from that intent, checks products
 * laid three to a row, opens the middle product of the first row and waits for its contact and
 * introduction on ProductActivity. The second opens a category that has no products and waits for
 * the empty-list tip.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product guide against the stand-in's seeded products: a category, three to a row, one product's page. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
    }

    /** Opens the category at this row and column of the guide. */
    private static Intent openCategory(int row, int column, String name) {
        Activity guide = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        ListView categories = (ListView) guide.findViewById(R.id.product_list);
        // The guide's adapter is read with no wait, so its rows must already be there when setup
        // returns; row is used as the adapter index with no header offset.
        View line = categories.getAdapter().getView(row, null, categories);
        // texts and cells are parallel arrays indexed by column, so column must be 0, 1 or 2; the
        // name check reads texts[column] and the click goes to cells[column] of the same row.
        int[] texts = {R.id.pingan_item_product_txt1, R.id.pingan_item_product_txt2, R.id.pingan_item_product_txt3};
        int[] cells = {R.id.pingan_item_product_lin1, R.id.pingan_item_product_lin2, R.id.pingan_item_product_lin3};
        assertEquals(name, ((TextView) line.findViewById(texts[column])).getText().toString());
        line.findViewById(cells[column]).performClick();
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void aCategoryShowsItsProductsAndOneOpensWithItsContact() {
        // Row 1, column 1 is the middle cell of the second guide row.
        Intent category = openCategory(1, 1, "进出口贸易融资类");
        assertEquals(ProductListSecondActivity.class.getName(), category.getComponent().getClassName());
        Activity products = Robolectric.buildActivity(ProductListSecondActivity.class, category).setup().get();
        final ListView list = (ListView) products.findViewById(R.id.product_second_list);
        // header, two rows of products, footer
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Adding getHeaderViewsCount skips the header, so first is the first row of products; its
        // txt1 and txt3 hold the first and third products of that row.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("贸易融资", ((TextView) first.findViewById(R.id.pingan_item_product_txt1)).getText().toString());
        assertEquals("出口信贷", ((TextView) first.findViewById(R.id.pingan_item_product_txt3)).getText().toString());
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("福费廷", ((TextView) second.findViewById(R.id.pingan_item_product_txt1)).getText().toString());

        // lin2 is the middle cell of the first row, so this opens the second product.
        first.findViewById(R.id.pingan_item_product_lin2).performClick();
        Intent page = shadowOf(products).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), page.getComponent().getClassName());
        Activity product = Robolectric.buildActivity(ProductActivity.class, page).setup().get();
        final TextView person = (TextView) product.findViewById(R.id.pingan_act_product_person);
        // ProductActivity fills its fields after setup, so the contact name is awaited and the
        // phone and introduction are then read directly.
        Wait.until(() -> "李四".equals(person.getText().toString()));
        assertEquals("0755-8800002", ((TextView) product.findViewById(R.id.pingan_act_product_phone)).getText().toString());
        assertEquals("以银行信用担保的国际结算方式。",
                ((TextView) product.findViewById(R.id.pingan_act_product_introduce)).getText().toString());
    }

    @Test
    public void aCategoryWithoutProductsSaysSo() {
        // Row 0, column 1 is the middle cell of the first guide row.
        Intent category = openCategory(0, 1, "现金管理类");
        Activity empty = Robolectric.buildActivity(ProductListSecondActivity.class, category).setup().get();
        TextView tip = (TextView) empty.findViewById(R.id.pingan_activity_product_second_list_txt_empty);
        // The empty tip is awaited because the tip text changes only once the load has answered.
        Wait.until(() -> "没有获取到相关产品".equals(tip.getText().toString()));
    }
}
