/*
 * Contract for a touch handler that reports drag and scale state to a gesture listener.
 */
package com.neusoft.libuicustom.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
