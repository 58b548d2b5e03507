/*
 * ViewPager that ignores all touch, so it changes pages only from code, and setCurrentItem(int)
 * switches without animation.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指左右滑动的 ViewPager，只由代码（如顶部标签）切换页面，切换时不做滑动动画。
 */
public class UnScrollViewPager extends ViewPager {

    public UnScrollViewPager(Context context) {
        super(context);
    }

    public UnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both touch hooks lets every touch pass through without paging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument form is redirected; setCurrentItem(item, true) can still animate.
        super.setCurrentItem(item, false);
    }
}
