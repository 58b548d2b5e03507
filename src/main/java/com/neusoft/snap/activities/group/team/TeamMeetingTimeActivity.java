/*
 * Lets the user pick a meeting date and time, with both pickers starting at the current moment in
 * 24-hour mode. The right title button formats the choice as year-month-day hour:minute. It
 * returns that string under result_from_edit with RESULT_OK and finishes. The left button finishes
 * without setting a result.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.teleconfrence.BaseActivity;

import java.util.Calendar;

/**
 * 选择会议时间，以"yyyy-MM-dd HH:mm"放在result_from_edit中返回
 */
public class TeamMeetingTimeActivity extends BaseActivity {
    private SnapTitleBar snapTitleBar;
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_time);
        snapTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        snapTitleBar.setTitle("会议时间");
        snapTitleBar.setRightLayoutText("确定");
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // 24-hour view, so the hour read back already fits the HH field without any AM/PM
        // conversion.
        timePicker.setIs24HourView(true);
        Calendar cal = Calendar.getInstance();
        // No change listener is set, because the picker values are read only when the user
        // confirms.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        snapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On confirm, %02d zero-pads month, day, hour and minute. For example, month index 2, day
        // 5, hour 9 and minute 7 become -03-05 09:07.
        snapTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker的月份从0起
                String timeStr = String.format("%d-%02d-%02d %02d:%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                Intent intent = new Intent();
                intent.putExtra("result_from_edit", timeStr);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
