/*
 * Extends ListView with a pull-down header and a pull-up footer whose visible size follows the
 * finger. onTouchEvent grows the header height or the footer's bottom margin by finger travel
 * divided by 1.8. On release it starts a refresh or load if a threshold was passed, then animates
 * the size back through a Scroller that computeScroll applies frame by frame. Callers hear about
 * refreshes and loads through IXListViewListener and must end each round with stopRefresh or
 * stopLoadMore. The view listens to its own scrolling and forwards those events to any listener
 * set through setOnScrollListener.
 */
package com.neusoft.libuicustom.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.neusoft.libuicustom.R;

/**
 * 可下拉刷新、上拉加载更多的 ListView：在顶部下拉露出头部，超过头部高度松手刷新；
 * 在底部上拉（或开启自动加载时滚到底部）加载更多；结果通过 IXListViewListener 回调。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * mScrollBack holds one of these two values to tell computeScroll whether the running Scroller
     * animation drives the header height or the footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Footer bottom margin, in pixels, beyond which releasing starts a load.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this value, so a 90 px drag moves the header or footer by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * State values shared by header and footer: NORMAL shows the pull hint, READY shows the
     * release hint (with the header arrow turned 180 degrees), and REFRESHING shows the progress
     * bar.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Raw screen Y of the previous touch event. -1 means there is no previous event, and it is set
     * back to -1 after every action other than down or move.
     */
    private float mLastY = -1;
    private final Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListener;
    /**
     * Updated on each onScroll and compared with the last visible position to decide whether the
     * list is at its bottom.
     */
    private int mTotalItemCount;
    private int mScrollBack;

    // 头部
    private LinearLayout mHeader;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Height of the header content once laid out. It stays 0 until the layout listener measures
     * it, and while it is 0 pulling never reaches READY.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    /**
     * True from startRefresh until stopRefresh. During that time the header keeps its full height
     * and dragging does not change its state.
     */
    private boolean mPullRefreshing = false;

    // 尾部
    private LinearLayout mFooter;
    private View mFooterContent;
    private ImageView mFooterArrow;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private int mFooterState = STATE_NORMAL;
    private boolean mEnablePullLoad = true;
    private boolean mAutoLoadEnable = false;
    private boolean mPullLoading = false;
    /**
     * Guards setAdapter so the footer is added only once.
     */
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Calls the superclass directly because the overridden setOnScrollListener only stores the
        // outside listener; this makes the view itself receive every scroll event.
        super.setOnScrollListener(this);
        mHeader = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, null);
        // The header starts at height 0, so it stays hidden until a pull or autoRefresh gives it
        // height.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeader.findViewById(R.id.header_content);
        mHeaderArrow = (ImageView) mHeader.findViewById(R.id.header_arrow);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.header_progressbar);
        mHeaderHint = (TextView) mHeader.findViewById(R.id.header_hint_text);
        mHeaderTime = (TextView) mHeader.findViewById(R.id.header_hint_time);
        addHeaderView(mHeader, null, false);

        mFooter = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
        mFooterContent = mFooter.getChildAt(0);
        mFooterArrow = (ImageView) mFooter.findViewById(R.id.footer_arrow);
        mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.footer_progressbar);
        mFooterHint = (TextView) mFooter.findViewById(R.id.footer_hint_text);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // Waits for the first layout that gives the header content a real height, records it as
        // the refresh threshold, and removes itself so later layouts do not change it.
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mHeaderContent.getHeight() > 0) {
                    mHeaderHeight = mHeaderContent.getHeight();
                    mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 尾部最后加入，保证在列表最下方
        if (!mIsFooterReady) {
            // Only the first call adds the footer, so calling setAdapter again does not stack more
            // footers.
            mIsFooterReady = true;
            addFooterView(mFooter);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE rather than GONE, so the header content keeps its layout space.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling hides the footer content and removes the click that would start a load.
        // Enabling also clears an unfinished load flag and resets the footer to NORMAL.
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooter.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /**
     * 不用手指，直接展开头部并刷新
     */
    public void autoRefresh() {
        // Posted to run later on the UI thread. If the header has still not been measured by then,
        // the header_height dimension is used instead.
        post(new Runnable() {
            @Override
            public void run() {
                if (mHeaderHeight == 0) {
                    mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
                }
                setHeaderVisibleHeight(mHeaderHeight);
                if (mEnablePullRefresh && !mPullRefreshing) {
                    // Sets READY only when the height is positive. startRefresh then moves the
                    // state to REFRESHING and calls onRefresh.
                    setHeaderState(mHeaderHeight > 0 ? STATE_READY : STATE_NORMAL);
                    startRefresh();
                }
            }
        });
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // The flag is cleared first because resetHeaderHeight keeps a full header while
            // refreshing; only afterwards does the header shrink back to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignores requests while a load runs, so a click, a release past the threshold and
        // auto-load at the bottom together produce one onLoadMore per round until stopLoadMore.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_REFRESHING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        android.view.ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Negative heights clamp to 0, so pushing the header up past closed just leaves it hidden.
        lp.height = Math.max(height, 0);
        mHeader.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // A call with the current state returns early, so a drag that stays READY does not reset
        // text and arrow on every move.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.header_hint_refresh_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
            mHeaderHint.setText(state == STATE_READY ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        mFooterState = state;
        mFooterProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        mFooterArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mFooterHint.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mFooterHint.setText(state == STATE_READY ? R.string.footer_hint_load_ready : R.string.footer_hint_load_normal);
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Also clamps to 0: the bottom margin serves as the footer's pull distance and never goes
        // negative.
        lp.bottomMargin = Math.max(height, 0);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // READY needs the visible height to exceed the measured header height. With a 150 px
            // header, a 300 px drag adds about 166 and turns READY, while a 270 px drag gives 150
            // and stays NORMAL.
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight && mHeaderHeight > 0 ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned to its first row, so the growing header stays in view instead of
        // the list scrolling.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // During a refresh, a header at or below full height is left as is; only an over-pulled
        // header animates back to full height.
        if (mPullRefreshing && height <= mHeaderHeight) {
            return;
        }
        // Example: while refreshing, with the header at 300 and full height 200, it animates from
        // 300 by -100 over 400 ms. When not refreshing, it animates to 0.
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // Example: pulling up 108 px adds 60 to the margin, which exceeds 50 and shows the
            // ready hint.
            setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the previous Y when no earlier event is recorded, so the first move after a reset
        // measures from its own position.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the move when the first row shows and the header is already
                // open or the finger moves down. Otherwise the footer takes it at the last row
                // when it is open or the finger moves up.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Negated so that upward finger travel, a negative delta, grows the footer
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // On release at the top, a READY header starts the refresh before
                    // resetHeaderHeight runs. The reset then sees the refreshing flag and settles
                    // at full height instead of closing.
                    if (mEnablePullRefresh && !mPullRefreshing && mHeaderState == STATE_READY) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // At the bottom, a load starts only if the margin passed 50 px, and the margin
                    // then animates back to 0 either way.
                    if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current value to whichever target mScrollBack names,
        // and requests another frame until the animation finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the outside listener without registering it; the view stays its own scroll
        // listener and forwards to this one.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // With auto-load on, coming to rest with the last position (the footer row) visible starts
        // a load without a pull.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mAutoLoadEnable
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding, for the bottom test in onTouchEvent.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
