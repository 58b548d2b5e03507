/*
 * Shows a month calendar of invitations and the list of invitations for the day selected in it. On
 * start and on each month change, getPoint posts the year-month and appends the returned day
 * numbers to markedDays, which are handed to the calendar to draw. requestData posts the selected
 * date and fills the shared data list that backs the ClanderAdapter. requestSeq makes responses
 * from superseded day requests be ignored, and the calendar's loading flag, set by requestData,
 * makes the month arrows ignore taps until the newest day request ends. Tapping a row opens
 * InviteActivity with request code 2, and a returned isChange flag reloads the day named in the
 * returned Date.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.ClanderAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.utils.serHashMap;
import com.neusoft.snap.pingan.views.MonthDateView;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCalenderActivity extends NmafFragmentActivity {

    private MonthDateView monthDateView;
    private TextView tv_date, tv_week;
    private TextView iv_left, iv_right;
    private ClanderAdapter adapter;
    /**
     * Day numbers of the shown month that have invitations; filled by getPoint and emptied by the
     * arrow handlers before each month switch.
     */
    private List<Integer> markedDays;
    private ListView InviteList;
    /**
     * Row data for the list, one map of eleven string fields per invitation. The adapter was built
     * on this same list object, so it is only cleared and refilled in place, each time followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String, String>> data;
    String inviteUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/list";
    String monthPointUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/inviteInMonth";
    // Incremented per day-list request; only the newest request's response is applied.
    private int requestSeq;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markedDays = new ArrayList<>();
        setContentView(R.layout.pingan_activity_invite_calender);
        data = new ArrayList<HashMap<String, String>>();
        initView();
        initAdapter();
        monthDateView.setTextView(tv_date);
        // The month marks use the calendar's own selection, while the first day list uses
        // PingAnUtils.getDate() rather than getDate().
        getPoint(getMonth());
        requestData(PingAnUtils.getDate());
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                String date = getDate();
                Log.e("获取的时间","date:"+date);
                // Old rows are removed before the request so the previous day's invitations do not
                // stay on screen while the new day loads.
                data.clear();
                adapter.notifyDataSetChanged();
                requestData(date);
            }
        });

        setOnlistener();
    }

    /**
     * Builds the selected day as year-month-day from the calendar, with the month index raised by
     * one and no zero padding: a month index of 2 and day 7 give year-3-7. The same string is sent
     * to the server and passed to InviteActivity.
     */
    private String getDate() {
        int month = monthDateView.getmSelMonth() + 1;
        String date = monthDateView.getmSelYear() + "-" + month + "-" + monthDateView.getmSelDay();
        return date;
    }

    /**
     * Same format as getDate without the day, for example year-3; it is sent as year_month.
     */
    private String getMonth() {
        int month = monthDateView.getmSelMonth() + 1;
        String date = monthDateView.getmSelYear() + "-" + month;
        return date;
    }

    private void initView() {
        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("日历");
        findViewById(R.id.pingan_head_right_lin).setVisibility(View.INVISIBLE);
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_left = (TextView) findViewById(R.id.iv_left);
        iv_right = (TextView) findViewById(R.id.iv_right);
        monthDateView = (MonthDateView) findViewById(R.id.invite_calender_calendar);
        tv_date = (TextView) findViewById(R.id.invite_calender_date_text);
        tv_week = (TextView) findViewById(R.id.invite_calender_week_text);
    }

    private void initAdapter() {
        InviteList = (ListView) findViewById(R.id.calender_list);
        // The adapter holds the data list itself, so later changes to data show after
        // notifyDataSetChanged.
        adapter = new ClanderAdapter(InviteCalenderActivity.this, data);
        InviteList.setAdapter(adapter);
        InviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row map is wrapped in serHashMap so it can travel through the Bundle with
                // putSerializable.
                serHashMap sMap = new serHashMap();
                sMap.setMap(data.get(position));
                Log.e("日历传递过去的邀约数据:" + position, data.get(position).toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", sMap);
                bundle.putInt("Position", position);
                bundle.putInt("From", 1);
                bundle.putString("Date", getDate());
                Log.e("传过去的日期", getDate());
                intent.putExtras(bundle);
                intent.setClass(InviteCalenderActivity.this, InviteActivity.class);
                // Request code 2 is the only code onActivityResult reacts to.
                startActivityForResult(intent, 2);
            }
        });
    }

    private void setOnlistener() {
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestData sets the loading flag, so month taps are ignored while a day request
                // is pending.
                if (!monthDateView.getIsLoadingData()) {
                    // getPoint appends to markedDays, so the old month's marked days must be
                    // removed first or they would show in the new month.
                    if (markedDays.size() > 0) {
                        markedDays.clear();
                    }
                    Log.e("跳转前获取月份", "month:" + getMonth());
                    // getMonth and getDate are read after the move, so both requests below use the
                    // newly shown month and its selected day.
                    monthDateView.onLeftClick();
                    getPoint(getMonth());
                    data.clear();
                    adapter.notifyDataSetChanged();
                    String date = getDate();
                    requestData(date);
                }
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!monthDateView.getIsLoadingData()) {
                    if (markedDays.size() > 0) {
                        markedDays.clear();
                    }
                    Log.e("跳转前获取月份", "month:" + getMonth());
                    // Same steps as the left arrow, moving to the next month.
                    monthDateView.onRightClick();
                    getPoint(getMonth());
                    data.clear();
                    adapter.notifyDataSetChanged();
                    String date = getDate();
                    requestData(date);
                }
            }
        });


    }

    /**
     * Posts the month and, when the code is a success, converts each array element to an int day
     * and appends it to markedDays before passing the list to the calendar and redrawing it. With
     * an empty array neither call is made.
     */
    private void getPoint(String month){
        RequestParams params = new RequestParams();
        params.put("year_month",month);
        SnapHttpClient.postDirect(monthPointUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    Log.e("获取的邀约日期数据",response.toString());
                    String status = obj.getString("code");
                    if (PingAnUtils.isNetSuccess(status)){
                        JSONArray arr  = obj.getJSONArray("data");
                        if (arr.length()>0){
                            for (int i=0;i<arr.length();i++){
                                int day = Integer.parseInt(arr.get(i).toString());
                                markedDays.add(day);
                            }

                            Log.e("获取的天数","monthList:"+markedDays.toString());
                                monthDateView.setDaysHasThingList(markedDays);
                                monthDateView.invalidate();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Loads the invitations for one date, always with type 0 and page 1, into data. The loading
     * flag is cleared in onSuccess or onFailure, but only by the newest request.
     */
    private void requestData(String date) {
        // Blocks month switching until the newest request ends, in onSuccess or onFailure.
        monthDateView.setIsLoadingData(true);
        // Each request keeps its own number; a later call raises the field, so an older handler
        // can tell it has been superseded.
        final int seq = ++requestSeq;
        RequestParams params = new RequestParams();
        params.put("type", 0);
        params.put("page", 1);
        params.put("date", date);
        Log.e("邀约列表", "请求数据:" + inviteUrl + " date:" + date);
        SnapHttpClient.postDirect(inviteUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shows the loading text while the request is in flight.
                setEmptyView(0);

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // A superseded response, for example number 3 arriving when the field is already
                // 4, returns without touching the list or the loading flag, leaving both to
                // request 4.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    Log.e("邀约列表数据", response.toString());
                    String status = obj.getString("code");
                    // Each element becomes one map. A missing key makes getString throw
                    // JSONException; rows added before that element stay in data, and control
                    // continues after the catch, where the loading flag is cleared.
                    if (PingAnUtils.isNetSuccess(status)) {
                        JSONArray arr = obj.getJSONArray("data");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject json = (JSONObject) arr.get(i);
                                HashMap<String, String> map = new HashMap<>();
                                String inviteId = json.getString("inviteId");
                                String invitor = json.getString("invitor");
                                String invitorId = json.getString("invitorId");
                                String startToEnd = json.getString("startToEnd");
                                String theme = json.getString("theme");
                                String inviteDate = json.getString("inviteDate");
                                String inviteRule = json.getString("inviteRule");
                                String inviteType = json.getString("inviteType");
                                String newFlag = json.getString("newFlag");
                                String expire = json.getString("expire");
                                String valid = json.getString("valid");
                                map.put("inviteId", inviteId);
                                map.put("invitor", invitor);
                                map.put("invitorId", invitorId);
                                map.put("startToEnd", startToEnd);
                                map.put("theme", theme);
                                map.put("inviteDate", inviteDate);
                                map.put("inviteRule", inviteRule);
                                map.put("inviteType", inviteType);
                                map.put("newFlag", newFlag);
                                map.put("expire", expire);
                                map.put("valid", valid);
                                data.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view only shows when the adapter has no rows, so this text
                            // appears only for a day without invitations.
                            setEmptyView(1);
                            // The list height is recalculated from its rows after they change.
                            setListViewHeightBasedOnChildren(InviteList, 0);
                            tv_week
                                    .setFocusable(true);
                            tv_week.setFocusableInTouchMode(true);
                            tv_week.requestFocus();
                            tv_week.requestFocusFromTouch();

                    } else {
                        setEmptyView(3);
                        Toast.makeText(getApplication(), "请求邀约失败,请联系后台开发人员", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success handling, after a failure code and after a caught
                // JSONException alike, ending the block on month switching.
                monthDateView.setIsLoadingData(false);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (seq != requestSeq) {
                    return;
                }
                // A failed request clears the flag as well, so the arrows work again.
                monthDateView.setIsLoadingData(false);
                Toast.makeText(getApplication(), "未知原因,请求邀约失败", Toast.LENGTH_SHORT).show();
                setEmptyView(3);
            }
        });

    }

    /**
     * 设置ListView空状态显示界面
     *
     * @param type: 0-正在请求； 1-没有数据； 2-月份不正确； 3-请求错误
     */
    private void setEmptyView(int type) {
        View emptyView = findViewById(R.id.pingan_activity_calender_lv_empty);
        TextView emptyTxt = (TextView) findViewById(R.id.pingan_activity_calender_txt_empty);
        if (type == 0){
            emptyTxt.setText("正在获取当日的邀约");
        }else if (type==1){
            emptyTxt.setText("该日没有邀约数据");
        }else if (type==2){
            emptyTxt.setText("请在正确的月份查询邀约信息");
        }else if (type==3){
            emptyTxt.setText("请求邀约失败");
        }
        // Any other type leaves the text as it was. The view is attached on every call, and
        // ListView itself decides whether to show it.
        InviteList.setEmptyView(emptyView);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK from request code 2 are handled. The Intent parameter
        // shadows the field, so the list is reached through this.data.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                Bundle bundle = data.getExtras();
                boolean isChange = bundle.getBoolean("isChange");
                if (isChange) {
                    if (this.data.size()>0){
                        this.data.clear();
                        adapter.notifyDataSetChanged();
                    }
                    String date = bundle.getString("Date");
                    Log.e("返回的日期",date);
                    // Reloads the date sent back by InviteActivity rather than the calendar's
                    // current selection.
                    requestData(date);
                }
            }
        }
    }

    /**
     * 动态设置ListView的高度
     */
    private void setListViewHeightBasedOnChildren(ListView listView, int i) {

        // Sums the measured height of every row, each built through getView with no recycled view,
        // then adds the offset i and one divider between each pair of rows. For example, three
        // rows of 100 px with a 2 px divider and i of 0 give 300 + 2 × 2 = 304.
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = i;

        for (int z = 0; z < listAdapter.getCount(); z++) {
            View listItem = listAdapter.getView(z, null, listView);
            // Each row reports the height its content needs.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

}
