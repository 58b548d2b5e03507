/*
 * ViewPager subclass that swallows the IllegalArgumentException its parent class can throw while
 * deciding whether to intercept touch events.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片的 ViewPager：多指缩放时 ViewPager 拦截触摸会抛 IllegalArgumentException，这里忽略该异常。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting lets the child, such as a zoomed image, keep receiving the gesture.
            return false;
        }
    }
}
