/*
 * A bottom-aligned image span that draws one drawable resource as a square of the given pixel
 * size, loading it the first time it is drawn.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 显示表情图片的 span，图片按给定边长绘制
 */
public class EmojiconSpan extends DynamicDrawableSpan {

    private final Context mContext;
    private final int mResourceId;
    private final int mSize;
    private Drawable mDrawable;

    public EmojiconSpan(Context context, int resourceId, int size) {
        super(ALIGN_BOTTOM);
        mContext = context;
        mResourceId = resourceId;
        mSize = size;
    }

    @Override
    public Drawable getDrawable() {
        // The drawable is loaded once and reused. The bounds make it mSize by mSize whatever the
        // drawable's own dimensions.
        if (mDrawable == null) {
            mDrawable = mContext.getResources().getDrawable(mResourceId);
            mDrawable.setBounds(0, 0, mSize, mSize);
        }
        return mDrawable;
    }
}
