/*
 * Collects a new project's name, start and end dates, participants, reporters, a remark and a list
 * of stages, then posts them to the server. Both dates use one shared pop-up date picker, and
 * DateType chooses which field it writes. People and stages are edited in other activities started
 * for a result, and onActivityResult merges them back by request code. The header's right button
 * runs a fixed chain of checks and calls createProject only when all pass and no request is
 * pending. A successful response returns RESULT_OK with a message extra and closes the screen.
 */
package com.neusoft.snap.pingan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.pingan.adapter.ProjectStageAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.views.MyListView;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明: 创建项目
 */
public class CreateProjectActivity extends NmafFragmentActivity implements View.OnClickListener{

    private EditText ProjectName;
    private TextView StartTime;
    private TextView EndTime;
    private TextView PlayersTxt;
    private TextView ReportManTxt;
    private EditText Remark;
    private LinearLayout PlayersLin;
    private LinearLayout ReportManLin;
    private LinearLayout AddStage;
    private ProjectStageAdapter stageAdapter;
    private MyListView stageLv;
    /**
     * Rows behind the stage list. Each map holds name, date, aim, progress and height as strings,
     * and the date checks and the request both use the rows in list order.
     */
    private List<HashMap<String, String>> stageData;

    /**
     * Endpoint for the create request, made by appending the path to the shared base URL in
     * PingAnUtils.
     */
    private String CraeteProjectUrl=PingAnUtils.Url_PingAn+"mobile/project/add";

    /**
     * 定义PopupWindow
     */
    private PopupWindow popSelectDate;
    /**
     * Inflated once in initPopView and reused for both the start and the end date.
     */
    private View popDateView;// 定义弹出日期选择框
    private DatePicker dpDate;
    private TextView DateTittle;
    private int DateType;//1 开始时间 2结束时间
    private View mView;

    /**
     * players已选择的参与人
     * reportMan已选择的汇报对象
     */
    private String[] PlayersMap = new String[2];

    /**
     * Set before the create request is posted and cleared in both response callbacks, so extra
     * save taps during a pending request post nothing more.
     */
    private boolean isRequest=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_create_project);
        // The application-wide member list is emptied before the screen is built, and onDestroy
        // empties it again.
        SnapApplication.getTeleMemberList().clear();
        initView();
        initPopView();
        initAdapter();
    }

    private void initView(){
        ((TextView) findViewById(R.id.pingan_head_txt_tittle)).setText("新建项目");
        findViewById(R.id.pingan_head_txt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The activity's attached decor view. It is used only as the parent view passed to
        // showAtLocation.
        mView = getWindow().getDecorView();
        ProjectName= (EditText) findViewById(R.id.pingan_activity_create_project_project_name);
        StartTime= (TextView) findViewById(R.id.pingan_activity_create_project_start_time);
        EndTime= (TextView) findViewById(R.id.pingan_activity_create_project_end_time);
        PlayersTxt= (TextView) findViewById(R.id.pingan_activity_create_project_players_txt);
        ReportManTxt= (TextView) findViewById(R.id.pingan_activity_create_project_report_person_txt);
        AddStage= (LinearLayout) findViewById(R.id.pingan_activity_create_project_add_stage);
        Remark= (EditText) findViewById(R.id.pingan_activity_create_project_remark);
        PlayersLin= (LinearLayout) findViewById(R.id.pingan_activity_create_project_players_lin);
        ReportManLin= (LinearLayout) findViewById(R.id.pingan_activity_create_project_report_person_lin);

        // Both date rows, both person rows, the add-stage row and the header's right button (the
        // save action) all go to onClick below, which tells them apart by view id.
        findViewById(R.id.pingan_activity_create_invite_end_time_lin).setOnClickListener(this);
        findViewById(R.id.pingan_activity_create_invite_start_time_lin).setOnClickListener(this);
        PlayersLin.setOnClickListener(this);
        ReportManLin.setOnClickListener(this);
        findViewById(R.id.pingan_head_txt_right).setOnClickListener(this);
        AddStage.setOnClickListener(this);
    }

    /**
     * 功能说明： 初始化弹窗
     */
    private void initPopView() {
        //初始化日期选择器
        popDateView = getLayoutInflater().inflate(R.layout.pingan_popwindow_select_date,
                null);
        // The last argument makes the pop-up focusable, so it takes key input, including back,
        // while it is shown.
        popSelectDate = new PopupWindow(popDateView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Save and cancel both end in dismiss, so this listener undims the window that onClick
        // dimmed just before showing the pop-up.
        popSelectDate.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e("时间选择器消失","改变背景颜色");
                changeBgColor(false);
            }
        });
        dpDate = (DatePicker) popDateView.findViewById(R.id.pop_date_select_date);
        // The picker refuses any date earlier than the current moment less one second, so earlier
        // days cannot be chosen.
        dpDate.setMinDate(System.currentTimeMillis() - 1000);
        Log.e("CreateInviteActivity", "initDatePop设置标题");
        DateTittle = (TextView) popDateView.findViewById(R.id.pop_date_select_tittle);
        popDateView.findViewById(R.id.pop_date_save_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months run from 0 to 11, so one is added before formatting. Choosing
                // the third month gives getMonth() 2 and month 3.
                int year = dpDate.getYear();
                int month = dpDate.getMonth() + 1;
                int day = dpDate.getDayOfMonth();
                // onClick sets DateType just before it opens the pop-up. Any value other than 1 or
                // 2 writes no field and only closes the pop-up.
                switch (DateType){
                    case 1:
                        StartTime.setText(PingAnUtils.ChangeDate(year, month, day));
                        break;
                    case 2:
                        EndTime.setText(PingAnUtils.ChangeDate(year, month, day));
                        break;
                }
                popSelectDate.dismiss();
            }
        });
        popDateView.findViewById(R.id.pop_date_cancel_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popSelectDate.dismiss();
            }
        });
    }

    /**
     * 功能说明：改变背景颜色
     *
     * @param flags
     */
    private void changeBgColor(boolean flags) {
        // Dims the whole activity window by its alpha: 0.4 while the date pop-up shows, and 1 to
        // restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (flags) {
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
        } else {
            lp.alpha = (float) 1;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 功能说明： 显示时间筛选弹窗
     */
    private void initShowPopDate(String time) {
        // Expects three hyphen-separated numeric parts in year-month-day order. Text with fewer
        // parts, or parts that are not numbers, throws here.
        String[] temp = time.split("-");
        int year = Integer.parseInt(temp[0]);
        int month = Integer.parseInt(temp[1]);
        int day = Integer.parseInt(temp[2]);
        // Turns the month back into the picker's 0-based index, the reverse of the save handler: a
        // stored month of 3 selects index 2.
        dpDate.updateDate(year, month - 1, day);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        // Uses the project-name field's window token, which is the window every field on this
        // screen belongs to.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ProjectName.getWindowToken(), 0);
    }

    private void initAdapter(){
        stageLv= (MyListView) findViewById(R.id.pingan_activity_create_project_stage_lv);
        stageData=new ArrayList<HashMap<String, String>>();
        // The adapter is given stageData itself. Every change below mutates that list and then
        // calls notifyDataSetChanged.
        stageAdapter = new ProjectStageAdapter(this, stageData);
        stageLv.setAdapter(stageAdapter);
        stageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row tap opens the stage editor in edit mode, type 2, for that row's index.
                goStage(2,i);
            }
        });
        // The adapter reports a delete by row index. Removing the row shifts every later row up by
        // one index.
        stageAdapter.setBack(new ProjectStageAdapter.ProjectStageDeleteBack() {
            @Override
            public void delete(int position) {
                stageData.remove(position);
                stageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pingan_activity_create_invite_end_time_lin:
                DateTittle.setText("结束日期");
                DateType=2;
                String eDate=EndTime.getText().toString().trim();
                // Only text longer than five characters is parsed into the picker. Shorter text
                // leaves the picker on whatever date it last showed.
                if (eDate!=null&&eDate.length()>5){
                    initShowPopDate(eDate);
                }
                // Dims the window before showing. The dismiss listener set in initPopView undoes
                // this.
                changeBgColor(true);
                popSelectDate.showAtLocation(mView, Gravity.CENTER, 0, 0);
                break;
            case R.id.pingan_activity_create_invite_start_time_lin:
                hideSoftInputView();
                DateTittle.setText("开始日期");
                DateType=1;
                String sDate=StartTime.getText().toString().trim();
                if (sDate!=null&&sDate.length()>5){
                    initShowPopDate(sDate);
                }
                changeBgColor(true);
                popSelectDate.showAtLocation(mView, Gravity.CENTER, 0, 0);
                break;
            case R.id.pingan_activity_create_project_add_stage:
                // A new stage gets the current size as its position, which is the index it takes
                // when appended.
                goStage(1,stageData.size());
                break;
            case R.id.pingan_activity_create_project_players_lin:
                Intent intent=new Intent();
                // The "from" extra and the request code both mark the role: 2 for participants and
                // 3 for reporters. onActivityResult uses the request code to route the result.
                intent.putExtra("from",2);
                intent.setClass(this,ShowPersonActivity.class);
                startActivityForResult(intent,2);
                break;
            case R.id.pingan_activity_create_project_report_person_lin:
                Intent intent2=new Intent();
                intent2.putExtra("from",3);
                intent2.setClass(this,ShowPersonActivity.class);
                startActivityForResult(intent2,3);
                break;
            case R.id.pingan_head_txt_right:
                // Checks run in this order and stop at the first failure, which shows its own
                // toast. The name must be 1 to 99 characters after trimming. Both dates must be
                // chosen and differ from PingAnUtils.UNSELECTED_TEXT, with the end not before the
                // start. Participants and reporters must be shown, and the remark must be under
                // 500 characters.
                if (ProjectName.getText().toString().trim().length()>0){
                    if (ProjectName.getText().toString().trim().length()<100){
                        if (StartTime.getText().toString().trim().length()>0&&(!StartTime.getText().toString().trim().equals(PingAnUtils.UNSELECTED_TEXT))){
                            if (EndTime.getText().toString().trim().length()>0&&(!EndTime.getText().toString().trim().equals(PingAnUtils.UNSELECTED_TEXT))){
                                // In every PingAnUtils.judgeDate call here, the first argument is
                                // the date that must be later or equal, as the else-branch
                                // messages show.
                                if (PingAnUtils.judgeDate(EndTime.getText().toString().trim(),StartTime.getText().toString().trim())){
                                    if (PlayersTxt.getText().toString().trim().length()>0){
                                        if (ReportManTxt.getText().toString().trim().length()>0){
                                            if (Remark.getText().toString().trim().length()<500){
                                                // Together with the next check, this allows 2 to 9
                                                // stages. A single stage fails here, and ten stages
                                                // fail the next check.
                                                if (stageData.size()>1){
                                                    if (stageData.size()<10){
                                                        // Stage dates are checked against the project range:
                                                        // the first stage not before the start, each stage
                                                        // not before the one before it, and the last not
                                                        // after the end.
                                                        if (PingAnUtils.judgeDate(stageData.get(0).get("date"), StartTime.getText().toString().trim())){//判断阶段一日期是否大于等于开始日期
                                                            // When judgeDate fails it has already shown its own
                                                            // toast, so this branch has no else.
                                                            if (judgeDate()) {//判断阶段内日期顺序是否正确
                                                                if (PingAnUtils.judgeDate(EndTime.getText().toString().trim(), stageData.get(stageData.size() - 1).get("date"))) {////判断最后阶段日期是否小于等于结束日期
                                                                    // Reached only after every check passes. While a
                                                                    // request is pending, the tap does nothing and shows
                                                                    // no message.
                                                                    if (!isRequest){
                                                                        createProject();
                                                                    }
                                                                }else {
                                                                    Toast.makeText(getApplicationContext(),"项目最后阶段日期不能大于项目结束日期",Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }else{
                                                            Toast.makeText(getApplicationContext(),"项目阶段一日期不能小于开始日期",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else{
                                                        Toast.makeText(getApplicationContext(),"项目阶段不能超过十个",Toast.LENGTH_SHORT).show();
                                                    }
                                                }else{
                                                    Toast.makeText(getApplicationContext(),"项目阶段不能小于两个",Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(getApplicationContext(),"备注长度超过500,请重新输入",Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(getApplicationContext(),"汇报人不能为空",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(getApplicationContext(),"参与人不能为空",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(),"结束日期不能小于开始日期",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(),"结束时间不能为空",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"开始时间不能为空",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"项目名称长度超过100,请重新输入",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"项目名称不能为空",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * type1: 新建阶段 type2: 编辑阶段
     * @param type
     */
    private void goStage(int type,int position){
        // Request code 1 marks every stage-editor result. The type and position extras come back
        // in the result and choose between appending and updating in place.
        Intent intent=new Intent();
        intent.putExtra("type",type);
        intent.putExtra("position", position);
        // Only edit mode copies the row's current values so the editor opens filled in, and here
        // position must be a valid index into stageData.
        if (type==2){
            intent.putExtra("name",stageData.get(position).get("name"));
            intent.putExtra("date",stageData.get(position).get("date"));
            intent.putExtra("aim",stageData.get(position).get("aim"));
            intent.putExtra("progress",stageData.get(position).get("progress"));

        }
        intent.setClass(this,AddStageActivity.class);
        startActivityForResult(intent,1);
    }

    /**
     * 判断插入日期的前一个位置时间是否小于后一位置时间
     * @return
     */
    private boolean judgeDate(){
        // Walks each adjacent pair of stages and asks PingAnUtils.judgeDate whether the later
        // stage's date is not before the earlier one's.
        boolean isOk=false;
        int size=stageData.size();
        for (int i=0;i<size-1;i++){
            if (PingAnUtils.judgeDate(stageData.get(i+1).get("date"),stageData.get(i).get("date"))){
                Log.e("时间排序正确","位置: "+i);
                // isOk turns true only when the last pair, at i equal to size-2, passes. With
                // three stages the pairs are 0-1 and 1-2, and success is set at i equal to 1. With
                // fewer than two stages the loop never runs and false is returned without a toast.
                if (i==size-2){
                    isOk=true;
                    Log.e("时间排序正确,并且是最后一个","位置: "+i+"  isOk:"+isOk);
                    break;
                }
            }else{
                // The first pair out of order shows a toast and stops the walk, leaving isOk
                // false.
                Toast.makeText(getApplicationContext(),"项目阶段时间内时间错乱",Toast.LENGTH_SHORT).show();
                break;
            }
        }
        Log.e("时间排序正确","返回");
        return isOk;
    }

    private void createProject(){
        // Set first, so the guard in onClick rejects further taps until a callback clears it.
        isRequest=true;
        RequestParams params=new RequestParams();
        params.put("projectName", ProjectName.getText().toString().trim());
        params.put("startDate",StartTime.getText().toString().trim());
        params.put("endDate",EndTime.getText().toString().trim());
        // Index 0 of PlayersMap holds the participant ids and index 1 the reporter ids, both as
        // returned by the person picker.
        params.put("players", PlayersMap[0]);
        params.put("reporters",PlayersMap[1]);
        // Each stage becomes a JSON object whose keys differ from the local map: date is sent as
        // endDate and aim as target, and height is not sent. The whole array goes as the single
        // string parameter projectStageData.
        JSONArray arr=new JSONArray();
        try {
            for (int i=0;i<stageData.size();i++){
                JSONObject obj=new JSONObject();
                obj.put("name",stageData.get(i).get("name").toString());
                obj.put("endDate",stageData.get(i).get("date").toString());
                obj.put("target", stageData.get(i).get("aim").toString());
                obj.put("progress",stageData.get(i).get("progress").toString());
                arr.put(obj);
            }
        } catch (JSONException e) {
        }
        Log.e("项目阶段数据",arr.toString());
        params.put("projectStageData", arr.toString());
        params.put("remark", Remark.getText().toString().trim());
        Log.e("创建项目","项目名称："+ProjectName.getText().toString().trim()+"url:"+CraeteProjectUrl+" 参与人："+PlayersMap[0]+" 汇报人："+PlayersMap[1]);

        SnapHttpClient.postDirect(CraeteProjectUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // The response is parsed again from its string form. getString throws
                    // JSONException when the code key is missing.
                    JSONObject obj=new JSONObject(response.toString());
                    Log.e("创建项目返回",response.toString());
                    String status=obj.getString("code");
                    isRequest=false;
                    // PingAnUtils.isNetSuccess decides from the code field whether the server
                    // accepted the project.
                    if (PingAnUtils.isNetSuccess(status)){
                        Intent intent=new Intent();
                        intent.putExtra("toast","新建项目成功");
                        // The caller receives RESULT_OK and a toast extra holding the success
                        // message, and then this activity closes.
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else{
                        showToast(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Cleared so the user can tap save again, and the retry message is shown.
                isRequest=false;
                showToast(0);
            }
        });
    }

    /**
     * Only type 1 picks the success text. Any other value, including the 0 passed on both failure
     * paths, shows the retry message.
     */
    private void showToast(int type){
        String toastStr;
        if(type==1){
            toastStr="创建项目成功";
        }else{
            toastStr="创建项目失败,请重试";
        }
        Toast.makeText(getApplicationContext(),toastStr,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Empties the three application-level lists when the screen is destroyed, so the next
        // reader finds them empty.
        SnapApplication.getTeleMemberList().clear();
        SnapApplication.getPlayersList().clear();
        SnapApplication.getReportManList().clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, which leaves the current selections and
        // stages unchanged.
        if(resultCode==Activity.RESULT_OK){
            Bundle bundle=data.getExtras();
            // These request codes match the ones passed to startActivityForResult: 2 for
            // participants, 3 for reporters, 1 for the stage editor.
            if (requestCode==2){
                // The id is kept in PlayersMap for the request while the name is shown on screen.
                // The validation in onClick checks only the shown name.
                PlayersMap[0]=bundle.getString("id");
                PlayersTxt.setText(bundle.getString("name"));
            }else if(requestCode==3){
                PlayersMap[1]=bundle.getString("id");
                ReportManTxt.setText(bundle.getString("name"));
            }else if(requestCode==1){
                int type=bundle.getInt("type");
                int position=bundle.getInt("position");
                String name=bundle.getString("name");
                String date=bundle.getString("date");
                String aim=bundle.getString("aim");
                String progress=bundle.getString("progress");
                // The height extra is reduced by 2 and stored in the row map as a string. This
                // activity does not send it to the server.
                int height=bundle.getInt("height")-2;
                // Fallback text stored when aim or progress comes back empty, so every row holds
                // non-empty values for those keys.
                String temp="暂无";
                // Type 1 appends a new row, and type 2 overwrites the fields of the row at the
                // returned position. Any other type changes no row, but the list is still
                // refreshed below.
                if(type==1){
                    HashMap<String,String> map=new HashMap<String,String>();
                    map.put("name",name);
                    map.put("date", date);
                    if (aim.length()>0){
                        map.put("aim",aim);
                    }else{
                        map.put("aim",temp);
                    }
                    if (progress.length()>0){
                        map.put("progress",progress);
                    }else{
                        map.put("progress",temp);
                    }
                    map.put("height",String.valueOf(height));
                    stageData.add(map);
                }else if(type==2){
                    stageData.get(position).put("name",name);
                    stageData.get(position).put("date", date);
                    if (aim.length()>0){
                        stageData.get(position).put("aim",aim);
                    }else {
                        stageData.get(position).put("aim", temp);
                    }
                    if (progress.length()>0){
                        stageData.get(position).put("progress",progress);
                    }else {
                        stageData.get(position).put("progress", temp);
                    }
                    stageData.get(position).put("height",String.valueOf(height));
                }
                stageAdapter.notifyDataSetChanged();
            }
        }
    }
}
