/*
 * A vertical LinearLayout holding an inflated header above a view made by the subclass. Once
 * sized, a negative top padding equal to the header height hides the header, and pulling sets a
 * negative scrollY that brings it into view. onInterceptTouchEvent takes a downward drag past
 * touch slop when the subclass reports it is at the start. onTouchEvent maps finger travel through
 * friction to scroll and swaps labels. On release it either opens at header height and calls the
 * listener, or animates back. onRefreshComplete stamps the update time and closes.
 */
package com.neusoft.snap.views.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.snap.R;

/**
 * 下拉刷新容器的基类：头部藏在可刷新 view 之上，可刷新 view 到顶时下拉露出头部，
 * 拉过头部高度松手开始刷新并回调 OnRefreshListener，onRefreshComplete 后收起。
 * 布局里写在本 view 中的子 view 放进可刷新 view。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

    /**
     * Finger travel is divided by this: a 200px drag scrolls 100px.
     */
    private static final float FRICTION = 2.0f;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final View mHeaderView;
    private final ProgressBar mProgressBar;
    private final TextView mTipsTextView;
    private final TextView mLastUpdatedTextView;
    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    /**
     * Stays 0 until the first size change measures the header, and no refresh can start while it
     * is 0.
     */
    private int mHeaderHeight;
    private final int mTouchSlop;
    private float mInitialY;
    private float mLastY;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
        mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);
        // super.addView skips the override below, so the header and refreshable view become this
        // layout's own children, header first.
        super.addView(mHeaderView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resetHeader();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新 view 是否已到顶部，可以开始下拉
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Children added later, such as those inflated from layout, go into the refreshable view when
     * it is a ViewGroup. The constructor's own adds call super directly.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header height is read here because it is only known after measuring. The padding
        // change is posted to run after the current layout pass.
        if (mHeaderView.getMeasuredHeight() != mHeaderHeight) {
            mHeaderHeight = mHeaderView.getMeasuredHeight();
            post(new Runnable() {
                @Override
                public void run() {
                    setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
                }
            });
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 刷新结束：收起头部并记下更新时间
     */
    public void onRefreshComplete() {
        // The timestamp is set only when a refresh was running, while the header is reset and
        // closed in every case.
        if (mRefreshing) {
            mRefreshing = false;
            setLastUpdatedLabel(android.text.format.DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()));
        }
        resetHeader();
        smoothScrollTo(0);
    }

    private void resetHeader() {
        mProgressBar.setVisibility(View.GONE);
        mTipsTextView.setText(mPullLabel);
    }

    /**
     * Cancelling the old animator stops two animations from setting scrollY at once; the new one
     * runs from the current scrollY to y over 200 ms.
     */
    private void smoothScrollTo(int y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No interception while refreshing, so the refreshable view keeps its own touches.
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the drag starts once the total pull passes
                // touch slop.
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    mLastY = event.getY();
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
        if (mRefreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                // Claims the gesture only when the view is at its start; otherwise later events
                // are not sent here.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    // min(0, ...) keeps the scroll from going past rest. Example: down at 100 and
                    // now at 340 with friction 2 gives scroll -120. With a header of 100, the
                    // label switches to release.
                    int scroll = Math.min(0, Math.round((mInitialY - event.getY()) / FRICTION));
                    scrollTo(0, scroll);
                    mTipsTextView.setText(-scroll >= mHeaderHeight && mHeaderHeight > 0 ? mReleaseLabel : mPullLabel);
                    mLastY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A refresh starts only when pulled at least the header height and a listener
                    // exists. The header then rests fully shown at -mHeaderHeight.
                    if (mHeaderHeight > 0 && -getScrollY() >= mHeaderHeight && mOnRefreshListener != null) {
                        mRefreshing = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mTipsTextView.setText(mRefreshingLabel);
                        smoothScrollTo(-mHeaderHeight);
                        // The listener runs after the state and animation are set, so calling
                        // onRefreshComplete from inside it closes the header at once.
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedTextView.setText(label);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        mTipsTextView.setTypeface(tf);
        mLastUpdatedTextView.setTypeface(tf);
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        mProgressBar.setIndeterminateDrawable(imageDrawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // While refreshing, the tip shows the refreshing label, so only the stored text changes.
        if (!mRefreshing) {
            mTipsTextView.setText(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
