/*
 * Creates a project through PinganSteps.createProject for next year, opens it from
 * ProjectListActivity and checks that its first stage is in progress and its second not started.
 * It then ends the first stage in ModifyProjectActivity, hands that result back to
 * ProjectActivity, which finishes itself, and builds the same detail intent again. The fresh
 * instance must show the first stage done with the progress text entered and the second stage now
 * in progress. The open helper waits for the two stages, and stage inflates one row of that list
 * and reads one text field from it.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.Calendar;

/** A project opened from the list, its current stage finished in ModifyProjectActivity, and the next one begun. */
@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {

    /**
     * position is used as the adapter index directly, so 0 is the first stage; each call inflates
     * a new row with no recycled view.
     */
    private static String stage(ListView stages, int position, int field) {
        View row = stages.getAdapter().getView(position, null, stages);
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    private static ProjectActivity open(Intent intent) {
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        final ListView stages = (ListView) project.findViewById(R.id.pingan_activity_project_lv);
        // Two entries match the two stages that createProject adds, and the null check covers the
        // adapter being set only after loading.
        Wait.until(() -> stages.getAdapter() != null && stages.getAdapter().getCount() == 2);
        return project;
    }

    @Test
    public void theCreatorFinishesTheCurrentStage() {
        Live.signIn("zhangsan");
        // The year is next year; createProject spans March 1 to June 30 of it, with stages on
        // April 1 and May 1.
        PinganSteps.createProject("剧院改造", "lisi", "李四", "wangwu", "王五", Calendar.getInstance().get(Calendar.YEAR) + 1);
        Activity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.project_list);
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Position 1 is the one project, with the other two of the three entries around it.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        // detail is kept so the same intent can rebuild the project screen at the end.
        Intent detail = shadowOf(list).getNextStartedActivity();

        ProjectActivity project = open(detail);
        ListView stages = (ListView) project.findViewById(R.id.pingan_activity_project_lv);
        // The promoter is the signed-in user, while players and reporters keep the trailing ";"
        // that createProject passes to pickPeople.
        assertEquals("张三", ((TextView) project.findViewById(R.id.pingan_activity_project_promoter)).getText().toString());
        assertEquals("李四;", ((TextView) project.findViewById(R.id.pingan_activity_project_players)).getText().toString());
        assertEquals("王五;", ((TextView) project.findViewById(R.id.pingan_activity_project_report_persion)).getText().toString());
        assertEquals("正在进行", stage(stages, 0, R.id.pingan_item_project_type));
        assertEquals("未开始", stage(stages, 1, R.id.pingan_item_project_type));

        // The right head button edits the current stage, which is why ModifyProjectActivity shows
        // the first stage's name.
        project.findViewById(R.id.pingan_act_project_right_lin).performClick();
        Intent edit = shadowOf(project).getNextStartedActivity();
        assertEquals(ModifyProjectActivity.class.getName(), edit.getComponent().getClassName());
        ModifyProjectActivity modify = Robolectric.buildActivity(ModifyProjectActivity.class, edit).setup().get();
        assertEquals("立项", ((TextView) modify.findViewById(R.id.pingan_activity_modify_project_stage)).getText().toString());
        // The end switch marks the stage as finished, and the progress text is what the stage row
        // shows afterwards.
        modify.findViewById(R.id.pingan_activity_modify_project_stage_end_switch).performClick();
        ((EditText) modify.findViewById(R.id.pingan_activity_modify_project_progress)).setText("已立项");
        modify.findViewById(R.id.pingan_head_txt_right).performClick();
        // Saving finishes the activity; the success text travels in the result intent under
        // "toast" for the caller to show.
        Wait.until(modify::isFinishing);
        assertEquals("编辑项目成功", shadowOf(modify).getResultIntent().getStringExtra("toast"));
        // Delivering the result makes ProjectActivity finish, so the updated stages are checked on
        // a new instance.
        shadowOf(project).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals(true, project.isFinishing());

        ProjectActivity again = open(detail);
        ListView after = (ListView) again.findViewById(R.id.pingan_activity_project_lv);
        assertEquals("完成", stage(after, 0, R.id.pingan_item_project_type));
        assertEquals("已立项", stage(after, 0, R.id.pingan_item_project_progress));
        assertEquals("正在进行", stage(after, 1, R.id.pingan_item_project_type));
    }
}
