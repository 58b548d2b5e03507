package com.neusoft.snap.views.wheelview;

/**
 * @Description: Wheel clicked listener interface. The listener's callback method is invoked each time
 * when item of wheel is clicked.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when item of wheel is clicked.
     *
     * @param wheel
     *            the wheel view
     * @param itemIndex
     *            the index of clicked item 
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
