package com.neusoft.snap.views.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Description: adapter interface for wheel
 */
public interface WheelViewAdapter {
     /**
      * 根据 index 获取 item 视图
      *
      * @param index the item index
      */
     View getItem(int index, View convertView, ViewGroup parent,int textSize);


    /**
     * 返回 item 数量
     *
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * 空视图
     *
     * @param convertView the old view to reuse if possible. Note: You should check that this view
     *        is non-null and of an appropriate type before using. If it is not possible to convert
     *        this view to display the correct data, this method can create a new view.
     * @return the empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
