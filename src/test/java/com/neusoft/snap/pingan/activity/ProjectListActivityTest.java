/*
 * Exercises the project list as zhangsan: it starts empty, the head's right button starts
 * CreateProjectActivity, and a project made through PinganSteps.createProject is handed back as
 * that activity's result. The list then grows to three entries with the new project first, and
 * deleting it through the confirm popup takes the count back to two. A new list instance shows the
 * empty tip again. A second test calls Live.server and Live.signOut before building the list and
 * waits for the error toast.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The project list against the stand-in: empty, a project created from it, and that project deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {

    private static View row(ListView list, int position) {
        // the pull-to-refresh header comes first
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void aCreatedProjectIsListedAndItsCreatorDeletesIt() {
        Live.signIn("zhangsan");
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.project_list);
        final TextView tip = (TextView) activity.findViewById(R.id.pingan_activity_pro_list_txt_empty);
        Wait.until(() -> "没有查询到项目数据".equals(tip.getText().toString()));

        activity.findViewById(R.id.pingan_head_right_lin).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateProjectActivity.class.getName(), open.getComponent().getClassName());
        // createProject builds its own CreateProjectActivity; open is only needed to match the
        // result to the request that started it.
        CreateProjectActivity create = PinganSteps.createProject("美术馆", "lisi", "李四", "wangwu", "王五",
                Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Handing the result over makes the list show the success toast and load again.
        shadowOf(activity).receiveResult(open, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals("新建项目成功", ShadowToast.getTextOfLatestToast());
        // Three entries hold the new project; after the delete the count returns to two.
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("美术馆", ((TextView) row(list, 0).findViewById(R.id.pingan_item_project_list_name)).getText().toString());

        row(list, 0).findViewById(R.id.pingan_item_project_list_delete_lin).performClick();
        // The delete click shows a confirm popup, which is the latest popup the application has
        // seen.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.pop_delete_project_ok).performClick();
        Wait.until(() -> "删除项目成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());

        // A new instance shows that the delete holds when the list loads afresh, not only in the
        // old adapter.
        Activity again = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        final TextView againTip = (TextView) again.findViewById(R.id.pingan_activity_pro_list_txt_empty);
        Wait.until(() -> "没有查询到项目数据".equals(againTip.getText().toString()));
    }

    @Test
    public void signedOutTheListSaysTheServerRefused() {
        Live.server();
        Live.signOut();
        Robolectric.buildActivity(ProjectListActivity.class).setup();
        Wait.until(() -> "获取项目数据出错,后台正在努力中".equals(ShadowToast.getTextOfLatestToast()));
    }
}
