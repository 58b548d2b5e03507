/*
 * Signs in the user who belongs to two departments, hosts ContactFragment in
 * CommonFragmentActivity and clicks the department entry. MyDeptListActivity is built from the
 * intent that click started, and the test waits for two data rows. For each expected department,
 * it checks the row label, clicks the row and builds OrganizationListActivity from the started
 * intent. It then waits until the member list shows both that department's colleague and the
 * signed-in user.
 */
package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapFormRow;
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
 * My departments against the server stand-in: a user in two departments (the seed's lisi, also
 * part-time in 艺术部) taps 我的部门 on the contacts tab; both are listed, and each opens its people.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDeptListActivityTest {

    @Test
    public void aUserInTwoDepartmentsHasBothListedAndEachOpensItsPeople() {
        Live.signIn("lisi");
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
                .putExtra(CommonFragmentActivity.KEY_FRAGMENT_CLASS_FULL_NAME, ContactFragment.class.getName());
        final Activity contacts = Robolectric.buildActivity(CommonFragmentActivity.class, host).setup().get();
        contacts.findViewById(R.id.ll_dept).performClick();
        Wait.until(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MyDeptListActivity.class.getName(), next.getComponent().getClassName());

        MyDeptListActivity activity = Robolectric.buildActivity(MyDeptListActivity.class, next).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        // The adapter count includes header and footer views, so both are subtracted: one header,
        // two departments and no footer give 3 - 1 - 0 = 2.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Each pair is a department label and one colleague expected in it, in list order.
        String[][] depts = {{"办公室", "张三"}, {"艺术部", "王五"}};
        for (int i = 0; i < depts.length; i++) {
            // Data rows come after the headers, so department i sits at the header count plus i.
            SnapFormRow row = (SnapFormRow) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)
                    .findViewById(R.id.formrow1);
            assertEquals(depts[i][0], row.getText());
            row.findViewById(com.neusoft.libuicustom.R.id.root).performClick(); // 行的点击落在内层 root 上
            // Each click's intent is consumed here, so the next pass reads only the next click's
            // intent.
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(OrganizationListActivity.class.getName(), open.getComponent().getClassName());
            // 部门无下级部门：直接列出其中的人，兼职的李四在两处都有
            final View members = Robolectric.buildActivity(OrganizationListActivity.class, open).setup().get()
                    .findViewById(R.id.org_member_list);
            // Copied into a final local so the lambda can capture it; i changes in the loop, so
            // depts[i] cannot be used inside the lambda.
            final String colleague = depts[i][1];
            Wait.until(() -> ScreenText.of(members).contains(colleague) && ScreenText.of(members).contains("李四"));
        }
    }
}
