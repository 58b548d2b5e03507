package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My departments against the server stand-in: the user's seeded department is listed and opens. */
@RunWith(RobolectricTestRunner.class)
public class MyDeptListActivityTest {

    @Test
    public void theUsersDepartmentIsListedAndOpens() {
        Live.signIn("wangwu");
        MyDeptListActivity activity = Robolectric.buildActivity(MyDeptListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        SnapFormRow row = (SnapFormRow) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.formrow1);
        assertEquals("艺术部", row.getText());

        row.findViewById(com.neusoft.libuicustom.R.id.root).performClick(); // 行的点击落在内层 root 上
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d-art", next.getStringExtra("deptId"));
    }
}
