/*
 * Custom-drawn month calendar: a weekday header over a fixed 42-cell date grid that starts on the
 * Sunday on or before the 1st and spills into the neighbouring months. setCalendarData rebuilds
 * the grid and mCurDate, onDraw paints from the same cell array that onCellClick reads, and
 * onTouchEvent turns a wide horizontal swipe into changeMonth and a short tap into a cell click.
 * The selection is held as start and end dates that survive month changes, and the loading flag
 * blocks taps but not swipes.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历：星期行加 6 行日期（含上下月补位），点击日期选中（selectMore 时依次选起止日期）并回调
 * OnItemClickListener；左右滑动切换月份并回调 OnMonthChangeListener；加载数据时不响应点击。
 */
public class CalendarView extends View {

    private static final String[] WEEK_TEXT = {"日", "一", "二", "三", "四", "五", "六"};

    public interface OnItemClickListener {
        /**
         * @param selectedStartDate 选中的开始日期
         * @param selectedEndDate   选中的结束日期（单选时与开始相同）
         * @param downDate          手指点下的日期
         * @param date              当前显示月份的日期（yyyy-MM-dd）
         */
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, String date);
    }

    public interface OnMonthChangeListener {
        void getNextMonth(String month);

        void getLastMonth(String month);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Day equality compares these formatted strings, which ignores the time of day.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final int mTouchSlop;
    /**
     * Captured once when the view is built, so the red today marker stays on that day for as long
     * as the view lives.
     */
    private final Date mToday = new Date();
    private Date mCurDate;
    private Date mSelectedStartDate;
    private Date mSelectedEndDate;
    private Date mDownDate;
    /**
     * 42 cells make 6 weeks, which covers the worst case: a 31-day month whose 1st is a Saturday
     * needs 6 + 31 = 37 cells.
     */
    private final Date[] mCellDates = new Date[42];
    private boolean mSelectMore = false;
    private boolean mIsLoadingData = false;
    private float mDownX, mDownY;
    private OnItemClickListener mOnItemClickListener;
    private OnMonthChangeListener mOnMonthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setCalendarData(new Date());
    }

    /**
     * 显示 date 所在月份
     */
    public void setCalendarData(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // mCurDate is the 1st of the shown month, so adding months in changeMonth never overflows
        // into a later month.
        mCurDate = c.getTime();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so stepping back DAY_OF_WEEK - 1 days reaches the
        // grid's first Sunday. If the 1st is a Wednesday (4), the first cell is 3 days earlier.
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - 1));
        for (int i = 0; i < mCellDates.length; i++) {
            mCellDates[i] = c.getTime();
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    /**
     * 当前显示的年月，如 "2015-1"
     */
    public String getYearAndmonth() {
        Calendar c = Calendar.getInstance();
        c.setTime(mCurDate);
        // The month is 1-based and not padded, e.g. 2015-1, and getMonthTitle splits this exact
        // shape on the dash.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
    }

    private String getMonthTitle() {
        String[] ya = getYearAndmonth().split("-");
        return ya[0] + "年" + ya[1] + "月";
    }

    public boolean isSelectMore() {
        return mSelectMore;
    }

    public void setSelectMore(boolean selectMore) {
        mSelectMore = selectMore;
    }

    public void setIsLoadingData(boolean isLoadingData) {
        mIsLoadingData = isLoadingData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setChangeMonthListener(OnMonthChangeListener listener) {
        mOnMonthChangeListener = listener;
    }

    private boolean isSameDay(Date a, Date b) {
        return a != null && b != null && mFormat.format(a).equals(mFormat.format(b));
    }

    private boolean isCurrentMonth(Date date) {
        Calendar a = Calendar.getInstance();
        a.setTime(date);
        Calendar b = Calendar.getInstance();
        b.setTime(mCurDate);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    private boolean isSelected(Date date) {
        if (mSelectedStartDate == null) {
            return false;
        }
        // With no end yet, as in the middle of a selectMore range, only the start day is marked;
        // otherwise the range includes both ends.
        Date end = mSelectedEndDate == null ? mSelectedStartDate : mSelectedEndDate;
        return isSameDay(date, mSelectedStartDate) || isSameDay(date, end)
                || (date.after(mSelectedStartDate) && date.before(end));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is square, which gives seven rows as tall as the
        // columns are wide.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        // Seven rows: row 0 is the weekday header and rows 1 to 6 hold the dates, which is why
        // onCellClick subtracts 1.
        float cellHeight = getHeight() / 7f;
        mPaint.setTextSize(cellHeight * 0.35f);
        mPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            float x = cellWidth * i + (cellWidth - mPaint.measureText(WEEK_TEXT[i])) / 2;
            canvas.drawText(WEEK_TEXT[i], x, cellHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < mCellDates.length; i++) {
            Date date = mCellDates[i];
            int column = i % 7;
            int row = i / 7 + 1;
            float left = cellWidth * column;
            float top = cellHeight * row;
            // Colour priority: the selection first, then grey for days outside the shown month,
            // then red for today.
            if (isSelected(date)) {
                mPaint.setColor(Color.parseColor("#3F8AF0"));
                canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, mPaint);
                mPaint.setColor(Color.WHITE);
            } else if (!isCurrentMonth(date)) {
                mPaint.setColor(Color.parseColor("#CCCCCC"));
            } else if (isSameDay(date, mToday)) {
                mPaint.setColor(Color.RED);
            } else {
                mPaint.setColor(Color.parseColor("#333333"));
            }
            c.setTime(date);
            String text = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            canvas.drawText(text, left + (cellWidth - mPaint.measureText(text)) / 2,
                    top + cellHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on DOWN is what makes the view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // A swipe must cover more than a fifth of the width and move more across than
                // down. A leftward swipe (dx < 0) shows the next month. Movements between the
                // touch slop and this threshold do nothing.
                if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        changeMonth(1);
                    } else {
                        changeMonth(-1);
                    }
                } else if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop && !mIsLoadingData) {
                    performClick();
                    onCellClick(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void changeMonth(int delta) {
        Calendar c = Calendar.getInstance();
        c.setTime(mCurDate);
        c.add(Calendar.MONTH, delta);
        // The grid is rebuilt before the listener runs, so the title passed on, e.g. 2015年2月,
        // already names the new month.
        setCalendarData(c.getTime());
        if (mOnMonthChangeListener != null) {
            if (delta > 0) {
                mOnMonthChangeListener.getNextMonth(getMonthTitle());
            } else {
                mOnMonthChangeListener.getLastMonth(getMonthTitle());
            }
        }
    }

    private void onCellClick(float x, float y) {
        int column = (int) (x / (getWidth() / 7f));
        // A tap in the header gives row -1 and is ignored, as is any tap outside the 6x7 grid.
        int row = (int) (y / (getHeight() / 7f)) - 1;
        if (row < 0 || row > 5 || column < 0 || column > 6) {
            return;
        }
        mDownDate = mCellDates[row * 7 + column];
        // In selectMore mode the second tap closes the range, swapping the dates if needed so the
        // start comes first. Any other tap starts over: the end is left null in selectMore mode
        // and set equal to the start otherwise.
        if (mSelectMore && mSelectedStartDate != null && mSelectedEndDate == null) {
            if (mDownDate.before(mSelectedStartDate)) {
                mSelectedEndDate = mSelectedStartDate;
                mSelectedStartDate = mDownDate;
            } else {
                mSelectedEndDate = mDownDate;
            }
        } else {
            mSelectedStartDate = mDownDate;
            mSelectedEndDate = mSelectMore ? null : mDownDate;
        }
        invalidate();
        if (mOnItemClickListener != null) {
            // The end passed out is never null, and the last argument is the 1st of the shown
            // month, e.g. 2015-02-01, not the tapped day.
            mOnItemClickListener.OnItemClick(mSelectedStartDate,
                    mSelectedEndDate == null ? mSelectedStartDate : mSelectedEndDate, mDownDate, mFormat.format(mCurDate));
        }
    }
}
