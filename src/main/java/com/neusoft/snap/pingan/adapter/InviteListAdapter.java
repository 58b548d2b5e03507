/*
 * Builds invitation rows from string maps, inflating a new view for every position. Each row gets
 * an avatar from "invitorId", the inviter plus theme, "会议邀约-" plus the invite date, and a status
 * label. The label's text and color come from inviteType and inviteRule, and a cancellation
 * overrides them. A dot marks unread entries by newFlag, and expired entries are greyed out last,
 * so grey overrides any red.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class InviteListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> data;
	private LayoutInflater inflater;

	ImageLoader imageLoader;
	DisplayImageOptions options;
	final int ViewType1 = 1;
	final int ViewType2 = 2;
	/**
	 * Points at the holder of the row being built so that initImg can reach its avatar view.
	 */
	private ViewHolder holder = null;

	private Context context;

	public InviteListAdapter(Context mContext, List<HashMap<String, String>> data) {
		this.data = data;
		context = mContext;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(0)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call builds a new holder because no row is reused.
		holder = new ViewHolder();
		// a fresh row is inflated every time; convertView is not reused
		View view ;
		view= inflater
				.inflate(R.layout.pingan_item_invite_list_red, null);
		holder.branch_name = (TextView) view.findViewById(R.id.item_invite_list_name);
		holder.branch_introduce = (TextView) view
				.findViewById(R.id.item_invite_list_introduce);
		holder.show_type = (TextView) view
				.findViewById(R.id.item_invite_list_agree);
		holder.branch_img = (CircleImageView) view
				.findViewById(R.id.item_branch_list_img);
		holder.point_red = (ImageView) view
				.findViewById(R.id.item_branch_list_point);

		String imgUrl = UrlConstant.getUserAvatarUrlMiddle(data.get(position)
				.get("invitorId"));
		this.initImg(imgUrl);
		holder.branch_name.setText(data.get(position).get("invitor")
				+ "  " + data.get(position).get("theme"));
		String inviteText = "会议邀约-"
				+ data.get(position).get("inviteDate");
		holder.branch_introduce.setText(inviteText);
		// "1" shows "同意" in gray, "2" shows "拒绝" in red, and "0" shows pending text chosen by
		// inviteRule. Any other value keeps the layout's text. A missing key throws here.
		if (data.get(position).get("inviteType").equals("1")) {
			holder.show_type.setText("同意");
			holder.show_type.setTextColor(context.getResources().getColor(
					R.color.text_gray));
		} else if (data.get(position).get("inviteType").equals("2")) {
			holder.show_type.setText("拒绝");
			holder.show_type.setTextColor(context.getResources().getColor(
					R.color.red));
		} else if (data.get(position).get("inviteType").equals("0")) {
			// inviteRule "2" gives "未处理"; every other rule gives "待确认".
			if (data.get(position).get("inviteRule").equals("2")) {
				holder.show_type.setText("未处理");
			} else {
				holder.show_type.setText("待确认");
			}
			holder.show_type.setTextColor(context.getResources().getColor(
					R.color.text_gray));
		}
		// Runs after the inviteType branch, so a cancelled entry always shows "取消" in red,
		// whatever its answer.
		if (data.get(position).get("valid").equals("1")) {
			holder.show_type.setText("取消");
			holder.show_type.setTextColor(context.getResources().getColor(
					R.color.red));
		}
		// "0" shows the dot and "1" hides it. Other values leave the layout's default visibility.
		if (data.get(position).get("newFlag").equals("0")) {
			holder.point_red.setVisibility(View.VISIBLE);
		} else if (data.get(position).get("newFlag").equals("1")) {
			holder.point_red.setVisibility(View.INVISIBLE);
		}
		// Only colors change here: the label text set above stays, but every red is replaced by
		// gray.
		if (data.get(position).get("expire").equals("0")) {
			holder.branch_name.setTextColor(context.getResources().getColor(
					R.color.text_gray));
			holder.branch_introduce.setTextColor(context.getResources()
					.getColor(R.color.text_gray));
			holder.show_type.setTextColor(context.getResources().getColor(
					R.color.text_gray));
		}
		return view;
	}

	public class ViewHolder {
		public TextView branch_name;
		public TextView branch_introduce;
		CircleImageView branch_img;
		public ImageView point_red;
		public TextView show_type;
	}

	/**
	 * Rebuilds the options with a transparent placeholder and empty-URI image, then loads imgUrl
	 * into the current holder's avatar view.
	 */
	public void initImg(String imgUrl) {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.tranparent)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.displayImage(imgUrl, holder.branch_img, options,
				new SimpleImageLoadingListener() {
				});

	}
}
