/*
 * Adapter that binds each RefuseInfo's name and reason into a recycled pingan_item_refuse row. It
 * keeps a reference to the caller's list rather than a copy, so changes to that list show once
 * notifyDataSetChanged is called.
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
import com.neusoft.snap.pingan.vo.RefuseInfo;

import java.util.List;

/**
 * 邀约拒绝人列表：姓名与拒绝理由
 */
public class PingAnItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RefuseInfo> data;

    public PingAnItemAdapter(Context context, List<RefuseInfo> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data exists.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a new row only when no recycled view is offered; ViewHolder.get then finds
            // the two text views inside it.
            convertView = inflater.inflate(R.layout.pingan_item_refuse, parent, false);
        }
        RefuseInfo info = data.get(position);
        TextView nameTv = ViewHolder.get(convertView, R.id.pingan_item_refuse_name);
        TextView reasonTv = ViewHolder.get(convertView, R.id.pingan_item_refuse_reason);
        nameTv.setText(info.getName());
        reasonTv.setText(info.getReason());
        return convertView;
    }
}
