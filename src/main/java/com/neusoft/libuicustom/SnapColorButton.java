/*
 * Makes a button whose solid background colour is swapped according to its enabled state.
 * parseStyle reads the colour from the colorButtonBackgroundColor attribute, defaulting to
 * #fd9654, and hands it to setBgColor. setBgColor tints a private copy of a layered drawable,
 * wraps it in a state list with a pressed image and loads a separate disabled drawable. The
 * overridden setEnabled then picks the matching one of the two drawables, so each later enable or
 * disable call also swaps the background.
 */
package com.neusoft.libuicustom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 默认样式：可以设置按钮背景颜色
 */
public class SnapColorButton extends Button {
    /**
     * Both backgrounds are rebuilt by setBgColor; setEnabled only chooses between them.
     */
    StateListDrawable enabledDrawable = null;
    Drawable disabledDrawable = null;

    public SnapColorButton(Context context) {
        super(context);
        parseStyle(context, null);
    }

    public SnapColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseStyle(context, attrs);
    }

    public SnapColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseStyle(context, attrs);
    }

    @TargetApi(21)
    public SnapColorButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseStyle(context, attrs);
    }

    /**
     * Called by every constructor; with null attrs (the code-only constructor) the default colour
     * is kept.
     */
    private void parseStyle(Context context, AttributeSet attrs) {
        int nColor = Color.parseColor("#fd9654");

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnapColorButton);
            nColor = ta.getColor(R.styleable.SnapColorButton_colorButtonBackgroundColor, nColor);
            // A TypedArray must be recycled once its values are read.
            ta.recycle();
        }

        setBgColor(nColor);
    }

    public void setBgColor(int nColor) {
        // mutate() gives this button its own drawable state, so setColor below does not tint other
        // views that load the same resource.
        LayerDrawable normalDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.snap_color_button_bg).mutate();
        // Layer 0 of the resource must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable shapeDrawable = (GradientDrawable) normalDrawable.getDrawable(0);
        shapeDrawable.setColor(nColor);

        enabledDrawable = new StateListDrawable();
        // Entries are tested in order and the first full match wins. A plain press fails the first
        // two rows, which require not pressed, and the selected-and-pressed row, then matches the
        // last row and shows the tab background.
        enabledDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed}, normalDrawable);
        enabledDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected,
                -android.R.attr.state_pressed}, normalDrawable);
        enabledDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.snap_common_tab_bg));// 选中
        enabledDrawable.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.snap_common_tab_bg));// 按下
        disabledDrawable = getContext().getResources().getDrawable(R.drawable.snap_color_button_bg_disabled);

        // Reapplies the current enabled state so the new drawables show at once, including during
        // construction.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Drawable drawable = enabled ? enabledDrawable : disabledDrawable;
        setBackgroundDrawable(drawable);
    }
}
