package com.neusoft.snap.pingan.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.neusoft.snap.R;
import com.neusoft.testing.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a user does on the pingan forms, through the screens themselves: dates and times from their
 * pickers, stages from AddStageActivity, people as ShowPersonActivity hands them back ("id;" and
 * "name;"), and saving. Used to make the projects and invitations that the other screens show.
 */
final class PinganSteps {

    private PinganSteps() {
    }

    /** Opens a date field's popup, sets its picker and saves it. */
    static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        View popup = latestPopup();
        ((DatePicker) popup.findViewById(R.id.pop_date_select_date)).updateDate(year, month - 1, day);
        popup.findViewById(R.id.pop_date_save_date).performClick();
    }

    /** Opens a time field's popup, sets its picker and saves it. */
    static void pickTime(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        View popup = latestPopup();
        TimePicker picker = (TimePicker) popup.findViewById(R.id.pop_time_select_time);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        popup.findViewById(R.id.pop_time_save_time).performClick();
    }

    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Answers the people picker that a click on field opened, as ShowPersonActivity does. */
    static void pickPeople(Activity activity, int field, String ids, String names) {
        activity.findViewById(field).performClick();
        Bundle people = new Bundle();
        people.putString("id", ids);
        people.putString("name", names);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtras(people));
    }

    /** Adds a stage through AddStageActivity, opened from the create form's "add stage" row. */
    static void addStage(Activity create, String name, int year, int month, int day, String aim) {
        create.findViewById(R.id.pingan_activity_create_project_add_stage).performClick();
        Intent open = shadowOf(create).getNextStartedActivity();
        AddStageActivity stage = Robolectric.buildActivity(AddStageActivity.class, open).setup().get();
        ((TextView) stage.findViewById(R.id.pingan_activity_add_stage_name)).setText(name);
        ((TextView) stage.findViewById(R.id.pingan_activity_add_stage_aim)).setText(aim);
        pickDate(stage, R.id.pingan_activity_add_stage_date, year, month, day);
        stage.findViewById(R.id.pingan_head_txt_right).performClick();
        shadowOf(create).receiveResult(open, shadowOf(stage).getResultCode(), shadowOf(stage).getResultIntent());
    }

    /**
     * Creates a project in CreateProjectActivity as the signed-in user, running next year from
     * March to June in two stages, with one player and one reporter; returns the finished form.
     */
    static CreateProjectActivity createProject(String name, String player, String playerName, String reporter,
                                               String reporterName, int year) {
        CreateProjectActivity create = Robolectric.buildActivity(CreateProjectActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.pingan_activity_create_project_project_name)).setText(name);
        pickDate(create, R.id.pingan_activity_create_invite_start_time_lin, year, 3, 1);
        pickDate(create, R.id.pingan_activity_create_invite_end_time_lin, year, 6, 30);
        pickPeople(create, R.id.pingan_activity_create_project_players_lin, player + ";", playerName + ";");
        pickPeople(create, R.id.pingan_activity_create_project_report_person_lin, reporter + ";", reporterName + ";");
        addStage(create, "立项", year, 4, 1, "完成立项");
        addStage(create, "施工", year, 5, 1, "完成施工");
        create.findViewById(R.id.pingan_head_txt_right).performClick();
        Wait.until(create::isFinishing);
        return create;
    }

    /** Creates an invitation in CreateInviteActivity as the signed-in user; returns the form. */
    static CreateInviteActivity createInvite(String theme, int year, int month, int day, int startHour,
                                             int endHour, String invitees, String names, String remark) {
        CreateInviteActivity create = Robolectric.buildActivity(CreateInviteActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.pingan_activity_create_invite_name)).setText(theme);
        pickDate(create, R.id.pingan_activity_create_invite_date_lin, year, month, day);
        pickTime(create, R.id.pingan_activity_create_invite_start_time_lin, startHour, 0);
        pickTime(create, R.id.pingan_activity_create_invite_end_time_lin, endHour, 0);
        pickPeople(create, R.id.pingan_activity_create_invite_players, invitees, names);
        ((EditText) create.findViewById(R.id.pingan_activity_create_invite_remark)).setText(remark);
        create.findViewById(R.id.pingan_head_txt_right).performClick();
        return create;
    }
}
