package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Outside organisations against the server stand-in: the seeded outside organisation the user is
 * in shows with the department he belongs to there.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDeptsActivityTest {

    @Test
    public void theUsersOutsideOrganisationIsListed() {
        Live.signIn("zhangsan");
        ExternalDeptsActivity activity = Robolectric.buildActivity(ExternalDeptsActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.external_dept_list);
        Wait.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("[书法家协会]", ScreenText.of(adapter.getGroupView(0, true, null, list)).toString());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("理事会", ScreenText.of(adapter.getChildView(0, 0, true, null, list)).get(0));
    }
}
