/*
 * Turns a list of string maps into branch rows showing the "brhName" and "simIntroduce" values.
 * Inflated rows are recycled, with their looked-up views kept in a ViewHolder stored as the row's
 * tag. The icon is chosen by position so that it cycles through six drawables.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.views.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class BranchListAdapter extends BaseAdapter{

	
	private List<HashMap<String, String>> data;
	private LayoutInflater inflater;
	
	private Context context;
	
	/**
	 * Shared across getView calls and only meaningful for the row being bound at that moment.
	 */
	ViewHolder holder = null;
	
	public BranchListAdapter(Context mContext,List<HashMap<String, String>> data){
        this.data = data;
        context = mContext;
        this.inflater = LayoutInflater.from(context);
	}
	
    public int getCount() {
        // data must be non-null; its size is the row count.
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row has its child views looked up; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.pingan_item_branch_list,null);
            holder.item_all = (LinearLayout)convertView.findViewById(R.id.item_branch_list_all);
            holder.branch_name=(TextView)convertView.findViewById(R.id.item_branch_list_name);
            holder.branch_introduce=(TextView)convertView.findViewById(R.id.item_branch_list_introduce);
            holder.branch_img = (CircleImageView)convertView.findViewById(R.id.item_branch_list_img);
            holder.point_red = (ImageView)convertView.findViewById(R.id.item_branch_list_point);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.branch_name.setText(data.get(position).get("brhName"));
        holder.branch_introduce.setText(data.get(position).get("simIntroduce"));
        // cycle through the six branch icons
        switch (position % 6) {
		// Example: position 7 gives 7 % 6 = 1, so branch2. Non-negative positions never reach the
		// default case.
		case 0:
	          holder.branch_img.setImageDrawable(context.getResources().getDrawable(R.drawable.branch1));
			break;
		case 1:
	          holder.branch_img.setImageDrawable(context.getResources().getDrawable(R.drawable.branch2));
			break;
		case 2:
	          holder.branch_img.setImageDrawable(context.getResources().getDrawable(R.drawable.branch3));
			break;
		case 3:
	          holder.branch_img.setImageDrawable(context.getResources().getDrawable(R.drawable.branch4));
			break;
		case 4:
	          holder.branch_img.setImageDrawable(context.getResources().getDrawable(R.drawable.branch5));
			break;
		case 5:
	          holder.branch_img.setImageDrawable(context.getResources().getDrawable(R.drawable.branch6));
			break;
		default:
			break;
		}
        
        
        return convertView;
    }
    
    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class ViewHolder {
        public LinearLayout item_all;
    	public TextView branch_name;
    	public TextView branch_introduce;
        CircleImageView branch_img;
        public ImageView point_red;
    }
}
