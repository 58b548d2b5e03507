/*
 * Lays every adapter item out in one horizontal row, creating all the child views up front, and
 * scrolls by moving the children rather than by View scrolling. mScrollX is the offset in px,
 * clamped to 0..mMaxX. mMaxX is the row's total width minus the visible width and is recomputed on
 * each layout. A GestureDetector turns drags into scrollToX calls, flings into a Scroller driven
 * by a reposting runnable, and confirmed taps into performItemClick. Any data change rebuilds
 * every child from the adapter.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的各项从左到右排开，可左右拖动、快速滑动，点击项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Scroll offset in px; onLayout starts child 0 at paddingLeft - mScrollX.
     */
    private int mScrollX;
    /**
     * Largest allowed offset, set in onLayout. It is 0 before the first layout, so scrolling stays
     * clamped at 0 until then.
     */
    private int mMaxX;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final int mTouchSlop;
    /**
     * X of the last ACTION_DOWN, used to decide when a move has become a drag.
     */
    private float mDownX;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so dragging left gives a
                // positive value, increases the offset and reveals items further right.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling, with negative velocity, must move
                // the offset forward. The Scroller keeps the result within 0..mMaxX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                post(mFlingRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The child index equals the adapter position because resetViews adds one child
                // per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps reposting on animation frames until the Scroller reports that it has finished.
            if (mScroller.computeScrollOffset()) {
                scrollToX(mScroller.getCurrX());
                postOnAnimation(this);
            }
        }
    };

    private void scrollToX(int x) {
        // Example: with mMaxX 300, x -20 becomes 0 and x 350 becomes 300. This only requests a
        // layout; the children move in onLayout.
        mScrollX = Math.max(0, Math.min(x, mMaxX));
        requestLayout();
    }

    private void resetViews() {
        // No view is recycled: getView receives null as convertView for every item.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // Items without layout params default to wrap-content width and full height.
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout does not request a layout for each child; a single requestLayout
                // follows the loop.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts scrolled to the far left.
        mScrollX = 0;
        resetViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // The child's left edge already includes -mScrollX, so adding mScrollX back gives the
            // item's offset in the row. Example: left 150, scroll 100 and padding 10 give a target
            // of 240.
            scrollToX(getChildAt(position).getLeft() + mScrollX - getPaddingLeft());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
            // Width is unbounded so each item reports its natural width. Height is limited to the
            // padded height unless the parent gives no limit.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // EXACTLY uses the given height; otherwise it is the tallest child plus padding, capped
        // under AT_MOST. Width comes from the parent's spec.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed end to end from paddingLeft, shifted left by the offset, all aligned
        // to the top padding.
        int x = getPaddingLeft() - mScrollX;
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            total += child.getMeasuredWidth();
        }
        // Example: items totalling 800 px in a 400 px view with no padding give mMaxX 400. Content
        // narrower than the view gives 0.
        mMaxX = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // The children just placed still used the old offset; the clamped value applies from the
        // next layout.
        if (mScrollX > mMaxX) {
            mScrollX = mMaxX;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event goes to the detector even when it is not intercepted, so the detector sees
        // the DOWN that starts a later drag.
        mGesture.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        // 横向拖动超过系统阈值才拦截，点击仍交给子 view
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's result; onDown returns true, so a touch on empty space keeps the
        // gesture going.
        return mGesture.onTouchEvent(event);
    }
}
