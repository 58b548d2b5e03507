/*
 * Horizontal pager built on ViewGroup that lays its visible children side by side and shows one
 * screen-wide page at a time through scrollX. Touches past the slop are intercepted and scroll the
 * content directly. On release, a Scroller snaps to the neighboring screen after a fast fling, or
 * otherwise to the nearest screen. Screen changes and every scroll offset are forwarded to an
 * optional FlowIndicator.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏容器：每个子 view 占一屏，左右拖动切屏，松手按速度或位置吸附到整屏；
 * 滚动和切屏时通知 FlowIndicator。
 */
public class Workspace extends ViewGroup {

    /**
     * Fling threshold in pixels per second, compared with the velocity computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Distance a finger must travel before a move counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    private int mCurrentScreen;
    private float mLastMotionX;
    private boolean mIsBeingDragged;
    private FlowIndicator mFlowIndicator;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mFlowIndicator = flowIndicator;
        // The link is two-way: the indicator also receives a reference back to this workspace.
        flowIndicator.setWorkspace(this);
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setCurrentScreen(int screen) {
        // Clamped into range; with no children, min gives -1 and max raises it to 0.
        mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // Jumps without animation and always notifies, even when the screen is unchanged.
        scrollTo(mCurrentScreen * getWidth(), 0);
        notifyScreenChanged();
    }

    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // Duration is 2 ms per pixel: at width 720 and scrollX 500, snapping to screen 1 moves 220
        // px over 440 ms. The animation advances in computeScroll.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        boolean changed = whichScreen != mCurrentScreen;
        mCurrentScreen = whichScreen;
        invalidate();
        if (changed) {
            notifyScreenChanged();
        }
    }

    private void notifyScreenChanged() {
        // The child-count check keeps getChildAt from receiving an index when there are no pages.
        if (mFlowIndicator != null && getChildCount() > 0) {
            mFlowIndicator.onScreenChanged(getChildAt(mCurrentScreen), mCurrentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the parent's own specs, so under an exact width every page is as
            // wide as the workspace.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
        if (changed) {
            // On a size change, re-aligns the scroll to the current screen at the new width.
            scrollTo(mCurrentScreen * (r - l), 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFlowIndicator != null) {
            mFlowIndicator.onWorkspaceScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A down during a running snap is claimed at once, so the user can catch the
                // moving pages.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    // Resetting the anchor here keeps onTouchEvent from applying the slop distance
                    // as a sudden jump.
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving left gives a positive delta, which scrolls toward later screens;
                // the result is clamped to the first and last page.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, max)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // Positive velocity means the finger moved right, so a fast swipe right goes back
                // one screen and a fast swipe left goes forward.
                if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // Otherwise rounds to the nearest screen: width 720 and scrollX 1100 give
                    // (1100 + 360) / 720 = 2. The max keeps a zero width from dividing by zero.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
                }
                // The tracker is recycled at the end of each gesture and obtained again on the
                // next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
        }
        return true;
    }
}
