/*
 * Pull-to-refresh header with a progress bar, a tip label and a last-updated label, driven by the
 * refresh frame through the UI callbacks. Prepare shows the pull tip, begin swaps in the
 * refreshing tip and progress bar and hides the last-updated label, and completion restores the
 * pull tip and that label. Reset only hides the progress bar.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

public class MyHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar progressBar;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;

    /**
     * 构造方法
     *
     * @param context
     */
    public MyHeader(Context context) {
        // The single-argument form passes null attributes; initViews ignores them in every
        // constructor anyway.
        super(context);
        // 初始化
        initViews(null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public MyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化
        initViews(attrs);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MyHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化
        initViews(attrs);
    }

    /**
     * 初始化View
     *
     * @param attrs
     */
    protected void initViews(AttributeSet attrs) {
        // The layout is inflated into this header as its parent. Its widgets are reached
        // through these fields.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_head, this, true);
        // These lookups need the inflation above to have run first; a field stays null if the
        // layout lacks its id.
        progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) header.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
    }

    /**
     * 重置View
     */
    private void resetView() {
        // 设置进度条为不可见
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the progress bar keeps its space in the layout after a
     * reset.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        /**
         * 执行刷新完成动作,初始化View
         */
        resetView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        /**
         * 一下拉就执行，准备刷新，这里进行Label的字符控制
         */
        progressBar.setVisibility(GONE);
        // Both labels are made visible again here, because begin hides the last-updated label.
        tipsTextview.setVisibility(VISIBLE);
        lastUpdatedTextView.setVisibility(VISIBLE);
        tipsTextview.setText(R.string.pull_to_refresh_pull_label);

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        /**
         * 开始刷新，显示进度条和刷新中提示
         */
        progressBar.setVisibility(VISIBLE);
        tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
        // Hidden for the duration of the refresh; completion shows it again.
        lastUpdatedTextView.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame,boolean pullBack) {
        /**
         * 执行刷新完成动作,初始化View
         */
        progressBar.setVisibility(GONE);
        tipsTextview.setText(R.string.pull_to_refresh_pull_label);
        lastUpdatedTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        // Ignores the position data and only asks for a redraw; the tip text does not follow pull
        // distance here.
        invalidate();

    }

}
