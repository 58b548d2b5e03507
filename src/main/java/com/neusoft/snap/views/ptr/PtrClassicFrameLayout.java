/*
 * Pull-to-refresh frame that installs its own text header and registers it for the frame's UI
 * callbacks. The header shows pull, release, refreshing and finished labels. The pull label is
 * followed by the time of the last completed refresh, which is kept in SharedPreferences under a
 * key set through setLastUpdateTimeRelateObject.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带默认头部的 PtrFrameLayout：默认头部显示下拉/松开/刷新中的提示和上次刷新时间，
 * 时间按 setLastUpdateTimeRelateObject 给出的对象分别记录。
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private ClassicHeader mClassicHeader;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mClassicHeader = new ClassicHeader(getContext());
        setHeaderView(mClassicHeader);
        // Registering the header as a UI handler is what makes its text follow the refresh states.
        addPtrUIHandler(mClassicHeader);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        // The key is the class name, so every object of the same class shares one timestamp; the
        // object must be non-null.
        mClassicHeader.mLastUpdateKey = object.getClass().getName();
    }

    private static class ClassicHeader extends TextView implements PtrUIHandler {
        private static final String SP_NAME = "ptr_classic_last_update";
        String mLastUpdateKey;

        ClassicHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setText(R.string.pull_to_refresh_pull_label);
        }

        private String lastUpdateText() {
            if (mLastUpdateKey == null) {
                return "";
            }
            // 0 is the default for a missing entry, which the next line treats as never refreshed.
            long time = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(mLastUpdateKey, 0);
            // Second line such as "03-14 09:05"; empty when there is no key or no stored time.
            return time == 0 ? "" : "\n" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            setText(getResources().getString(R.string.pull_to_refresh_pull_label) + lastUpdateText());
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            setText(getResources().getString(R.string.pull_to_refresh_pull_label) + lastUpdateText());
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            setText(R.string.pull_to_refresh_refreshing_label);
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame, boolean pullBack) {
            if (mLastUpdateKey != null) {
                SharedPreferences sp = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // Stored on completion, so the time shown by the next reset or prepare is this
                // refresh.
                sp.edit().putLong(mLastUpdateKey, System.currentTimeMillis()).apply();
            }
            setText(R.string.pull_to_refresh_finish);
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            int offset = frame.getOffsetToRefresh();
            if (isUnderTouch && status == PTR_STATUS_PREPARE) {
                // Switches text only when the pull crosses the refresh offset during a touch in
                // the prepare status. With offset 120, moving from 110 to 125 shows the release
                // label, and moving from 130 to 115 restores the pull label.
                if (ptrIndicator.getCurrentPosY() >= offset && ptrIndicator.getLastPosY() < offset) {
                    setText(R.string.pull_to_refresh_release_label);
                } else if (ptrIndicator.getCurrentPosY() < offset && ptrIndicator.getLastPosY() >= offset) {
                    setText(getResources().getString(R.string.pull_to_refresh_pull_label) + lastUpdateText());
                }
            }
        }
    }
}
