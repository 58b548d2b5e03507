/*
 * Builds rows of up to three product slots with fixed local images, each product using two
 * consecutive keys in the row map: text at "1", "3", "5" and a second value at "2", "4", "6".
 * getView inflates a fresh row and fills it from the map at position. It picks drawables by row
 * index and wires each slot to the ProductOneBack set through setBack.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;

import java.util.HashMap;
import java.util.List;

public class ProductOneAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data; // 数据
	private Context context;
	private LayoutInflater inflater;
	ViewHolder holder = null;// 用于缓存数据
	private ProductOneBack back = null;

	public ProductOneAdapter(Context context,
			List<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public interface ProductOneBack {
		public void click(int position, String name, String content);
	}

	public void setBack(ProductOneBack back) {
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
		// This local holder hides the field of the same name. Each call inflates a new row and
		// does not reuse convertView.
		ViewHolder holder = new ViewHolder();
		View view;
		// 根据所在的不同位置，设置不同的行的布局
		view = inflater.inflate(R.layout.pingan_one_product_view, null);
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
			int productCount = data.get(position).size() / 2;
			Log.e("为最后一行的布局,位置", "position: " + position + " data.size:"
					+ data.size() + " type:" + productCount);
			if (productCount == 1) {
				holder.Text1.setText(data.get(position).get("1"));
				holder.Iv1.setImageDrawable(context.getResources().getDrawable(
						R.drawable.product_one7));
				holder.Lin2.setVisibility(View.INVISIBLE);
				holder.Lin3.setVisibility(View.INVISIBLE);
			}
		} else {
			// 不为最后一行 设置成3个
			holder.Text1.setText(data.get(position).get("1"));
			// Rows before the last are assumed to be full, with all six keys.
			holder.Text2.setText(data.get(position).get("3"));
			holder.Text3.setText(data.get(position).get("5"));
			//设置图片
			if(position==0)
			{
			// Images depend only on the row index: row 0 gets product_one1 to 3 and row 1 gets
			// product_one4 to 6. Any later row that is not the last keeps the layout's images.
			holder.Iv1.setImageDrawable(context.getResources().getDrawable(
					R.drawable.product_one1));
			holder.Iv2.setImageDrawable(context.getResources().getDrawable(
					R.drawable.product_one2));
			holder.Iv3.setImageDrawable(context.getResources().getDrawable(
					R.drawable.product_one3));
			}else if(position==1)
			{
			holder.Iv1.setImageDrawable(context.getResources().getDrawable(
					R.drawable.product_one4));
			holder.Iv2.setImageDrawable(context.getResources().getDrawable(
					R.drawable.product_one5));
			holder.Iv3.setImageDrawable(context.getResources().getDrawable(
					R.drawable.product_one6));
			}
			
		}
		// 设置点击各个按钮
		holder.Lin1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Sends the row position and the slot's two key names, not their values; back must
				// be set before a tap because it is called without a check.
				back.click(position, "1", "2");
			}
		});
		holder.Lin2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				back.click(position, "3", "4");
			}
		});
		holder.Lin3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				back.click(position, "5", "6");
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

}
