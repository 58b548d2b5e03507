/*
 * Shows the refusals passed in by the starting screen: onCreate sets the title, list and back
 * button, then getData takes the "list" parcelable extra, uses its first element as the List of
 * RefuseInfo and binds it to PingAnItemAdapter.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.PingAnItemAdapter;
import com.neusoft.snap.pingan.vo.RefuseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒绝人列表
 */
public class RefuseListActivity extends NmafFragmentActivity{
	private ListView RefuseLv;
	private PingAnItemAdapter adapter;
	private List<RefuseInfo> refuseList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_refuse_list);
		initView();
		getData();
	}
	private void initView(){
		((TextView)findViewById(R.id.pingan_head_tittle)).setText("邀约拒绝人详情");
		RefuseLv = (ListView)findViewById(R.id.pingan_activity_refuse_lv);
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getData(){
		Bundle args = getIntent().getExtras();
		ArrayList list = args.getParcelableArrayList("list");
		// The extra's first element is itself the whole refusal list, not a single entry.
		refuseList = (List<RefuseInfo>) list.get(0);
		// The log reads entry 0, so the passed list needs at least one refusal.
		Log.e("传过来的数据","refuse:"+refuseList.size()
				+"  姓名："+refuseList.get(0).getName()
				+" 理由:"+refuseList.get(0).getReason());
		adapter = new PingAnItemAdapter(RefuseListActivity.this, refuseList);
		RefuseLv.setAdapter(adapter);
	}
}
