/*
 * Shows one address per row for the selectable positions by inflating position_item and filling
 * its text view from PositionVO.getAddress().
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.vo.PositionVO;

import java.util.List;

/**
 * 发布动态时可选位置的列表，持有调用者的list，调用者改动后notifyDataSetChanged即可
 */
public class PositionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PositionVO> mList;

    public PositionAdapter(Context context, List<PositionVO> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list is allowed and counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when none is recycled; parent is passed without attaching so
            // the row gets the list's layout params.
            convertView = mInflater.inflate(R.layout.position_item, parent, false);
        }
        // ViewHolder keeps the lookup in the row's tag, so a recycled row skips findViewById.
        TextView addressTv = ViewHolder.get(convertView, R.id.positiontextview);
        addressTv.setText(mList.get(position).getAddress());
        return convertView;
    }
}
