/*
 * Paints a copy of the current section's header over the list after the rows are drawn. The
 * adapter, perhaps wrapped for list header views, must implement PinnedSectionedHeaderAdapter. The
 * section of the first visible row picks the header view, which is cached with its section and
 * measured again on every frame. When the next section-header row climbs into the header's height,
 * the pinned header shifts up by the overlap.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前组的组头固定在顶部绘制，下一组组头到达时把它推上去。
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getCount();
    }

    private View mCurrentHeader;
    /**
     * Section of the cached header; -1 means none yet. Both are cleared when the adapter changes.
     */
    private int mCurrentSection = -1;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mCurrentHeader = null;
        mCurrentSection = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionedHeaderAdapter getSectionedAdapter() {
        ListAdapter adapter = getAdapter();
        // addHeaderView wraps the adapter in a HeaderViewListAdapter, so the inner adapter is
        // unwrapped before the check.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionedHeaderAdapter adapter = getSectionedAdapter();
        // List header views are subtracted so the position indexes the sectioned adapter. While a
        // list header is the first row this is negative and nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || position < 0 || position >= adapter.getCount() || getChildCount() == 0) {
            return;
        }
        int section = adapter.getSectionForPosition(position);
        if (section != mCurrentSection || mCurrentHeader == null) {
            // A header is requested again only when the first row's section changes or none is
            // cached.
            mCurrentHeader = adapter.getSectionHeaderView(section, mCurrentSection == section ? mCurrentHeader : null, this);
            mCurrentSection = section;
        }
        View header = mCurrentHeader;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        header.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laid out at the origin; the canvas translation below places it.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        mHeaderOffset = 0;
        // 下一个组头顶到固定组头时，把它往上推
        for (int i = 1; i < getChildCount(); i++) {
            int pos = position + i;
            if (pos < adapter.getCount() && adapter.isSectionHeader(pos)) {
                int top = getChildAt(i).getTop();
                // Example: with a 60 px header and the next header row's top at 45, the offset is
                // -15, so the pinned header slides up 15 px. A top at 0 or above the list leaves
                // it in place.
                if (top < header.getMeasuredHeight() && top > 0) {
                    mHeaderOffset = top - header.getMeasuredHeight();
                }
                // Only the first section-header row below the top matters.
                break;
            }
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), mHeaderOffset);
        // The clip is in translated coordinates, so it keeps just the header's own height.
        canvas.clipRect(0, 0, getWidth(), header.getMeasuredHeight());
        header.draw(canvas);
        canvas.restoreToCount(save);
    }
}
