/*
 * Reuses EditTextWithDel and overrides only leftDrawable, so that it supplies the platform's
 * built-in search menu icon.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 搜索输入框：左侧搜索图标，有文字时右侧显示清除按钮，点击清除输入。
 */
public class SearchEditText extends EditTextWithDel {

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable leftDrawable() {
        // The icon comes from the android framework resources, not the app's own.
        return getContext().getResources().getDrawable(android.R.drawable.ic_menu_search);
    }
}
