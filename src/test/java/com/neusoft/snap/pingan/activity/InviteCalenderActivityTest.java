/*
 * One account (zhangsan) invites lisi for today at given hours through PinganSteps.createInvite,
 * then lisi is signed in. Two calendar screens are then checked. InviteCalenderActivity's row
 * shows the hours, its month view marks today, and a click opens InviteActivity. CalenderActivity
 * lists the row as unhandled. A third test checks that the title names the current year and month.
 * Rows are found by text rather than position, because invitations from other tests stay on the
 * server.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.pingan.views.MonthDateView;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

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

    /**
     * Supplies the invitation's date and the expected title. Calendar.MONTH counts from 0, so 1 is
     * added wherever a month is passed or shown.
     */
    private final Calendar today = Calendar.getInstance();

    /** 张三 invites 李四 today at these hours; then 李四 is signed in. */
    private void inviteToday(String theme, int startHour, int endHour) {
        Live.signIn("zhangsan");
        // The month is passed 1-based, so January is sent as 1.
        CreateInviteActivity create = PinganSteps.createInvite(theme, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), startHour, endHour, "lisi;", "李四;", "");
        Wait.until(create::isFinishing);
        Live.signIn("lisi");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The position of the row whose field reads this (this class's tests share the stand-in). */
    private static int find(ListView list, int field, String value) {
        // Builds each row with getView and reads the field. It returns -1 when no row matches,
        // which lets Wait keep polling.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(text(list.getAdapter().getView(i, null, list), field))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theMonthViewMarksTheDayAndListsItsInvitation() {
        inviteToday("晚间排练", 20, 21);
        Activity activity = Robolectric.buildActivity(InviteCalenderActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.calender_list);
        // The name field holds the inviter's name, two spaces, then the theme.
        Wait.until(() -> find(list, R.id.pingan_item_clander_name, "张三  晚间排练") >= 0);
        int at = find(list, R.id.pingan_item_clander_name, "张三  晚间排练");
        View row = list.getAdapter().getView(at, null, list);
        // Hours 20 and 21 appear in the row as "20:00-21:00".
        assertEquals("20:00-21:00", text(row, R.id.pingan_item_clander_time));
        MonthDateView month = (MonthDateView) activity.findViewById(R.id.invite_calender_calendar);
        // mDaysHasThingList holds day-of-month numbers that have something on them, so containing
        // today's day means today is marked.
        Wait.until(() -> ((List<?>) ReflectionHelpers.getField(month, "mDaysHasThingList"))
                .contains(today.get(Calendar.DAY_OF_MONTH)));

        // Clicking the row starts InviteActivity; getNextStartedActivity returns that intent.
        list.performItemClick(row, at, 0);
        assertEquals(InviteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCalendarListsTodaysInvitation() {
        inviteToday("夜间值班", 22, 23);
        Activity activity = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.calender_list);
        Wait.until(() -> find(list, R.id.item_invite_list_name, "张三  夜间值班") >= 0);
        View row = list.getAdapter().getView(find(list, R.id.item_invite_list_name, "张三  夜间值班"), null, list);
        // An invitation not yet answered shows the unhandled state.
        assertEquals("未处理", text(row, R.id.item_invite_list_agree));
    }

    @Test
    public void theCalendarOpensOnThisMonth() {
        Activity activity = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        // The expected title is the year, "年", the 1-based month, then "月". It is read from the
        // decor view because the title sits in the header.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月",
                text(activity.getWindow().getDecorView(), R.id.pingan_head_tittle));
    }
}
