/*
 * Feeds a list of strings to a dropdown or list widget, one text row per string, and reuses the
 * row views that the widget hands back. The list is held by reference, not copied, so a caller
 * that changes it must call notifyDataSetChanged itself.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ViewHolder;

import java.util.List;

/**
 * 下拉选择框的文字项
 */
public class SpinnerItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> data;

    public SpinnerItemAdapter(Context context, List<String> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget does not ask getView or getItem for any
        // position.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
        }
        // A recycled row keeps its inflated layout and only has its text replaced here.
        TextView textView = ViewHolder.get(convertView, R.id.tv_organizationName);
        textView.setText(data.get(position));
        return convertView;
    }
}
