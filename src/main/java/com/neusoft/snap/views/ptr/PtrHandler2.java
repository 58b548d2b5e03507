package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * 处理加载更多 option
 */
public interface PtrHandler2 extends PtrHandler {

    // 检查是否可以加载更多
    public boolean checkCanDoLoadMore(final PtrFrameLayout frame, final View content, final View footer);

    // 开始加载
    public void onLoadMoreBegin(final PtrFrameLayout frame);

}
