/*
 * Gives the six SwipeLayout.SwipeListener callbacks empty bodies, so a subclass overrides only the
 * events it needs.
 */
package com.neusoft.snap.views;

/**
 * SwipeLayout.SwipeListener 的空实现，子类只覆盖需要的回调。
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
    }
}
