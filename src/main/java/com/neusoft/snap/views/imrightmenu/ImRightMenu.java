/*
 * Shows an inflated menu layout as a drop-down popup anchored to a view, configured through
 * chained setters that each return this menu. The popup is built on the first show from the stored
 * size and animation settings, and later shows reuse it. While it is open, the host activity's
 * window alpha is animated down, and the popup's dismiss listener animates it back.
 */
package com.neusoft.snap.views.imrightmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.neusoft.snap.R;
import com.yongchun.library.utils.ScreenUtils;

public class ImRightMenu {
    /**
     * Also serves as the width fallback; MATCH_PARENT is not positive, so at build time it turns
     * into the full screen size.
     */
    private static final int DEFAULT_HEIGHT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int DEFAULT_ANIM_STYLE = R.style.TRM_ANIM_STYLE;

    private Activity mContext;
    private PopupWindow mPopupWindow;

    private View mView;
    private int popHeight = DEFAULT_HEIGHT;
    private int popWidth = DEFAULT_HEIGHT;

    private boolean showIcon = true;
    private boolean dimBackground = true;
    private boolean needAnimationStyle = true;
    private int animationStyle;
    /**
     * Window alpha while the popup is open; the dim animations run between 1.0 and this value.
     */
    private float alpha = 0.6f;

    public ImRightMenu(Activity context) {
        this.mContext = context;
        // Inflated once with no parent; the popup uses this view as its content, and getContent
        // hands it out so callers can fill it.
        this.mView = LayoutInflater.from(mContext).inflate(R.layout.im_menu_layout,null);
    }

    public View getContent() {
        return mView;
    }

    /**
     * Each call builds a fresh popup and stores it in mPopupWindow. Its size is taken from the
     * stored width and height, or from the screen width and height when none was set.
     */
    private PopupWindow getPopupWindow() {
        int defaultStyle = DEFAULT_ANIM_STYLE;

        mPopupWindow = new PopupWindow(mContext, null, DEFAULT_ANIM_STYLE);
        mPopupWindow.setContentView(mView);
        mPopupWindow.setWidth(popWidth > 0 ? popWidth : ScreenUtils.getScreenWidth(mContext));
        mPopupWindow.setHeight(popHeight > 0 ? popHeight : ScreenUtils.getScreenHeight(mContext));
        // A background drawable, focus and outside touchability together let a tap outside the
        // popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (needAnimationStyle) {
            // An animation style of zero or below falls back to the default style.
            mPopupWindow.setAnimationStyle(animationStyle > 0 ? animationStyle : defaultStyle);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    // Reverses the dim, from alpha back to fully opaque over 160 ms.
                    setBackgroundAlpha(alpha, 1.0f, 160);
                }
            }
        });
        return mPopupWindow;
    }

    public ImRightMenu setHeight(int height) {
        // Accepts positive sizes and MATCH_PARENT only; 0, WRAP_CONTENT or any other negative
        // becomes MATCH_PARENT, e.g. setHeight(0) stores -1 and the popup then takes the screen
        // height.
        if (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT)
            this.popHeight = height;
        else {
            this.popHeight = DEFAULT_HEIGHT;
        }
        return this;
    }

    public ImRightMenu setWidth(int width) {
        if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT)
            this.popWidth = width;
        else {
            this.popWidth = DEFAULT_HEIGHT;
        }
        return this;
    }

    public ImRightMenu showIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public ImRightMenu dimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        return this;
    }

    public ImRightMenu needAnimationStyle(boolean needAnimationStyle) {
        this.needAnimationStyle = needAnimationStyle;
        return this;
    }

    public ImRightMenu setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public ImRightMenu showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
        return this;
    }

    public ImRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        // Built only when absent, so size and style settings take effect only if made before the
        // first show.
        if (null == mPopupWindow) {
           getPopupWindow();
        }
        // A second call while open neither re-anchors the popup nor dims again.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
            if (dimBackground) {
                setBackgroundAlpha(1.0f, alpha, 160);
            }
        }
        return this;
    }

    private void setBackgroundAlpha(float startAlpha, float endAlpha, int duration) {
        // Each frame writes the animated value into the same LayoutParams and reapplies them, so
        // the whole activity window fades.
        final WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startAlpha,endAlpha);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float)animation.getAnimatedValue();
                mContext.getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }


    public void dismiss() {
        // Does nothing before the first show or when already hidden; dimming is undone by the
        // dismiss listener, not here.
        if ((null != mPopupWindow) && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
