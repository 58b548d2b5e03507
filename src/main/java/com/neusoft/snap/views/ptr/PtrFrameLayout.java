/*
 * Stacks a header, the content and a footer as children and shifts all three by one pull position
 * held in PtrIndicator, so a pull down reveals the header and a pull up reveals the footer.
 * dispatchTouchEvent picks the mode at the start of a pull. updatePos moves the children and
 * advances the status from INIT through PREPARE and LOADING. On release, ScrollChecker animates
 * the position through the same updatePos path. The PtrHandler starts the work, and the status
 * stays LOADING until refreshComplete. UI handlers hear each step; in load-more mode only a footer
 * that is a PtrUIHandler does.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新/上拉加载的容器：头部在内容之上，尾部在内容之下，手指拖动时移动它们，
 * 过了刷新位置松手（或 pullToRefresh 时一过就）开始刷新，由 PtrHandler/PtrHandler2 完成加载，
 * PtrUIHandler 跟随状态更新界面。
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status goes INIT to PREPARE when the position leaves 0, PREPARE to LOADING in
     * performRefresh, and LOADING to COMPLETE in refreshComplete. It returns from COMPLETE or
     * PREPARE to INIT once the position is back at 0.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /**
     * The mode says which edge the current pull reveals. It is chosen only while the position is 0
     * and the status is INIT, and tryToNotifyReset sets it back to NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;

    private View mHeaderView;
    private View mFooterView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private byte mStatus = PTR_STATUS_INIT;
    private int mMode = MODE_NONE;
    /**
     * Both are Scroller durations in milliseconds. mDurationToClose is used for ordinary settling;
     * mDurationToCloseHeader is used for closing after a finished refresh and for autoRefresh's
     * opening.
     */
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mKeepHeaderWhenRefresh = true;
    private boolean mPullToRefresh = false;
    private boolean mCanPullToRefresh = true;
    /**
     * Set once a synthetic ACTION_CANCEL has gone to the children during a drag, so it is sent at
     * most once until a new DOWN or sendDownEvent clears it.
     */
    private boolean mHasSendCancelEvent = false;
    /**
     * Source of time, coordinates and meta state for the synthetic cancel and down events.
     */
    private MotionEvent mLastMoveEvent;
    private final ScrollChecker mScrollChecker;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrollChecker = new ScrollChecker();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 一个子 view 是内容；两个时为头部和内容；三个时为头部、内容、尾部
        int count = getChildCount();
        if (count == 1) {
            mContent = getChildAt(0);
        } else if (count == 2) {
            mHeaderView = getChildAt(0);
            mContent = getChildAt(1);
        } else if (count >= 3) {
            mHeaderView = getChildAt(0);
            mContent = getChildAt(1);
            mFooterView = getChildAt(2);
        }
        // Moves the header to the end of the child order so it draws over the others; the fields
        // are assigned first because this changes child indexes.
        if (mHeaderView != null) {
            mHeaderView.bringToFront();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mContent) {
                // Content fills the padded area exactly, while header and footer get the padded
                // width and their natural height through UNSPECIFIED.
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        // The edge view's height sets PtrIndicator's refresh threshold, so it is taken again after
        // every measure.
        updateEndHeight();
    }

    private void updateEndHeight() {
        // In load-more mode the footer's height is the threshold base, otherwise the header's; a
        // missing view gives 0, which makes the refresh offset 0.
        View end = mMode == MODE_LOAD_MORE ? mFooterView : mHeaderView;
        mPtrIndicator.setHeaderHeight(end == null ? 0 : end.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int pos = mPtrIndicator.getCurrentPosY();
        // Position is a positive distance in both modes: refresh shifts children down by it and
        // load more shifts them up. Example: pos 80 in load more gives offset -80, so the content
        // starts 80px above the padded top and the footer follows its bottom.
        int offset = mMode == MODE_LOAD_MORE ? -pos : (mMode == MODE_REFRESH ? pos : 0);
        int contentBottom = top;
        if (mContent != null) {
            mContent.layout(left, top + offset, left + mContent.getMeasuredWidth(), top + offset + mContent.getMeasuredHeight());
            contentBottom = mContent.getBottom();
        }
        if (mHeaderView != null) {
            // The header is placed directly above the content, so at offset 0 it lies wholly above
            // the padded top.
            int headerTop = top + offset - mHeaderView.getMeasuredHeight();
            mHeaderView.layout(left, headerTop, left + mHeaderView.getMeasuredWidth(), headerTop + mHeaderView.getMeasuredHeight());
        }
        if (mFooterView != null) {
            mFooterView.layout(left, contentBottom, left + mFooterView.getMeasuredWidth(), contentBottom + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Without content, or without any header or footer, touches pass straight to the children.
        if (!isEnabled() || mContent == null || (mHeaderView == null && mFooterView == null)) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHasSendCancelEvent = false;
                mPtrIndicator.onPressDown(e.getX(), e.getY());
                mScrollChecker.abort();
                // The down event still reaches the children, but returning true keeps this layout
                // receiving the rest of the gesture.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                mLastMoveEvent = e;
                mPtrIndicator.onMove(e.getX(), e.getY());
                float offsetY = mPtrIndicator.getOffsetY();
                // offsetY is already divided by resistance, so a move counts as sideways more
                // easily. At 1.7, 10px across beats 15px down (about 8.8 after scaling). Sideways
                // moves at rest go to the children untouched.
                if (Math.abs(mPtrIndicator.getOffsetX()) > Math.abs(offsetY) && mPtrIndicator.getCurrentPosY() == 0) {
                    return super.dispatchTouchEvent(e);
                }
                // The mode is chosen only at rest and while idle, from this move's direction.
                // Down, with a header the handler accepts, means refresh; up, with a footer a
                // PtrHandler2 accepts, means load more. updateEndHeight then bases the threshold
                // on the matching view.
                if (mPtrIndicator.getCurrentPosY() == 0 && mStatus == PTR_STATUS_INIT) {
                    mMode = MODE_NONE;
                    if (offsetY > 0 && canPullDown()) {
                        mMode = MODE_REFRESH;
                    } else if (offsetY < 0 && canPullUp()) {
                        mMode = MODE_LOAD_MORE;
                    }
                    updateEndHeight();
                }
                if (mMode == MODE_NONE) {
                    return super.dispatchTouchEvent(e);
                }
                // delta is positive when the finger moves toward revealing the chosen edge.
                // Example: in load more, a finger moving up 34px at resistance 1.7 gives offsetY
                // -20 and delta 20.
                float delta = mMode == MODE_REFRESH ? offsetY : -offsetY;
                // Moving back past rest hands events to the children instead of pushing the
                // position below 0.
                if (delta < 0 && mPtrIndicator.getCurrentPosY() == 0) {
                    return super.dispatchTouchEvent(e);
                }
                movePos(delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPtrIndicator.onRelease();
                // After a pull, onRelease settles the position or starts the refresh. If the
                // position changed since DOWN, the children get a cancel and the up event is
                // consumed here.
                if (mPtrIndicator.getCurrentPosY() > 0) {
                    onRelease();
                    if (mPtrIndicator.hasMovedAfterPressedDown()) {
                        sendCancelEvent();
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    private boolean canPullDown() {
        return mCanPullToRefresh && mHeaderView != null && mPtrHandler != null
                && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
    }

    private boolean canPullUp() {
        // The instanceof check means a handler that is only a PtrHandler never enables load more.
        return mFooterView != null && mPtrHandler instanceof PtrHandler2
                && ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView);
    }

    /**
     * Builds ACTION_CANCEL from the last move's time and point and sends it through ViewGroup's
     * own dispatch, not this override, so only the children see it.
     */
    private void sendCancelEvent() {
        if (mHasSendCancelEvent || mLastMoveEvent == null) {
            return;
        }
        mHasSendCancelEvent = true;
        MotionEvent last = mLastMoveEvent;
        MotionEvent cancel = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_CANCEL,
                last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void movePos(float delta) {
        // The cast truncates toward zero: position 10 plus 0.9 stays 10. The clamp keeps the
        // position from going below 0.
        int to = (int) (mPtrIndicator.getCurrentPosY() + delta);
        if (to < 0) {
            to = 0;
        }
        updatePos(to);
    }

    private void updatePos(int to) {
        int last = mPtrIndicator.getCurrentPosY();
        if (to == last) {
            return;
        }
        boolean underTouch = mPtrIndicator.isUnderTouch();
        // The first real move under a finger cancels the children's gesture, because the drag now
        // moves this layout.
        if (underTouch && !mHasSendCancelEvent && Math.abs(to - last) > 0) {
            sendCancelEvent();
        }
        mPtrIndicator.setCurrentPos(to);
        // Leaving 0 from INIT enters PREPARE and tells the UI handlers before the children move.
        if (last == 0 && to > 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : uiHandlers()) {
                h.onUIRefreshPrepare(this);
            }
        }
        // With pullToRefresh on, reaching the threshold while still touching starts the refresh at
        // once instead of on release.
        if (mStatus == PTR_STATUS_PREPARE && underTouch && mPullToRefresh && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
        }
        // Children are offset by the change instead of being laid out again; in load-more mode the
        // sign flips. Example: position 30 to 50 in load more moves every child up 20px.
        int change = to - last;
        if (mMode == MODE_LOAD_MORE) {
            change = -change;
        }
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(change);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(change);
        }
        if (mFooterView != null) {
            mFooterView.offsetTopAndBottom(change);
        }
        invalidate();
        for (PtrUIHandler h : uiHandlers()) {
            h.onUIPositionChange(this, underTouch, mStatus, mPtrIndicator);
        }
        // Reaching 0 closes a COMPLETE or PREPARE cycle; LOADING is left alone.
        if (to == 0) {
            tryToNotifyReset();
        }
        // 拖回顶端后把事件重新交给内容，让列表可以接着滚动
        if (to == 0 && underTouch && mHasSendCancelEvent) {
            sendDownEvent();
        }
    }

    private void sendDownEvent() {
        MotionEvent last = mLastMoveEvent;
        if (last == null) {
            return;
        }
        // Clearing the flag lets a new cancel be sent if the finger pulls out again in the same
        // gesture.
        mHasSendCancelEvent = false;
        MotionEvent down = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_DOWN,
                last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(down);
        down.recycle();
    }

    // 刷新时通知加入的 UI 处理者；加载更多时通知尾部
    private List<PtrUIHandler> uiHandlers() {
        if (mMode == MODE_LOAD_MORE) {
            // A fresh list on each call lets handlers be added while notifications are looping
            // over it.
            List<PtrUIHandler> list = new ArrayList<PtrUIHandler>();
            if (mFooterView instanceof PtrUIHandler) {
                list.add((PtrUIHandler) mFooterView);
            }
            return list;
        }
        return new ArrayList<PtrUIHandler>(mPtrUIHandlers);
    }

    /**
     * Chooses where to settle on release. While loading, it holds at header height (pulling back
     * only if past it) or closes. In PREPARE past the threshold, it starts the refresh and opens.
     * Otherwise it closes, using the longer duration after a completed refresh.
     */
    private void onRelease() {
        if (mStatus == PTR_STATUS_LOADING) {
            if (mKeepHeaderWhenRefresh) {
                if (mPtrIndicator.getCurrentPosY() > mPtrIndicator.getHeaderHeight()) {
                    mScrollChecker.tryToScrollTo(mPtrIndicator.getHeaderHeight(), mDurationToClose);
                }
            } else {
                mScrollChecker.tryToScrollTo(0, mDurationToCloseHeader);
            }
        } else if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
            // 刷新若已在onRefreshBegin中结束，refreshComplete已收回头部
            if (mStatus == PTR_STATUS_LOADING) {
                mScrollChecker.tryToScrollTo(mKeepHeaderWhenRefresh ? mPtrIndicator.getHeaderHeight() : 0, mDurationToClose);
            }
        } else {
            mScrollChecker.tryToScrollTo(0, mStatus == PTR_STATUS_COMPLETE ? mDurationToCloseHeader : mDurationToClose);
        }
    }

    /**
     * The status becomes LOADING before any callback, so a refreshComplete called from inside
     * onRefreshBegin finds LOADING and takes effect.
     */
    private void performRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler h : uiHandlers()) {
            h.onUIRefreshBegin(this);
        }
        if (mPtrHandler == null) {
            return;
        }
        // Load-more mode is entered only after canPullUp saw a PtrHandler2, which the cast below
        // relies on.
        if (mMode == MODE_LOAD_MORE) {
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
        } else {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Only COMPLETE or PREPARE are reset, so a refresh that closes to 0 while still LOADING keeps
     * its status.
     */
    private void tryToNotifyReset() {
        if (mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) {
            for (PtrUIHandler h : uiHandlers()) {
                h.onUIReset(this);
            }
            mStatus = PTR_STATUS_INIT;
            mMode = MODE_NONE;
        }
    }

    /**
     * 刷新（或加载更多）结束，收回头部/尾部
     */
    public void refreshComplete() {
        // Does nothing unless loading, so repeated calls have no effect.
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : uiHandlers()) {
            h.onUIRefreshComplete(this, true);
        }
        // At 0 the cycle resets at once. If a finger is still down, closing waits for release,
        // where onRelease sees COMPLETE and closes with the longer duration.
        if (mPtrIndicator.getCurrentPosY() == 0) {
            tryToNotifyReset();
        } else if (!mPtrIndicator.isUnderTouch()) {
            mScrollChecker.tryToScrollTo(0, mDurationToCloseHeader);
        }
    }

    /**
     * 不用手指，直接展开头部并开始刷新
     */
    public void autoRefresh() {
        // Runs the same prepare and begin callbacks as a pull, with no touch; it works only from
        // INIT with a header.
        if (mStatus != PTR_STATUS_INIT || mHeaderView == null) {
            return;
        }
        mMode = MODE_REFRESH;
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : uiHandlers()) {
            h.onUIRefreshPrepare(this);
        }
        performRefresh();
        // Posted so it runs after this call returns. updateEndHeight in refresh mode reads the
        // header's measured height, and nothing opens if refreshComplete has already ended the
        // load.
        post(new Runnable() {
            @Override
            public void run() {
                updateEndHeight();
                if (mStatus == PTR_STATUS_LOADING) {
                    mScrollChecker.tryToScrollTo(mPtrIndicator.getOffsetToRefresh(), mDurationToCloseHeader);
                }
            }
        });
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /**
     * Duplicates are skipped, so each UI handler is notified once per step.
     */
    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        if (!mPtrUIHandlers.contains(ptrUIHandler)) {
            mPtrUIHandlers.add(ptrUIHandler);
        }
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null && header != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        // Default params give full width and natural height, matching how onMeasure sizes
        // non-content children.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        addView(header);
    }

    public void setFooterView(View footer) {
        if (mFooterView != null && footer != null && mFooterView != footer) {
            removeView(mFooterView);
        }
        if (footer.getLayoutParams() == null) {
            footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mFooterView = footer;
        addView(footer);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Finger movement is divided by this value before it moves the position.
     */
    public void setResistance(float resistance) {
        mPtrIndicator.setResistance(resistance);
    }

    /**
     * The refresh threshold becomes this ratio times the current header or footer height.
     */
    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mPtrIndicator.setRatioOfHeaderHeightToRefresh(ratio);
    }

    public int getOffsetToRefresh() {
        return mPtrIndicator.getOffsetToRefresh();
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    /**
     * true：拉过刷新位置立即刷新；false：松手后才刷新
     */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public boolean isPullToRefresh() {
        return mPullToRefresh;
    }

    public void setCanPullToRefresh(boolean canPullToRefresh) {
        mCanPullToRefresh = canPullToRefresh;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending settle animation so it does not keep moving children after detach.
        mScrollChecker.abort();
    }

    /**
     * 松手后把位置平滑移到目标处（每帧走一步）
     */
    private class ScrollChecker implements Runnable {
        private final Scroller mScroller = new Scroller(getContext());
        private int mLastY;
        private boolean mRunning;

        /**
         * Each frame takes the Scroller's step since the last frame and feeds it to movePos.
         * Children offsets, status changes and UI callbacks therefore follow the same path as a
         * drag.
         */
        public void run() {
            // finish is read before applying the step, so the last frame's movement is still
            // applied before stopping.
            boolean finish = !mScroller.computeScrollOffset() || mScroller.isFinished();
            int y = mScroller.getCurrY();
            int delta = y - mLastY;
            mLastY = y;
            if (delta != 0) {
                movePos(delta);
            }
            if (finish) {
                mRunning = false;
                // Arriving at 0 ends a COMPLETE or PREPARE cycle.
                if (mPtrIndicator.getCurrentPosY() == 0) {
                    tryToNotifyReset();
                }
            } else {
                postOnAnimation(this);
            }
        }

        void abort() {
            if (mRunning) {
                mScroller.forceFinished(true);
                removeCallbacks(this);
                mRunning = false;
            }
        }

        /**
         * The Scroller always runs from 0 by to minus from, which is why mLastY is reset. Example:
         * from 150 to a header height of 100 scrolls by -50. An equal start and target skips the
         * animation but still resets at 0.
         */
        void tryToScrollTo(int to, int duration) {
            int from = mPtrIndicator.getCurrentPosY();
            if (from == to) {
                if (to == 0) {
                    tryToNotifyReset();
                }
                return;
            }
            abort();
            mLastY = 0;
            mScroller.startScroll(0, 0, 0, to - from, duration);
            mRunning = true;
            postOnAnimation(this);
        }
    }
}
