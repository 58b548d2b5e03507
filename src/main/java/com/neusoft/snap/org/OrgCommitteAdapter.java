/*
 * Turns one flat list of committee entries into a list with two sections. The first
 * mArtCommitteSize entries form section 0 and the next mGroupCommiteSize entries form section 1.
 * updateData swaps the list and both counts together and then refreshes the view. getItemView
 * turns a section and a position back into a flat index. Section 0's header title is hidden and
 * section 1's is shown.
 */
package com.neusoft.snap.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ViewHolder;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.views.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrgCommitteAdapter extends SectionedBaseAdapter {

    private Context mContext;
    private List<OrgCommitteDataInfo> mDataList;
    private int mArtCommitteSize;
    private int mGroupCommiteSize;
    private static final int SECTION_COUNT = 2;

    public OrgCommitteAdapter(Context context) {
        this.mContext = context;
        mDataList = new ArrayList<OrgCommitteDataInfo>();
    }

    /**
     * A null list changes nothing, so the old entries and counts stay. The two counts must add up
     * to no more than dataList.size(), because getItemView reads the index mArtCommitteSize +
     * position.
     */
    public void updateData(List<OrgCommitteDataInfo> dataList, int artCommitteSize, int groupCommitteSize) {
        if (dataList != null ) {
            mDataList.clear();
            mDataList.addAll(dataList);
            this.mArtCommitteSize = artCommitteSize;
            this.mGroupCommiteSize = groupCommitteSize;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns the position number, not the entry, so callers cannot get data through getItem.
        return position;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    /**
     * 返回有几个分组
     */
    @Override
    public int getSectionCount() {
        return SECTION_COUNT;
    }

    /**
     * 返回每个分组有多少项数据
     */
    @Override
    public int getCountForSection(int section) {
        // Only sections 0 and 1 have rows. Any other section reports zero.
        return section == 0 ? mArtCommitteSize : (section == 1 ? mGroupCommiteSize : 0);
    }

    /**
     * 填充主体View
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.committe_content_layout, parent, false);
        }

        OrgCommitteDataInfo data = null;
        // 填充相应的View
        if (section == 0) {
            data = mDataList.get(position);
        } else if (section == 1) {
            // Section 1 rows come after section 0 in the flat list. For example, with 3 art
            // entries, section 1 position 0 reads index 3.
            data = mDataList.get(mArtCommitteSize + position);
        }

        TextView nameTv = ViewHolder.get(convertView, R.id.committe_name_tv);

        nameTv.setText(data.name);

        return convertView;
    }

    /**
     * 填充分组View
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.committe_header_view_layout, parent, false);
        }

        TextView name = ViewHolder.get(convertView, R.id.committe_title_btn);

        if (section == 0) {
            // Header views are recycled, so both branches set visibility. Otherwise a reused
            // section 1 header could stay hidden.
            name.setVisibility(View.GONE);
            name.setText(ResourcesUtil.getString(R.string.art_committe));
        } else if (section == 1) {
            name.setVisibility(View.VISIBLE);
            name.setText(ResourcesUtil.getString(R.string.group_committe));
        }


        return convertView;
    }

}
