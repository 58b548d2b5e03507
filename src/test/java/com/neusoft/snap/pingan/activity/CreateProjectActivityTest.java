/*
 * Creates a project through PinganSteps.createProject and checks its result code and "toast"
 * extra. It then signs in as the player named in it and walks ProjectListActivity's tabs: the
 * accept tab lists the new project first, and the launch tab shows the empty tip. A second test
 * saves an incomplete form and shows that its checks fire in order: name, start time, then date
 * order.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Creating a project against the stand-in: the form's checks, then the project its player sees. */
@RunWith(RobolectricTestRunner.class)
public class CreateProjectActivityTest {

    /**
     * One year ahead, so the dates picked in these tests lie in the future.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Test
    public void aFilledFormMakesAProjectThatItsPlayerReceives() {
        Live.signIn("zhangsan");
        CreateProjectActivity create = PinganSteps.createProject("跨江大桥", "lisi", "李四", "wangwu", "王五", year);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("新建项目成功", shadowOf(create).getResultIntent().getStringExtra("toast"));

        Live.signIn("lisi");
        Activity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.project_list);
        // The first load arrives after setup, so the adapter is polled until it exists and holds
        // three rows for this account.
        Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // The accept tab reloads the list, and the wait checks that the first data row names the
        // new project.
        list.findViewById(R.id.project_list_accept).performClick();
        // With header views the adapter also counts the headers, so index getHeaderViewsCount is
        // the first project row.
        Wait.until(() -> lv.getAdapter().getCount() == 3 && "跨江大桥".equals(((TextView) lv.getAdapter()
                .getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.pingan_item_project_list_name)).getText()
                .toString()));
        // This account has launched no project, so the launch tab ends on the empty tip.
        list.findViewById(R.id.project_list_launch).performClick();
        final TextView tip = (TextView) list.findViewById(R.id.pingan_activity_pro_list_txt_empty);
        Wait.until(() -> "没有查询到项目数据".equals(tip.getText().toString()));
    }

    @Test
    public void theFormRefusesMissingOrDisorderedFields() {
        // Each save below is refused on the screen, and the toast is read right after the click
        // without waiting.
        CreateProjectActivity activity = Robolectric.buildActivity(CreateProjectActivity.class).setup().get();
        View save = activity.findViewById(R.id.pingan_head_txt_right);
        save.performClick();
        assertEquals("项目名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.pingan_activity_create_project_project_name)).setText("Bridge");
        save.performClick();
        assertEquals("开始时间不能为空", ShadowToast.getTextOfLatestToast());
        // Start set to 30 June and end to 1 March of the same year, so the end comes before the
        // start and triggers the date-order refusal.
        PinganSteps.pickDate(activity, R.id.pingan_activity_create_invite_start_time_lin, year, 6, 30);
        PinganSteps.pickDate(activity, R.id.pingan_activity_create_invite_end_time_lin, year, 3, 1);
        save.performClick();
        assertEquals("结束日期不能小于开始日期", ShadowToast.getTextOfLatestToast());
    }
}
