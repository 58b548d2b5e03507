/*
 * Caches a list row's child views in a SparseArray stored as the row's tag, so each id is looked
 * up with findViewById only once per row view.
 */
package com.neusoft.snap.adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子控件缓存：按id查找一次后存入convertView的tag
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must be unset or hold this SparseArray; any other tag object makes this
        // cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A failed lookup stores null, so that id is searched again on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
