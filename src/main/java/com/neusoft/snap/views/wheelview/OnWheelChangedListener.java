package com.neusoft.snap.views.wheelview;

/**
 * @Description: Wheel changed listener interface. The listener's callback method is invoked each time the wheel
 *               changes. 
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed.
     *
     * @param wheel
     *            the wheel view whose state has changed
     * @param oldValue
     *            the old wheel value
     * @param newValue
     *            the new wheel value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
