/*
 * A PopupWindow whose content is a RecyclerView, with every setting taken from a Builder. The
 * constructor is private, so build() is the only way to get one. An unset layout manager falls
 * back to a vertical LinearLayoutManager. Width and height default to 0 and are passed straight to
 * the window, as are the touch, focus and background settings.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉选择弹窗：内容是一个 RecyclerView，由 Builder 设置适配器、尺寸和外观，显示在锚点正下方居中。
 */
public class SpinnerPopupWindow extends PopupWindow {

    private SpinnerPopupWindow(Builder builder) {
        super(builder.mContext);
        RecyclerView recyclerView = new RecyclerView(builder.mContext);
        recyclerView.setLayoutManager(builder.mLayoutManager != null ? builder.mLayoutManager
                : new LinearLayoutManager(builder.mContext));
        recyclerView.setAdapter(builder.mAdapter);
        setContentView(recyclerView);
        setWidth(builder.mWidth);
        setHeight(builder.mHeight);
        setOutsideTouchable(builder.mOutsideTouchable);
        setFocusable(builder.mFocusable);
        setBackgroundDrawable(builder.mDrawable);
    }

    public void showPopWindowCenter(View anchor) {
        // The x offset centres the popup under the anchor. A 300 px anchor and a 200 px popup give
        // 50, and a wider popup gives a negative shift to the left.
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, 0);
    }

    public void dismissPopWindow() {
        // Dismisses only while showing, so calling it more than once does nothing further.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Collects the settings until build(), and each setter returns the builder so calls can be
     * chained.
     */
    public static class Builder {
        private final Context mContext;
        private RecyclerView.LayoutManager mLayoutManager;
        private RecyclerView.Adapter mAdapter;
        private int mWidth;
        private int mHeight;
        private boolean mOutsideTouchable;
        private boolean mFocusable;
        private Drawable mDrawable;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setmLayoutManager(RecyclerView.LayoutManager layoutManager) {
            mLayoutManager = layoutManager;
            return this;
        }

        public Builder setmAdapter(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
            return this;
        }

        public Builder setmHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setmWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            mOutsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setmDrawable(Drawable drawable) {
            mDrawable = drawable;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public SpinnerPopupWindow build() {
            return new SpinnerPopupWindow(this);
        }
    }
}
