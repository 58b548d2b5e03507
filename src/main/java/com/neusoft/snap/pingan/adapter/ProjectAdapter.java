/*
 * Renders a project's stages as a timeline list, one freshly inflated row per stage map. Each row
 * shows the name, aim and progress, and its place as "stage n/total". It then styles the date,
 * status label and timeline dot by the numeric "type" key: 1 not started, 2 finished, 3 delayed, 4
 * in progress.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.graphics.Paint;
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
 * 项目阶段的适配器
 * **/
public class ProjectAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data; // 数据
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Total shown in each row's position label. It is read once in the constructor, so a later
	 * change in list size changes getCount but not this total.
	 */
	private int Len;

	public ProjectAdapter(Context context, List<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		Len = data.size();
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Each row is freshly inflated, so per-type styling such as red text, strike-through or a
		// visible reason line never carries over to another row.
		View view = inflater.inflate(R.layout.pingan_item_project, null);
		holder.Name = (TextView) view.findViewById(R.id.pingan_item_project_name);
		holder.Position = (TextView) view.findViewById(R.id.pingan_item_project_stage_num);
		holder.Date = (TextView) view.findViewById(R.id.pingan_item_project_time);
		holder.Point = (ImageView) view.findViewById(R.id.pingan_item_project_point);
		holder.Type = (TextView) view.findViewById(R.id.pingan_item_project_type);
		holder.Progress = (TextView) view.findViewById(R.id.pingan_item_project_progress);
		holder.NewDate = (TextView) view.findViewById(R.id.pingan_item_project_new_time);
		holder.Aim = (TextView) view.findViewById(R.id.pingan_item_project_aim);
		holder.Reason = (TextView) view.findViewById(R.id.pingan_item_project_reason);
		holder.ReasonLin = (LinearLayout) view.findViewById(R.id.pingan_item_project_reason_lin);
		// The "type" value must be present and numeric, since Integer.parseInt throws
		// NumberFormatException on null or other text. Values outside 1 to 4 leave the date,
		// status and dot at the layout's defaults.
		int type = Integer
				.parseInt(data.get(position).get("type"));// 找到各个阶段对应的标签类型
		holder.Name.setText(data.get(position).get("name"));// 设置阶段名称
		holder.Aim.setText(data.get(position).get("aim"));// 设置阶段目地
		holder.Progress.setText(data.get(position).get("progress"));// 设置阶段进度
		// Positions are zero-based, so the first of five stages reads 阶段1/5.
		holder.Position.setText("阶段" + (position + 1) + "/" + Len);// 设置阶段位置
		// 通过阶段的type类型来设置时期样式
		if (type == 1) {
			// 阶段未开始
			holder.Date.setText(data.get(position).get("date"));
			holder.Type.setText("未开始");
		} else if (type == 2) {
			// 阶段已完成
			holder.Type.setText("完成");// 设置阶段状态
			holder.Point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_finish));// 设置阶段线上的点
			holder.Date.setText(data.get(position).get("date"));// 实际时间
			holder.Progress
					.setText(data.get(position).get("progress"));
		} else if (type == 3) {
			// 阶段延期
			holder.Point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_delay));// 设置阶段线上的点
			holder.Type.setText("延期");
			holder.Type.setTextColor(context.getResources().getColor(
					R.color.pingan_red));
			holder.Date.setText(data.get(position).get("date"));// 原时间
			// setFlags replaces the paint's whole flag set with strike-through. This crosses out
			// the original date while NewDate shows the delayed one.
			holder.Date.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			holder.NewDate.setText(data.get(position)
					.get("delayDate"));// 延期时间
			holder.NewDate.setVisibility(View.VISIBLE);
			holder.ReasonLin.setVisibility(View.VISIBLE);
			// Joined as "person : reason"; a missing key appears as the text null because of
			// string concatenation.
			String reason=data.get(position).get("person")+" : "+ data.get(position).get("reason");
			holder.Reason.setText(reason);
		} else if (type == 4) {
			// 当前阶段
			holder.Type.setText("正在进行");
			holder.Date.setText(data.get(position).get("date"));
			holder.Point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_now));// 设置阶段线上的点
		}
		Log.e("项目阶段", "设置名称和目标进度  位置: " + position);
		return view;
	}

	// 用于缓存数据的缓冲类

	public class ViewHolder {
		public TextView Name;// 阶段名称
		public TextView Position;// 阶段位置
		public TextView Date;// 时间
		public ImageView Point;// 点的样式
		public TextView Type;// 各个阶段标签
		public TextView Progress;// 进度
		public TextView NewDate;// 延期中的新的时间
		public TextView Aim;// 阶段的目的
		public TextView Reason;//延期的原因
		public LinearLayout ReasonLin;//延期原因显示
	}

}
