/*
 * Lists a team's meetings, with each row showing the name, the creator, the start time with the
 * place, the publish time and a state badge, and opens the meeting's discussion detail when a row
 * is tapped. The adapter owns its list: updateListView replaces it and addData extends it, so
 * callers can load pages into it. getView stores the ViewHolder as the plain tag and the bound
 * MeetingVO under R.id.tag_msg. One shared OnItemClickListener reads that keyed tag back to build
 * the intent.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.utils.TimeUtil;
import com.neusoft.snap.vo.MeetingVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamMeetListAdapter extends BaseAdapter
{
    /**
     * The adapter's own list: callers' elements are copied into it and their list objects are
     * never kept, so later changes to those lists do not reach the adapter until the next update
     * call.
     */
    private List<MeetingVO> list = new ArrayList<MeetingVO>();

    private LayoutInflater mInflater;

    private Context context;

    OnItemClickListener onItemClickListener = new OnItemClickListener();

    public TeamMeetListAdapter(Context ctx)
    {
        context = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void updateListView(List<MeetingVO> list)
    {
        // Replaces the whole content, for example on a refresh, rather than appending.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<MeetingVO> list)
    {
        // A null page is ignored, but observers are still notified.
        if (list != null)
        {
            for (MeetingVO meetingVO : list)
            {
                this.list.add(meetingVO);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_meet_list_layout, parent, false);

            viewHolder.tvMeetingName = (TextView) convertView.findViewById(R.id.item_meet_list_title);
            viewHolder.ivMeetingState = (ImageView) convertView.findViewById(R.id.item_meet_list_state);
            viewHolder.tvMeetingCreator = (TextView) convertView.findViewById(R.id.item_meet_list_person);
            viewHolder.tvMeetingData = (TextView) convertView.findViewById(R.id.item_meet_list_start_date);
            viewHolder.tvMeetingPublishData = (TextView) convertView.findViewById(R.id.item_meet_list_publish_date);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TeamMeetListAdapter.ViewHolder) convertView.getTag();
        }

        MeetingVO item = list.get(position);

        viewHolder.tvMeetingName.setText(item.getMeetingName());

        viewHolder.tvMeetingCreator.setText(item.getUserName());

        // date_and_address is used as a format string with two arguments: the formatted start
        // time, then the place.
        String msg = context.getString(R.string.date_and_address);
        // Both time fields are numeric strings parsed to long. Both dates use month, day, hour and
        // minute, with Chinese month and day markers in the pattern.
        msg = String.format(msg, TimeUtil.fomateTime(Long.valueOf(item.getTime()), new SimpleDateFormat("MM月dd日 HH:mm")),
                item.getPlace());

        viewHolder.tvMeetingData.setText(msg);

        viewHolder.tvMeetingPublishData.setText(TimeUtil.fomateTime(Long.valueOf(item.getCreateTime()),
                new SimpleDateFormat("MM月dd日 HH:mm")).toString());

        // meetingSwitch "2" shows icon_meeting_finished, "0" shows icon_meeting_cenceled, and any
        // other value hides the badge, so a recycled row never keeps a stale badge.
        if (item.getMeetingSwitch().equals("2"))
        {
            viewHolder.ivMeetingState.setVisibility(View.VISIBLE);
            viewHolder.ivMeetingState.setBackgroundResource(R.drawable.icon_meeting_finished);
        }
        else if (item.getMeetingSwitch().equals("0"))
        {
            viewHolder.ivMeetingState.setVisibility(View.VISIBLE);
            viewHolder.ivMeetingState.setBackgroundResource(R.drawable.icon_meeting_cenceled);
        }
        else
        {
            viewHolder.ivMeetingState.setVisibility(View.GONE);
        }

        // The item is stored under a key so it does not replace the ViewHolder kept in the unkeyed
        // tag.
        convertView.setTag(R.id.tag_msg, item);
        convertView.setOnClickListener(onItemClickListener);
        return convertView;
    }

    static class ViewHolder
    {
        TextView tvMeetingName;

        TextView tvMeetingPublishData;

        TextView tvMeetingData;

        TextView tvMeetingCreator;

        ImageView ivMeetingState;
    }

    /**
     * Shared by all rows; it takes the row's MeetingVO from the keyed tag and opens
     * TeamDiscussDetailActivity with the meeting's discussion id and team id.
     */
    class OnItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            MeetingVO tmp = (MeetingVO) v.getTag(R.id.tag_msg);
            Intent intent = new Intent();
            // TEAM_TYPE false matches what TeamMainAdapter sends for meeting cards, as opposed to
            // discussion feeds.
            intent.putExtra("TEAM_TYPE", false);
            intent.putExtra("TEAM_DISCUSS_ID", tmp.getDiscussionId());
            intent.putExtra("TEAM_TEAM_ID", tmp.getTeamId());
            intent.setClass(context, TeamDiscussDetailActivity.class);
            context.startActivity(intent);
        }

    }
}
