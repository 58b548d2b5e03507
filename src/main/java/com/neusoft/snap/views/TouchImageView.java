/*
 * Image view that adds pinch zoom between 1x and 4x, drag panning and double-tap zoom on top of a
 * fit-to-center display. The drawn matrix is always the base matrix (drawable fitted and centered
 * in the view) followed by a supplementary matrix that holds the user's zoom and pan. Gesture
 * callbacks change only the supplementary matrix and then call applyMatrix. applyMatrix corrects
 * the translation so the image stays centered along any axis where it is smaller than the view,
 * and leaves no gap along any axis where it is larger. Single taps are turned into normal clicks.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1~4 倍）、拖动、双击放大/还原，单击仍触发点击监听。
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Drawable fitted into the current view size; rebuilt on size or drawable change.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan on top of the base; reset to identity means fitted with no zoom.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Calls super directly because setImageMatrix only takes effect in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Lets a pinch act only if it moves toward the allowed range, so at 4x only
                // shrinking works and at 1x only growing.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the step so the result stays in 1..4. At scale 3.5 a factor of 1.5
                    // becomes 4/3.5 ≈ 1.143, landing exactly on 4.
                    factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mScaleDetector.isInProgress()) {
                    // Scroll distances are old position minus new, so they are negated to move the
                    // image with the finger; pans are ignored during a pinch.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in: back to the fitted view. At fit: 2x around the tapped point.
                if (getScale() > MIN_SCALE) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // The supplementary matrix only receives uniform scales and translations, so its X scale
        // equals the zoom relative to the fitted size.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can call this before field initializers run, when the matrix is
        // still null; the base is built later by setFrame.
        if (mSuppMatrix != null) {
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Rebuilds the fit whenever the frame is set, so a size change refits the image.
        updateBaseMatrix();
        return changed;
    }

    // 图片按 fitCenter 放进视图
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Without a drawable or a laid-out width there is nothing to fit yet.
        if (d == null || getWidth() == 0 || mBaseMatrix == null) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    // 限制拖动范围：图片比视图小时居中，比视图大时不留空白
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        float dx = 0;
        float dy = 0;
        // Example for a 1000 px wide view: an 800 px image whose left edge is at 50 gets dx = 100
        // - 50 = 50, which centers it. A 1500 px image whose left edge is at 20 gets dx = -20,
        // which closes the gap on the left.
        if (mRect.width() <= getWidth()) {
            dx = (getWidth() - mRect.width()) / 2 - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.height() <= getHeight()) {
            dy = (getHeight() - mRect.height()) / 2 - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        // The correction goes into the supplementary matrix so it persists into the next gesture,
        // and the draw matrix is then rebuilt from it.
        mSuppMatrix.postTranslate(dx, dy);
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed, asks the parent not to steal moves, so panning inside a paging parent does
        // not turn pages. At 1x the parent may still take the gesture.
        if (getScale() > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes, so both detectors see the whole gesture from the first down.
        return true;
    }
}
