package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.pingan.views.MonthDateView;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/** Today's invitation, made by 张三, in 李四's month view (its day marked) and in the day calendar. */
@RunWith(RobolectricTestRunner.class)
public class InviteCalenderActivityTest {

    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
        CreateInviteActivity create = PinganSteps.createInvite("晚间排练", today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), 22, 23, "lisi;", "李四;", "");
        Wait.until(create::isFinishing);
        Live.signIn("lisi");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theMonthViewMarksTheDayAndListsItsInvitation() {
        Activity activity = Robolectric.buildActivity(InviteCalenderActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.calender_list);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三  晚间排练", text(row, R.id.pingan_item_clander_name));
        assertEquals("22:00-23:00", text(row, R.id.pingan_item_clander_time));
        MonthDateView month = (MonthDateView) activity.findViewById(R.id.invite_calender_calendar);
        Wait.until(() -> ((List<?>) ReflectionHelpers.getField(month, "mDaysHasThingList"))
                .contains(today.get(Calendar.DAY_OF_MONTH)));

        list.performItemClick(row, 0, 0);
        assertEquals(InviteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCalendarListsTodaysInvitation() {
        Activity activity = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.calender_list);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三  晚间排练", text(row, R.id.item_invite_list_name));
        assertTrue(text(row, R.id.item_invite_list_agree), "未处理".equals(text(row, R.id.item_invite_list_agree)));
    }
}
