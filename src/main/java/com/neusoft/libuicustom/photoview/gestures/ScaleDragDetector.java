/*
 * Turns a view's raw touch stream into three callbacks on one OnGestureListener: drags once
 * movement passes the system touch slop, flings when a drag ends fast enough, and pinch scales
 * through a wrapped ScaleGestureDetector. Each event first goes to the scale detector, then
 * updates which pointer is tracked, and then runs the drag and fling logic on that pointer's
 * coordinates. The listener must be set before events arrive, because the callbacks call it
 * without a null check.
 */
package com.neusoft.libuicustom.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.neusoft.libuicustom.photoview.log.LogManager;

/**
 * 把触摸事件转成拖动、快速滑动（带速度）和双指缩放回调
 */
public class ScaleDragDetector implements GestureDetector {

    private static final String LOG_TAG = "ScaleDragDetector";
    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector mDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Index of the tracked pointer in the current event. It is recomputed from mActivePointerId on
     * every event, because indices shift as fingers go down and up while ids stay fixed.
     */
    private int mActivePointerIndex = 0;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Skips NaN or infinite factors, so the listener only receives finite scale
                // values.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * Falls back to the first pointer's X if the stored index does not fit this event, so a stale
     * index cannot end touch handling with an exception.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            mDetector.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指快速切换时系统可能抛出，忽略这一事件
            LogManager.getLogger().w(LOG_TAG, "scale gesture failed", e);
        }
        // Pointer bookkeeping runs before the drag switch, so mActivePointerIndex below already
        // reflects this event's down, up or pointer change.
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers. The last position is reset to that finger, so the next move gives
                    // a small delta instead of a jump between fingers.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                }
                break;
        }
        // With no tracked id, pointer id 0 is looked up. An id missing from the event gives -1,
        // which is clamped to index 0.
        mActivePointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0);
        if (mActivePointerIndex < 0) {
            mActivePointerIndex = 0;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker is obtained per gesture and recycled on up or cancel.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Until dragging starts, mLastTouchX/Y stay at the down point, so the slop
                    // test measures total travel. With a slop of 8, a move of dx 6 and dy 6 gives
                    // about 8.49, which starts the drag, and that whole 6,6 is then sent to
                    // onDrag.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Only moves made while dragging reach the tracker, so movement inside the
                    // slop does not count toward fling speed.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getActiveX(ev);
                    mLastTouchY = getActiveY(ev);
                    mVelocityTracker.addMovement(ev);
                    // Units of 1000 make velocities pixels per second. A fling fires when either
                    // axis alone reaches the minimum: vX 50 and vY -900 against a minimum of 100
                    // qualifies through vY.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX = mVelocityTracker.getXVelocity();
                    final float vY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                        // Velocities are passed negated, so a finger moving right at vX 600
                        // reaches the listener as -600.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Always consumes the event. isDragging keeps the last gesture's value until the next
        // ACTION_DOWN clears it.
        return true;
    }
}
