/*
 * Turns a two-child FrameLayout into a swipe-to-reveal row: the first child is pinned to the right
 * edge as a menu, and the last child is a surface the user drags left over it. A ViewDragHelper
 * captures the surface and clamps it between closed and fully open. On release, it settles the
 * surface at one end based on fling direction or how far it was dragged. Every position change
 * goes through dispatchSwipeEvent, which compares the new Status with mLastStatus to fire start,
 * update and finish callbacks. open and close move the surface the same way from code.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单布局：第一个子 view 是底层菜单（靠右），最后一个子 view 是表层，
 * 向左拖动表层露出菜单；过半松手则展开，否则收起。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Callbacks for the surface's progress; offsets passed to onUpdate are relative to the padding
     * edge, so closed is 0 and fully open is minus the menu width.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface OnLayout {
        void onLayout(SwipeLayout v);
    }

    public enum Status {
        Middle, Open, Close
    }

    /**
     * Drives dragging, flinging and smooth settling of the surface; computeScroll must keep
     * calling continueSettling for settles to advance.
     */
    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private final List<OnLayout> mOnLayoutListeners = new ArrayList<OnLayout>();
    private boolean mSwipeEnabled = true;
    /**
     * Status seen by the previous dispatch, so each dispatch can tell which transition just
     * happened; starts as Close to match the initial layout.
     */
    private Status mLastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the top (last) child can be dragged; the menu underneath never moves.
                return child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper start horizontal drags even over clickable
                // children; with a single child it is 0.
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int pl = getPaddingLeft();
                // Keeps the surface between fully open and closed. With padding 0 and a 200 px
                // menu, a requested left of -250 becomes -200 and 30 becomes 0.
                return Math.max(pl - getDragDistance(), Math.min(left, pl));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchSwipeEvent(left, top, true);
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                int openedLeft = getPaddingLeft() - getDragDistance();
                // Any leftward fling opens and any rightward fling closes. With no fling, the
                // surface opens only past the halfway point: for a 200 px menu, left -120 (< -100)
                // opens and -80 closes.
                if (xvel < 0 || (xvel == 0 && releasedChild.getLeft() < getPaddingLeft() - getDragDistance() / 2)) {
                    mDragHelper.settleCapturedViewAt(openedLeft, getPaddingTop());
                } else {
                    mDragHelper.settleCapturedViewAt(getPaddingLeft(), getPaddingTop());
                }
                invalidate();
            }
        });
    }

    public void addSwipeListener(SwipeListener l) {
        mSwipeListeners.add(l);
    }

    public void addOnLayoutListener(OnLayout l) {
        mOnLayoutListeners.add(l);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public View getSurfaceView() {
        // Surface is the last child and may be the same view as the bottom one when there is only
        // one child, which is why getBottomView needs two.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        // Uses measured width, so it is 0 before the first measure pass; all open and close
        // positions derive from it.
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return Status.Close;
        }
        int left = surface.getLeft();
        // Checked before Open, so when the drag distance is 0 a surface at the padding edge
        // reports Close rather than Open.
        if (left == getPaddingLeft()) {
            return Status.Close;
        }
        if (left == getPaddingLeft() - getDragDistance()) {
            return Status.Open;
        }
        return Status.Middle;
    }

    /**
     * Fires onStartOpen or onStartClose when leaving an end, then onUpdate, then onOpen or onClose
     * when reaching one. mLastStatus is updated last so the next call compares against this one.
     * Iterating a copy lets a callback add listeners without disturbing the loop.
     */
    private void dispatchSwipeEvent(int surfaceLeft, int surfaceTop, boolean open) {
        Status status = getOpenStatus();
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(mSwipeListeners);
        if (status == Status.Middle && mLastStatus == Status.Close) {
            for (SwipeListener l : listeners) {
                l.onStartOpen(this);
            }
        } else if (status == Status.Middle && mLastStatus == Status.Open) {
            for (SwipeListener l : listeners) {
                l.onStartClose(this);
            }
        }
        for (SwipeListener l : listeners) {
            l.onUpdate(this, surfaceLeft - getPaddingLeft(), surfaceTop - getPaddingTop());
        }
        if (status == Status.Close && mLastStatus != Status.Close) {
            for (SwipeListener l : listeners) {
                l.onClose(this);
            }
        } else if (status == Status.Open && mLastStatus != Status.Open) {
            for (SwipeListener l : listeners) {
                l.onOpen(this);
            }
        }
        mLastStatus = status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        // Captured before super.onLayout, because FrameLayout layout puts the surface back at its
        // closed position.
        int surfaceLeft = surface == null ? 0 : surface.getLeft();
        boolean wasOpen = surface != null && mLastStatus != Status.Close;
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // Pins the menu to the right padding edge at its measured size, so it is exposed as
            // the surface slides left.
            int r = getMeasuredWidth() - getPaddingRight();
            bottomView.layout(r - bottomView.getMeasuredWidth(), getPaddingTop(), r, getPaddingTop() + bottomView.getMeasuredHeight());
        }
        // Restores an open or half-open surface to where it was before the relayout; a closed
        // surface keeps its fresh layout.
        if (wasOpen) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
        for (OnLayout l : new ArrayList<OnLayout>(mOnLayoutListeners)) {
            l.onLayout(this);
        }
    }

    public void open(boolean smooth, boolean notify) {
        moveSurfaceTo(getPaddingLeft() - getDragDistance(), smooth, notify);
    }

    public void close() {
        close(true, true);
    }

    public void close(boolean smooth, boolean notify) {
        moveSurfaceTo(getPaddingLeft(), smooth, notify);
    }

    private void moveSurfaceTo(int left, boolean smooth, boolean notify) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // When smooth, notify is not consulted: events come from onViewPositionChanged as the
        // helper settles the view in computeScroll.
        if (smooth) {
            mDragHelper.smoothSlideViewTo(surface, left, getPaddingTop());
        } else {
            surface.offsetLeftAndRight(left - surface.getLeft());
            if (notify) {
                dispatchSwipeEvent(surface.getLeft(), surface.getTop(), left != getPaddingLeft());
            } else {
                // Even without events, the status is synced so the next drag reports transitions
                // from the new position.
                mLastStatus = getOpenStatus();
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Only the down event also goes to the default handling; the rest of the gesture is
        // consumed by the drag helper, and returning true keeps the events coming.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            super.onTouchEvent(event);
        }
        return true;
    }
}
