/*
 * Receives drag offsets, fling start and velocity, and scale factor with focus point.
 */
package com.neusoft.libuicustom.photoview.gestures;

public interface OnGestureListener {
    void onDrag(float dx, float dy);
    void onFling(float startX, float startY, float velocityX, float velocityY);
    void onScale(float scaleFactor, float focusX, float focusY);
}
