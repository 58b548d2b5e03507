package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree against the server stand-in: the user's root organisation lists the
 * seeded departments, and a department without sub-departments lists its seeded people.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationListActivityTest {

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
    }

    private static Intent orgList(String deptId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationListActivity.class);
        intent.putExtra("deptId", deptId);
        return intent;
    }

    @Test
    public void rootListsTheDepartmentsAndADepartmentItsPeople() {
        // 通讯录“组织架构”以空deptId打开：我所在的根组织
        OrganizationListActivity activity = Robolectric.buildActivity(OrganizationListActivity.class, orgList(""))
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> rows(list).size() == 2);
        assertEquals("[办公室, 艺术部]", rows(list).toString());
        assertTrue(ScreenText.of(activity.findViewById(R.id.title_bar)).contains("文联"));

        row(list, "办公室").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOrgMemberListActivity.class.getName(), next.getComponent().getClassName());
        final NewOrgMemberListActivity members = Robolectric.buildActivity(NewOrgMemberListActivity.class, next)
                .setup().get();
        final View memberList = members.findViewById(R.id.org_member_list);
        Wait.until(() -> ScreenText.of(memberList).contains("李四"));
        assertTrue(ScreenText.of(memberList).contains("张三"));
        assertTrue(!ScreenText.of(memberList).contains("王五"));
    }

    @Test
    public void departmentWithoutSubDepartmentsShowsItsPeopleAtOnce() {
        OrganizationListActivity activity = Robolectric.buildActivity(OrganizationListActivity.class, orgList("d-art"))
                .setup().get();
        final View memberList = activity.findViewById(R.id.org_member_list);
        Wait.until(() -> ScreenText.of(memberList).contains("王五"));
        assertEquals(View.GONE, activity.findViewById(R.id.listView1).getVisibility());
    }

    /** The department rows' visible text, in order. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.formrow1, R.id.formrow2}) {
                SnapFormRow form = (SnapFormRow) row.findViewById(id);
                if (form.getVisibility() == View.VISIBLE) {
                    rows.add(form.getText());
                }
            }
        }
        return rows;
    }

    private static View row(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            SnapFormRow form = (SnapFormRow) list.getAdapter().getView(i, null, list).findViewById(R.id.formrow1);
            if (form.getVisibility() == View.VISIBLE && text.equals(form.getText())) {
                return form.findViewById(com.neusoft.libuicustom.R.id.root); // 行的点击落在内层 root 上
            }
        }
        throw new AssertionError("no row " + text);
    }
}
