/*
 * Lets the user pick one group or department from a list fetched from the server, and returns its
 * id to the caller. The positiontype extra, which defaults to true, chooses groups or departments.
 * That choice sets the title, the request path and the JSON key passed to
 * PositionResponse.getList. When the network is unavailable, init returns true and onCreate
 * finishes the activity at once. Otherwise the list fills in when the response arrives, and
 * tapping a row returns that row's id under the positionflag extra with RESULT_OK.
 */
package com.neusoft.snap.activities.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.PositionInfoAdapter;
import com.neusoft.snap.reponse.PositionResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPositionActivity extends NmafFragmentActivity{
	private List<Map<String, String>> list;
	private ListView listView;
	/**
	 * Relative request paths handed to SnapHttpClient.get, one for groups and one for departments.
	 */
	private final String qunUrl="microblog/obtain/groups";
	private final String bumenUrl="microblog/obtain/departments";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_positon);
		boolean temp=init();
		if(temp){
			finish();
		}
	}


	/**
	 * @Function GetPositionActivity.java:init
	 * @Description 初始化，无网络时返回true
	 *
	 */
	public boolean init(){
		TextView textView = (TextView)findViewById(R.id.selecttitle);
		listView=(ListView)findViewById(R.id.positionlistview);
		String url="";
		// Final because the anonymous response handler captures it; it names the JSON array to
		// read, either "groups" or "departments".
		final String s;
		if(getIntent().getBooleanExtra("positiontype", true)){
			textView.setText(getResources().getString(R.string.choosepublicqun));
			url=qunUrl;
			s="groups";
		}else{
			textView.setText(getResources().getString(R.string.choosepublicbumen));
			url=bumenUrl;
			s="departments";
		}
		if (!CheckNetUtil.isNetworkAvailable()) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			// Returning true tells onCreate to finish the activity, so no result is set and the
			// caller sees a cancelled pick.
			return true;
		} else {
			SnapHttpClient.get(url, null, new JsonHttpResponseHandler (){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						// Only a response code of 0 fills the list; any other code leaves the list
						// view empty while the activity stays open.
						if (response.getInt("code") == 0) {
							list= PositionResponse.getList(response, s);
							PositionInfoAdapter positionInfoAdapter = new PositionInfoAdapter(
									GetPositionActivity.this, list,null);
							listView.setAdapter(positionInfoAdapter);
							listView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									Intent it=new Intent();
									// Rows carrying groupId came from the groups request; any
									// other row gives its deptId instead.
									it.putExtra("positionflag", list.get(position).containsKey("groupId")?list.get(position).get("groupId"):list.get(position).get("deptId"));
									setResult(RESULT_OK, it);
									finish();
								}
							});

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
				}
			});
			// False means the request has started, so onCreate keeps the activity open while the
			// response is pending.
			return false;
		}
	}
	public void exit(View view) {
		finish();
	}
}
