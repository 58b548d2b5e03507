/*
 * Lets the user edit one project stage and send the changes to the server. initView reads the
 * stage's data from the launching Intent and decides whether a delay reason box is shown, which
 * sets isDelay. It also wires the two end switches and the save button. Saving checks the lengths
 * of the text fields, then modifyProject posts the stage, project and stage-end state. On a
 * success code it returns RESULT_OK with a toast message to the caller.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.SpinnerItemAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目阶段编辑页面
 */
public class ModifyProjectActivity extends NmafFragmentActivity {
    /**
     * Full endpoint built from the shared base URL; modifyProject posts every save to it.
     */
    String ProjectUrl=PingAnUtils.Url_PingAn+"mobile/project/update";
    private SnapSwitchButton ProjectSwitch,StageSwitch;
    private List<String> spiData;
    private SpinnerItemAdapter spiAdapter;
    private TextView ProjectEndTxt,StageEndTxt;
    private TextView ProjectStage,ProjectStageDate;
    private String StageName,StageDate;
    private EditText Reason,Aim,Progress ;
    private String projectId,Step;
    /**
     * Set true in initView only when the reason box is made visible; the save handler then
     * requires a non-empty reason shorter than 500 characters.
     */
    private boolean isDelay=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_modify_project);
        initView();
    }

    private void initView(){
        TextView title = (TextView) this.findViewById(R.id.pingan_head_txt_tittle);
        title.setText("编辑项目");
        findViewById(R.id.pingan_head_txt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ProjectStage=(TextView)findViewById(R.id.pingan_activity_modify_project_stage);
        ProjectEndTxt=(TextView)findViewById(R.id.pingan_activity_modify_project_end_txt);
        ProjectSwitch=(SnapSwitchButton)findViewById(R.id.pingan_activity_modify_project_end_switch);
        StageEndTxt=(TextView)findViewById(R.id.pingan_activity_modify_project_stage_end_txt);
        StageSwitch=(SnapSwitchButton)findViewById(R.id.pingan_activity_modify_project_stage_end_switch);
        ProjectStage=(TextView)findViewById(R.id.pingan_activity_modify_project_stage);
        Reason=(EditText)findViewById(R.id.pingan_activity_modify_project_reason);
        Aim=(EditText)findViewById(R.id.pingan_activity_modify_project_aim);
        Progress=(EditText)findViewById(R.id.pingan_activity_modify_project_progress);
        ProjectStageDate=(TextView)findViewById(R.id.pingan_activity_modify_project_date);

        //初始化传值 递交时需要projectId，Step,ProjectSwitch,StageSwitch,Reason,Aim,Progress
        Intent intent=getIntent();
        Step=intent.getStringExtra("step");
        // The default of 1 keeps the end-project row hidden; only an explicit 0 shows it.
        int launch=intent.getIntExtra("launch",1);//0表示可以结束项目
        if(launch==0){
            findViewById(R.id.pingan_activity_modify_project_end_lin).setVisibility(View.VISIBLE);
             findViewById(R.id.pingan_activity_modify_project_end_view).setVisibility(View.VISIBLE);
        }
        ProjectStage.setText(intent.getStringExtra("name"));
        ProjectStageDate.setText(intent.getStringExtra("date"));
        projectId=intent.getStringExtra("id");
        String stepDate=intent.getStringExtra("date");//阶段的预计时间
        Log.e("目标进度",intent.getStringExtra("aim")+"      "+intent.getStringExtra("progress"));
        // The "aim" and "progress" extras are dereferenced directly, so the caller must always
        // supply them.
        Aim.setText(intent.getStringExtra("aim").toString()) ;
        Progress.setText(intent.getStringExtra("progress").toString());
        int isDelayMan=intent.getIntExtra("isDelayMan",1);
        String reason=intent.getStringExtra("reason");//延期原因
        Log.e("获取的delay信息","isDelayMan:"+isDelayMan+"  reason:"+reason+"原因");
        // First delay case: there is no stored reason and today is past the stage's expected date,
        // so an empty reason box is shown. The reason extra is used through length(), so it must
        // be present, even if empty.
        if(reason.length()==0&&!judgeDate(stepDate)){
            Log.e("是否延期",""+!judgeDate(stepDate));
            isDelay=true;
            findViewById(R.id.pingan_activity_modify_project_reason_lin).setVisibility(View.VISIBLE);
            Reason.setVisibility(View.VISIBLE);
        }
        // Second delay case: a stored reason exists and isDelayMan is 0, so the box is shown
        // prefilled. A stored reason with any other isDelayMan leaves isDelay false and the box
        // hidden.
        if(reason.length()>0&&isDelayMan==0){//已有延期原因 继续填写延期原因
            isDelay=true;
            findViewById(R.id.pingan_activity_modify_project_reason_lin).setVisibility(View.VISIBLE);
            Reason.setVisibility(View.VISIBLE);
            Reason.setText(reason);
        }
        Log.e("项目阶段的预计时间",stepDate);
        //设置默认不结束项目
        ProjectSwitch.closeSwitch();
        StageSwitch.closeSwitch();
        ProjectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is updated together with the switch state so that "是"/"否" always
                // mirrors it; only isSwitchOpen is read when saving.
                if(ProjectSwitch.isSwitchOpen()){
                    ProjectSwitch.setSwitchOpen(false);
                    ProjectEndTxt.setText("否");
                }else{
                    Log.e("结束项目","关闭情况下打开");
                    ProjectSwitch.setSwitchOpen(true);
                    ProjectEndTxt.setText("是");
                }
            }
        });
        StageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StageSwitch.isSwitchOpen()){
                    StageSwitch.setSwitchOpen(false);
                    StageEndTxt.setText("否");
                }else{
                    StageEndTxt.setText("是");
                    StageSwitch.setSwitchOpen(true);
                }
            }
        });
        findViewById(R.id.pingan_head_txt_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: trimmed aim under 250, trimmed progress under 250, then
                // the delay reason if required. The first failure shows its toast and stops. The
                // limits are strict, so a 250-character aim is rejected.
                if (Aim.getText().toString().trim().length() < 250) {
                    if (Progress.getText().toString().trim().length() < 250) {
                        if (isDelay) {
                            Log.e("延期","isDelay:"+isDelay);
                            if (Reason.getText().toString().trim().length() > 0) {
                                if(Reason.getText().toString().trim().length() <500){
                                    Log.e("延期","Reason:"+Reason);
                                    modifyProject();

                                }else{
                                    Toast.makeText(getApplicationContext(),"延迟原因长度超过500,请重新登录",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "延迟原因不能为空", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e("没有延期","isDelay:"+isDelay);
                            modifyProject();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "阶段进度不能超过250个字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "阶段目标不能超过250个字", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    //判断当前日期是否未超过阶段预计时间，超过返回false

    private boolean judgeDate(String stepDate){
        // Both strings are split on "-" and compared field by field as integers, first part first.
        // They must have at least three numeric parts, or parseInt or the array index throws.
        String []stepArr=stepDate.split("-");
        String []cuArr=PingAnUtils.getDate().split("-");
        boolean inTime=true;
        // Example: current parts (7,2,1) against stage parts (7,1,30). The first parts are equal
        // and 2 > 1 in the second, so the result is false even though 1 < 30.
        if(Integer.parseInt(cuArr[0])>Integer.parseInt(stepArr[0])){
            inTime=false;
        }else if(Integer.parseInt(cuArr[0])==Integer.parseInt(stepArr[0])){
            if(Integer.parseInt(cuArr[1])>Integer.parseInt(stepArr[1])){
                inTime=false;
            } else if(Integer.parseInt(cuArr[1])==Integer.parseInt(stepArr[1])){
                if(Integer.parseInt(cuArr[2])>Integer.parseInt(stepArr[2])){
                    inTime=false;
                }
            }
        }
        // Equal values in all three fields leave inTime true, so the expected day itself counts as
        // not delayed.
        return inTime;
    }

    /**
     * Builds a two-entry list, with index 0 "否" and index 1 "是", and keeps it wrapped in
     * spiAdapter.
     */
    private void initSpi(){
        spiData=new ArrayList<String>();
        spiData.add("否");
        spiData.add("是");
        spiAdapter=new SpinnerItemAdapter(ModifyProjectActivity.this,spiData);

    }

    /**
     * Maps the UI state to request fields. An open project switch sends status 3 with an empty
     * delayReason. Otherwise it sends status 1 with the reason box text, which is empty when the
     * box was never shown. Note that stageFinish is inverted: closed sends 1 and open sends 0.
     */
    private void modifyProject(){
        RequestParams params1=new RequestParams();
        params1.put("proId",projectId);
        params1.put("currentStep",Step);
        if(!ProjectSwitch.isSwitchOpen()){
            params1.put("projectStatus",1);
            params1.put("delayReason",Reason.getText().toString());
        }else{
            params1.put("projectStatus",3);
            params1.put("delayReason","");//项目终止的时候传的值。
        }
        if(!StageSwitch.isSwitchOpen()){
            params1.put("stageFinish",1);
        }else{
            params1.put("stageFinish",0);
        }
        params1.put("target",Aim.getText().toString().trim());
        params1.put("progress",Progress.getText().toString().trim());
        Log.e("修改项目",ProjectUrl+"  原因："+Reason.getText().toString());
        // The handler's callbacks read the switches and call finish, so they touch the activity
        // when the response arrives.
        SnapHttpClient.postDirect(ProjectUrl, params1, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject respose){
                super.onSuccess(statusCode, respose);
                Log.e("数据返回",respose.toString());
                try {
                    // getString throws JSONException when "code" is missing. The catch only prints
                    // it, so the activity stays open with no toast.
                    JSONObject mResponse=new JSONObject(respose.toString());
                    String state=mResponse.getString("code");
                    // Success is decided by PingAnUtils.isNetSuccess on the "code" string; HTTP
                    // statusCode itself is not checked here.
                    if(PingAnUtils.isNetSuccess(state)){
                        Intent intent=new Intent();
                        // The project switch is read again when the response arrives, so the
                        // message matches the status that was sent unless the user toggled it in
                        // between.
                        if(!ProjectSwitch.isSwitchOpen()){
                            intent.putExtra("toast","编辑项目成功");
                        }else{
                            intent.putExtra("toast","终止项目成功");
                        }
                        // RESULT_OK lets the caller tell a successful save from a back press,
                        // which returns RESULT_CANCELED.
                        setResult(RESULT_OK,intent);
                        finish();
                    }else{
                        // The activity stays open on a rejected code, so the user can press save
                        // again with the same fields.
                        Toast.makeText(getApplicationContext(), "编辑项目失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 失败，调用
             */
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Transport failures end the same way: a toast is shown and the page stays open
                // for another try.
                Toast.makeText(getApplicationContext(), "后台异常, 修改项目失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
