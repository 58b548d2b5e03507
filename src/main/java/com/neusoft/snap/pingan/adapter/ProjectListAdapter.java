/*
 * Shows the project list, one freshly inflated row per map. Each row has the "Name" text, an open,
 * finished or stopped state taken from the "type" string, and a delete control. Taps on the delete
 * area go, with the row position, to the ProjectDelteBack set through setBack.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;

import java.util.HashMap;
import java.util.List;

/**
 * 项目列表的adapter
 * **/
public class ProjectListAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data; // 数据
	private Context context;
	private LayoutInflater inflater;
	private ProjectDelteBack back = null;// 删除按钮的回调

	public interface ProjectDelteBack {
		public void delete(int position);
	}

	public void setBack(ProjectDelteBack back) {
		this.back = back;
	}

	public ProjectListAdapter(Context context, List<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int index) {
		return data.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.pingan_item_project_list, null);
		holder.project_name = (TextView) view
				.findViewById(R.id.pingan_item_project_list_name);
		holder.project_delete = (ImageView) view
				.findViewById(R.id.pingan_item_project_list_delete);
		holder.delete_lin = (LinearLayout) view
				.findViewById(R.id.pingan_item_project_list_delete_lin);
		holder.project_type = (ImageView) view
				.findViewById(R.id.pingan_item_project_list_type);
		holder.project_name.setText(data.get(position).get("Name"));// 设置名称
		// "luancher" must be present and numeric, or parseInt throws; "type" must also be present,
		// since equals is called on its value. Both are read for every row.
		int luan = Integer.parseInt(data.get(position).get("luancher"));// 判断是否创建者

		// 设置项目在手机上的开启类型
		if (data.get(position).get("type").equals("1")) {
			// 为开启类型

			holder.project_name.setTextColor(context.getResources().getColor(
					R.color.text_black));
			// 通过if判断是否是创建者，如果是创建者设置删除图样
			if (luan == 0) {

				// The delete icon is drawn only for open projects whose luancher is 0; other rows
				// keep the layout's image for project_delete.
				Log.e("设置点击删除按钮", "位置:" + position);
				holder.project_delete.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.pingan_project_delete));// 显示删除按钮
			}
		} else if (data.get(position).get("type").equals("2")) {
			// 完成类型
			holder.project_type.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.pingan_project_finish));
		} else if (data.get(position).get("type").equals("3")) {
			// 停止类型
			holder.project_type.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.pingan_project_stop));
		}
		// 设置按钮的点击事件
		holder.delete_lin.setOnClickListener(new View.OnClickListener() {

			// The listener is attached to delete_lin on every row, whatever its type or luancher
			// value. A tap there calls delete even when no delete icon was drawn, and back must be
			// set before any tap.
			public void onClick(View v) {
				// 执行删除
				back.delete(position);
			}
		});

		return view;
	}

	// 用于缓存数据的缓冲类

	public class ViewHolder {
		public TextView project_name;// 项目的名称
		public ImageView project_delete;// 项目删除按钮
		public LinearLayout delete_lin;// 点击删除图片
		public ImageView project_type;
	}
}
