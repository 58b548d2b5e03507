/*
 * An EditText that shows a clear icon at its right end while it is focused and not empty, and
 * clears the text when a release lands in that icon's area. updateDelDrawable rebuilds the
 * compound drawables on each text or focus change, keeping the left icon and the top and bottom
 * ones.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：获得焦点且有文字时右侧显示删除图标，点击清空输入。
 */
public class EditTextWithDel extends EditText {

    private Drawable mDelDrawable;
    private Drawable mLeftDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both icons are sized to 18 dp, for example 54 px at density 3. setCompoundDrawables
        // shows a drawable only if its bounds are set.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        mDelDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mDelDrawable.setBounds(0, 0, size, size);
        mLeftDrawable = leftDrawable();
        // The layout's left icon keeps its own bounds if it has them; only one without bounds is
        // given the 18 dp size.
        if (mLeftDrawable != null && mLeftDrawable.getBounds().isEmpty()) {
            mLeftDrawable.setBounds(0, 0, size, size);
        }
        updateDelDrawable();
    }

    /** The icon on the left: the one the layout gives. */
    protected Drawable leftDrawable() {
        return getCompoundDrawables()[0];
    }

    private void updateDelDrawable() {
        boolean show = length() > 0 && isFocused();
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(mLeftDrawable, d[1], show ? mDelDrawable : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can run during the super constructor, before init(), while mDelDrawable is
        // still null, so the update is skipped at that point.
        if (mDelDrawable != null) {
            updateDelDrawable();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The same guard as in onTextChanged covers focus changes before init().
        if (mDelDrawable != null) {
            updateDelDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the clear icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from one icon width left of the padding edge to the view's right
            // edge, so the right padding counts too. Example: width 500, right padding 20 and icon
            // 54 give x from 426 to 500.
            if (event.getX() >= right - mDelDrawable.getBounds().width() && event.getX() <= getWidth()) {
                setText("");
                // Returns true so the release is not also handled as an ordinary tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
