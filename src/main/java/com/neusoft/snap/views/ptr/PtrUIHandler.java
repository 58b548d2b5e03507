package com.neusoft.snap.views.ptr;

import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

/**
*
* PtrUIhandler 主要让UI实现此接口即可，处理UI。
*/
public interface PtrUIHandler {
    // 重置 UI 状态
    public void onUIReset(PtrFrameLayout frame);
    // 准备刷新 UI 状态
    public void onUIRefreshPrepare(PtrFrameLayout frame);
    // 开始刷新 UI 状态
    public void onUIRefreshBegin(PtrFrameLayout frame);
    // 刷新完成 UI 状态
    public void onUIRefreshComplete(PtrFrameLayout frame,boolean pullBack);
    // 位置发生改变 UI 状态
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

}
