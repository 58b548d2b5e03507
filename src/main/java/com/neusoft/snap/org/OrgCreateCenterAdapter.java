/*
 * Builds a list with two sections from one flat list of center records. The first
 * mCreateCenterSize records are section 0 and the next mSketchCenterSize are section 1. updateData
 * replaces the list and both counts before it refreshes. getItemView offsets section 1 positions
 * by the section 0 count. Headers reuse the committee header layout, and each section gets its own
 * title string.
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

/**
 * 创作中心Adapter
 * 
 */
public class OrgCreateCenterAdapter extends SectionedBaseAdapter {
	List<OrgCreateCenterData> mDataList;
	private Context mContext;
	private int mCreateCenterSize;
	private int mSketchCenterSize;
	private static final int SECTION_COUNT = 2;

	public OrgCreateCenterAdapter(Context context) {
		this.mContext = context;
		mDataList = new ArrayList<OrgCreateCenterData>();
	}

	@Override
	public Object getItem(int section, int position) {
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
		return section == 0 ? mCreateCenterSize : (section == 1 ? mSketchCenterSize
				: 0);
	}

	/**
	 * 填充主体View
	 */
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.create_center_content_layout, parent, false);
		}
		// The new object is replaced in both branches, and getSectionCount only reports sections 0
		// and 1.
		OrgCreateCenterData data = new OrgCreateCenterData();
		// 填充相应的View
		if (section == 0) {
			data = mDataList.get(position);
		} else if (section == 1) {
			// With 2 create centers, section 1 position 1 maps to flat index 3.
			data = mDataList.get(mCreateCenterSize + position);
		}
		TextView orgNameTv = ViewHolder
				.get(convertView, R.id.center_org_name);
		orgNameTv.setText(data.name);

		return convertView;
	}

	/**
	 * 填充分组View
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.committe_header_view_layout, parent, false);
		}

		TextView nameTv = ViewHolder.get(convertView,
				R.id.committe_title_btn);
		// Starts empty, so a section other than 0 or 1 would show a blank title.
		String name ="";
		if (section == 0) {
			name = ResourcesUtil.getString(R.string.wenlian_art_create_center_name);
		} else if (section == 1) {
			name = ResourcesUtil.getString(R.string.wenlian_art_sketch_center_name);
		}
		nameTv.setText(name);
		return convertView;
	}

	/**
	 * A null list leaves the old state alone. The counts should add up to no more than
	 * dataList.size(), because getItemView indexes by mCreateCenterSize + position.
	 */
	public void updateData(List<OrgCreateCenterData> dataList,
			int createCenterSize,int sketchCenterSize) {
		if (dataList != null) {
			this.mCreateCenterSize = createCenterSize;
			this.mSketchCenterSize = sketchCenterSize;
			mDataList.clear();
			mDataList.addAll(dataList);

			notifyDataSetChanged();
		}
	}
}
