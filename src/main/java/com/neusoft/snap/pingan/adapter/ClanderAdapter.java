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
	private ViewHolder1 holder1 = null;
	
	public ClanderAdapter(Context mContext, List<HashMap<String, String>> data) {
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
		holder1 = new ViewHolder1();
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.pingan_item_clander, null);
			holder1.name = (TextView) convertView
					.findViewById(R.id.pingan_item_clander_name);
			holder1.time = (TextView) convertView
					.findViewById(R.id.pingan_item_clander_time);
			holder1.img = (CircleImageView) convertView
					.findViewById(R.id.pingan_item_clander_img);
			holder1.type = (TextView) convertView
					.findViewById(R.id.pingan_item_clander_type);
			holder1.point = (ImageView) convertView
					.findViewById(R.id.pingan_item_clander_point);
			holder1.defaultType = holder1.type.getText();
			holder1.defaultNameColor = holder1.name.getTextColors();
			holder1.defaultPoint = holder1.point.getDrawable();
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder1) convertView.getTag();
		}
		String imgUrl = UrlConstant.getUserAvatarUrlMiddle(data.get(position)
				.get("invitorId"));
		this.initImg(imgUrl);
		holder1.time.setText(data.get(position).get("startToEnd"));
		holder1.name.setText(data.get(position).get("invitor") + "  "
				+ data.get(position).get("theme"));
		holder1.type.setText(holder1.defaultType);
		holder1.name.setTextColor(holder1.defaultNameColor);
		holder1.point.setImageDrawable(holder1.defaultPoint);
		if (data.get(position).get("inviteType").equals("2")) {
			holder1.type.setText("拒绝");
			holder1.name.setTextColor(context.getResources().getColor(
					R.color.setting_second_text));
			holder1.point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_no_com));
		}

		if (data.get(position).get("valid").equals("1")) {
			holder1.type.setText("取消");
			holder1.name.setTextColor(context.getResources().getColor(
					R.color.setting_second_text));
			holder1.point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_no_com));
		}
		if (data.get(position).get("expire").equals("0")) {
			holder1.type.setText("过期");
			holder1.name.setTextColor(context.getResources().getColor(
					R.color.setting_second_text));
			holder1.point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.pingan_project_no_com));
		}
		return convertView;
	}

	public class ViewHolder1 {
		public TextView name;
		public TextView time;
		public CircleImageView img;
		public TextView type;
		public ImageView point;
		public CharSequence defaultType;
		public ColorStateList defaultNameColor;
		public Drawable defaultPoint;

	}

	public void initImg(String imgUrl) {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.tranparent)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(imgUrl, holder1.img, options,
				new SimpleImageLoadingListener() {
				});

	}
}
