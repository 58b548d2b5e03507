package com.neusoft.snap.views.wheelview;

/**
 * @Description: Wheel scrolled listener interface. The listener's callback methods are invoked
 * when wheel is scrolled. The "onScrollingStarted" method is called when scrolling started.
 * As soon as wheel scrolling is ended the "onScrollingFinished" method is called.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel
     *            the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel
     *            the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
