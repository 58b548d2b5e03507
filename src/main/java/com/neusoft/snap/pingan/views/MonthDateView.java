/*
 * Custom-drawn month view that keeps two dates, each as a year, a 0-based month and a day: today,
 * captured at construction, and the selection, whose month is the one shown. onDraw lays the
 * month's days into a 6x7 grid starting on Sunday and records each day number in mDayGrid, which
 * doClickAction later reads to map a tap back to a day. onLeftClick and onRightClick move the
 * selection by one month and refresh the optional title TextView. No callback fires on a month
 * change; DateClick fires only after a day is tapped.
 */
package com.neusoft.snap.pingan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：画出所选月份的日期（6 行 7 列，周日开头），选中日画圆，有事项的日期下加圆点，
 * 今天用红字；点选日期回调 DateClick；onLeftClick/onRightClick 切换上/下月。
 */
public class MonthDateView extends View {

    private static final int NUM_COLUMNS = 7;
    private static final int NUM_ROWS = 6;

    public interface DateClick {
        void onClickOnDate();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    /**
     * Today, fixed at construction and used only for the red marker.
     */
    private int mCurrYear, mCurrMonth, mCurrDay;
    /**
     * The month is 0-based, like Calendar.MONTH.
     */
    private int mSelYear, mSelMonth, mSelDay;
    private int mColumnSize, mRowSize;
    /**
     * Rebuilt on every draw; 0 marks a cell that holds no day of the shown month.
     */
    private int[][] mDayGrid;
    private int mDownX, mDownY;
    private TextView mTvDate;
    private DateClick mDateClick;
    /**
     * Holds bare day numbers with no month, so after a month change the dots stay on the same
     * numbers until a new list is set.
     */
    private List<Integer> mDaysHasThingList = new ArrayList<Integer>();
    private boolean mIsLoadingData;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Calendar calendar = Calendar.getInstance();
        mCurrYear = calendar.get(Calendar.YEAR);
        mCurrMonth = calendar.get(Calendar.MONTH);
        mCurrDay = calendar.get(Calendar.DATE);
        setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
    }

    private static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the current time fields so set() gives exactly the 1st. getActualMaximum
        // then gives 28 or 29 for February, depending on the year.
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int getFirstDayWeek(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    private void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        if (mTvDate != null) {
            mTvDate.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * NUM_ROWS / NUM_COLUMNS;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mColumnSize = getWidth() / NUM_COLUMNS;
        mRowSize = getHeight() / NUM_ROWS;
        mDayGrid = new int[NUM_ROWS][NUM_COLUMNS];
        mPaint.setTextSize(mRowSize / 3f);
        int monthDays = getMonthDays(mSelYear, mSelMonth);
        int weekNumber = getFirstDayWeek(mSelYear, mSelMonth);
        for (int day = 0; day < monthDays; day++) {
            String dayString = String.valueOf(day + 1);
            // weekNumber runs from 1 for Sunday to 7 for Saturday. If the 1st is a Wednesday (4),
            // day 0 lands at index 3 (row 0, column 3) and the 31st at index 33 (row 4, column 5).
            // The largest possible index, 30 + 6 = 36, still fits in 6 rows.
            int column = (day + weekNumber - 1) % NUM_COLUMNS;
            int row = (day + weekNumber - 1) / NUM_COLUMNS;
            mDayGrid[row][column] = day + 1;
            float startX = mColumnSize * column + (mColumnSize - mPaint.measureText(dayString)) / 2;
            float startY = mRowSize * row + mRowSize / 2f - (mPaint.ascent() + mPaint.descent()) / 2;
            // The selected day is marked in whatever month is shown, because only the day number
            // is compared; the red for today also needs the month and year to match.
            if (day + 1 == mSelDay) {
                mPaint.setColor(Color.parseColor("#3F8AF0"));
                canvas.drawCircle(mColumnSize * column + mColumnSize / 2f, mRowSize * row + mRowSize / 2f,
                        Math.min(mColumnSize, mRowSize) / 2.5f, mPaint);
                mPaint.setColor(Color.WHITE);
            } else if (day + 1 == mCurrDay && mSelMonth == mCurrMonth && mSelYear == mCurrYear) {
                mPaint.setColor(Color.RED);
            } else {
                mPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(dayString, startX, startY, mPaint);
            // A null list is accepted and draws no dots.
            if (mDaysHasThingList != null && mDaysHasThingList.contains(day + 1)) {
                mPaint.setColor(Color.parseColor("#FF9800"));
                canvas.drawCircle(mColumnSize * column + mColumnSize / 2f, mRowSize * row + mRowSize * 0.82f,
                        mRowSize / 18f + 1, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // Only a tap within the touch slop selects a day; swipes are ignored.
                if (Math.abs(upX - mDownX) < mTouchSlop && Math.abs(upY - mDownY) < mTouchSlop) {
                    performClick();
                    // The midpoint of the down and up positions picks the cell.
                    doClickAction((upX + mDownX) / 2, (upY + mDownY) / 2);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void doClickAction(int x, int y) {
        // Taps that come before the first onDraw are dropped, because the grid and cell sizes are
        // not set yet.
        if (mDayGrid == null || mColumnSize == 0 || mRowSize == 0) {
            return;
        }
        int row = y / mRowSize;
        int column = x / mColumnSize;
        if (row < 0 || row >= NUM_ROWS || column < 0 || column >= NUM_COLUMNS || mDayGrid[row][column] == 0) {
            return;
        }
        // Keeps the shown year and month and changes only the day.
        setSelectYearMonth(mSelYear, mSelMonth, mDayGrid[row][column]);
        invalidate();
        if (mDateClick != null) {
            mDateClick.onClickOnDate();
        }
    }

    /**
     * 上一月，选中日超过该月天数时取该月最后一天
     */
    public void onLeftClick() {
        int year = mSelYear;
        int month = mSelMonth - 1;
        if (month < 0) {
            month = 11;
            year--;
        }
        // Clamps the day, so 31 March steps back to 28 or 29 February. The year wraps with the
        // month, so January goes to December of the previous year.
        setSelectYearMonth(year, month, Math.min(mSelDay, getMonthDays(year, month)));
        invalidate();
    }

    /**
     * 下一月，选中日超过该月天数时取该月最后一天
     */
    public void onRightClick() {
        int year = mSelYear;
        int month = mSelMonth + 1;
        if (month > 11) {
            month = 0;
            year++;
        }
        setSelectYearMonth(year, month, Math.min(mSelDay, getMonthDays(year, month)));
        invalidate();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    /**
     * 月份，从 0 开始
     */
    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /**
     * 显示年月的 TextView，切换月份时更新
     */
    public void setTextView(TextView tvDate) {
        mTvDate = tvDate;
        // Re-applies the current selection only so the new TextView shows it at once, as month+1
        // with 年 and 月.
        setSelectYearMonth(mSelYear, mSelMonth, mSelDay);
    }

    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        mDaysHasThingList = daysHasThingList;
    }

    public void setDateClick(DateClick dateClick) {
        mDateClick = dateClick;
    }

    public boolean getIsLoadingData() {
        return mIsLoadingData;
    }

    public void setIsLoadingData(boolean isLoadingData) {
        mIsLoadingData = isLoadingData;
    }
}
