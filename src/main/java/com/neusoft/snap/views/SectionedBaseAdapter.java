/*
 * Flattens sections into one list in which each section takes a header row followed by its items,
 * so n items take n + 1 positions. Subclasses supply the counts and the per-section views.
 * getView, getItem and getItemId map a flat position back to a section and an index by walking the
 * sections from the start. Headers get view type 1 and items type 0, so convertView is only
 * recycled between rows of the same kind.
 */
package com.neusoft.snap.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组适配器：把若干组（每组一个组头加若干项）展开成一个平坦列表，供 PinnedHeaderListView 使用。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 is the section's header row. For example, sections of 2 and 3 items give 7.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return isSectionHeader(position) ? null : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Header rows report id -1.
        return isSectionHeader(position) ? -1 : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 平坦列表中的位置所在的组
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            // With sections of 2 and 3 items, section 0 spans [0, 3) and section 1 spans [3, 7).
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        // Positions past the last section fall back to section 0.
        return 0;
    }

    /**
     * 平坦列表中的位置在组内的序号，组头为 -1
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // Position 5 in section 1 gives 5 - 3 - 1 = 1, and position 3, its header, gives
                // -1.
                return position - start - 1;
            }
            start = end;
        }
        return 0;
    }

    public boolean isSectionHeader(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Headers sit at each section's start offset, and once the offset passes the position
            // it cannot be a header.
            if (position == start) {
                return true;
            } else if (position < start) {
                return false;
            }
            start += getCountForSection(i) + 1;
        }
        return false;
    }
}
