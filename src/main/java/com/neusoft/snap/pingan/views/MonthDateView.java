package com.neusoft.snap.pingan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

public class MonthDateView extends View {
    public MonthDateView(Context context) { super(context); }
    public MonthDateView(Context context, AttributeSet attrs) { super(context, attrs); }
    public MonthDateView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public interface DateClick {}
}
