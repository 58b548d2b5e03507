package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Creating a project: the form's checks, then what is sent and what the list gets back. */
@RunWith(RobolectricTestRunner.class)
public class CreateProjectActivityTest {

    static final String ADD = "/pingan/mobile/project/add";

    private CreateProjectActivity activity;
    private int year;

    @Before
    public void setUp() {
        SignedIn.as("me");
        activity = Robolectric.buildActivity(CreateProjectActivity.class).setup().get();
        year = Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    private void pickDate(int field, int month, int day) {
        activity.findViewById(field).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView();
        ((DatePicker) picker.findViewById(R.id.pop_date_select_date)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.pop_date_save_date).performClick();
    }

    private void addStage(String name, String date) {
        Bundle b = new Bundle();
        b.putInt("type", 1);
        b.putInt("position", 0);
        b.putInt("height", 40);
        b.putString("name", name);
        b.putString("date", date);
        b.putString("aim", "");
        b.putString("progress", "half");
        activity.findViewById(R.id.pingan_activity_create_project_add_stage).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtras(b));
    }

    private void save() {
        activity.findViewById(R.id.pingan_head_txt_right).performClick();
    }

    @Test
    public void aFilledFormIsSentAndReturnsToTheList() throws Exception {
        LocalServer.route(ADD, "{\"code\":\"0\"}");
        ((EditText) activity.findViewById(R.id.pingan_activity_create_project_project_name)).setText("Bridge");
        pickDate(R.id.pingan_activity_create_invite_start_time_lin, 3, 1);
        pickDate(R.id.pingan_activity_create_invite_end_time_lin, 6, 30);
        // the pickers answer as ShowPersonActivity does
        Bundle players = new Bundle();
        players.putString("id", "u1,u2");
        players.putString("name", "Ann,Bo");
        activity.findViewById(R.id.pingan_activity_create_project_players_lin).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(players));
        Bundle reporters = new Bundle();
        reporters.putString("id", "u3");
        reporters.putString("name", "Cy");
        activity.findViewById(R.id.pingan_activity_create_project_report_person_lin).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(reporters));
        addStage("Plan", year + "-04-01");
        addStage("Build", year + "-05-01");
        save();

        Wait.until(activity::isFinishing);
        Map<String, String> form = form(LocalServer.last(ADD).body);
        assertEquals("Bridge", form.get("projectName"));
        assertEquals(year + "-03-01", form.get("startDate"));
        assertEquals(year + "-06-30", form.get("endDate"));
        assertEquals("u1,u2", form.get("players"));
        assertEquals("u3", form.get("reporters"));
        JSONArray stages = new JSONArray(form.get("projectStageData"));
        assertEquals(2, stages.length());
        assertEquals("Plan", stages.getJSONObject(0).getString("name"));
        assertEquals("暂无", stages.getJSONObject(0).getString("target"));
        assertEquals(year + "-05-01", stages.getJSONObject(1).getString("endDate"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("新建项目成功", shadowOf(activity).getResultIntent().getStringExtra("toast"));
    }

    @Test
    public void theFormRefusesMissingOrDisorderedFields() {
        int before = LocalServer.requestLog().size();
        save();
        assertEquals("项目名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.pingan_activity_create_project_project_name)).setText("Bridge");
        save();
        assertEquals("开始时间不能为空", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.pingan_activity_create_invite_start_time_lin, 6, 30);
        pickDate(R.id.pingan_activity_create_invite_end_time_lin, 3, 1);
        save();
        assertEquals("结束日期不能小于开始日期", ShadowToast.getTextOfLatestToast());
        assertEquals(before, LocalServer.requestLog().size());
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }
}
