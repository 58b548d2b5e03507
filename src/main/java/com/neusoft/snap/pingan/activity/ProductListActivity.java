/*
 * Shows a fixed, locally built product category menu and opens the second-level list for a tapped
 * category. Each row map holds up to three names under keys 1, 3 and 5, with empty values under 2,
 * 4 and 6. The adapter reports taps as a row position plus key strings, which the callback turns
 * into one category index. The where extra decides whether back returns to the main tab screen.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.pingan.adapter.ProductOneAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductListActivity extends NmafFragmentActivity {
	private ProductOneAdapter adapter;
	private List<HashMap<String, String>> data;
	private ListView pullListView;

	private String ProductListUrl = "";
	/**
	 * 2 sends back to the main tab screen; any other value, including the default 1, uses normal
	 * back.
	 */
	private int From = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_product_list);
		data = new ArrayList<HashMap<String, String>>();
		initView();
		initAdapter();
		// Read after the list is built; it is only used when back is pressed.
		From = getIntent().getIntExtra("where", 1);
	}

	private void initView() {
		TextView head_title = (TextView) findViewById(R.id.pingan_head_tittle);
		head_title.setText("产品导航");
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initAdapter() {
		pullListView = (ListView) findViewById(R.id.product_list);
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();
		map1.put("1", "支付结算类");
		map1.put("2", "");
		map1.put("3", "现金管理类");
		map1.put("4", "");
		map1.put("5", "优化财务报表类");
		map1.put("6", "");

		map2.put("1", "资金增值类");
		map2.put("2", "");
		map2.put("3", "进出口贸易融资类");
		map2.put("4", "");
		map2.put("5", "资本市场融资类");
		map2.put("6", "");

		map3.put("1", "特色类业务");
		map3.put("2", "");
		data.add(map1);
		data.add(map2);
		data.add(map3);
		adapter = new ProductOneAdapter(this, data);
		pullListView.setAdapter(adapter);
		adapter.setBack(new ProductOneAdapter.ProductOneBack() {
			@Override
			public void click(int position, String name, String id) {
				Log.e("回调的位置", "position:" + position + " name: " + name + " id:" + id);

				Intent intent = new Intent();
				// Integer division maps keys 1, 3 and 5 to columns 0, 1 and 2, so from = row * 3 +
				// column; for example row 1 with id 3 gives 1 * 3 + 1 = 4, and row 2 with id 1
				// gives 6.
				int lin = Integer.parseInt(id) / 2;
				intent.putExtra("from", (position) * 3 + (lin));
				intent.putExtra("where", 1);
				// The name argument is used as a key into the tapped row's map, so the title
				// passed on is the value stored under that key.
				intent.putExtra("name", data.get(position).get(name));
				intent.setClass(ProductListActivity.this, ProductListSecondActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (From == 2) {
			startActivity(new Intent(ProductListActivity.this, MainTabActivity.class));
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
