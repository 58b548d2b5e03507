/*
 * Lists named positions and marks the one whose group or department id equals the id given to the
 * constructor.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;

import java.util.List;
import java.util.Map;

/**
 * 功能描述： 列表项，选中项（groupId 或 deptId 与 id 相同）显示选中标记
 */

public class PositionInfoAdapter extends BaseAdapter{
	private LayoutInflater listContainer;
	private List<Map<String,String>> listItems; 
	private String id;
	private Context context;
	public PositionInfoAdapter(Context context, List<Map<String, String>> listItems,String id) {
		this.context = context;
		listContainer =  LayoutInflater.from(context);
		this.listItems = listItems;
		this.id=id;
		
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// A new row is inflated on every call, so no earlier row's selection background can
			// carry over.
			View itemview = listContainer.inflate(R.layout.position_item, null);
			TextView positionTextView =(TextView) itemview.findViewById(R.id.positiontextview);
			positionTextView.setText(listItems.get(position).get("name"));
			ImageView imageView =(ImageView) itemview.findViewById(R.id.relativeLayoutbutton);
			String string="";
			// groupId is compared when the key is present; otherwise deptId is compared. Example:
			// with the id "12", a row holding deptId "12" and no groupId is marked.
			if(listItems.get(position).containsKey("groupId"))
				string=listItems.get(position).get("groupId");
			else string=listItems.get(position).get("deptId");
			if(string.equals(id)){
					imageView.setBackgroundResource(R.drawable.select);
			}
		return 	itemview;
	} 

}
