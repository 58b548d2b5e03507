/*
 * Shows one invitation. It first fills the screen from the launch extras, then fetches the details
 * from the server and redraws. All state lives in the string map: agreeing, refusing or cancelling
 * updates the map only after the server reports success, then calls showState, which works out the
 * status text and which buttons appear. onCreate runs in a fixed order: initData must build the
 * map before initView reads it, and showState needs the views that initView found. onBackPressed
 * returns either the map or the new type, depending on how the activity was started.
 */
package com.neusoft.snap.pingan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.utils.serHashMap;
import com.neusoft.snap.pingan.vo.RefuseInfo;
import com.neusoft.snap.utils.SnapHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀约详情：查看后标记为已读；参与人可同意或拒绝，发起人可取消，并可查看拒绝人。
 * 启动者给出"map"（邀约列表的一行）或Id/Theme/Person/Rule/Type，返回时带回变化
 */
public class InviteActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * Endpoint URLs are built on the PingAnUtils.Url_PingAn base.
     */
    String detailUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/detail";
    String replyUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/reply";
    String cancelUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/cancel";

    /** 邀约数据，键同邀约列表：inviteId、invitor、theme、inviteDate、inviteRule(2为被邀请)、inviteType(0待处理 1同意 2拒绝)、newFlag、expire、valid(1已取消) */
    private HashMap<String, String> map;
    /** 邀约列表、日历传入的map，返回时带回 */
    private boolean fromMap;
    private int position;
    /**
     * Separates a missing "Position" extra from position 0, because getInt returns 0 in both
     * cases.
     */
    private boolean hasPosition;
    /**
     * Passed back unchanged in the result.
     */
    private String date;
    /** 是否同意、拒绝或取消过 */
    private boolean isChange = false;

    private TextView stateTxt;
    private TextView refuseTxt;
    private View replyLayout;
    private View cancelBtn;
    /**
     * Filled from the detail response; while it is empty, showState hides the link to the refuse
     * list.
     */
    private List<RefuseInfo> refuseList = new ArrayList<RefuseInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_invite);
        initData();
        initView();
        showState();
        requestDetail();
    }

    private void initData() {
        Intent in = getIntent();
        // getExtras returns null when the activity is started without extras; an empty bundle
        // keeps the lookups below working.
        Bundle bundle = in.getExtras() == null ? new Bundle() : in.getExtras();
        serHashMap sMap = (serHashMap) bundle.getSerializable("map");
        if (sMap != null && sMap.getMap() != null) {
            fromMap = true;
            map = sMap.getMap();
        } else {
            map = new HashMap<String, String>();
            map.put("inviteId", in.getStringExtra("Id"));
            map.put("theme", in.getStringExtra("Theme"));
            map.put("invitor", in.getStringExtra("Person"));
            // Missing int extras default to 0, so a missing Rule becomes "0" (not an invitee) and
            // a missing Type becomes "0" (pending).
            map.put("inviteRule", String.valueOf(in.getIntExtra("Rule", 0)));
            map.put("inviteType", String.valueOf(in.getIntExtra("Type", 0)));
        }
        hasPosition = bundle.containsKey("Position");
        position = bundle.getInt("Position");
        date = bundle.getString("Date");
    }

    private void initView() {
        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("邀约详情");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(this);
        ((TextView) findViewById(R.id.invite_theme)).setText(map.get("theme"));
        ((TextView) findViewById(R.id.invite_person)).setText("发起人：" + map.get("invitor"));
        // inviteDate is only present when a map was passed in; otherwise the time is filled in by
        // the detail response.
        if (map.get("inviteDate") != null) {
            ((TextView) findViewById(R.id.invite_time)).setText("时间：" + map.get("inviteDate"));
        }
        stateTxt = (TextView) findViewById(R.id.invite_state);
        refuseTxt = (TextView) findViewById(R.id.invite_refuse_list);
        replyLayout = findViewById(R.id.invite_reply_layout);
        cancelBtn = findViewById(R.id.invite_cancel_btn);
        refuseTxt.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        findViewById(R.id.invite_agree_btn).setOnClickListener(this);
        findViewById(R.id.invite_refuse_btn).setOnClickListener(this);
    }

    private boolean isInvitee() {
        // Only the value "2" counts as invitee; any other value or a missing one means the inviter
        // side.
        return "2".equals(map.get("inviteRule"));
    }

    private boolean isValid() {
        // Valid unless cancelled (valid "1") or expired (expire "0"); missing keys count as valid.
        return !"1".equals(map.get("valid")) && !"0".equals(map.get("expire"));
    }

    /** 按邀约状态显示文字与可做的操作 */
    private void showState() {
        String type = map.get("inviteType");
        String state;
        // Cancelled beats expired, and expired beats the reply type; for example, valid "1" with
        // type "1" shows 已取消.
        if ("1".equals(map.get("valid"))) {
            state = "已取消";
        } else if ("0".equals(map.get("expire"))) {
            state = "已过期";
        } else if ("1".equals(type)) {
            state = "已同意";
        } else if ("2".equals(type)) {
            state = "已拒绝";
        } else {
            // A pending invitation uses different wording for the invitee and for the inviter.
            state = isInvitee() ? "未处理" : "待确认";
        }
        stateTxt.setText("状态：" + state);
        // Agree and refuse appear only for an invitee whose invitation is still pending and valid;
        // cancel appears only on the inviter side while the invitation is valid.
        replyLayout.setVisibility(isInvitee() && "0".equals(type) && isValid() ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(!isInvitee() && isValid() ? View.VISIBLE : View.GONE);
        refuseTxt.setVisibility(refuseList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** 获取详情；服务端随之把该邀约记为已读 */
    private void requestDetail() {
        RequestParams params = new RequestParams();
        params.put("inviteId", map.get("inviteId"));
        SnapHttpClient.postDirect(detailUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                try {
                    // getString throws JSONException when "code" is missing; the catch below
                    // handles it and no toast is shown.
                    if (!PingAnUtils.isNetSuccess(response.getString("code"))) {
                        Toast.makeText(getApplicationContext(), "获取邀约详情失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    // Sets newFlag to "1" in the map that is handed back to the caller.
                    map.put("newFlag", "1");
                    // optString falls back to the current value, so a field the server leaves out
                    // keeps its launch value.
                    map.put("theme", data.optString("theme", map.get("theme")));
                    map.put("invitor", data.optString("invitor", map.get("invitor")));
                    map.put("inviteDate", data.optString("inviteDate", map.get("inviteDate")));
                    map.put("inviteType", data.optString("inviteType", map.get("inviteType")));
                    map.put("valid", data.optString("valid", map.get("valid")));
                    ((TextView) findViewById(R.id.invite_theme)).setText(map.get("theme"));
                    ((TextView) findViewById(R.id.invite_person)).setText("发起人：" + map.get("invitor"));
                    ((TextView) findViewById(R.id.invite_time)).setText("时间：" + map.get("inviteDate") + " "
                            + data.optString("startTime") + "-" + data.optString("endTime"));
                    ((TextView) findViewById(R.id.invite_invitees)).setText("参与人：" + data.optString("invitees"));
                    ((TextView) findViewById(R.id.invite_remark)).setText("备注：" + data.optString("remark"));
                    // Cleared before refilling so repeated detail loads do not add duplicate
                    // refusers.
                    refuseList.clear();
                    JSONArray refuseArr = data.optJSONArray("refuseList");
                    if (refuseArr != null) {
                        for (int i = 0; i < refuseArr.length(); i++) {
                            // getJSONObject throws if an element is not an object; the catch then
                            // ends parsing and showState is not reached.
                            JSONObject obj = refuseArr.getJSONObject(i);
                            RefuseInfo info = new RefuseInfo();
                            info.setName(obj.optString("name"));
                            info.setReason(obj.optString("reason"));
                            refuseList.add(info);
                        }
                    }
                    // Redraws only after the map and the refuse list are both updated.
                    showState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                Toast.makeText(getApplicationContext(), "网络异常,获取邀约详情失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 同意(1)或拒绝(2)邀约 */
    private void reply(final int type, String reason) {
        RequestParams params = new RequestParams();
        params.put("inviteId", map.get("inviteId"));
        // type is 1 to agree or 2 to refuse; the reason is empty when agreeing.
        params.put("type", type);
        params.put("reason", reason);
        SnapHttpClient.postDirect(replyUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                if (PingAnUtils.isNetSuccess(response.optString("code"))) {
                    // The map changes only after the server confirms; isChange makes onBackPressed
                    // report the change.
                    map.put("inviteType", String.valueOf(type));
                    isChange = true;
                    showState();
                } else {
                    Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                Toast.makeText(getApplicationContext(), "网络异常,操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void cancelInvite() {
        RequestParams params = new RequestParams();
        params.put("inviteId", map.get("inviteId"));
        SnapHttpClient.postDirect(cancelUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                if (PingAnUtils.isNetSuccess(response.optString("code"))) {
                    // With valid set to "1", showState shows the cancelled status and hides every
                    // action button.
                    map.put("valid", "1");
                    isChange = true;
                    showState();
                } else {
                    Toast.makeText(getApplicationContext(), "取消邀约失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                Toast.makeText(getApplicationContext(), "网络异常,取消邀约失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRefuseDialog() {
        // The reason field is built in code as the dialog's content and is read only when the user
        // confirms.
        final EditText reasonEt = new EditText(this);
        reasonEt.setHint("请输入拒绝理由");
        new AlertDialog.Builder(this)
                .setTitle("拒绝邀约")
                .setView(reasonEt)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reason is trimmed and may be empty.
                        reply(2, reasonEt.getText().toString().trim());
                    }
                })
                .show();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pingan_head_left_lin:
                onBackPressed();
                break;
            case R.id.invite_agree_btn:
                reply(1, "");
                break;
            case R.id.invite_refuse_btn:
                showRefuseDialog();
                break;
            case R.id.invite_cancel_btn:
                cancelInvite();
                break;
            case R.id.invite_refuse_list:
                // 拒绝人页面从"list"的第0个元素中取出拒绝人列表
                ArrayList list = new ArrayList();
                // The whole refuseList goes in as one element, not its entries one by one.
                list.add(refuseList);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", list);
                Intent intent = new Intent(this, RefuseListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /** 带回变化：邀约列表要Position与map，日历要isChange与Date，日历列表要Position与Type */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Launched with a map: the map, Position, isChange and Date are returned together.
        // Launched with a Position only: Position and the numeric type are returned. Otherwise no
        // result is set before finishing.
        if (fromMap) {
            serHashMap sMap = new serHashMap();
            sMap.setMap(map);
            intent.putExtra("map", sMap);
            intent.putExtra("Position", position);
            intent.putExtra("isChange", isChange);
            intent.putExtra("Date", date);
            setResult(RESULT_OK, intent);
        } else if (hasPosition) {
            intent.putExtra("Position", position);
            // inviteType is returned as an int; for example, "2" after a refusal becomes 2.
            intent.putExtra("Type", Integer.parseInt(map.get("inviteType")));
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
