/*
 * Checks contact search in two places. The first is the contacts tab's filter field, with the tab
 * hosted in CommonFragmentActivity by class name. The second is SearchContactActivity's own search
 * field, after that screen is opened with an initial query. Results are read as on-screen text,
 * and each server answer is waited for. The second test then hands the adapter a null result list
 * and checks that the list shows no rows.
 */
package com.neusoft.snap.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.adapters.ContactSearchAdapter;
import com.neusoft.snap.fragments.ContactFragment;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching people against the server stand-in: typing on the contacts tab shows the seeded people
 * found (ContactSearchFragment), and the more-contacts screen searches again by its own query.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchContactActivityTest {

    @Test
    public void peopleAreFoundByName() {
        Live.signIn("zhangsan");
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        // CommonFragmentActivity builds the fragment named by this extra, so the contacts tab runs
        // alone without the main screen.
        tab.putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, ContactFragment.class.getName());
        final android.app.Activity contacts = Robolectric.buildActivity(CommonFragmentActivity.class, tab).setup().get();
        ((EditText) contacts.findViewById(R.id.filter_edit)).setText("王");
        // 搜索结果页(ContactSearchFragment)在输入后才加进来
        Wait.until(() -> contacts.findViewById(R.id.contactListView) != null
                && ScreenText.of(contacts.findViewById(R.id.contactListView)).contains("王五"));
        // The department appears in the same list text as the person, so found rows show the
        // department along with the name.
        assertTrue(ScreenText.of(contacts.findViewById(R.id.contactListView)).contains("艺术部"));

        Intent more = new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class);
        // searchStr is the query the more-contacts screen starts with; typing a different query
        // replaces it, which the check below for the first query's person confirms.
        more.putExtra("searchStr", "王");
        SearchContactActivity activity = Robolectric.buildActivity(SearchContactActivity.class, more).setup().get();
        ((EditText) activity.findViewById(R.id.search_contact_search_edit)).setText("李");
        final View list = activity.findViewById(R.id.search_contact_listview);
        Wait.until(() -> ScreenText.of(list).contains("李四"));
        assertTrue(ScreenText.of(list).contains("办公室"));
        // The person found by the initial query must be gone, showing that the list was replaced
        // rather than appended to.
        assertTrue(!ScreenText.of(list).contains("王五"));
    }

    @Test
    public void noResultsEmptyTheShownList() {
        Live.signIn("zhangsan");
        Intent more = new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class);
        more.putExtra("searchStr", "王");
        SearchContactActivity activity = Robolectric.buildActivity(SearchContactActivity.class, more).setup().get();
        ((EditText) activity.findViewById(R.id.search_contact_search_edit)).setText("李");
        final ListView list = (ListView) activity.findViewById(R.id.search_contact_listview);
        Wait.until(() -> ScreenText.of(list).contains("李四"));

        ((ContactSearchAdapter) list.getAdapter()).setData(null, "李");
        // Runs the main looper's pending work so the list lays itself out again after the adapter
        // change; null data must leave zero rows rather than raise an error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}
