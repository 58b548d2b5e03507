/*
 * Fills a grid or list of team members, with each cell showing a small round avatar and a name
 * taken from the List<TeamInfoMember> given to setDataList. Cells are recycled through a
 * ViewHolder stored as the view tag. getView picks one of two looks for each entry: a member with
 * a userId gets its avatar loaded by the shared ImageLoader, and an entry with an empty userId is
 * drawn as an add tile with no name.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamInfoMemAdapter extends BaseAdapter
{
    private ImageLoader mImageLoader;

    private LayoutInflater mInflater;

    private List<TeamInfoMember> mDataList;

    public TeamInfoMemAdapter(Context ctx)
    {
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(ctx);
    }

    public void setDataList(List<TeamInfoMember> dataList)
    {
        // The caller's list is kept by reference, not copied; passing null makes getCount report
        // 0.
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_info_member_layout, parent, false);
            viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.item_team_mem_info_img);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_mem_info_name);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TeamInfoMember memberInfo = mDataList.get(position);
        String imgUrl;
        // An empty or null userId marks the add tile. The pending avatar load for this recycled
        // view is cancelled so it cannot land later, and the image is cleared so the icon_add
        // background shows through.
        if (TextUtils.isEmpty(memberInfo.userId))
        {
            viewHolder.nameTv.setVisibility(View.GONE);
            mImageLoader.cancelDisplayTask(viewHolder.headIv);
            viewHolder.headIv.setImageDrawable(null);
            viewHolder.headIv.setBackgroundResource(R.drawable.icon_add);
        }
        else
        {
            imgUrl = UrlConstant.getUserAvatarUrlSmall(memberInfo.userId);
            viewHolder.nameTv.setVisibility(View.VISIBLE);
            viewHolder.nameTv.setText(memberInfo.name);
            // Clearing the background removes an icon_add left behind when this recycled view last
            // showed the add tile.
            viewHolder.headIv.setBackgroundResource(0);
            mImageLoader.displayImage(imgUrl, viewHolder.headIv);
        }
        return convertView;
    }

    static class ViewHolder
    {
        CircleImageView headIv;

        TextView nameTv;
    }
}
