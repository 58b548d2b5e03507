/*
 * Builds rows for invitation entries, each showing an avatar loaded from "invitorId", the time
 * span, the inviter plus theme, and a status label. At inflate time each holder records the
 * layout's original label text, name color and point drawable. Every bind restores those defaults
 * first, then checks refusal, cancellation and expiry in that order. Each matching check
 * overwrites the label, so the last one that matches decides what is shown.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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

public class ClanderAdapter extends BaseAdapter {

	private List<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Context context;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ViewHolder holder = null;
	
	public ClanderAdapter(Context mContext, List<HashMap<String, String>> data) {
		this.data = data;
		context = mContext;
		this.inflater = LayoutInflater.from(context);
		// These options are replaced by the ones built in initImg on the first bind.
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
		// When a recycled view is passed in, this new holder is replaced by the one stored in the
		// view's tag.
		holder = new ViewHolder();
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.pingan_item_clander, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.pingan_item_clander_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.pingan_item_clander_time);
			holder.img = (CircleImageView) convertView
					.findViewById(R.id.pingan_item_clander_img);
			holder.type = (TextView) convertView
					.findViewById(R.id.pingan_item_clander_type);
			holder.point = (ImageView) convertView
					.findViewById(R.id.pingan_item_clander_point);
			// Captured from the freshly inflated layout before any row data touches it, so they
			// hold the XML defaults.
			holder.defaultType = holder.type.getText();
			holder.defaultNameColor = holder.name.getTextColors();
			holder.defaultPoint = holder.point.getDrawable();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = UrlConstant.getUserAvatarUrlMiddle(data.get(position)
				.get("invitorId"));
		// initImg reads the holder field, so it must run after holder points at this row's holder.
		this.initImg(imgUrl);
		holder.time.setText(data.get(position).get("startToEnd"));
		holder.name.setText(data.get(position).get("invitor") + "  "
				+ data.get(position).get("theme"));
		// Restoring defaults matters because a recycled row may still show a previous row's grey
		// name, label or icon.
		holder.type.setText(holder.defaultType);
		holder.name.setTextColor(holder.defaultNameColor);
		holder.point.setImageDrawable(holder.defaultPoint);
		// Calling equals on the map value throws when the key is missing, so every entry needs
		// "inviteType", "valid" and "expire".
		if (data.get(position).get("inviteType").equals("2")) {
			holder.type.setText("拒绝");
			holder.name.setTextColor(context.getResources().getColor(
					R.color.setting_second_text));
			holder.point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_no_com));
		}

		if (data.get(position).get("valid").equals("1")) {
			holder.type.setText("取消");
			holder.name.setTextColor(context.getResources().getColor(
					R.color.setting_second_text));
			holder.point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_no_com));
		}
		// Later checks win: an entry with inviteType "2" and expire "0" ends up labelled "过期".
		if (data.get(position).get("expire").equals("0")) {
			holder.type.setText("过期");
			holder.name.setTextColor(context.getResources().getColor(
					R.color.setting_second_text));
			holder.point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_no_com));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView time;
		public CircleImageView img;
		public TextView type;
		public ImageView point;
		public CharSequence defaultType;
		public ColorStateList defaultNameColor;
		public Drawable defaultPoint;

	}

	/**
	 * Rebuilds the options with a transparent placeholder and empty-URI image, then loads imgUrl
	 * into the current holder's avatar view. The empty listener adds no behaviour.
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
		imageLoader.displayImage(imgUrl, holder.img, options,
				new SimpleImageLoadingListener() {
				});

	}
}
