/*
 * Shows the people of a meeting as avatar cells with names and a read marker, and draws an entry
 * without a memberId as an add tile. It reuses the team member cell layout, keeps the caller's
 * list from setDataList by reference, and recycles views through a ViewHolder tag. Both kinds of
 * cell end in one ImageLoader.displayImage call, so a new request replaces the image source of the
 * recycled avatar view.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamMeetingReadMemAdapter extends BaseAdapter
{
    private ImageLoader mImageLoader;

    private LayoutInflater mInflater;

    private List<TeamMeetingReadMember> mDataList;

    public TeamMeetingReadMemAdapter(Context ctx)
    {
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(ctx);
    }

    public void setDataList(List<TeamMeetingReadMember> dataList)
    {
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
            // Same cell layout as TeamInfoMemAdapter; meet_has_read is the read marker inside it.
            convertView = mInflater.inflate(R.layout.item_team_info_member_layout, parent, false);
            viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.item_team_mem_info_img);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_mem_info_name);
            viewHolder.readIv = (ImageView) convertView.findViewById(R.id.meet_has_read);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TeamMeetingReadMember memberInfo = mDataList.get(position);
        String imgUrl;
        if (TextUtils.isEmpty(memberInfo.memberId))
        {
            imgUrl = "drawable://" + R.drawable.icon_cus_add;
            viewHolder.nameTv.setVisibility(View.GONE);
            viewHolder.readIv.setVisibility(View.GONE);
        }
        else
        {
            // readedStatus "1" shows the read marker and any other value hides it, which also
            // clears a marker left on a recycled cell.
            if (memberInfo.readedStatus.equals("1"))
            {
                viewHolder.readIv.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.readIv.setVisibility(View.GONE);
            }
            imgUrl = UrlConstant.getUserAvatarUrlSmall(memberInfo.memberId);
            viewHolder.nameTv.setVisibility(View.VISIBLE);
            viewHolder.nameTv.setText(memberInfo.memberName);
        }
        // Running the load for both cases means a recycled avatar always gets a new source,
        // whether it is the add icon or a member avatar.
        mImageLoader.displayImage(imgUrl, viewHolder.headIv);
        return convertView;
    }

    static class ViewHolder
    {
        CircleImageView headIv;

        TextView nameTv;

        ImageView readIv;
    }
}
