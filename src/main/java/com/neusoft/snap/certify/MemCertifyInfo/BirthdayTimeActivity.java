/*
 * Lets the user pick a birth date and returns it as text under "result_from_edit". The date picker
 * starts at today's date, and its listener copies every change into the year, month and day
 * fields. The right title button formats those fields as year-month-day with two-digit month and
 * day. The left title button returns an empty string, and the back key closes without setting any
 * result.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.teleconfrence.BaseActivity;

import java.util.Calendar;

public class BirthdayTimeActivity extends BaseActivity {
    private SnapTitleBar snapTitleBar = null;
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    /**
     * month is zero-based, as Calendar and DatePicker report it, so it is shifted by one when
     * formatted.
     */
    private int year, month,day;
    private String strDay,strMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_time);
        initView();
        initListener();
        initData();
    }
    public void initView() {
        snapTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        snapTitleBar.setTitle("出生日期");
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // Only a date is needed, so the time picker from the shared layout is hidden.
        timePicker.setVisibility(View.GONE);

    }
    public void initListener() {
        snapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Still RESULT_OK, so the caller sees an empty string rather than a cancel.
                intent.putExtra("result_from_edit","");
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        snapTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-pads day and month. For example, year 1990, month index 0 and day 5 give
                // "1990-01-05".
                if (day < 10)
                    strDay = "0" + day;
                else
                    strDay = String.valueOf(day);
                if (month + 1 < 10)
                    strMonth = "0" + (month+1);
                else
                    strMonth = String.valueOf(month+1);
                String timeStr = String.format("%d-%s-%s",year,strMonth,strDay);
                Intent intent = new Intent();
                intent.putExtra("result_from_edit",timeStr);
                setResult(RESULT_OK,intent);
                finish();
            }
        });


    }
    public void initData() {
        // Today's date is the start value, and it is what the right button returns if the user
        // never moves the picker.
        Calendar cal= Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                // The parameters shadow the fields, so the activity prefix is needed to update the
                // fields.
                BirthdayTimeActivity.this.year = year;
                BirthdayTimeActivity.this.month = monthOfYear;
                BirthdayTimeActivity.this.day  = dayOfMonth;
            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
