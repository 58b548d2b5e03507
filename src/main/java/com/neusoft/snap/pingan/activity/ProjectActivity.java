/*
 * Shows one project's details and its stages, and lets the project's initiator open an edit screen
 * for the current stage. onCreate reads the project id, name, status and launch flag from the
 * intent, then requestData posts the id to the server; its handler fills the text views, builds
 * one map per stage into Data and attaches a ProjectAdapter. The response also sets currentStep,
 * isDelayMan and isSet, which the edit button uses to pick the stage at Data index currentStep - 1
 * and pass it to ModifyProjectActivity. When that screen returns OK, its toast text is passed on
 * to this screen's caller and this screen closes.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.ProjectAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.views.MyListView;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectActivity extends NmafFragmentActivity
    {
        /**
         * Project detail endpoint; requests post "proId".
         */
        String ProjectUrl = PingAnUtils.Url_PingAn + "mobile/project/info";
        /**
         * Taken from the response's "currentExplainer" and passed to the edit screen as
         * "isDelayMan"; 1 until a response arrives.
         */
        private int isDelayMan = 1;
        /**
         * Stored window height scaled by 0.84; see onCreate.
         */
        private int px;
        private MyListView ProjrctLv;
        private ProjectAdapter adapter;
        /**
         * One map per stage, filled in response order with keys name, step, date, aim, progress,
         * type, delayDate, person and reason.
         */
        private List<HashMap<String, String>> Data;
        private TextView ProjectName, Remark, ProjectStatus, Promoter, Players, ReportPersion, StartTime, EndTime;
        /**
         * The "Id" extra; sent as "proId" and passed to the edit screen.
         */
        private String projectId;
        /**
         * Parsed from the "Type" extra; the edit button acts only when it is 1.
         */
        private int projectStats = 0;//1 表示在行，2项目结束， 3.项目终止
        /**
         * Set to the latest created instance in onCreate and cleared in onDestroy.
         */
        public static ProjectActivity Instance = null;
        /**
         * Set true only when the response's projectStats is 1; together with status 1 it lets the
         * edit button open the edit screen.
         */
        private boolean isSet = false;
        private int Launch = 1;//1:本行发起，0，其他银行发起
        /**
         * Edit button; invisible until a response marks this user as the initiator.
         */
        private TextView ModifyProjectLin;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pingan_activity_project);
            Instance = this;
            SharedPreferences db = getSharedPreferences(PingAnUtils.PingAnShare, MODE_PRIVATE);
            // Default height is 50 when nothing is stored; e.g. 1920 * 0.84 = 1612.8, truncated to
            // 1612.
            double d = (double) db.getInt(PingAnUtils.WindowHeight, 50) * 0.84;
            px = (int) d;
            Log.e("屏幕高度", " 行高:" + px);
            Data = new ArrayList<HashMap<String, String>>();
            initView();
            Log.e("初始化view", "成功");
            // The intent must carry "Id", "Name", "Type" and "Launch" as strings.
            projectId = getIntent().getStringExtra("Id");

            ProjectName.setText(getIntent().getStringExtra("Name"));


            // parseInt throws NumberFormatException if "Type" or "Launch" is missing or not a
            // whole number, so onCreate fails.
            projectStats = Integer.parseInt(getIntent().getStringExtra("Type"));
            Launch = Integer.parseInt(getIntent().getStringExtra("Launch"));
            // Status values other than 1 to 3 leave the layout's status text unchanged.
            if (projectStats == 1)
                ProjectStatus.setText("正常");
            else if (projectStats == 2)
                ProjectStatus.setText("完成");
            else if (projectStats == 3)
                ProjectStatus.setText("中止");
            // Runs after initView because the response handler writes to the views found there.
            requestData();
        }

        private void initView()
        {
            findViewById(R.id.pingan_act_project_left_lin).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
            ModifyProjectLin = (TextView) findViewById(R.id.pingan_act_project_right_lin);
            ModifyProjectLin.setVisibility(View.INVISIBLE);//默认不可见，创建者时可见
            ModifyProjectLin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {//修改项目信息
                    //只有在行项目，持有人才能编辑项目进度计划（isSet）
                    Log.e("点击编辑项目", "点击编辑项目 ");
                    if (projectStats == 1)
                    {
                        if (isSet)
                        {
                            // currentStep is one-based and is assigned before isSet in the
                            // response handler, so it is non-null here; e.g. step "2" reads
                            // Data.get(1). Data order must match the step numbers, or the wrong
                            // stage is sent or get throws IndexOutOfBoundsException.
                            int step = Integer.parseInt(currentStep);
                            Log.e("当前阶段", "step: " + step + "  Data:" + Data.size());
                            String date = Data.get(step - 1).get("date");
                            Intent intent = new Intent();
                            intent.putExtra("id", projectId);
                            intent.putExtra("step", currentStep);
                            intent.putExtra("name", Data.get(step - 1).get("name"));
                            intent.putExtra("date", date);
                            intent.putExtra("launch", Launch);//本行还是其他银行的
                            intent.putExtra("aim", Data.get(step - 1).get("aim"));
                            intent.putExtra("progress", Data.get(step - 1).get("progress"));
                            intent.putExtra("isDelayMan", isDelayMan);
                            intent.putExtra("reason", Data.get(step - 1).get("reason"));
                            intent.setClass(ProjectActivity.this, ModifyProjectActivity.class);
                            // Request code 1 is matched in onActivityResult.
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            });

            ProjectName = (TextView) findViewById(R.id.pingan_activity_project_project_name);

            ProjectStatus = (TextView) findViewById(R.id.pingan_activity_project_project_status);
            StartTime = (TextView) findViewById(R.id.pingan_activity_project_start_time);
            EndTime = (TextView) findViewById(R.id.pingan_activity_project_end_time);
            Promoter = (TextView) findViewById(R.id.pingan_activity_project_promoter);
            Players = (TextView) findViewById(R.id.pingan_activity_project_players);
            ReportPersion = (TextView) findViewById(R.id.pingan_activity_project_report_persion);
            Remark = (TextView) findViewById(R.id.pingan_activity_project_remark);
            ProjrctLv = (MyListView) findViewById(R.id.pingan_activity_project_lv);
        }

        /**
         * Appends three fixed sample stages to Data with only the name, date, type, newDate,
         * person and reason keys.
         */
        private void example()
        {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", "1");
            map.put("date", "2016-06-24");
            map.put("type", "1");
            map.put("newDate", "");
            map.put("person", "");
            map.put("reason", "");

            HashMap<String, String> map2 = new HashMap<>();
            map2.put("name", "2");
            map2.put("date", "2016-06-30");
            map2.put("type", "1");
            map2.put("newDate", "");
            map2.put("person", "");
            map2.put("reason", "");

            HashMap<String, String> map3 = new HashMap<>();
            map3.put("name", "3");
            map3.put("date", "2016-07-05");
            map3.put("type", "1");
            map3.put("newDate", "");
            map3.put("person", "");
            map3.put("reason", "");
            Data.add(map);
            Data.add(map2);
            Data.add(map3);
        }

        /**
         * The response's "currentStep" string; null until a successful response.
         */
        private String currentStep = null;

        private void requestData()
        {
            RequestParams params = new RequestParams();
            params.put("proId", projectId);
            Log.e("项目详情", "url:" + ProjectUrl + " ID:" + projectId);

            SnapHttpClient.postDirect(ProjectUrl, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, JSONObject response)
                {
                    super.onSuccess(statusCode, response);
                    try
                    {
                        JSONObject obj = new JSONObject(response.toString());
                        Log.e("单个项目获取数据", response.toString());
                        String status = obj.getString("code");
                        // When code is not a success, nothing is shown: no toast and no adapter.
                        if (PingAnUtils.isNetSuccess(status))
                        {
                            JSONObject data = obj.getJSONObject("data");
                            // Unlike the intent's "Type", this projectStats value is the user's
                            // role and decides only isSet.
                            int pStats = Integer.parseInt(data.getString("projectStats"));//1发起方，0员工
                            currentStep = data.getString("currentStep");
                            StartTime.setText(data.getString("startDate"));
                            EndTime.setText(data.getString("endDate"));
                            Remark.setText(data.getString("remark"));
                            Promoter.setText(data.getString("createPer"));
                            isDelayMan = Integer.parseInt(data.getString("currentExplainer"));
                            StringBuffer sb = new StringBuffer();
                            JSONArray playerArr = data.getJSONArray("players");
                            // Each player is followed by ";", e.g. ["A","B"] shows "A;B;".
                            for (int i = 0; i < playerArr.length(); i++)
                            {
                                sb.append(playerArr.get(i) + ";");
                            }
                            Players.setText(sb.toString());
                            // The buffer is emptied so it can be reused for the reporters.
                            sb.delete(0, sb.length());

                            JSONArray reArr = data.getJSONArray("reporters");
                            for (int i = 0; i < reArr.length(); i++)
                            {
                                sb.append(reArr.get(i) + ";");
                            }
                            ReportPersion.setText(sb.toString());
                            JSONArray arr = data.getJSONArray("projectStageInfoVOs");
                            for (int i = 0; i < arr.length(); i++)
                            {
                                JSONObject pObj = (JSONObject) arr.get(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // getString throws if any stage field is missing. The catch then
                                // shows a failure message, leaving a partly filled screen and no adapter.
                                map.put("name", pObj.getString("name"));
                                map.put("step", pObj.getString("proStaSeq"));
                                map.put("date", pObj.getString("proStageDate"));
                                map.put("aim", pObj.getString("target"));
                                map.put("progress", pObj.getString("progress"));
                                map.put("type", pObj.getString("proStaStatus"));
                                map.put("delayDate", pObj.getString("delayDate"));
                                map.put("person", pObj.getString("explainer"));
                                map.put("reason", pObj.getString("delayReason"));
                                // Stages are appended, so Data keeps the order the server sent.
                                Data.add(map);
                            }
                            if (pStats == 1)
                            {//1是发送方，这时候可以设置
                                isSet = true;
                                ModifyProjectLin.setVisibility(View.VISIBLE);
                            }
                            adapter = new ProjectAdapter(ProjectActivity.this, Data);
                            ProjrctLv.setAdapter(adapter);
                            ProjectName.setFocusable(true);
                            ProjectName.setFocusableInTouchMode(true);
                            ProjectName.requestFocus();
                            ProjectName.requestFocusFromTouch();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content)
                {
                    super.onFailure(error, content);
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Only an OK result from request 1 is handled; a cancel or other codes leave this
            // screen open.
            if (resultCode == RESULT_OK)
            {
                if (requestCode == 1)
                {
                    Intent intent = new Intent();
                    // The edit screen's "toast" text is relayed to this screen's caller with
                    // RESULT_OK before this screen closes.
                    intent.putExtra("toast", data.getStringExtra("toast"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        protected void onDestroy()
        {
            // Cleared only if it still points here, so destroying an older instance does not erase
            // a newer one.
            if (Instance == this)
            {
                Instance = null;
            }
            super.onDestroy();
        }
    }
