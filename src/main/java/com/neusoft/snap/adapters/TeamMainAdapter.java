/*
 * Binds the team home feed, where each card is either a discussion post or a meeting notice, and
 * handles taps on the card, its comment area and its praise area. getView reuses a ViewHolder,
 * tags the clickable layouts with the bound feed, and initData fills the card by feedType through
 * initDiscussContent or initMeetContent. The adapter is its own click listener. Card and comment
 * taps open TeamDiscussDetailActivity with mTeamId, which setTeamId must supply beforehand. Praise
 * taps post a toggle request, and its reply flips likeStatus and likeCount on the feed and, if the
 * row still shows that feed, on screen.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.TeamMeetContent;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.FaceTextUtils;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMainAdapter extends BaseAdapter implements View.OnClickListener
{
    private ImageLoader mImageLoader = null;

    private Context mCtx;

    private LayoutInflater mInflater;

    private List<TeamMainFeed> mDataList;

    /**
     * Avatar options for discussion cards: the small default person icon is shown while loading,
     * for an empty URI and on failure, and loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;

    /**
     * 团队ID
     */
    private String mTeamId;

    /**
     * Tag payload for the praise layout. It pairs the feed with its holder so the praise reply can
     * update the feed and also check whether the row was rebound to another feed before it touches
     * the views.
     */
    class ViewTag
    {
        public TeamMainFeed feedEntity;

        public ViewHolder viewHolder;
    }

    public TeamMainAdapter(Context ctx)
    {
        this.mImageLoader = ImageLoader.getInstance();
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        // 进行相关的初始化
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * 设置数据源，此处数据源为adapter需要显示的列表
     * 
     * @param dataList
     * 
     */
    public void setDataList(List<TeamMainFeed> dataList)
    {
        // The list is kept by reference; a null list shows as empty because getCount returns 0.
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setTeamId(String mTeamId)
    {
        // This id is sent as TEAM_TEAM_ID in the detail intent; until this is called, that extra
        // is null.
        this.mTeamId = mTeamId;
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
            convertView = mInflater.inflate(R.layout.item_team_main_layout, parent, false);
            initView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The three clickable layouts carry different tags: rootLayout and commentLayout hold the
        // TeamMainFeed itself, while praiseNumLayout holds a ViewTag. onClick casts the tag by
        // view id, so these must stay in step. Tags are reset on every bind because recycled views
        // keep the last row's tags.
        TeamMainFeed feedEntity = mDataList.get(position);
        // 将feed对象保存到rootlayout的tag里，便于在卡片的点击事件中获取
        viewHolder.rootLayout.setTag(feedEntity);
        // A fresh ViewTag per bind lets an older praise callback see that the holder now points at
        // a different feed.
        ViewTag viewTag = new ViewTag();
        viewTag.feedEntity = feedEntity;
        viewTag.viewHolder = viewHolder;
        viewHolder.praiseNumLayout.setTag(viewTag);
        viewHolder.commentLayout.setTag(feedEntity);
        initData(viewHolder, feedEntity);
        return convertView;
    }

    /**
     * Description：按卡片类型填充卡片数据
     * 
     * @param viewHolder
     * @param feedEntity
     */
    private void initData(ViewHolder viewHolder, TeamMainFeed feedEntity)
    {
        // feedType "discussion" shows the picture area and fills the author details from the feed;
        // "meeting" hides it and reads everything from the JSON in bodyParameter. Any other type
        // leaves the card body as last bound and only refreshes the praise and comment counters
        // below.
        if (TextUtils.equals(feedEntity.feedType, "discussion"))
        {
            viewHolder.picLayout.setVisibility(View.VISIBLE);
            initDiscussContent(viewHolder, feedEntity);
        }
        else if (TextUtils.equals(feedEntity.feedType, "meeting"))
        {
            viewHolder.picLayout.setVisibility(View.GONE);
            initMeetContent(viewHolder, feedEntity.bodyParameter);
        }
        // Praise state and both counts come from the feed for every type, so a recycled card
        // always shows the current row's numbers.
        viewHolder.praiseIv.setBackgroundResource(feedEntity.likeStatus ? R.drawable.team_praise
                : R.drawable.team_unpraise);
        viewHolder.praiseNumTv.setText(String.valueOf(feedEntity.likeCount));
        viewHolder.commentNumTv.setText(String.valueOf(feedEntity.commentCount));
    }

    /**
     * Description：初始化会议日程卡片的相关内容
     * 
     * @param viewHolder
     * @param bodyParameter
     */
    private void initMeetContent(ViewHolder viewHolder, String bodyParameter)
    {
        TeamMeetContent meetContent = MyJsonUtils.fromJson(bodyParameter, TeamMeetContent.class);
        // If bodyParameter does not parse, the card body keeps whatever the recycled view showed
        // before.
        if (meetContent != null)
        {
            // Cancelling the pending load stops a discussion avatar, requested when this view
            // showed another row, from replacing the meeting icon. Clearing the drawable lets the
            // background icon show.
            mImageLoader.cancelDisplayTask(viewHolder.headIv);
            viewHolder.headIv.setImageDrawable(null);
            // meetingSwitch "0" picks icon_meeting_cancel, "2" picks icon_meeting_end, and any
            // other value picks icon_meeting.
            viewHolder.headIv.setBackgroundResource(meetContent.meetingSwitch.equals("0") ? R.drawable.icon_meeting_cancel
                    : meetContent.meetingSwitch.equals("2") ? R.drawable.icon_meeting_end : R.drawable.icon_meeting);
            viewHolder.nameTv.setText(meetContent.meetingName);
            viewHolder.positionTv.setText(meetContent.userName);
            viewHolder.dateTv.setText(TimeUtils.longToString(meetContent.createTime, "MM-dd"));
            String meetTime = TimeUtils.longToString(meetContent.time, "MM-dd HH:mm");
            // The third line joins the formatted start time and the place with one space, giving a
            // month-day time followed by the place.
            String text = meetTime + " " + meetContent.place;
            viewHolder.departmentTv.setText(text);
            viewHolder.contentTv.setText(meetContent.contentDisplay);
        }
    }

    /**
     * Description：初始化群讨论卡片的相关内容
     * 
     * @param viewHolder
     * @param feedEntity
     */
    private void initDiscussContent(ViewHolder viewHolder, TeamMainFeed feedEntity)
    {
        /*
         * 群讨论
         */
        String photoUrl = UrlConstant.getUserAvatarUrlSmall(feedEntity.sourceUserId);
        mImageLoader.displayImage(photoUrl, viewHolder.headIv, mOptions);
        viewHolder.nameTv.setText(feedEntity.sourceUserName);
        viewHolder.positionTv.setText(feedEntity.sourceUserPosition);
        // createTime is a numeric string that is parsed to long before it is formatted as
        // month-day.
        viewHolder.dateTv.setText(TimeUtils.longToString(Long.valueOf(feedEntity.createTime), "MM-dd"));
        // Company and department are joined with a slash into the third line.
        String text = feedEntity.sourceUserCompany + "/" + feedEntity.sourceUserDept;
        viewHolder.departmentTv.setText(text);
        TeamDiscussContentResponse teamContentResp = MyJsonUtils.fromJson(feedEntity.bodyParameter,
                TeamDiscussContentResponse.class);
        // Text and pictures are cleared before parsing, so a recycled card never shows the
        // previous row's content, even when bodyParameter fails to parse.
        viewHolder.contentTv.setText("");
        viewHolder.picLayout.removeAllViews();
        if (teamContentResp != null)
        {
            if (teamContentResp.content != null)
            {
                TeamDiscussContent content = teamContentResp.content;
                SpannableString spannableString = FaceTextUtils.toSpannableString(mCtx, content.text);
                viewHolder.contentTv.setText(spannableString);
                viewHolder.picLayout.removeAllViews();
                // 含有图片
                if (!TextUtils.isEmpty(content.imgList) && content.imgList.split(",").length > 0)
                {
                    // imgList holds comma-separated image ids, and each id gets a centre-cropped
                    // ImageView loaded with its team thumbnail URL, so two ids give two
                    // thumbnails. A value made only of commas, such as ",", splits to zero
                    // elements and hides the area just like an empty string.
                    viewHolder.picLayout.setVisibility(View.VISIBLE);
                    // The layout was emptied above, so the child count is zero here and the
                    // thumbnails are rebuilt on each bind.
                    if (viewHolder.picLayout.getChildCount() == 0)
                    {
                        String[] imgArray = content.imgList.split(",");
                        for (String imgId : imgArray)
                        {
                            ImageView imageView = new ImageView(mCtx);
                            // 设置图片的缩放大小
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            viewHolder.picLayout.addView(imageView);
                            String imgUrl = UrlConstant.getTeamThumbImgUrl(imgId);
                            mImageLoader.displayImage(imgUrl, imageView);
                        }
                    }
                }
                else
                {
                    // With no images, the picture area is hidden so the card collapses around the
                    // text.
                    viewHolder.picLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Description：将资源与布局中的view绑定
     * 
     * @param viewHolder
     * @param convertView
     */
    private void initView(ViewHolder viewHolder, View convertView)
    {
        // 将卡片的点击事件设置到含有标记的layout上
        viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_root);
        viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.item_team_main_head_img);
        viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_main_one);
        viewHolder.positionTv = (TextView) convertView.findViewById(R.id.item_team_main_two);
        viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_team_main_date);
        viewHolder.departmentTv = (TextView) convertView.findViewById(R.id.item_team_main_three);
        viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_team_main_content);
        viewHolder.picLayout = (SnapWrapLayout) convertView.findViewById(R.id.item_team_main_imgs_layout);
        viewHolder.praiseNumLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_praise_layout);
        viewHolder.praiseIv = (ImageView) convertView.findViewById(R.id.item_team_main_praise_iv);
        viewHolder.praiseNumTv = (TextView) convertView.findViewById(R.id.item_team_main_praise_num);
        viewHolder.commentNumTv = (TextView) convertView.findViewById(R.id.item_team_main_comment_num);
        viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_comment_layout);
        // Listeners are attached once per inflated view. onClick tells the three targets apart by
        // view id, and the tags set in getView supply the data.
        viewHolder.rootLayout.setOnClickListener(this);
        viewHolder.praiseNumLayout.setOnClickListener(this);
        viewHolder.commentLayout.setOnClickListener(this);
    }

    static class ViewHolder
    {
        CircleImageView headIv;

        TextView nameTv;

        TextView positionTv;

        TextView dateTv;

        TextView departmentTv;

        TextView contentTv;

        SnapWrapLayout picLayout;

        TextView praiseNumTv;

        LinearLayout praiseNumLayout;

        LinearLayout commentLayout;

        TextView commentNumTv;

        ImageView praiseIv;

        LinearLayout rootLayout;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 卡片的点击事件
            case R.id.item_team_main_root:
            // 评论的点击事件
            case R.id.item_team_main_comment_layout:
            {
                // Card and comment taps share this path, and the tag is the bound feed. TEAM_TYPE
                // is true only for discussion feeds, so meeting cards open the same detail screen
                // with false.
                TeamMainFeed feedEntity = (TeamMainFeed) v.getTag();
                Intent intent = new Intent(mCtx, TeamDiscussDetailActivity.class);
                intent.putExtra("TEAM_TEAM_ID", mTeamId);
                intent.putExtra("TEAM_DISCUSS_ID", feedEntity.id);
                intent.putExtra("TEAM_TYPE", TextUtils.equals(feedEntity.feedType, "discussion"));
                mCtx.startActivity(intent);
            }
                break;
            // 点赞的点击事件
            case R.id.item_team_main_praise_layout:
            {
                // Without a network the praise request is skipped and a network error toast is
                // shown, leaving the feed unchanged.
                if (CheckNetUtil.isNetworkAvailable())
                {
                    ViewTag viewTag = (ViewTag) v.getTag();
                    requestPraise(viewTag.feedEntity, viewTag.viewHolder);
                }
                else
                {
                    SnapToast.showToast(mCtx, mCtx.getString(R.string.network_error));
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * 请求点赞
     * 
     * @param feedEntity
     */
    private void requestPraise(final TeamMainFeed feedEntity, final ViewHolder viewHolder)
    {
        RequestParams param = new RequestParams();
        param.put("resourceId", feedEntity.id);
        // The feed's current likeStatus chooses the endpoint: a liked feed posts to the cancel
        // URL, and any other feed posts to the praise URL. Both send the feed id as resourceId.
        String requestUrl = feedEntity.likeStatus ? UrlConstant.getTeamCanclePraiseUrl()
                : UrlConstant.getTeamPraiseUrl();
        SnapHttpClient.postDirect(requestUrl, param, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                try
                {
                    String code = response.getString("code");
                    // Only code "0" counts as success, and the local state is then toggled rather
                    // than re-read from the server. Example: likeStatus false with likeCount 3
                    // becomes true with 4, and a later cancel brings it back to false with 3.
                    if (TextUtils.equals(code, "0"))
                    {
                        feedEntity.likeStatus = !feedEntity.likeStatus;
                        feedEntity.likeCount += feedEntity.likeStatus ? 1 : -1;
                        // The feed object is updated even if the row has scrolled away, because
                        // the list still holds it. The views are touched only when this holder's
                        // praise tag still refers to the same feed; otherwise they now belong to
                        // another row.
                        if (((ViewTag) viewHolder.praiseNumLayout.getTag()).feedEntity != feedEntity)
                        {
                            return;
                        }
                        viewHolder.praiseIv.setBackgroundResource(feedEntity.likeStatus ? R.drawable.team_praise
                                : R.drawable.team_unpraise);
                        viewHolder.praiseNumTv.setText(String.valueOf(feedEntity.likeCount));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // On request failure the response content is shown as a toast and the feed stays
                // unchanged.
                SnapToast.showToast(mCtx, content);
            }
        });
    }
}
