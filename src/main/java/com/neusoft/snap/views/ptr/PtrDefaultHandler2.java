/*
 * Default load-more rule for the pull container: pulling up is allowed only when the content sits
 * at its bottom.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * 默认的上拉判断：内容已到底部（不能再向下滚动）时才可以上拉加载更多。
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        // Direction 1 asks about scrolling down, and false means the bottom is reached; the frame
        // and footer arguments are not used.
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return checkContentCanBePulledUp(frame, content, footer);
    }
}
