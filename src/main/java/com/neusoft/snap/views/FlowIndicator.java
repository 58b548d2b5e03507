package com.neusoft.snap.views;

import android.view.View;

/**
 * 指示器下注接口，主要以界面水平移动同步指示器等工作为任务。
 *
 */
public interface FlowIndicator {
    /**
     * 设置工作区。
     *
     * @param workspace
     */
    void setWorkspace(Workspace workspace);

    /**
     * 滚动坐标发生改变。
     *
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * 屏幕发生改变。
     *
     * @param view   屏幕
     * @param screen 当前页序号
     */
    void onScreenChanged(View view, int screen);

}
