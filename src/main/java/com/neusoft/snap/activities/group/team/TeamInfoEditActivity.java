/*
 * Edits one field of an existing team, its introduction or its name, and saves it straight to the
 * server. Whether the intent carries the introduction extra picks the mode, and the mode sets the
 * title, hint, length cap (200 or 16), clear button and counter. mIsIntroduce carries that choice
 * into the back dialog and the request. Saving posts the team id with either "introduce" or
 * "name"; on success the new value is returned to the caller and the activity finishes. Leaving by
 * the title bar or the back key compares the text with its starting value and asks before leaving
 * if it changed.
 */
package com.neusoft.snap.activities.group.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑团队信息
 */
public class TeamInfoEditActivity extends TeamBaseActivity {
    private SnapTitleBar mTitleBar;
    private TextView mTextCountTv;
    private Button mClearBtn;
    private EditText mEditText;
    private String mTeamName;
    private String mIntroduce;
    /**
     * Set once in initData from whether the introduction extra is present at all, so an empty
     * introduction extra still selects introduction mode.
     */
    private boolean mIsIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info_edit);
        mTitleBar = (SnapTitleBar) findViewById(R.id.team_info_edit_title_bar);
        mEditText = (EditText) findViewById(R.id.team_info_edit_et);
        mClearBtn = (Button) findViewById(R.id.team_info_edit_clear);
        mTextCountTv = (TextView) findViewById(R.id.team_info_text_count);
        // Listeners are attached before initData fills in the text, so the counter watcher also
        // fires on the first setText; initData then sets the counter again itself.
        initListener();
        initData();
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckNetUtil.isNetworkAvailable()) {
                    requestUpdateInfo();
                } else {
                    SnapToast.showToast(TeamInfoEditActivity.this, getString(R.string.network_error));
                }
            }
        });
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                 String textCount = "还可输入 " + (200 - s.length()) + " 个字";
                                                 mTextCountTv.setText(textCount);
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {

                                             }
                                         }
        );
    }

    private void initData() {
        Intent intent = getIntent();
        mTeamId = intent.getStringExtra("TEAM_TEAM_ID");
        mTeamName = intent.getStringExtra("TEAM_TEAM_NAME");
        // The assignment inside the condition both records the mode and branches on it.
        if (mIsIntroduce = intent.hasExtra("TEAM_INFO_TEAEM_INTRODUCE")) {
            mIntroduce = intent.getStringExtra("TEAM_INFO_TEAEM_INTRODUCE");
            mEditText.setText(mIntroduce);
            mTitleBar.setTitle("编辑团队介绍");
            mEditText.setSingleLine(false);
            mEditText.setHeight(SnapUIUtils.dip2px(getActivity(), 200.0F));
            mEditText.setHint("输入团队简介,不超过200个字");
            mEditText.setGravity(Gravity.TOP);
            mEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(200)
            });
            mClearBtn.setVisibility(View.GONE);
            mTextCountTv.setVisibility(View.VISIBLE);
            // A 50-character introduction, for example, shows 150 remaining; the watcher keeps the
            // count current as the user types.
            String textCount = "还可输入 " + (200 - mIntroduce.length()) + " 个字";
            mTextCountTv.setText(textCount);
        } else {
            mEditText.setSingleLine(true);
            mEditText.setText(mTeamName);
            mTitleBar.setTitle("编辑团队名称");
            mClearBtn.setVisibility(View.VISIBLE);
            mEditText.setHint("输入团队名称,不超过16个字");
            mEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(16)
            });
            mTextCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * TextUtils.equals compares the String and the Editable by content, so retyping the same text
     * counts as unchanged. If the starting extra was absent, the value is null, and even empty
     * text counts as a change.
     */
    private void showBackDialog() {
        String fieldValue;
        if (mIsIntroduce) {
            fieldValue = mIntroduce;
        } else {
            fieldValue = mTeamName;
        }
        if (!TextUtils.equals(fieldValue, mEditText.getText())) {
            final SnapConfirmDialog dialog = new SnapConfirmDialog(this);
            dialog.setTitle("保存");
            dialog.setCancelButtonText("确定保存修改?");
            dialog.setCancelButtonText("取消");
            dialog.setOkButtonText("确定");
            // Confirming saves through requestUpdateInfo, which finishes only on success;
            // cancelling the dialog throws away the edit and finishes.
            dialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestUpdateInfo();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Empty text is refused locally with a toast and no request is sent; otherwise only the field
     * being edited goes in the body, next to teamId.
     */
    private void requestUpdateInfo() {
        String editStr = mEditText.getText().toString();
        if (TextUtils.isEmpty(editStr)) {
            SnapToast.showToast(TeamInfoEditActivity.this, (mIsIntroduce ? "团队简介" : "团队名称") + "不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("teamId", mTeamId);
            if (mIsIntroduce) {
                params.put("introduce", editStr);
            } else {
                params.put("name", editStr);
            }
            // The loading indicator shown in onStart is hidden again in both onSuccess and
            // onFailure.
            SnapHttpClient.postDirect(UrlConstant.getTeamInfoUpdateUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    try {
                        Intent intent = new Intent();
                        // The result extra uses the same key this activity read its starting value
                        // from.
                        if (mIsIntroduce) {
                            intent.putExtra("TEAM_INFO_TEAEM_INTRODUCE", mEditText.getText().toString());
                        } else {
                            String teamName = mEditText.getText().toString();
                            intent.putExtra("TEAM_TEAM_NAME", teamName);
                            // Name changes are also broadcast through UIEventManager as an
                            // UpdateTeamMainMsg event carrying the new name; introduction changes
                            // are not.
                            UIEvent eventMain = new UIEvent();
                            eventMain.putData("TEAM_TEAM_NAME", teamName);
                            eventMain.setType(UIEventType.UpdateTeamMainMsg);
                            UIEventManager.getInstance().broadcast(eventMain);
                        }
                        setResult(RESULT_OK, intent);
                        // The toast text comes from the response's "msg" field; if that field is
                        // absent, getString throws JSONException, which the catch prints.
                        SnapToast.showToast(TeamInfoEditActivity.this, response.getString("msg"));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoading();
                    // The failure content from the handler is shown as it is, and the activity
                    // stays open for another try.
                    SnapToast.showToast(TeamInfoEditActivity.this, content);
                }
            });
        }
    }

    /**
     * Sends the system back key through the same unsaved-changes check as the title bar's left
     * button.
     */
    @Override
    public void onBackPressed() {
        showBackDialog();
    }
}
