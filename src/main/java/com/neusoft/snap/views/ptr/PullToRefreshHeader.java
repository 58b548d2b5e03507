/*
 * Pull-to-refresh header whose tip label follows both the refresh lifecycle and the pull distance.
 * Lifecycle callbacks swap the progress bar and label texts, ending on a finish tip with the
 * last-updated label hidden, while position changes switch the tip between pull and release text
 * when the pull crosses the frame's refresh offset.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部
 */
public class PullToRefreshHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar progressBar;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    public View header;

    public PullToRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout here and returns this view, so the
        // lookups below search this header.
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this);
        progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) header.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
    }

    private void resetView() {
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Only the progress bar is hidden; the labels keep whatever completion or prepare last set.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        /**
         * 执行刷新完成动作,初始化View
         */
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        tipsTextview.setVisibility(VISIBLE);
        lastUpdatedTextView.setVisibility(VISIBLE);
        tipsTextview.setText(R.string.pull_to_refresh_pull_label);

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
        tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
        // Unlike completion, the last-updated label stays visible while refreshing.
        lastUpdatedTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame,boolean pullBack) {
        progressBar.setVisibility(GONE);
        tipsTextview.setText(R.string.pull_to_refresh_finish);
        lastUpdatedTextView.setVisibility(GONE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        //根据Indicator中的位置，更新提示文字
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        // Fires only when the pull crosses the offset between two updates; e.g. with offset 100,
        // last 105 and current 95 give the pull tip, while last 95 and current 105 give the
        // release tip.
        final int currentPosY = ptrIndicator.getCurrentPosY();
        final int lastPosY = ptrIndicator.getLastPosY();

        // Comparisons are strict on the current position, so landing exactly on the offset changes
        // nothing.
        if (currentPosY < mOffsetToRefresh && lastPosY >= mOffsetToRefresh) {
            // Acts only while touched and when status is 2. Both branches need isPullToRefresh
            // false.
            if (isUnderTouch && status == 2 && !frame.isPullToRefresh()) {
                tipsTextview.setVisibility(VISIBLE);
                tipsTextview.setText(getResources().getString(R.string.pull_to_refresh_pull_label));
            }
        } else if (currentPosY > mOffsetToRefresh && lastPosY <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2 && !frame.isPullToRefresh()) {
                tipsTextview.setVisibility(VISIBLE);
                tipsTextview.setText(R.string.pull_to_refresh_release_label);
            }
        }

    }
}
