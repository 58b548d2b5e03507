/*
 * Loading header for a chat history pull gesture that shows only a progress bar, visible from
 * refresh begin until refresh completion and hidden on reset and prepare. Position changes only
 * trigger a redraw.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.neusoft.snap.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

public class ImChatHeader extends FrameLayout implements PtrUIHandler{

    public View header;
    private ProgressBar progressBar;

    public ImChatHeader(Context context) {
        super(context);
        initViews(context);
    }
    protected void initViews(Context context) {
        // With this view as root the layout is attached here and inflate returns this view itself,
        // so header refers to this header, not the layout's own root.
        header = LayoutInflater.from(getContext()).inflate(R.layout.chat_history_loding_layout,this);
        progressBar = (ProgressBar) header.findViewById(R.id.progress);
    }
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);

    }
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);

    }
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame,boolean pullBack) {
        progressBar.setVisibility(View.GONE);

    }
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
        invalidate();

    }
}
