package com.neusoft.snap.pingan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

public class CalendarView extends View {
    public CalendarView(Context context) { super(context); }
    public CalendarView(Context context, AttributeSet attrs) { super(context, attrs); }
    public CalendarView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public interface OnMonthChangeListener {}
    public interface OnItemClickListener {}
}
