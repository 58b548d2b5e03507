/*
 * Base PtrHandler that allows a refresh pull only when the content view cannot scroll further up,
 * that is, when it is at its top.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * 默认的下拉判断：内容已到顶部（不能再向上滚动）时才可以下拉刷新。
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        // -1 asks about scrolling up, so this is true while earlier content remains above.
        return view.canScrollVertically(-1);
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // Decides from the content view alone; frame and header are not consulted.
        return !canChildScrollUp(content);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
