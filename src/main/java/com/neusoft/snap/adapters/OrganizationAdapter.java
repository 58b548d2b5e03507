/*
 * Feeds a two-level expandable contact tree. Root departments are the groups, and each root's
 * child departments come from a map keyed by the root's department id. Counts, child lookups and
 * child views all resolve a child the same way: take the root at groupPosition, get its id's list
 * from the map, then take the entry at childPosition. Group rows and child rows are recycled
 * through separate holders kept in each row view's tag.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.vo.DeptVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人：树形列表
 */
public class OrganizationAdapter extends BaseExpandableListAdapter {

    private  List<DeptVO> rootDeptList = new ArrayList<>();

    private Map<String,List<DeptVO>> organizationMap = new HashMap<>();
    private Context mContext;

    /**
     * Keeps the given list and map themselves, not copies. They are read again on every callback,
     * so later changes the caller makes show up when the view next redraws.
     */
    public OrganizationAdapter(Context context ,List<DeptVO> list,Map<String,List<DeptVO>> map){
        rootDeptList = list;
        organizationMap = map;
        mContext = context;
    }
    @Override
    public int getGroupCount() {
        return rootDeptList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every root department's id must be a key in the map, because the looked-up list is used
        // without a null check. A root with no children needs an empty list.
        return organizationMap.get(rootDeptList.get(groupPosition).getDeptId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rootDeptList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return organizationMap.get(rootDeptList.get(groupPosition).getDeptId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, within the group list or within one group's child list.
        return  groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return  childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 根组织的 item view
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolderRoot viewHolderRoot = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_root_dept, null);
            viewHolderRoot = new ViewHolderRoot();
            viewHolderRoot.tvDeptImg = (ImageView)convertView.findViewById(R.id.iv_dept_image);
            viewHolderRoot.tvDeptName = (TextView) convertView.findViewById(R.id.tv_dept_name);
            convertView.setTag(viewHolderRoot);
        }else{
            viewHolderRoot = (ViewHolderRoot) convertView.getTag();
        }

        // Every root row gets the same root icon; only the name differs.
        viewHolderRoot.tvDeptImg.setImageResource(R.drawable.icon_contact_root);
        viewHolderRoot.tvDeptName.setText(rootDeptList.get(groupPosition).getDeptName());
        return convertView;
    }

    /**
     * child item view
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_dept,null);
            viewHolder = new ViewHolder();
            viewHolder.tvDeptImg = (ImageView)convertView.findViewById(R.id.iv_dept_image);
            viewHolder.tvDeptName = (TextView)convertView.findViewById(R.id.tv_dept_name);
            viewHolder.tvDeptTip = (TextView)convertView.findViewById(R.id.tv_dept_tip);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every child row shows the same fixed tip and icon; only the department name varies.
        viewHolder.tvDeptTip.setText(mContext.getString(R.string.my_dept));
        viewHolder.tvDeptImg.setImageResource(R.drawable.mydept);
        String deptName =  organizationMap.get(rootDeptList.get(groupPosition).getDeptId()).get(childPosition).getDeptName();
        viewHolder.tvDeptName.setText(deptName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for root rows; filled on the first inflate and then reused from the view's tag.
     */
    public class ViewHolderRoot{
        ImageView tvDeptImg ;
        TextView tvDeptName ;
        TextView tvDeptTip ;
    }

    /**
     * Holder for child rows, stored in the tag the same way.
     */
    public class ViewHolder{
        ImageView tvDeptImg ;
        TextView tvDeptName ;
        TextView tvDeptTip ;
    }
}
