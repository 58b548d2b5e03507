/*
 * Draws its text as a drawable inside a span. getDrawable builds a new drawable on each call from
 * the current text, color and size. The drawable is bounded to the measured text width and the
 * font's ascent-to-descent height. The value field only carries an object of any kind for the
 * caller.
 */
package com.neusoft.snap.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 把一段文字（如 "@某人"）画成一个整体的图片 span，删除时整体删除；value 保存它代表的对象。
 */
public class MyTextDynamicDrawableSpan extends DynamicDrawableSpan {

    private Object mValue;
    private String mText = "";
    private int mTextColor = 0xff000000;
    /**
     * Text size in px, used as given with no density scaling.
     */
    private float mTextSize = 32;

    public MyTextDynamicDrawableSpan() {
        // ALIGN_BOTTOM places the drawable's bottom at the bottom of the surrounding line.
        super(ALIGN_BOTTOM);
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    @Override
    public Drawable getDrawable() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize);
        // Metrics are read once, so draw() uses the same ascent and descent as the bounds.
        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text is captured here, so a later setText appears only in drawables made after it.
        final String text = mText;
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The baseline sits descent px above the bottom of the bounds, so descenders end
                // at the bottom edge; for example, bottom 40 and descent 8 give baseline 32.
                canvas.drawText(text, getBounds().left, getBounds().bottom - fm.descent, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        // Height is descent minus ascent, and ascent is negative; for example, ascent -30 and
        // descent 8 give 38 px.
        drawable.setBounds(0, 0, (int) Math.ceil(paint.measureText(text)), fm.descent - fm.ascent);
        return drawable;
    }
}
