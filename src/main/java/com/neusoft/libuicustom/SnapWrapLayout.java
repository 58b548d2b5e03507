/*
 * ViewGroup that places visible children left to right and wraps them into rows, using one gap
 * both between items in a row and between rows. onMeasure and onLayout run the same row-breaking
 * walk, so positions from layout agree with the measured size when the granted width equals the
 * measured one.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子 view 从左到右排列，一行放不下时换到下一行，子 view 间隔 item_margin。
 */
public class SnapWrapLayout extends ViewGroup {

    /**
     * Gap in pixels; zero when the attribute is unset or the view is built in code.
     */
    private int mItemMargin;

    public SnapWrapLayout(Context context) {
        this(context, null);
    }

    public SnapWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapWrapLayout);
            mItemMargin = a.getDimensionPixelSize(R.styleable.SnapWrapLayout_item_margin, 0);
            a.recycle();
        }
    }

    public void setItemMargin(int itemMargin) {
        mItemMargin = itemMargin;
        // The gap affects both size and positions, so a full layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width every child fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The x > 0 test puts a child wider than the row on a row of its own instead of
            // leaving an empty row before it.
            if (x > 0 && x + cw > maxWidth) {
                x = 0;
                y += lineHeight + mItemMargin;
                lineHeight = 0;
            }
            x += cw + mItemMargin;
            // x already includes a trailing gap, which is removed when recording the widest row;
            // e.g. children 100 and 80 with gap 10 give x 200 and a used width of 190.
            usedWidth = Math.max(usedWidth, x - mItemMargin);
            lineHeight = Math.max(lineHeight, ch);
        }
        // y is the top of the last row, so adding that row's height gives the content height, with
        // no gap after the last row.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually granted rather than the measured one, so rows break at the real
        // right edge.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (x > 0 && x + cw > maxWidth) {
                x = 0;
                y += lineHeight + mItemMargin;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + cw, getPaddingTop() + y + ch);
            x += cw + mItemMargin;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
