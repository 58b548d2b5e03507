/*
 * Callbacks a pull-to-refresh frame uses to ask whether a refresh may start and then start it.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

public interface PtrHandler {
    // 检查是否可以进行刷新
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);
    // 开始刷新
    public void onRefreshBegin(final PtrFrameLayout frame);
}
