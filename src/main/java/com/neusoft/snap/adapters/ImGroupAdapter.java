/*
 * Lists the user's chat groups, each row showing a name, a member count and an avatar, and opens
 * the group chat when a row is tapped. The adapter owns its list: setDatas copies entries into it
 * and getView reads from it. Type "3" marks a team group throughout: it shows the team icon,
 * prefers the group's own avatar field for the picture and opens the chat flagged as a team group.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImGroupAdapter extends BaseAdapter  {

	private Context context;

	/**
	 * This owned list is refilled by setDatas; getDatas hands out this same live list, so changes
	 * made through it show on the next redraw.
	 */
	private List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();

	ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;
	private LayoutInflater mInflater;

	public ImGroupAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// The group placeholder is used while loading, for an empty URL and on failure. Images are
		// cached in memory and on disk and decoded in RGB_565 at power-of-two sample sizes.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_group)
				.showImageForEmptyUri(R.drawable.icon_default_group)
				.showImageOnFail(R.drawable.icon_default_group).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return getDatas().size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean is read before binding and kept final so the click listener created below
		// refers to this row's data.
		final ReceivedMessageBodyBean receivedMessageBodyBean = getDatas().get(
				position);
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.im_group_item, parent, false);
			viewHolder.groupNameTextView = (TextView) convertView.findViewById(R.id.im_group_name);
			viewHolder.memberCountTextView = (TextView) convertView.findViewById(R.id.member_count);
			viewHolder.groupUnreadCount = (TextView) convertView.findViewById(R.id.group_unread_count);
			viewHolder.imGroupImage = (ImageView) convertView.findViewById(R.id.im_group_img);
			viewHolder.teamGroupImage = (ImageView) convertView.findViewById(R.id.item_group_list_team_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 类型 "3" 为团队群
		viewHolder.teamGroupImage.setVisibility(TextUtils.equals(receivedMessageBodyBean.getType(),"3")?View.VISIBLE:View.GONE);
		viewHolder.groupNameTextView.setText(receivedMessageBodyBean.getName());
		String string = context.getString(R.string.count_person,
				receivedMessageBodyBean.getCount());
		viewHolder.memberCountTextView.setText(string);
		// The unread badge is always hidden in this list.
		viewHolder.groupUnreadCount.setVisibility(View.INVISIBLE);
		String imgURL = "";
		// For example, a type "3" group with an avatar value loads that value as a small
		// user-avatar URL; any other group, or a team group without one, loads the group avatar by
		// its id.
		if (NMafStringUtils.equals(receivedMessageBodyBean.getType(),"3")
				&& NMafStringUtils.isNotEmpty(receivedMessageBodyBean.getAvatar())){
			imgURL = UrlConstant.getUserAvatarUrlSmall(receivedMessageBodyBean.getAvatar());
		} else {
			 imgURL = UrlConstant.getGroupAvatarUrl(receivedMessageBodyBean.getId());
		}
		imageLoader.displayImage(
				imgURL,
				viewHolder.imGroupImage, options);
		// A new listener is attached on every bind, replacing the one left from the row's previous
		// item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String chatType = "group";
				// The unread counter is cleared before leaving, and the notifyDataSetChanged at
				// the end redraws the list with it at zero.
				receivedMessageBodyBean.setNewMsgCtr(0);
				Intent intent = new Intent();
				intent.setClass(context, TalkGroupChatActivity.class);
				if (TextUtils.equals(receivedMessageBodyBean.getType(),"3")){
					intent.putExtra("team_group_flag", true);
					intent.putExtra("team_group_avatar", receivedMessageBodyBean.getAvatar());
					chatType = "teamGroup";
				}
				intent.putExtra("discussionGroupId", receivedMessageBodyBean.getId());
				intent.putExtra("name", receivedMessageBodyBean.getName());
				intent.putExtra("creatorId", receivedMessageBodyBean.getCreatorId());
				// ImHelper's static current-chat id and type are set before startActivity, so they
				// already name this group when the chat screen opens.
				ImHelper.CURRENT_CHAT_USERID = receivedMessageBodyBean.getId();
				ImHelper.CURRENT_CHAT_TYPE = chatType ;
				context.startActivity(intent);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public List<ReceivedMessageBodyBean> getDatas() {
		return datas;
	}

	/**
	 * Copies into the owned list rather than keeping the caller's, and null just empties it. No
	 * redraw is triggered here, so notifyDataSetChanged is needed afterwards for the change to
	 * show.
	 */
	public void setDatas(List<ReceivedMessageBodyBean> datas) {
		this.datas.clear();
		if (null != datas) {
			this.datas.addAll(datas);
		}
	}

	private final class ViewHolder {
		TextView groupNameTextView;
		TextView memberCountTextView;
		TextView groupUnreadCount;
		ImageView imGroupImage;
		ImageView teamGroupImage;
	}
}
