/*
 * Grid adapter that copies a list of OrgGroupData into its own list. It binds each entry's
 * drawable resource and name into a recycled item_org_group view, looking up the children through
 * ViewHolder.get.
 */
package com.neusoft.snap.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ViewHolder;
import com.neusoft.snap.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文联工作组（主席团、党支部）网格：头像与姓名
 */
public class OrgGroupAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds its own copy, so later changes to the caller's list do not show until updateData is
     * called again.
     */
    private List<OrgGroupData> mDataList = new ArrayList<OrgGroupData>();

    public OrgGroupAdapter(Context context) {
        this.mContext = context;
    }

    public void updateData(List<OrgGroupData> dataList) {
        // A null list leaves the current data and display unchanged; an empty list clears the
        // grid.
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a new view only when no recycled view is offered.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_group, parent, false);
        }
        OrgGroupData data = mDataList.get(position);
        CircleImageView iconIv = ViewHolder.get(convertView, R.id.org_group_icon);
        TextView nameTv = ViewHolder.get(convertView, R.id.org_group_name);
        // drawableRs is a resource id and is set directly on the image.
        iconIv.setImageResource(data.drawableRs);
        nameTv.setText(data.name);
        return convertView;
    }
}
