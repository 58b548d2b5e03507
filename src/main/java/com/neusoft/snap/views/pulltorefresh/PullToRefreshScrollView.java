/*
 * A pull-to-refresh container whose refreshable view is a ScrollView that fills its viewport;
 * pulling may begin only when that ScrollView is at its top.
 */
package com.neusoft.snap.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView，布局中的内容放进内部的 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A scrollY of 0 means the top of the content is showing.
        return getRefreshableView().getScrollY() == 0;
    }
}
