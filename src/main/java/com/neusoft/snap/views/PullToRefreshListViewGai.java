/*
 * Turns a ListView into a pull-to-refresh list. init measures a header once, hides it with a
 * negative top padding equal to its height and adds it as the first, unselectable row. onScroll
 * records the first visible position, and onTouchEvent only begins a pull while that position is
 * 0. The drag distance, divided by RATIO, moves mState from DONE to PULL_TO_REFRESH to
 * RELEASE_TO_REFRESH, and lifting the finger in the last state switches to REFRESHING and calls
 * the listener. changeHeaderViewByState keeps the header's padding, spinner and label in step with
 * mState, and onRefreshComplete brings it back to DONE.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.snap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表：列表在顶部时下拉露出头部，拉过头部高度松手开始刷新（OnRefreshListener.onRefresh），
 * 加载完由 onRefreshComplete 收起。外部若另设滚动监听，需把 onScroll/onScrollStateChanged 转给本类。
 */
public class PullToRefreshListViewGai extends ListView implements AbsListView.OnScrollListener {

    private static final int RELEASE_TO_REFRESH = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    // 手指移动距离与头部移动距离之比
    private static final int RATIO = 3;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mHeadView;
    private ProgressBar mProgressBar;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    /**
     * Natural header height in pixels, measured in init. Both the hiding padding and the release
     * threshold come from it.
     */
    private int mHeadContentHeight;
    /**
     * First visible adapter position, kept current by onScroll. A value of 0 means the header row
     * is at the top, which is the only time a pull may start.
     */
    private int mFirstItemIndex;
    /**
     * True once mStartY holds where the current pull began. It is cleared on ACTION_UP/CANCEL so
     * the next gesture records a new start.
     */
    private boolean mIsRecored;
    private int mStartY;
    private int mState = DONE;
    private int mScrollState = SCROLL_STATE_IDLE;
    private OnRefreshListener mRefreshListener;

    public PullToRefreshListViewGai(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListViewGai(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListViewGai(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the parent without attaching gives the header's root layout params for
        // the list, which measureView then reads.
        mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
        mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
        // The header has not been laid out yet, so it is measured by hand. Without this the height
        // would read 0, and the header would neither hide nor give a threshold.
        measureView(mHeadView);
        mHeadContentHeight = mHeadView.getMeasuredHeight();
        // Minus the height pushes the content out of sight. For example, a 60 px header gets
        // padding -60 and takes no visible space.
        mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
        addHeaderView(mHeadView, null, false);
        // The list keeps only one scroll listener, so a later setOnScrollListener call would
        // replace this one and mFirstItemIndex would stop updating.
        setOnScrollListener(this);
        changeHeaderViewByState();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(p);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so a fixed p.width is used exactly and
        // any other width is left to the content.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        // A fixed layout height is honoured exactly. Wrap or match height is measured unbounded,
        // so the content's natural height is reported.
        int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Record the start only at the top and only once per gesture, so a repeated
                    // DOWN does not reset it.
                    if (mFirstItemIndex == 0 && !mIsRecored) {
                        mIsRecored = true;
                        mStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released before the threshold: the header snaps back to hidden and no
                    // refresh happens.
                    if (mState == PULL_TO_REFRESH) {
                        mState = DONE;
                        changeHeaderViewByState();
                    } else if (mState == RELEASE_TO_REFRESH) {
                        mState = REFRESHING;
                        changeHeaderViewByState();
                        mRefreshListener.onRefresh();
                    }
                    mIsRecored = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // 列表仍在惯性滚动时不开始下拉
                    if (!mIsRecored && mFirstItemIndex == 0 && mScrollState != SCROLL_STATE_FLING) {
                        mIsRecored = true;
                        mStartY = tempY;
                    }
                    if (mState != REFRESHING && mIsRecored) {
                        // Example: a 240 px finger move with RATIO 3 gives 80, which is past a 60
                        // px header. Moving back above the start gives a negative value.
                        int distance = (tempY - mStartY) / RATIO;
                        if (mState == RELEASE_TO_REFRESH) {
                            // Keeps the list pinned to its top while the header is pulled, so the
                            // drag moves the header rather than the rows.
                            setSelection(0);
                            if (distance < mHeadContentHeight && distance > 0) {
                                mState = PULL_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (distance <= 0) {
                                mState = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (mState == PULL_TO_REFRESH) {
                            setSelection(0);
                            if (distance >= mHeadContentHeight) {
                                mState = RELEASE_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (distance <= 0) {
                                mState = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (mState == DONE && distance > 0) {
                            mState = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                        if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
                            // Padding follows the finger. Distance 20 with a 60 px header gives
                            // -40 and shows 20 px; distance 80 gives +20 and stretches the header
                            // beyond its natural height.
                            mHeadView.setPadding(0, distance - mHeadContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // The event is passed on in every case, so normal scrolling and clicks still work
        // alongside the pull handling.
        return super.onTouchEvent(event);
    }

    private void changeHeaderViewByState() {
        switch (mState) {
            case RELEASE_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.pull_to_refresh_release_label);
                break;
            case PULL_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case REFRESHING:
                // Zero padding shows the header at exactly its natural height while refreshing.
                mHeadView.setPadding(0, 0, 0, 0);
                mProgressBar.setVisibility(View.VISIBLE);
                mTipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            case DONE:
                mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
                mProgressBar.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
        }
    }

    /**
     * Until a listener is set, onTouchEvent skips all pull handling and the header never opens.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * 刷新结束：收起头部并记下更新时间
     */
    public void onRefreshComplete() {
        // Forcing DONE from any state hides the header, even in the middle of a pull.
        mState = DONE;
        mLastUpdatedTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        changeHeaderViewByState();
    }
}
