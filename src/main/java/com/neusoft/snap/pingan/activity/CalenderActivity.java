/*
 * Shows a month calendar and, below it, the invitations for the chosen day. On create it requests
 * today's invitations, and each single-date tap on the calendar clears the list and requests that
 * day's invitations, but only if the tapped day is in the month on screen. Each response fills the
 * shared data list that backs InviteListAdapter, and setEmptyView sets the hint the list shows
 * while it is empty. Tapping a row opens InviteActivity with request code 2; onActivityResult then
 * writes the returned invite type back into that row.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.InviteListAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.views.CalendarView;
import com.neusoft.snap.utils.SnapHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历界面
 * 
 */
public class CalenderActivity extends NmafFragmentActivity {

	private TextView headTxt;
	private LinearLayout headRight;
	private CalendarView Calendar;
	/**
	 * Read by requestData callbacks, the row click handler and onActivityResult; the click handler
	 * and onActivityResult index it by list position, so it must stay in step with the adapter.
	 */
	private ListView InviteList;                       // 邀约数据列表，在没有数据的时候会显示提示信息
	private InviteListAdapter adapter;
	private List<HashMap<String, String>> data;
	/**
	 * The list endpoint posted to by requestData, built on the shared PingAn base URL.
	 */
	String inviteUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/list";   // 获取当前日期的邀约列表信息接口
	private SimpleDateFormat format;
	private boolean isLoadingData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_calender);
		data = new ArrayList<HashMap<String, String>>();
		initView();
		initCalender();
		initAdapter();
		requestData(PingAnUtils.getDate());  // 没获取日历控件之前，默认请求当前日期的数据
		InviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent();
				// The values come from the map built in requestData, so every key read here must
				// match a key stored there.
				in.putExtra("Id", data.get(position).get("inviteId"));
				in.putExtra("Theme", data.get(position).get("theme"));
				in.putExtra("Person", data.get(position).get("invitor"));
				// inviteRule and inviteType are stored as strings, so they are parsed here and a
				// non-numeric value throws NumberFormatException.
				in.putExtra("Rule", Integer.parseInt(data.get(position).get("inviteRule")));
				in.putExtra("Type", Integer.parseInt(data.get(position).get("inviteType")));
				// Only rows with rule "2" and type "0" carry their list position; onActivityResult
				// uses it to update that row.
				if(data.get(position).get("inviteRule").equals("2") && data.get(position).get("inviteType").equals("0")){
					in.putExtra("Position", position);
				}
				in.setClass(CalenderActivity.this, InviteActivity.class);
				// Request code 2 is the one onActivityResult checks for.
				startActivityForResult(in, 2);
			}
		});
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		headTxt = (TextView) findViewById(R.id.pingan_head_tittle);		
		findViewById(R.id.pingan_head_right_lin).setVisibility(View.INVISIBLE);
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * 初始化日历控件
	 */
	private void initCalender() {
		isLoadingData = false;
		format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar = (CalendarView) findViewById(R.id.calender_calendar);
		Calendar.setSelectMore(false); // 单选
		try {
			// Formatting and then parsing with the day-only pattern drops the time of day, so the
			// calendar is set to midnight of today.
			Date date = format.parse(format.format(new Date()));
			Calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Expects getYearAndmonth to return the year and month joined by "-"; the header shows
		// them as year 年 month 月.
		String[] ya = Calendar.getYearAndmonth().split("-");
		headTxt.setText(ya[0] + "年" + ya[1] + "月");
		
		Calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,Date selectedEndDate, Date downDate, String date) {  // selectedStartDate当选择日期，downDate手放下的日期，date当前界面的日期
				if(!Calendar.isSelectMore()){  
					Log.e("控件获取的时间", "date: "+date+" selectedStartDate:" + selectedStartDate.toString()+"  downData:"+format.format(downDate));
					String upData = format.format(downDate);
					// Characters 5 and 6 of a yyyy-MM-dd string are the month, so for the page
					// date and the tapped date, months "05" and "05" lead to a request and "05"
					// and "06" show the wrong-month hint. Years are not compared.
					int oldMon = Integer.parseInt(date.substring(5, 7));
					int newMon = Integer.parseInt(upData.substring(5, 7));
					Log.e("月份比较", "oldMon:"+oldMon+" newMon:"+newMon);
					if(oldMon == newMon){   // 若放下时间与当前时间为同月份，才获取该日期数据
						// The list is emptied before the request so rows from the earlier day
						// never mix with the new day's rows, which requestData appends.
						data.clear();
						adapter.notifyDataSetChanged();
						requestData(upData);
					}
					else{
						data.clear();
						adapter.notifyDataSetChanged();
						setEmptyView(2);   // 提示用户请在正确的月份查询邀约信息
					}
				}
			}
		});
		Calendar.setChangeMonthListener(new CalendarView.OnMonthChangeListener() {

			@Override
			public void getNextMonth(String month) {
				headTxt.setText(month);
			}

			@Override
			public void getLastMonth(String month) {
				headTxt.setText(month);
			}

		});
		
	}
	
	/**
	 * 初始化日历列表
	 */
	private void initAdapter() {
		InviteList = (ListView) findViewById(R.id.calender_list);
		adapter = new InviteListAdapter(CalenderActivity.this, data);
		InviteList.setAdapter(adapter);
	}
	
	
	/**
	 * 获取当期日期的邀约数据
	 */
	private void requestData(String date) {
		// Set before the request and cleared in both onSuccess and onFailure.
		Calendar.setIsLoadingData(true);
	    RequestParams params = new RequestParams();
		// Always asks for page 1 of type 0 for the one date given.
		params.put("type", 0);
	    params.put("page", 1);
		params.put("date", date);
		Log.e("邀约列表", "请求数据:" + inviteUrl + " date:" + date);
		SnapHttpClient.postDirect(inviteUrl, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// The loading text shows while the list is still empty from the clear done before
				// the call.
				setEmptyView(0);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					JSONObject obj = new JSONObject(response.toString());
					Log.e("邀约列表数据", response.toString());
					String status = obj.getString("code");
					// When the code fails isNetSuccess, no rows are added, loading ends, and the
					// empty view keeps the loading text.
					if(PingAnUtils.isNetSuccess(status)){
						JSONArray arr = obj.getJSONArray("data");
						// Each row keeps the fields InviteListAdapter reads, as strings. A row
						// missing any of them throws and ends the loop, leaving the rows added so far.
						for(int i=0;i<arr.length();i++)
						{
							JSONObject json = (JSONObject) arr.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("inviteId", json.getString("inviteId"));
							map.put("invitor", json.getString("invitor"));
							map.put("theme", json.getString("theme"));
							map.put("inviteDate", json.getString("inviteDate"));
							map.put("inviteRule", json.getString("inviteRule"));
							map.put("inviteType", json.getString("inviteType"));
							map.put("invitorId", json.getString("invitorId"));
							map.put("newFlag", json.getString("newFlag"));
							map.put("expire", json.getString("expire"));
							map.put("valid", json.getString("valid"));
							data.add(map);
						}
						adapter.notifyDataSetChanged();
						setEmptyView(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error, rows added before the bad one are still shown.
					adapter.notifyDataSetChanged();
					setEmptyView(1);
				}
			    Calendar.setIsLoadingData(false);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Calendar.setIsLoadingData(false);
			}
			
		});
	
	}
	
	/**
	 * 设置列表的emptyView，做对应的提示
	 * @param type，0-获取数据中，1-数据为空“该日没有邀约数据”，2-数据为空“请在正确的月份查询邀约信息”
	 */
	private void setEmptyView(int type){
		// The text is changed even when rows exist; the ListView shows emptyView only while the
		// adapter is empty. A type other than 0, 1 or 2 leaves the text as it was.
		View emptyView = findViewById(R.id.pingan_activity_calender_lv_empty);
		TextView emptyTxt = (TextView) findViewById(R.id.pingan_activity_calender_txt_empty);
		if(type == 0){
			emptyTxt.setText("正在获取当日的邀约");
		}
		else if(type == 1){
			emptyTxt.setText("该日没有邀约数据");
		}
		else if(type == 2){
			emptyTxt.setText("请在正确的月份查询邀约信息");
		}
		InviteList.setEmptyView(emptyView);
	}
	
	/**
	 * 邀约界面返回后，用返回的类型更新对应列表项的邀约类型
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent in) {
		super.onActivityResult(requestCode, resultCode, in);
		if(resultCode == RESULT_OK && requestCode == 2){
			// Position falls back to 0 when the returned intent lacks it.
			int position = in.getIntExtra("Position", 0);
			int type = in.getIntExtra("Type", 0);
			data.get(position).put("inviteType", String.valueOf(type));
			adapter.notifyDataSetChanged();
		}
		
	}
}
