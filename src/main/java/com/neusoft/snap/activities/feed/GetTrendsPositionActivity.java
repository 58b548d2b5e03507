/*
 * Lets the user choose where a post is published: either the open scope or one group or department
 * chosen from a dialog. init builds the dialog once and reads the current scope from the
 * positionFlag extra, treating a missing extra as open. moreQun and moreBumen set scopeType to 02
 * or 03 and load the matching list into the dialog. Tapping a row stores its id and name. exit,
 * which back also reaches when the dialog is hidden, returns selectedScopeId, name and scopeType
 * with RESULT_OK. returnTo instead relays a pick made in GetPositionActivity, which goTo starts.
 */
package com.neusoft.snap.activities.feed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.neusoft.snap.utils.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTrendsPositionActivity extends NmafFragmentActivity{
	private CheckBox checkBox;
	/**
	 * Holds ALL only while the open scope is chosen; a row tap resets it to null, and returnTo
	 * falls back to it.
	 */
	private String positionFlag = null;
	private String name;
	//全部
	private final String ALL="open";
	private final int REQUEST_POSITION=1;
	private Dialog aDialog;
	private List<Map<String, String>> list;
	private ListView listView;
	private final String qunUrl="microblog/obtain/groups";
	private final String bumenUrl="microblog/obtain/departments";
	/**
	 * Id of the current choice, either ALL or a group or department id; exit returns it as
	 * positionflag.
	 */
	private String selectedScopeId=null;
	/**
	 * Null until moreQun or moreBumen runs, and setAll does not reset it.
	 */
	private String scopeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_info);
		init();
	}

	/**
	 * @Function GetTrendsPositionActivity.java:init
	 * @Description 初始化
	 *
	 */
	public void init(){
		// The dialog is built once and reused; each later call to moreQun or moreBumen only
		// retitles it and refills its list view.
		aDialog = new Dialog(this,R.style.TipDialog);
		aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.setContentView(R.layout.selection_dialog);
		TextView cancel_btn = (TextView) aDialog.findViewById(R.id.cancel_btn);
		listView=(ListView)aDialog.findViewById(R.id.positionlistview);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				aDialog.dismiss();
			}
		});
		selectedScopeId=getIntent().getStringExtra("positionFlag");
		checkBox=(CheckBox)findViewById(R.id.positionall);
		// With no incoming scope the open scope becomes the default, and positionFlag is set as
		// well, so a tap on setAll is a no-op.
		if(selectedScopeId==null){
			selectedScopeId=ALL;
			positionFlag=ALL;
		}
		checkBox.setChecked(selectedScopeId.equals(ALL));
	}

	/**
	 * @Function GetTrendsPositionActivity.java:setAll
	 * @Description 全部选择
	 *
	 * @param view
	 */
	public void setAll(View view){
		// The guard skips repeated taps; after a row tap positionFlag is null, so this branch runs
		// again and restores the open scope.
		if(!ALL.equals(positionFlag)){
			positionFlag=ALL;
			selectedScopeId=ALL;
			checkBox.setBackgroundResource(R.drawable.select);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries a positionflag extra is passed on; otherwise this
		// activity stays open.
		if(RESULT_OK==resultCode && data.getStringExtra("positionflag")!=null){
			returnTo(data.getStringExtra("positionflag"));	
		}
	}
	/**
	 * @Function GetTrendsPositionActivity.java:goTo
	 * @Description 不显示dialog的选择页面
	 *
	 * @param temp
	 */
	public void goTo(boolean temp){
		Intent it=new Intent();
		// True asks GetPositionActivity for groups, false for departments.
		it.putExtra("positiontype", temp);
		it.setClass(this, GetPositionActivity.class);
		startActivityForResult(it, REQUEST_POSITION);
	}
	/**
	 * @Function GetTrendsPositionActivity.java:returnTo
	 * @Description 返回选择结果
	 *
	 * @param positionflagtemp
	 */
	public void returnTo(String positionflagtemp){
		Intent it=new Intent();
		// A null argument falls back to positionFlag, which is ALL or null depending on the last
		// choice.
		it.putExtra("positionflag", positionflagtemp==null?positionFlag:positionflagtemp);
		it.putExtra("scopeType", scopeType);
		setResult(RESULT_OK, it);
		finish();
	}
	/**
	 * @Function GetTrendsPositionActivity.java:moreQun
	 * @Description 更多群组
	 *
	 * @param temp
	 */
	public void moreQun(View temp){
		// Set before the request because exit and returnTo send it back as scopeType, here 02 for
		// groups.
		scopeType="02";
		TextView textView = (TextView)aDialog.findViewById(R.id.selecttitle);
		textView.setText(getResources().getString(R.string.choosepublicqun));
		showAlertDialog(qunUrl,"groups");
	}
	/**
	 * @Function GetTrendsPositionActivity.java:moreBumen
	 * @Description 更多部门
	 *
	 * @param temp
	 */
	public void moreBumen(View temp){
		// 03 marks a department scope in the returned scopeType.
		scopeType="03";
		TextView textView = (TextView)aDialog.findViewById(R.id.selecttitle);
		textView.setText(getResources().getString(R.string.choosepublicbumen));
		showAlertDialog(bumenUrl,"departments");
	}
	public void exit(View v) {
		Intent it=new Intent();
		it.putExtra("positionflag", selectedScopeId);
		it.putExtra("positionName", name);
		it.putExtra("scopeType", scopeType);
		setResult(RESULT_OK,it);
		finish();
	}

	/**
	 * @Function
	 *           GetTrendsPositionActivity.java:showAlertDialog
	 * @Description 显示Dialog
	 * 
	 */
	public void showAlertDialog(String url,String s) {
		// Sends the request; the dialog itself opens only from the success callback.
		httpRequest(url,s);
	}
	public void httpRequest(String url,final String s){
		// When offline, an alert is shown and the dialog is not opened.
		if (!CheckNetUtil.isNetworkAvailable()) {
			Utils.showAlertDialog(this, getResources().getString(R.string.network_error));
		} else {
			SnapHttpClient.get(url, null, new JsonHttpResponseHandler (){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						if (response.getInt("code") == 0) {
							list= PositionResponse.getList(response, s);
							PositionInfoAdapter positionInfoAdapter = new PositionInfoAdapter(
									GetTrendsPositionActivity.this, list,selectedScopeId);
							listView.setAdapter(positionInfoAdapter);
							listView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									positionFlag=null;
									// Picks the row id the same way GetPositionActivity does:
									// groupId when present, otherwise deptId.
									selectedScopeId=list.get(position).containsKey("groupId")?list.get(position).get("groupId"):list.get(position).get("deptId");
									name=list.get(position).get("name");
									// The notselect drawable shows the open option as no longer
									// chosen.
									checkBox.setBackgroundResource(R.drawable.notselect);
									aDialog.dismiss();
								}
							});
							// Shown only after a code 0 response, so a rejected or failed request
							// never opens the dialog.
							aDialog.show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Unlike GetPositionActivity, a failed request here tells the user with a
					// toast.
					Toast.makeText(GetTrendsPositionActivity.this, GetTrendsPositionActivity.this.getResources().getString(R.string.getdataunsuccess), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void onBackPressed(){
		// The first back press closes the dialog; the next one acts like exit and returns the
		// current selection.
		if (aDialog.isShowing()){
			aDialog.dismiss();}else {
				exit(null);
			}
	}
	/**
	 * Dismisses the dialog and, when a scope id is held, marks the open option as unselected.
	 */
	public void closeDialog() {
		aDialog.dismiss();
		if(selectedScopeId!=null)
			checkBox.setBackgroundResource(R.drawable.notselect);
	}
}
