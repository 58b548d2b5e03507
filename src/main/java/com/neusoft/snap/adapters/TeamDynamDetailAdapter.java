/*
 * Shows team discussion comments in a ListView, one row per comment, with the commenter's small
 * avatar, name, timestamp in "MM-dd HH:mm" form, and content. setDataList stores the list and
 * refreshes the view; until it is called, getCount reports 0 and no rows are drawn.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamDynamDetailAdapter extends BaseAdapter {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long ONE_DAY = 24 * 3600 * 1000;
    /**
     * Milliseconds in five minutes: 5 × 60 × 1000 = 300,000.
     */
    private static final long FIVE_MINUTE = 5 * 60 * 1000;
    private LayoutInflater mInflater;
    private List<TeamDiscussComment> mDataList;
    private ImageLoader mImageLoader;

    public TeamDynamDetailAdapter(Context ctx) {
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(ctx);
    }

    public void setDataList(List<TeamDiscussComment> dataList) {
        // The list is stored by reference, not copied.
        mDataList = dataList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Returns 0 before setDataList has been called, so the ListView can be attached early.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows inflate against the parent without attaching and cache their views in a holder;
        // recycled rows reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_detail_layout, parent, false);
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Data is rebound on every call because a recycled row may have shown a different comment.
        final TeamDiscussComment comment = mDataList.get(position);
        initData(viewHolder, comment);
        return convertView;
    }

    private void initData(ViewHolder viewHolder, TeamDiscussComment comment) {
        // The avatar URL is built from the commenter's id.
        String photoUrl = UrlConstant.getUserAvatarUrlSmall(comment.commenter);
        mImageLoader.displayImage(photoUrl, viewHolder.headIv);
        viewHolder.nameTv.setText(comment.commenterName);
        long time = comment.time;
        // The pattern has no year, so comments from different years with the same month, day and
        // time read the same.
        viewHolder.dateTv.setText(TimeUtils.longToString(time, "MM-dd HH:mm"));
        viewHolder.contentTv.setText(comment.content);
    }

    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.item_team_detail_img);
        viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_detail_name);
        viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_team_detail_date);
        viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_team_detail_content);
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        CircleImageView headIv;
        TextView nameTv;
        TextView dateTv;
        TextView contentTv;
    }
}
