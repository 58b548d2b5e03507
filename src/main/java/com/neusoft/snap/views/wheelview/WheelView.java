/*
 * Draws adapter item views itself, without adding them as children, stacking rows around the
 * vertical center with mScrollingOffset as a sub-item shift. Drags and flings from a
 * GestureDetector feed doScroll, which turns the accumulated offset into whole-item steps of
 * mCurrentItem and keeps the remainder. A Scroller driven by mScrollRunnable animates flings,
 * animated selection and justify, which snaps to the nearest row. Item height comes from the
 * current item and is cached until invalidateWheel. Listeners hear item changes, scroll start and
 * finish, and taps mapped to an index.
 */
package com.neusoft.snap.views.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.neusoft.snap.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示适配器的若干项，上下拖动或快速滑动后停在整项，中间一项为当前项；
 * 当前项改变、滚动开始/结束、点击项时通知相应监听。
 */
public class WheelView extends View {

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = 5;
    private int mTextSize = 16;
    private boolean mCyclic = false;
    /**
     * 0 means not yet measured; getItemHeight then tries to measure, falling back to the view
     * height divided by the visible count.
     */
    private int mItemHeight = 0;
    /**
     * Pixel shift of the drawn rows from their rest place; positive moves them down, toward
     * earlier items.
     */
    private int mScrollingOffset;
    private boolean mIsScrollingPerformed;
    /**
     * The last Scroller value already consumed. Each animation restarts from 0, so frame deltas
     * are differences from this value.
     */
    private int mLastScrollY;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Used only as the parent argument when the adapter creates item views; it is not attached to
     * this view.
     */
    private final FrameLayout mItemParent;
    private final Paint mLinePaint = new Paint();
    private final Paint mShadePaint = new Paint();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    /**
     * Any adapter change clears the cached height, then measures and draws again.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int currY = mScroller.getCurrY();
            // Delta is last minus current, so a Scroller moving to positive y gives negative
            // offsets and later items. This matches setCurrentItem scrolling a positive distance
            // for a higher index.
            int delta = mLastScrollY - currY;
            mLastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // Once the Scroller stops, a leftover offset over 1px snaps to a row; otherwise
            // scrolling ends.
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (Math.abs(mScrollingOffset) > 1) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mItemParent = new FrameLayout(context);
        mLinePaint.setColor(Color.parseColor("#CCCCCC"));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mShadePaint.setColor(Color.parseColor("#88FFFFFF"));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running animation so the finger takes over.
                if (mIsScrollingPerformed) {
                    mScroller.forceFinished(true);
                    removeCallbacks(mScrollRunnable);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so negating it follows the
                // finger: dragging down gives a positive offset and earlier items.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                // Integer.MAX_VALUE bounds let the fling run freely; doScroll limits the offset at
                // the ends of a non-cyclic wheel.
                int maxY = 0x7FFFFFFF;
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -maxY, maxY);
                post(mScrollRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mItemHeight > 0) {
                    // The tap's distance from center is rounded to whole items. Example: item
                    // height 40 and a tap 70px below center give (70+20)/40 = 2, two items after
                    // the current one.
                    int distance = (int) e.getY() - getHeight() / 2;
                    int items = (distance + (distance > 0 ? mItemHeight / 2 : -mItemHeight / 2)) / mItemHeight;
                    int index = mCurrentItem + items;
                    // Taps beyond the ends of a non-cyclic wheel report nothing; on a cyclic wheel
                    // the index wraps.
                    if (isValidItemIndex(index)) {
                        index = normalize(index);
                        for (OnWheelClickedListener l : mClickingListeners) {
                            l.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Moving the observer from the old adapter to the new one means only the current adapter's
        // changes are heard.
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        invalidateWheel();
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        invalidateWheel();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        invalidateWheel();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        // Out-of-range indexes are dropped unless the wheel is cyclic, where they wrap: with 10
        // items, -1 becomes 9.
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = normalize(index);
        }
        if (index == mCurrentItem) {
            return;
        }
        // Animated selection scrolls whole items through mScrollRunnable. doScroll then updates
        // mCurrentItem and fires the change listeners as rows pass.
        if (animated) {
            int itemsToScroll = index - mCurrentItem;
            startScrolling();
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight(), 400);
            post(mScrollRunnable);
        } else {
            // Immediate selection drops any partial offset before notifying.
            mScrollingOffset = 0;
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener l : mChangingListeners) {
                l.onChanged(this, old, mCurrentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.remove(listener);
    }

    public void invalidateWheel() {
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Wraps any int into 0 to count-1: with count 10, -13 becomes 7 and 23 becomes 3. Every caller
     * first checks that the count is above 0.
     */
    private int normalize(int index) {
        int count = mViewAdapter.getItemsCount();
        while (index < 0) {
            index += count;
        }
        return index % count;
    }

    private boolean isValidItemIndex(int index) {
        return mViewAdapter != null && mViewAdapter.getItemsCount() > 0
                && (mCyclic || (index >= 0 && index < mViewAdapter.getItemsCount()));
    }

    private View getItemView(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return null;
        }
        if (!isValidItemIndex(index)) {
            // Rows beyond the ends of a non-cyclic wheel draw the adapter's empty item.
            return mViewAdapter.getEmptyItem(null, mItemParent);
        }
        // null is passed as the view to reuse, so the adapter builds each row anew.
        return mViewAdapter.getItem(normalize(index), null, mItemParent, mTextSize);
    }

    private void measureItem(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A fixed layout height is kept exactly, otherwise the item takes its natural height.
        // Laying it out at 0,0 lets onDraw place it by translating the canvas.
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private int getItemHeight() {
        if (mItemHeight == 0) {
            // Every row is drawn at this one height, taken from the current item's view.
            View item = getItemView(mCurrentItem);
            if (item != null) {
                measureItem(item, Math.max(getWidth(), 1));
                mItemHeight = item.getMeasuredHeight();
            }
        }
        // Example fallback: a view height of 250 with 5 visible items gives 50.
        return mItemHeight == 0 ? getHeight() / Math.max(mVisibleItems, 1) : mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemHeight = 0;
        View item = getItemView(mCurrentItem);
        int itemHeight = 0;
        if (item != null) {
            measureItem(item, Math.max(width, 1));
            itemHeight = item.getMeasuredHeight();
            mItemHeight = itemHeight;
        }
        // The wanted height is the visible count times the item height; EXACTLY replaces it and
        // AT_MOST caps it.
        int height = itemHeight * mVisibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        int center = getHeight() / 2;
        // One extra row on each side fills the edges while rows are shifted; with 5 visible, rows
        // -3 to 3 are drawn.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            View item = getItemView(mCurrentItem + i);
            if (item == null) {
                continue;
            }
            measureItem(item, getWidth());
            // Row i is placed relative to the centered current row, then shifted by the scroll
            // offset.
            int top = center - itemHeight / 2 + i * itemHeight + mScrollingOffset;
            int save = canvas.save();
            canvas.translate(0, top);
            item.draw(canvas);
            canvas.restoreToCount(save);
        }
        // 上下渐隐和中间选中线
        canvas.drawRect(0, 0, getWidth(), center - itemHeight / 2, mShadePaint);
        canvas.drawRect(0, center + itemHeight / 2, getWidth(), getHeight(), mShadePaint);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null) {
            return true;
        }
        // During moves the parent is asked not to take the gesture, so vertical drags stay with
        // the wheel.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // An up event the detector did not handle, or one after the Scroller has stopped, snaps to
        // the nearest row. After a fling, mScrollRunnable snaps once the fling ends.
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * The flag makes scroll-start listeners fire once per scroll until finishScrolling clears it.
     */
    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        mScrollingOffset = 0;
        invalidate();
    }

    // 滚到最近的整项
    private void justify() {
        // Skipped while an animation runs; mScrollRunnable calls it again when that ends.
        if (!mScroller.isFinished()) {
            return;
        }
        int itemHeight = getItemHeight();
        int offset = mScrollingOffset;
        // An offset past half an item aims at the neighboring row instead. The Scroller distance
        // equals the offset because mScrollRunnable negates deltas: an offset of -15 scrolls by
        // -15 and feeds doScroll +15, bringing it to 0.
        if (Math.abs(offset) > itemHeight / 2) {
            offset += offset > 0 ? -itemHeight : itemHeight;
        }
        if (Math.abs(offset) > 1) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, offset, 200);
            post(mScrollRunnable);
        } else {
            finishScrolling();
        }
    }

    /**
     * Converts the accumulated offset into whole steps of mCurrentItem, plus one more when the
     * remainder passes half an item, and keeps the rest as offset. Example: item height 40,
     * current item 5, non-cyclic, offset 70. That gives count 1 and pos 4; fixPos 30 is over 20,
     * so pos becomes 3 and count 2. The offset becomes 70 - 80 = -10, with current item 3.
     */
    private void doScroll(int delta) {
        mScrollingOffset += delta;
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        int count = mScrollingOffset / itemHeight;
        int pos = mCurrentItem - count;
        int itemCount = mViewAdapter.getItemsCount();
        int fixPos = mScrollingOffset % itemHeight;
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (mCyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            pos = normalize(pos);
        } else {
            // Non-cyclic ends clamp the selection to the first or last item, and count becomes
            // only the items actually passed.
            if (pos < 0) {
                count = mCurrentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = mCurrentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }
        // Saved because setCurrentItem(pos, false) sets mScrollingOffset to 0.
        int offset = mScrollingOffset;
        if (pos != mCurrentItem) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        mScrollingOffset = offset - count * itemHeight;
        // An offset above the view height is folded into the range from one to two view heights.
        if (mScrollingOffset > getHeight()) {
            mScrollingOffset = mScrollingOffset % getHeight() + getHeight();
        }
        if (!mCyclic) {
            // 两端不能越过
            if (mCurrentItem == 0 && mScrollingOffset > itemHeight / 2) {
                mScrollingOffset = itemHeight / 2;
            } else if (mCurrentItem == itemCount - 1 && mScrollingOffset < -itemHeight / 2) {
                mScrollingOffset = -itemHeight / 2;
            }
        }
    }
}
