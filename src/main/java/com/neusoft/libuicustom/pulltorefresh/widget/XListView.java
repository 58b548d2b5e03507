package com.neusoft.libuicustom.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

public class XListView extends ListView {
    public XListView(Context context) { super(context); }
    public XListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public XListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public interface IXListViewListener {}
}
