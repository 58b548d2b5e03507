/*
 * Lists project stages, reusing recycled row views through a Holder stored as the view's tag. It
 * binds name, date, aim and progress from each stage map. The delete icon reports the row position
 * to the ProjectStageDeleteBack given to setBack.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;

import java.util.HashMap;
import java.util.List;

/**
 * 项目阶段列表的adapter
 * **/ 
public class ProjectStageAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data; // 数据
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row being bound; getView reassigns it on every call before use, so
	 * it carries nothing between calls.
	 */
	private Holder holder=null;
	private ProjectStageDeleteBack back=null;
	public ProjectStageAdapter(Context context,List<HashMap<String, String>> data)
	{
		this.data=data;
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	//点击删除按钮的接口
	public interface ProjectStageDeleteBack
	{
		public void delete(int position);
	}
	public void setBack(ProjectStageDeleteBack back)
	{
		this.back=back;
	}

	@Override
	public int getCount() {
		return data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated and its Holder tagged only when convertView is null. A recycled view
		// gives back its Holder through getTag, so findViewById is skipped.
		if(convertView==null)
		{
			holder=new Holder();
			convertView=inflater.inflate(R.layout.pingan_item_project_stage, null);
			holder.StageName=(TextView) convertView.findViewById(R.id.pingan_item_project_satge_name);
			holder.StageDate=(TextView) convertView.findViewById(R.id.pingan_item_project_satge_date);
			holder.StageAim=(TextView) convertView.findViewById(R.id.pingan_item_project_satge_aim);
			holder.StageProgress=(TextView) convertView.findViewById(R.id.pingan_item_project_stage_progress);
			holder.StageDelete=(ImageView) convertView.findViewById(R.id.pingan_item_project_stage_dalete);
			convertView.setTag(holder);
		}else
		{
			holder=(Holder)convertView.getTag();
		}
		// Every field and the listener are set on every call. A recycled view would otherwise
		// still show the previous row's values, and its listener would report the old position.
		holder.StageName.setText(data.get(position).get("name"));//设置名称
		holder.StageDate.setText(data.get(position).get("date"));
		holder.StageAim.setText(data.get(position).get("aim"));
		holder.StageProgress.setText(data.get(position).get("progress"));
		//设置按钮的点击事件
		holder.StageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//执行删除
				back.delete(position);
			}
		});
		return convertView;
	}
	public class Holder
	{
		public TextView StageName;//阶段名称
		public TextView StageDate;//阶段时间
		public TextView StageAim;//阶段目标
		public TextView StageProgress;//阶段进度
		public ImageView StageDelete;//阶段删除
	}

}
