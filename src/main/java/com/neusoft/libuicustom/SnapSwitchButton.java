/*
 * Two-state image toggle that stacks an open and a closed image, shows exactly one of them, and
 * records which state is current. Both images and the initial state may come from XML attributes.
 * State changes only through setSwitchOpen and its two shortcuts; the class sets no click handling
 * of its own.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 开关按钮：打开、关闭两张图只显示一张；点击不自行切换，由使用者处理点击后调用 setSwitchOpen。
 */
public class SnapSwitchButton extends FrameLayout {

    private ImageView mOpenImage;
    private ImageView mCloseImage;
    /**
     * Mirrors which image is visible; only setSwitchOpen keeps it in step.
     */
    private boolean mSwitchOpen;

    public SnapSwitchButton(Context context) {
        super(context);
        init(context, null);
    }

    public SnapSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SnapSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.snap_widget_switch_button, this, true);
        mOpenImage = (ImageView) findViewById(R.id.iv_switch_open);
        mCloseImage = (ImageView) findViewById(R.id.iv_switch_close);
        boolean open = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapSwitchButton);
            Drawable openImage = a.getDrawable(R.styleable.SnapSwitchButton_switchOpenImage);
            if (openImage != null) {
                mOpenImage.setImageDrawable(openImage);
            }
            Drawable closeImage = a.getDrawable(R.styleable.SnapSwitchButton_switchCloseImage);
            if (closeImage != null) {
                mCloseImage.setImageDrawable(closeImage);
            }
            // A missing switchStatus means closed, the same default used when no attributes are
            // passed.
            open = a.getBoolean(R.styleable.SnapSwitchButton_switchStatus, false);
            a.recycle();
        }
        // Runs even without attributes, so one image is hidden from the start.
        setSwitchOpen(open);
    }

    public boolean isSwitchOpen() {
        return mSwitchOpen;
    }

    public void setSwitchOpen(boolean open) {
        // The field is set before the visibility, so isSwitchOpen matches what is drawn; the
        // hidden image uses GONE and takes no space in the frame.
        mSwitchOpen = open;
        mOpenImage.setVisibility(open ? View.VISIBLE : View.GONE);
        mCloseImage.setVisibility(open ? View.GONE : View.VISIBLE);
    }

    public void openSwitch() {
        setSwitchOpen(true);
    }

    public void closeSwitch() {
        setSwitchOpen(false);
    }
}
