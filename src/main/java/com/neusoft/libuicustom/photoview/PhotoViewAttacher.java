/*
 * Adds zoom and pan to an ImageView by switching it to matrix scale type and driving its image
 * matrix from touch input. The drawn matrix is the base matrix, which fits the drawable centred in
 * the view, followed by the supplementary matrix that gestures scale and translate. Gesture
 * changes go through checkAndDisplayMatrix, which centres the image or closes edge gaps before
 * applying it. A ScaleDragDetector handles pinch, drag and fling, and a platform GestureDetector
 * handles taps, double taps and long presses; layout changes rebuild the base matrix.
 */
package com.neusoft.libuicustom.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.neusoft.libuicustom.photoview.gestures.GestureDetector;
import com.neusoft.libuicustom.photoview.gestures.OnGestureListener;
import com.neusoft.libuicustom.photoview.gestures.ScaleDragDetector;
import com.neusoft.libuicustom.photoview.log.LogManager;

/**
 * 给 ImageView 加上缩放查看：双指缩放、拖动、快速滑动、双击切换缩放级别；
 * 单击图片回调 OnPhotoTapListener（图片外回调 onOutsidePhotoTap），长按回调 OnLongClickListener。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String LOG_TAG = "PhotoViewAttacher";
    /**
     * Scale levels are relative to the fitted image, since getScale reads only the supplementary
     * matrix.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    public interface OnPhotoTapListener {
        /**
         * @param x 点击处在图片宽度上的比例（0~1）
         * @param y 点击处在图片高度上的比例（0~1）
         */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mGestureDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array reused by getScale so no array is allocated per call.
     */
    private final float[] mMatrixValues = new float[9];
    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;
    private FlingRunnable mCurrentFlingRunnable;
    /**
     * Last view bounds seen by onGlobalLayout; they start at zero, so the first layout with any
     * nonzero edge rebuilds the base matrix.
     */
    private int mIvTop, mIvRight, mIvBottom, mIvLeft;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Takes over the view's touch listener, replacing any set earlier on the ImageView.
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                // Removing before adding keeps a single registration on the observer when the view
                // is attached again.
                observer.removeOnGlobalLayoutListener(PhotoViewAttacher.this);
                observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(PhotoViewAttacher.this);
            }
        });
        // Matrix scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mGestureDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mLongClickListener != null) {
                            mLongClickListener.onLongClick(mImageView);
                        }
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            RectF displayRect = getDisplayRect();
                            if (displayRect != null && displayRect.contains(e.getX(), e.getY())) {
                                // Coordinates become fractions of the drawn image; e.g. a tap at x
                                // 300 on an image spanning 100 to 500 gives 0.5.
                                float xResult = (e.getX() - displayRect.left) / displayRect.width();
                                float yResult = (e.getY() - displayRect.top) / displayRect.height();
                                mPhotoTapListener.onPhotoTap(mImageView, xResult, yResult);
                            } else {
                                mPhotoTapListener.onOutsidePhotoTap();
                            }
                            // The tap is consumed only when a tap listener is set.
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Steps through the levels: below mid goes to mid, below max goes to max,
                        // otherwise back to min; e.g. 1.0 goes to 1.75 and 3.0 back to 1.0.
                        float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                        setScale(target, e.getX(), e.getY());
                        return true;
                    }
                });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * 图片变化后调用：按新图片重新计算初始大小并还原缩放
     */
    public void update() {
        // Recomputes from the current drawable; with no drawable both matrices stay as they were.
        updateBaseMatrix(mImageView.getDrawable());
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Takes the length of the x-axis vector, so a pure scale of 2 gives 2 and a rotated scale
        // still gives its magnitude.
        return (float) Math.sqrt(Math.pow(mMatrixValues[Matrix.MSCALE_X], 2) + Math.pow(mMatrixValues[Matrix.MSKEW_Y], 2));
    }

    private void setScale(float scale, float focalX, float focalY) {
        // Turns the absolute target into a factor on the current scale; e.g. going from 1.75 to
        // 3.0 gives about 1.714, applied around the focal point.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, focalX, focalY);
        checkAndDisplayMatrix();
    }

    private RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic box into view coordinates; the result is the shared field,
        // overwritten by the next call.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private Matrix getDrawMatrix() {
        // Base first, then supplementary, so gesture scales and offsets act in view coordinates on
        // the already fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            // Nothing is applied when there is no drawable.
            mImageView.setImageMatrix(getDrawMatrix());
        }
    }

    // 图片比视图小时居中，比视图大时不留空边
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        int viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            // A shorter image is centred, e.g. height 400 in a 1000 view with top at 100 gives a
            // delta of 200; a taller image only has a gap closed at top or bottom.
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d) {
        if (d == null) {
            return;
        }
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        mBaseMatrix.reset();
        // Without a measured view or an intrinsic size the base stays identity, leaving the image
        // unscaled until a later layout calls this again.
        if (viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // Resetting the supplementary matrix drops any zoom and pan whenever the base is rebuilt.
        mSuppMatrix.reset();
        mImageView.setImageMatrix(getDrawMatrix());
        checkAndDisplayMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drag movement is ignored while a pinch is in progress; onScale handles that motion.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // 图片已拖到边缘时把事件交还给父视图（如 ViewPager）
        ViewParent parent = mImageView.getParent();
        RectF rect = getDisplayRect(getDrawMatrix());
        if (parent != null && rect != null) {
            // At the edge when the image fits horizontally, or when the drag pulls past an edge
            // already showing; e.g. left at 0 with dx 5 gives the gesture to the parent.
            boolean atEdge = rect.width() <= getImageViewWidth()
                    || (rect.left >= 0 && dx >= 1f) || (rect.right <= getImageViewWidth() && dx <= -1f);
            parent.requestDisallowInterceptTouchEvent(!atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            LogManager.getLogger().d(LOG_TAG, "onFling. sX: " + startX + " sY: " + startY + " Vx: " + velocityX + " Vy: " + velocityY);
        }
        mCurrentFlingRunnable = new FlingRunnable();
        // Velocities are truncated to int; the runnable is posted at once and then reposts itself
        // each frame.
        mCurrentFlingRunnable.fling((int) velocityX, (int) velocityY);
        mImageView.post(mCurrentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            LogManager.getLogger().d(LOG_TAG, "onScale: scale: " + scaleFactor + ". fX: " + focusX + ". fY: " + focusY);
        }
        float scale = getScale();
        // Zooming in is allowed only below MAX_SCALE and zooming out only above half of MIN_SCALE,
        // so a pinch can go under 1.0 and is brought back when the finger lifts.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable, touches fall through to the view's normal handling.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Claims the gesture from the parent at once; onDrag may hand it back when the
                    // image reaches an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops any running fling so the image halts under the finger.
                if (mCurrentFlingRunnable != null) {
                    mCurrentFlingRunnable.cancel();
                    mCurrentFlingRunnable = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 缩得比原始还小时弹回
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        setScale(MIN_SCALE, rect.centerX(), rect.centerY());
                    }
                }
                break;
        }
        // Both detectors see every event, including the one that ends the gesture; returning true
        // keeps the event stream coming here.
        mScaleDragDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        int top = mImageView.getTop(), right = mImageView.getRight(), bottom = mImageView.getBottom(), left = mImageView.getLeft();
        // Rebuilds only when the view moves or resizes, so repeated layouts with the same bounds
        // keep the current zoom.
        if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
            updateBaseMatrix(mImageView.getDrawable());
            mIvTop = top;
            mIvRight = right;
            mIvBottom = bottom;
            mIvLeft = left;
        }
    }

    private class FlingRunnable implements Runnable {
        /**
         * Scroller positions are the negated image offset: x 0 means the image's left edge lines
         * up with the view's left edge.
         */
        private final OverScroller mScroller = new OverScroller(mImageView.getContext());
        private int mCurrentX, mCurrentY;

        void cancel() {
            mScroller.forceFinished(true);
        }

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            final int startX = Math.round(-rect.left);
            final int minX, maxX, minY, maxY;
            // An image no wider than the view gets a range of one value, so it cannot fling on
            // that axis.
            if (viewWidth < rect.width()) {
                minX = 0;
                // E.g. a 1500-wide image in a 1000-wide view can scroll from 0 to 500.
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                minX = maxX = startX;
            }
            final int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            if (startX != maxX || startY != maxY) {
                mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // A cancelled or never-started scroller ends the frame loop without reposting.
            if (mScroller.isFinished()) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                final int newX = mScroller.getCurrX();
                final int newY = mScroller.getCurrY();
                // Moves the image by the opposite of the scroller step, since scroll offset and
                // image offset have opposite signs.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                checkAndDisplayMatrix();
                mCurrentX = newX;
                mCurrentY = newY;
                // Reposts for the next animation frame until computeScrollOffset reports the
                // scroll is done.
                mImageView.postOnAnimation(this);
            }
        }
    }
}
