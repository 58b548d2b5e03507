/*
 * Collects an invitation's theme, date, start and end times, invitees and remark on one screen,
 * then posts them to the server to create the invitation. Dates and times are picked in two
 * centered popup windows that are built once in onCreate. One time popup serves both the start and
 * end fields, and isStart records which field its save button fills. Invitees come back from
 * ShowPersonActivity through onActivityResult into PlayersMap, and its id entry is sent as the
 * invitees parameter. The header's right button validates the form and calls createInvite, which
 * uses isRequest to block double submission; on a success or partial-conflict code it finishes
 * with a result intent that carries a message for the caller.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateInviteActivity extends NmafFragmentActivity implements View.OnClickListener {
    /**
     * Endpoint formed by appending the create path to PingAnUtils.Url_PingAn; createInvite posts
     * to it.
     */
    String CraeteInviteUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/createInvite";
    private View mView, popDateView, popTimeView;
    private PopupWindow popSelectDate, popSelectTime;
    private DatePicker dpDate;
    private TimePicker dpTime;
    private TextView InviteDate, StartTime, EndTime, Players, TimeTittle;
    private EditText InviteName, Remark;
    /**
     * The start-time row sets this to true and the end-time row sets it to false before the shared
     * time popup opens; the popup's save button reads it to pick the target field.
     */
    private boolean isStart;
    /**
     * Index 0 holds the invitee id string and index 1 the display name, both taken from the
     * picker's result; both stay null until a result arrives.
     */
    private String[] PlayersMap = new String[2];
    /**
     * True from the start of createInvite until a response callback clears it, so repeated taps on
     * submit send only one request.
     */
    private boolean isRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_create_invite);
        Log.e("CreateInviteActivity", "onCreate");
        // Runs on every creation, so an activity recreated by the system also starts with an empty
        // shared member list.
        SnapApplication.getTeleMemberList().clear();//先把缓存的teleMemList清空
        initView();
        initPop();
    }

    private void initView() {

        Log.e("CreateInviteActivity", "initView1");
        // The decor view is the anchor that both popups are shown against with showAtLocation.
        mView = getWindow().getDecorView();
        TextView title = (TextView) findViewById(R.id.pingan_head_txt_tittle);
        title.setText("发起邀约");
        //返回键
        findViewById(R.id.pingan_head_txt_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        InviteName = (EditText) findViewById(R.id.pingan_activity_create_invite_name);
        InviteDate = (TextView) findViewById(R.id.pingan_activity_create_invite_date);
        StartTime = (TextView) findViewById(R.id.pingan_activity_create_invite_start_time);
        EndTime = (TextView) findViewById(R.id.pingan_activity_create_invite_end_time);
        Players = (TextView) findViewById(R.id.pingan_activity_create_invite_players);
        Remark = (EditText) findViewById(R.id.pingan_activity_create_invite_remark);
        // Players and the three rows below go through this activity's onClick switch; the players
        // label itself is clickable, while date and times use their container rows.
        Players.setOnClickListener(this);
        findViewById(R.id.pingan_activity_create_invite_date_lin).setOnClickListener(this);
        findViewById(R.id.pingan_activity_create_invite_start_time_lin).setOnClickListener(this);
        findViewById(R.id.pingan_activity_create_invite_end_time_lin).setOnClickListener(this);
        // The right header button is the submit action.
        findViewById(R.id.pingan_head_txt_right).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, which shows its own
                // toast. After trimming, the theme must be 1 to 99 characters and the remark under
                // 500. Date and times count as empty when they still equal PingAnUtils.UNSELECTED_TEXT.
                if (InviteName.getText().toString().trim().length() > 0) {
                    if (InviteName.getText().toString().trim().length() < 100) {
                        if (InviteDate.getText().toString().trim().length() > 0 && !InviteDate.getText().toString().trim().equals(PingAnUtils.UNSELECTED_TEXT)) {
                            if (StartTime.getText().toString().trim().length() > 0 && !StartTime.getText().toString().trim().equals(PingAnUtils.UNSELECTED_TEXT)) {
                                if (EndTime.getText().toString().trim().length() > 0 && !EndTime.getText().toString().trim().equals(PingAnUtils.UNSELECTED_TEXT)) {
                                    if (PingAnUtils.judgeTime(StartTime.getText().toString().trim(), EndTime.getText().toString().trim())) {
                                        if (Players.getText().toString().trim().length() > 0) {
                                            // When every check passes but a request is still
                                            // pending, the tap is ignored and no toast is shown.
                                            if (Remark.getText().toString().trim().length() < 500) {
                                                //请求创建邀约
                                                if (!isRequest)
                                                    createInvite();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "备注长度超过500,请重新输入", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "参与人不能为空", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "日期不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "邀约主题长度超过100,请重新输入", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "邀约主题不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //初始化选择日期时间弹窗
    private void initPop() {
        Log.e("CreateInviteActivity", "initPop1");
        popDateView = getLayoutInflater().inflate(R.layout.pingan_popwindow_select_date, null);
        // The last argument makes the popup focusable, so it receives key events while it is
        // shown.
        popSelectDate = new PopupWindow(popDateView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        // The dismiss listener restores full window opacity whenever the popup closes, whether
        // through save, cancel or any other dismissal.
        setPopWindowDismiss(popSelectDate);

        dpDate = (DatePicker) popDateView.findViewById(R.id.pop_date_select_date);
        dpDate.setMinDate(System.currentTimeMillis() - 1000);//把当前时间设置为最小日期
        Log.e("CreateInviteActivity", "initDatePop设置标题");
        TextView title = (TextView) popDateView.findViewById(R.id.pop_date_select_tittle);
        title.setText("日期");
        //设置完成
        popDateView.findViewById(R.id.pop_date_save_date).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = dpDate.getYear();
                // DatePicker months are zero-based, so +1 gives the calendar month; picking March
                // returns 2 and gives 3 here.
                int month = dpDate.getMonth() + 1;
                int day = dpDate.getDayOfMonth();
                // The date row's handler later splits this text on '-' as year, month, day, so the
                // text set here must keep that order and separator.
                InviteDate.setText(PingAnUtils.ChangeDate(year, month, day));
                popSelectDate.dismiss();
            }
        });
        //设置取消
        popDateView.findViewById(R.id.pop_date_cancel_date).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popSelectDate.dismiss();
            }
        });

        //初始化时间弹窗
        popTimeView = getLayoutInflater().inflate(R.layout.pingan_popwindow_select_time, null);
        popSelectTime = new PopupWindow(popTimeView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        setPopWindowDismiss(popSelectTime);
        // The back key dismisses the time popup here; returning false leaves the event unconsumed.
        popTimeView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && popSelectTime != null) {
                    Log.e("选择时间弹窗", "点击返回，消失弹窗");
                    popSelectTime.dismiss();

                }
                return false;
            }
        });
        dpTime = (TimePicker) popTimeView.findViewById(R.id.pop_time_select_time);
        TimeTittle = (TextView) popTimeView.findViewById(R.id.pop_time_select_tittle);
        popTimeView.findViewById(R.id.pop_time_save_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hour is read on a 0 to 23 scale.
                int h = dpTime.getCurrentHour();
                int m = dpTime.getCurrentMinute();

                String time;
                // The four branches pad each part to two digits, giving HH:mm: h=9, m=5 gives
                // "09:05"; h=14, m=7 gives "14:07".
                if (h < 10 && m < 10) {
                    time = "0" + h + ":0" + m;
                } else if (h >= 10 && m < 10) {
                    time = h + ":0" + m;
                } else if (h < 10 && m >= 10) {
                    time = "0" + h + ":" + m;
                } else {
                    time = h + ":" + m;
                }
                // isStart was set by whichever row opened the popup, so one save button serves
                // both fields.
                if (isStart) {
                    StartTime.setText(time);
                } else {
                    EndTime.setText(time);
                }
                popSelectTime.dismiss();
            }
        });

        popTimeView.findViewById(R.id.pop_time_cancel_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popSelectTime.dismiss();
            }
        });


        Log.e("CreateInviteActivity", "initPop2");
    }

    /**
     * Expects "HH:mm" text, the format the time popup writes: "09:05" splits into hour 9 and
     * minute 5. Callers only pass field text longer than four characters.
     */
    private void setDpTime(String time) {
        String[] timeSpl = time.split(":");
        dpTime.setCurrentHour(Integer.parseInt(timeSpl[0]));
        dpTime.setCurrentMinute(Integer.parseInt(timeSpl[1]));

    }

    //设置弹窗透明
    private void changeBgColor(boolean pop) {
        // Changes the alpha of this activity's own window: 0.4 dims the screen behind an open
        // popup and 1 restores it. Every popup show calls it with true, and the dismiss listener
        // calls it with false.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (pop) {
            lp.alpha = 0.4f;//透明度
            getWindow().setAttributes(lp);
        } else {
            lp.alpha = 1f;//透明度
            getWindow().setAttributes(lp);
        }

    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(InviteName.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pingan_activity_create_invite_date_lin:
                // Hides the keyboard that the theme or remark field may have open before the date
                // popup covers the screen.
                hideSoftInputView();
                //弹出日期选择
                popSelectDate.showAtLocation(mView, Gravity.CENTER,
                        0, 0);
                changeBgColor(true);
                String date = InviteDate.getText().toString();
                // Text longer than five characters is taken as a date chosen earlier, split on '-'
                // into year, month, day. The month is decremented back to DatePicker's zero-based
                // value, so month 3 becomes 2, and the picker opens on that date.
                if (date != null && date.length() > 5) {
                    String[] dateStr = date.split("-");
                    int year = Integer.parseInt(dateStr[0]);
                    int month = Integer.parseInt(dateStr[1]);
                    int day = Integer.parseInt(dateStr[2]);
                    month--;
                    dpDate.updateDate(year, month, day);//传入默认日期
                }
                break;

            case R.id.pingan_activity_create_invite_start_time_lin://开始时间
                // Set before the popup shows so its save button writes to StartTime.
                isStart = true;
                TimeTittle.setText("开始时间");
                // Preloads the picker only when the field holds a formatted time; otherwise the
                // picker keeps whatever value it last showed.
                if (StartTime.getText().toString().length() > 4) {
                    setDpTime(StartTime.getText().toString());
                }
                popSelectTime.showAtLocation(mView, Gravity.CENTER,
                        0, 0);
                changeBgColor(true);
                break;

            case R.id.pingan_activity_create_invite_end_time_lin://结束时间
                TimeTittle.setText("结束时间");
                isStart = false;
                if (EndTime.getText().toString().length() > 4) {
                    setDpTime(EndTime.getText().toString());
                }
                popSelectTime.showAtLocation(mView, Gravity.CENTER,
                        0, 0);
                changeBgColor(true);
                break;
            // Opens the person picker with "from" set to 1 under request code 1.
            case R.id.pingan_activity_create_invite_players://参与人
                Intent intent = new Intent();
                intent.putExtra("from", 1);
                intent.setClass(this, ShowPersonActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any RESULT_OK result is read as a picker result. The
        // id is stored even when the name is null; in that case the label keeps its old text while
        // the id that will be sent changes.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            PlayersMap[0] = bundle.getString("id");
            PlayersMap[1] = bundle.getString("name");
            if (PlayersMap[1] != null) {
                Players.setText(PlayersMap[1]);
            }
        }
    }


    /**
     * Finishes with RESULT_OK and an intent with no extras, unlike showToast, which adds a
     * message.
     */
    private void getBack() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 请求创建邀约接口
     */
    private void createInvite() {
        // Set before the request is built so the submit handler's guard blocks repeats at once.
        isRequest = true;
        RequestParams params = new RequestParams();
        params.put("theme", InviteName.getText().toString().trim());
        params.put("date", InviteDate.getText().toString().trim());
        params.put("startTime", StartTime.getText().toString().trim());
        params.put("endTime", EndTime.getText().toString().trim());
        // Sends the id string exactly as the person picker returned it.
        params.put("invitees", PlayersMap[0]);
        params.put("remark", Remark.getText().toString().trim());
        Log.e("创建邀约请求", "url:" + CraeteInviteUrl + " 参与人:" + PlayersMap[0]);
        SnapHttpClient.postDirect(CraeteInviteUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // The loading indicator shown here is hidden again in both onSuccess and
                // onFailure.
                showLoadingCanNotCelable();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    Log.e("创建邀约返回", response.toString());
                    // The status is read as the string field "code"; a JSONException from parsing
                    // or reading it is caught below.
                    JSONObject obj = new JSONObject(response.toString());
                    hideLoading();
                    String status = obj.getString("code");
                    isRequest = false;
                    //code 1:内部错误, 2:部分冲突，3:全部冲突,4:自己时间重叠
                    if (PingAnUtils.isNetSuccess(status)) {
                        showToast(0);
                    } else if (status.equals("1")) {
                        Toast.makeText(getApplicationContext(), "内部错误，创建邀约失败", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("2")) {
                        showToast(2);
                    } else if (status.equals("3")) {
                        Toast.makeText(getApplicationContext(), "参与人全部冲突，创建邀约失败", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("4")) {
                        Toast.makeText(getApplicationContext(), "该时间段内你已有邀约，创建邀约失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.e("创建邀约返回", "失败");
                hideLoading();
                // On a network failure the form stays filled and the flag is cleared, so the user
                // can submit again.
                SnapToast.showToast(CreateInviteActivity.this, "网络异常,创建邀约失败");
                isRequest = false;
            }

        });
    }

    /**
     * Type 0 and type 2 each put a "toast" message for the calling activity to read; any other
     * type returns RESULT_OK with no message. The activity finishes in every case.
     */
    private void showToast(int type) {
        Intent intent = new Intent();
        if (type == 0) {
            intent.putExtra("toast", "新建邀约成功");
        } else if (type == 2) {
            intent.putExtra("toast", "部分参与人冲突,新建邀约成功");
        }
        setResult(RESULT_OK, intent);
        this.finish();
    }

    //设置弹窗消失监听
    private void setPopWindowDismiss(PopupWindow pop) {
        // Every popup passed here restores window opacity on dismiss, pairing with the
        // changeBgColor(true) calls made when the popups are shown.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeBgColor(false);

            }
        });
    }

}
