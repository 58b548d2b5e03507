package com.neusoft.snap.activities.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree: a department lists its sub-departments (and a row for members in no
 * sub-department); opening a department without sub-departments lists its members by letter.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationListActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private static Intent orgList(String deptId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationListActivity.class);
        intent.putExtra("deptId", deptId);
        return intent;
    }

    @Test
    public void departmentListsSubDepartmentsAndTheirMembers() {
        LocalServer.route("/co/mobile/dept/organizations", "{\"code\":0,\"result\":{\"organizations\":{"
                + "\"name\":\"总公司\",\"deptId\":\"d1\",\"memberCount\":1,\"childDeptsCount\":2,\"childDepts\":["
                + "{\"name\":\"研发部\",\"deptId\":\"d2\",\"memberCount\":2,\"childDeptsCount\":0},"
                + "{\"name\":\"市场部\",\"deptId\":\"d3\",\"memberCount\":0,\"childDeptsCount\":0}]}}}");
        OrganizationListActivity activity = Robolectric.buildActivity(OrganizationListActivity.class, orgList("d1"))
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        Wait.until(() -> rows(list).size() == 3);

        assertTrue(LocalServer.last("/dept/organizations").uri.contains("deptId=d1"));
        assertTrue(ScreenText.of(activity.findViewById(R.id.title_bar)).contains("总公司"));
        assertEquals("[" + activity.getString(R.string.unasign_org_members) + ", 研发部, 市场部]", rows(list).toString());

        // 研发部没有下级部门：点开即是它的成员列表
        row(list, "研发部").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOrgMemberListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d2", next.getStringExtra("deptId"));

        LocalServer.route("/co/mobile/dept/employees/all", "{\"code\":0,\"members\":["
                + "{\"userId\":\"u1\",\"userName\":\"张三\",\"relation\":\"1\",\"pos\":\"经理\",\"deptInfos\":\"研发部\"},"
                + "{\"userId\":\"u2\",\"userName\":\"Alice\",\"relation\":\"2\",\"pos\":\"\",\"deptInfos\":\"研发部\"}]}");
        final NewOrgMemberListActivity members = Robolectric.buildActivity(NewOrgMemberListActivity.class, next)
                .setup().get();
        final ListView memberList = (ListView) members.findViewById(R.id.org_member_list);
        Wait.until(() -> ScreenText.of(memberList).contains("张三"));
        assertTrue(LocalServer.last("/dept/employees/all").uri.contains("deptId=d2"));
        List<String> shown = ScreenText.of(memberList);
        assertTrue(shown.toString(), shown.indexOf("Alice") < shown.indexOf("张三"));
        assertTrue(ScreenText.of(members.findViewById(R.id.title_bar)).contains("研发部"));
    }

    @Test
    public void departmentWithoutSubDepartmentsShowsItsMembersAtOnce() {
        LocalServer.route("/co/mobile/dept/organizations", "{\"code\":0,\"result\":{\"organizations\":{"
                + "\"name\":\"财务部\",\"deptId\":\"d4\",\"memberCount\":1,\"childDeptsCount\":0,\"childDepts\":[]}}}");
        LocalServer.route("/co/mobile/dept/employees/all", "{\"code\":0,\"members\":["
                + "{\"userId\":\"u5\",\"userName\":\"钱多多\",\"relation\":\"1\",\"deptInfos\":\"财务部\"}]}");
        OrganizationListActivity activity = Robolectric.buildActivity(OrganizationListActivity.class, orgList("d4"))
                .setup().get();
        final View memberList = activity.findViewById(R.id.org_member_list);
        Wait.until(() -> ScreenText.of(memberList).contains("钱多多"));
        assertEquals(View.GONE, activity.findViewById(R.id.listView1).getVisibility());
        assertTrue(LocalServer.last("/dept/employees/all").uri.contains("deptId=d4"));
    }

    @Test
    public void emptyDepartmentSaysItHasNoMembers() {
        LocalServer.route("/co/mobile/dept/organizations", "{\"code\":0,\"result\":{\"organizations\":{"
                + "\"name\":\"空部门\",\"deptId\":\"d5\",\"memberCount\":0,\"childDeptsCount\":0,\"childDepts\":[]}}}");
        OrganizationListActivity activity = Robolectric.buildActivity(OrganizationListActivity.class, orgList("d5"))
                .setup().get();
        Wait.until(() -> activity.getString(R.string.msg_dept_no_members).equals(ShadowToast.getTextOfLatestToast()));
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
