/*
 * Two static view helpers: one measures how much display height the navigation bar takes, the
 * other sets a view's margins in pixels.
 */
package com.neusoft.androidlib.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕相关工具
 */
public class ScreenUtil {

    /**
     * 虚拟按键（导航栏）高度：屏幕实际高度与可用高度之差
     */
    public static int getVirtualBarHeigh(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Real metrics cover the whole display while plain metrics leave out the bar, so the
        // difference is the bar height; e.g. 2340 minus 2210 gives 130.
        return realMetrics.heightPixels - metrics.heightPixels;
    }

    /**
     * 设置View的外边距（像素）
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged, and no layout is
        // requested.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
