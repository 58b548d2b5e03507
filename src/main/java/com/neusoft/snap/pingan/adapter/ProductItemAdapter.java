/*
 * Lays out rows of up to three products, each product taking three consecutive keys in the row
 * map: text at "1", "4", "7", a second value at "2", "5", "8" and an image URL at "3", "6", "9".
 * getView inflates a row, stores its views in the holder field, sets the texts and then calls
 * initImg, which loads images into that same holder, so the two must run in that order within one
 * getView call. Taps on a slot go to the ProductBack given to setBack.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class ProductItemAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data; // 数据
	private Context context;
	private LayoutInflater inflater;
	ViewHolder holder = null;// 用于缓存数据
	private ProductBack back = null;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public ProductItemAdapter(Context context,
			List<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(0)
				.showImageForEmptyUri(R.drawable.product_two101)
				.showImageOnFail(R.drawable.product_two101).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public interface ProductBack {
		public void click(int position, String name, String content);
	}

	public void setBack(ProductBack back) {
		this.back = back;
	}

	public int getCount() {

		return data.size();

	}

	public Object getItem(int index) {

		return data.get(index);

	}

	public long getItemId(int index) {

		return index;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		View view;
		// 根据所在的不同位置，设置不同的行的布局
		view = inflater.inflate(R.layout.pingan_item_product_view, null);
		holder.Lin1 = (LinearLayout) view.findViewById(R.id.pingan_item_product_lin1);
		holder.Lin2 = (LinearLayout) view.findViewById(R.id.pingan_item_product_lin2);
		holder.Lin3 = (LinearLayout) view.findViewById(R.id.pingan_item_product_lin3);
		holder.Text1 = (TextView) view.findViewById(R.id.pingan_item_product_txt1);
		holder.Text2 = (TextView) view.findViewById(R.id.pingan_item_product_txt2);
		holder.Text3 = (TextView) view.findViewById(R.id.pingan_item_product_txt3);
		holder.Iv1 = (ImageView) view.findViewById(R.id.pingan_item_product_iv1);
		holder.Iv2 = (ImageView) view.findViewById(R.id.pingan_item_product_iv2);
		holder.Iv3 = (ImageView) view.findViewById(R.id.pingan_item_product_iv3);
		holder.LinAll = (LinearLayout) view.findViewById(R.id.pingan_item_product);
		if (position == data.size() - 1) {
			// 为最后一行
			int productCount = data.get(position).size() / 3;
			Log.e("为最后一行的布局,位置", "position: " + position + " data.size:"
					+ data.size() + " type:" + productCount);
			if (productCount == 1) {
				holder.Text1.setText(data.get(position).get("1"));
				initImg(data.get(position).get("3"), 1);
				// INVISIBLE rather than GONE keeps the empty slots' space, so the visible slots
				// line up with the full rows above.
				holder.Lin2.setVisibility(View.INVISIBLE);
				holder.Lin3.setVisibility(View.INVISIBLE);
			} else if (productCount == 2) {
				holder.Lin3.setVisibility(View.INVISIBLE);
				holder.Text2.setText(data.get(position).get("4"));
				holder.Text1.setText(data.get(position).get("1"));
				initImg(data.get(position).get("3"), 1);
				initImg(data.get(position).get("6"), 2);
			} else if (productCount == 3) {
				holder.Text1.setText(data.get(position).get("1"));
				holder.Text2.setText(data.get(position).get("4"));
				holder.Text3.setText(data.get(position).get("7"));
				initImg(data.get(position).get("3"), 1);
				initImg(data.get(position).get("6"), 2);
				initImg(data.get(position).get("9"), 3);
			}
		} else {
			// 不为最后一行 设置成3个
			holder.Text1.setText(data.get(position).get("1"));
			// Rows before the last are assumed to hold all nine keys; a missing URL key gives
			// null, and initImg skips null.
			holder.Text2.setText(data.get(position).get("4"));
			holder.Text3.setText(data.get(position).get("7"));
			// 设置图片 通过在线loader
			initImg(data.get(position).get("3"), 1);
			initImg(data.get(position).get("6"), 2);
			initImg(data.get(position).get("9"), 3);
		}
		// 设置点击各个按钮
		holder.Lin1.setOnClickListener(new View.OnClickListener() {

			// Passes the row position and the slot's first two key names, not their values; back
			// is called without a check, so setBack must come before any tap.
			public void onClick(View v) {
				back.click(position, "1", "2");
			}
		});
		holder.Lin2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				back.click(position, "4", "5");
			}
		});
		holder.Lin3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				back.click(position, "7", "8");
			}
		});

		return view;

	}

	// 用于缓存数据的缓冲类

	public class ViewHolder {

		public LinearLayout Lin1;
		public LinearLayout Lin2;
		public LinearLayout Lin3;
		private TextView Text1;
		private TextView Text2;
		private TextView Text3;
		private ImageView Iv1;
		private ImageView Iv2;
		private ImageView Iv3;
		public LinearLayout LinAll;
	}

	// 初始化图片
	public void initImg(String imgUrl, int type) {
		// Chooses Iv1, Iv2 or Iv3 of the current holder by type 1, 2 or 3; a null or empty URL, or
		// any other type, loads nothing.
		if (imgUrl != null) {
			if (imgUrl.length() > 0) {
				// The options are rebuilt on every call and replace the constructor's options in
				// the field. The ImageLoader singleton must already be initialised with a
				// configuration, or displayImage throws.
				imageLoader = ImageLoader.getInstance();
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.product_two101)
						.showImageForEmptyUri(R.drawable.product_two101)
						.showImageOnFail(R.drawable.icon_default_person_small)
						.cacheInMemory().cacheOnDisc()
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// Loading runs in the background, but the target ImageView is read from holder
				// now, so a later getView that replaces holder does not redirect this image.
				if (type == 1) {
					// 第一张图片
					imageLoader.displayImage(imgUrl, holder.Iv1, options,
							new SimpleImageLoadingListener() {
							});
				} else if (type == 2) {
					imageLoader.displayImage(imgUrl, holder.Iv2, options,
							new SimpleImageLoadingListener() {
							});
				} else if (type == 3) {
					imageLoader.displayImage(imgUrl, holder.Iv3, options,
							new SimpleImageLoadingListener() {
							});
				}
			}
		}

	}

}
