/*
 * Draws the 27 LETTERS in equal vertical slots inside the padding and turns touches into letter
 * picks. dispatchTouchEvent maps the touch Y to a slot index and stores it in mChoose, so onDraw
 * paints that letter coloured and bold. The listener is called only when the index changes, and
 * lifting or cancelling the touch clears the highlight.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：竖排 A-Z 和 #，手指按下或滑过某个字母时回调该字母。
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the highlighted letter, or -1 while nothing is touched.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static String[] getListChars() {
        return LETTERS;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float singleHeight = height / (float) LETTERS.length;
        // Text size is 80% of a slot, capped at 12 sp, so a tall bar does not get oversized
        // letters.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            // The baseline sits at the bottom of slot i. With 540 px of content each of the 27
            // slots is 20 px, so letter 2 is drawn at paddingTop + 60.
            float y = getPaddingTop() + singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Uses the same slot mapping as onDraw. A touch far enough outside the bar gives an index
        // outside 0..26, which the range check below ignores.
        int c = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                break;
            default:
                if (c != mChoose && c >= 0 && c < LETTERS.length) {
                    mChoose = c;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
