/*
 * Lays out every adapter item as a direct child of this LinearLayout instead of recycling rows, so
 * it can sit inside a scroll container at full length. bindViews rebuilds all children from
 * scratch. It runs when the adapter or the click listener is set, and whenever the registered
 * DataSetObserver reports a change or an invalidation.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 全部展开的列表：把适配器的每一项都作为 LinearLayout 的子 view 排开（方向由布局决定），
 * 适合放进 ScrollView/HorizontalScrollView；数据变化时重建，点击项回调 OnItemClickListener。
 */
public class StretchedListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(StretchedListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Registered only on the current adapter. setAdapter moves it, so an old adapter no longer
     * triggers rebuilds.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public StretchedListView(Context context) {
        super(context);
    }

    public StretchedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        bindViews();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rebinding is needed because click handlers are attached only while the children are
        // created.
        bindViews();
    }

    private void bindViews() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is always null, so every rebuild creates fresh views for all items.
            final View child = mAdapter.getView(i, null, this);
            final int position = i;
            if (mOnItemClickListener != null) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is fixed per child, and the id is looked up from the
                        // adapter at click time.
                        mOnItemClickListener.onItemClick(StretchedListView.this, child, position, mAdapter.getItemId(position));
                    }
                });
            }
            addView(child);
        }
    }
}
