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
import org.robolectric.shadows.ShadowToast;

/** The project list: its tabs' pages from the server, the empty tip, the return from creating one. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {

    static final String LIST = "/pingan/mobile/project/list";

    static String project(String id, String name) {
        return "{\"id\":\"" + id + "\",\"projectName\":\"" + name + "\",\"projectStats\":\"1\",\"launcher\":\"1\"}";
    }

    @Before
    public void setUp() {
        SignedIn.as("me");
    }

    private static String name(ListView list, int position) {
        // the pull-to-refresh header comes first
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.pingan_item_project_list_name)).getText().toString();
    }

    @Test
    public void projectsShowAndCreatingOneReloadsTheList() {
        LocalServer.route(LIST, "{\"code\":\"0\",\"data\":[" + project("p1", "Bridge") + "," + project("p2", "Museum") + "]}");
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.project_list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Bridge", name(list, 0));
        assertEquals("Museum", name(list, 1));
        assertTrue(LocalServer.last(LIST).body, LocalServer.last(LIST).body.contains("type=0")
                && LocalServer.last(LIST).body.contains("page=1"));

        activity.findViewById(R.id.pingan_head_right_lin).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateProjectActivity.class.getName(), create.getComponent().getClassName());

        LocalServer.route(LIST, "{\"code\":\"0\",\"data\":[" + project("p3", "Library") + "]}");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("toast", "新建项目成功"));
        assertEquals("新建项目成功", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Library", name(list, 0));
    }

    @Test
    public void anEmptyTabShowsTheNoDataTip() {
        LocalServer.route(LIST, "{\"code\":\"0\",\"data\":[]}");
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        final TextView tip = (TextView) activity.findViewById(R.id.pingan_activity_pro_list_txt_empty);
        Wait.until(() -> "没有查询到项目数据".equals(tip.getText().toString()));

        activity.findViewById(R.id.project_list_launch).performClick();
        Wait.until(() -> LocalServer.last(LIST).body.contains("type=1"));
    }

    @Test
    public void aServerErrorCodeIsShown() {
        LocalServer.route(LIST, "{\"code\":\"9\",\"data\":[]}");
        Robolectric.buildActivity(ProjectListActivity.class).setup();
        Wait.until(() -> "获取项目数据出错,后台正在努力中".equals(ShadowToast.getTextOfLatestToast()));
    }
}
