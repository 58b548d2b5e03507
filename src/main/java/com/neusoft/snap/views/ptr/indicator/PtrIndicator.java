/*
 * Holds the pull state for PtrFrameLayout: the last touch point, the per-move offsets scaled by
 * resistance, the current and previous position, and a refresh threshold derived from the edge
 * view's height. The frame feeds it touches and positions and reads back offsets and threshold
 * checks.
 */
package com.neusoft.snap.views.ptr.indicator;

/**
 * 记录下拉/上拉的位置：按下点、手指移动量（按阻力换算）、当前与上次的偏移。
 */
public class PtrIndicator {

    private float mLastMoveX;
    private float mLastMoveY;
    private float mOffsetX;
    private float mOffsetY;
    private int mCurrentPos = 0;
    private int mLastPos = 0;
    private int mPressedPos = 0;
    private int mHeaderHeight;
    private int mOffsetToRefresh = 0;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private float mResistance = 1.7f;
    private boolean mIsUnderTouch = false;

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        // Remembers the position at press, so hasMovedAfterPressedDown can tell whether this touch
        // moved anything.
        mPressedPos = mCurrentPos;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    public void onMove(float x, float y) {
        mOffsetX = x - mLastMoveX;
        // Vertical movement is divided by resistance: a 34px move at 1.7 gives 20.
        mOffsetY = (y - mLastMoveY) / mResistance;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public void setCurrentPos(int pos) {
        mLastPos = mCurrentPos;
        mCurrentPos = pos;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public boolean hasMovedAfterPressedDown() {
        return mCurrentPos != mPressedPos;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        // The threshold is recomputed on every height change; height 100 at ratio 1.2 gives 120.
        mOffsetToRefresh = (int) (mRatioOfHeaderHeightToRefresh * height);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
        mOffsetToRefresh = (int) (ratio * mHeaderHeight);
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= mOffsetToRefresh;
    }
}
