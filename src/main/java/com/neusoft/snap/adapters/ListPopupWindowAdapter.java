/*
 * Supplies plain text rows for a popup list. Each row is a TextView built in code with fixed
 * padding, text size and black-on-white colors; recycled rows only get new text.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出列表的文字项
 */
public class ListPopupWindowAdapter extends BaseAdapter {

    private List<String> mList;
    private Context mContext;

    public ListPopupWindowAdapter(List<String> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw string; a position out of range throws, as List.get does.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(mContext);
            // 12dp on every side, for example 36 px at density 3.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.WHITE);
        } else {
            // This adapter only ever creates TextViews, so a recycled convertView can be cast
            // directly.
            textView = (TextView) convertView;
        }
        textView.setText(mList.get(position));
        return textView;
    }
}
