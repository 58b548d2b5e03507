/*
 * Hosts ContactFragment in CommonFragmentActivity by naming its class in the intent extra. The
 * signed-in user must see the outside-organisation entry, which the test then clicks. The started
 * intent is awaited with a peek and used to build ExternalDeptsActivity, whose expandable list
 * must load one group with one child. Group and child texts are read with ScreenText.of on newly
 * created views.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.CommonFragmentActivity;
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
 * Outside organisations against the server stand-in: the contacts tab of a member of the seeded
 * outside organisation shows its entry, which lists it with the department he belongs to there.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDeptsActivityTest {

    @Test
    public void theUsersOutsideOrganisationIsListed() {
        Live.signIn("zhangsan");
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, ContactFragment.class.getName());
        final Activity contacts = Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
        View entry = contacts.findViewById(R.id.ll_external);
        // performClick would work on a hidden view too, so the entry's visibility is checked
        // before the click.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // The next screen may start only after a load, so the test waits with peek, which leaves
        // the intent for the next line to take.
        Wait.until(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        ExternalDeptsActivity activity = Robolectric.buildActivity(ExternalDeptsActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.external_dept_list);
        // The wait ends once the adapter exists and has exactly one group.
        Wait.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // ScreenText.of returns a list, and a one-element list prints in brackets, so the group
        // view must hold exactly this one text.
        assertEquals("[书法家协会]", ScreenText.of(adapter.getGroupView(0, true, null, list)).toString());
        assertEquals(1, adapter.getChildrenCount(0));
        // Only the first text of the child row, the department name, is compared.
        assertEquals("理事会", ScreenText.of(adapter.getChildView(0, 0, true, null, list)).get(0));
    }
}
