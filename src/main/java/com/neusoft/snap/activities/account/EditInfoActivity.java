/*
 * Lets the user edit one text value and send it to the server, in one of three modes chosen from
 * the launching intent's extras: a collection remark, a group-apply refusal message, or a single
 * profile field. onCreate binds the views, wires the listeners, and then sets the title, input
 * limits and hints for the chosen mode in initData. The title bar's right button and the back
 * dialog's OK button both dispatch through the same branch order, keyed on mCollectDetailId,
 * mApplyId and mApplyResponse. Each request checks connectivity, shows a loading view while in
 * flight, and finishes the activity only when the server's code is "0".
 */
package com.neusoft.snap.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.androidlib.util.PatternUtil;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends NmafFragmentActivity
{
    private SnapTitleBar mTitleBar;
    
    /** 所有编辑的值 */
    private EditText mEditText;
    
    /**
     * Key of the profile field being edited, read from the "edit_field_name" extra. It stays null
     * in remark and refusal modes, so the field-name checks below never match there.
     */
    private String mFieldName;
    
    /**
     * Value the screen opened with. showBackDialog compares it with the current text to decide
     * whether to ask about saving.
     */
    private String mFieldValue = "";
    
    /**
     * Set only in remark mode. A non-empty value makes every save go to requestEditRemark.
     */
    private String mCollectDetailId;
    
    private TextView mLableTv;
    
    /** 请求id */
    private String mApplyId;
    
    private Button mClearBtn;
    
    private TextView mTextCount;
    
    /**
     * Apply record passed in refusal mode. requestApplyRefuse updates its status and reject
     * message in place before broadcasting it. While it is non-null, requestEditField is never
     * chosen, even after mApplyId has been cleared.
     */
    private ApplyGroupResponse mApplyResponse;
    
    private TextView mTipTv;
    
    /**
     * Maps profile field keys to their display titles. It is filled only in profile mode.
     */
    private HashMap<String, String> mFieldValueMap = new HashMap<String, String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        
        // initView must run first because initListener and initData both use the views it binds.
        // Listeners are attached before initData, so the setText calls there already fire the text
        // watcher.
        initView();
        
        initListener();
        
        initData();
        
    }
    
    private void initData()
    {
        Intent i = getIntent();
        // The extras pick the mode: a collection detail id wins, then an apply record, and
        // otherwise a profile field.
        if (i.hasExtra("COLLECTION_DETAIL_ID"))
        {
            mTitleBar.getTitleView().setText("编辑备注");
            mCollectDetailId = i.getStringExtra("COLLECTION_DETAIL_ID");
            // The incoming remark becomes the baseline for change detection in showBackDialog.
            mFieldValue = i.getStringExtra("COLLECTION_DETAIL_REMARK");
            mEditText.setText(mFieldValue);
        }
        else if (i.hasExtra("APPLY_GROUP_REFUSE_INFO"))
        {
            mTitleBar.setRightLayoutText("发送");
            mLableTv.setVisibility(View.VISIBLE);
            // 拒绝申请
            mApplyResponse = (ApplyGroupResponse)i.getSerializableExtra("APPLY_GROUP_REFUSE_INFO");
            if (mApplyResponse != null)
            {
                mApplyId = mApplyResponse.applyId;
                mTitleBar.setTitle("拒绝申请");
                mEditText.setSingleLine(false);
                // setFilters replaces any earlier filters, capping the refusal message at 20
                // characters.
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                mClearBtn.setVisibility(View.GONE);
                // Status "2" is the value requestApplyRefuse posts and stores. For it or "5", the
                // screen becomes read-only.
                if (TextUtils.equals(mApplyResponse.status, "2") || TextUtils.equals(mApplyResponse.status, "5"))
                {
                    // Clearing the apply id while mApplyResponse stays set means neither the send
                    // button nor the back dialog's OK triggers any request.
                    mApplyId = "";
                    mEditText.setEnabled(false);
                    // Assigning mFieldValue to the displayed reject message keeps showBackDialog
                    // from seeing a change, so back simply closes the screen.
                    mEditText.setText(mFieldValue = mApplyResponse.rejectMessage);
                    mTitleBar.setRightLayoutText("");
                }
            }
        }
        else
        {
            initFieldValueMap();
            
            mFieldName = i.getStringExtra("edit_field_name");
            mFieldValue = i.getStringExtra("edit_field_value");
            // 显示标题栏
            if (!TextUtils.isEmpty(mFieldName) && mFieldValueMap.containsKey(mFieldName))
            {
                // Known keys get their mapped title, e.g. "email" shows 电子邮件. Empty or unmapped
                // keys fall back to the generic title below.
                mTitleBar.getTitleView().setText(mFieldValueMap.get(mFieldName));
            }
            else
            {
                mTitleBar.getTitleView().setText("修改");
            }
            
            mEditText.setText(mFieldValue);
            
            if (TextUtils.equals(mFieldName, "mobilephone") || TextUtils.equals(mFieldName, "telephone")
                    || TextUtils.equals(mFieldName, "fax"))
            {
                // Phone-type fields get a numeric keyboard and a 25-character cap. The branches
                // below do not touch these three keys, so that cap stays.
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
            }
            
            // Each branch sets a single cap with setFilters, replacing the previous one. Keys not
            // named here, such as gender, keep the layout's defaults and get no tip.
            if (TextUtils.equals(mFieldName, "name"))
            {
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                mTipTv.setText("最多支持20个字");
            }
            else if (TextUtils.equals(mFieldName, "email") || TextUtils.equals(mFieldName, "company"))
            {
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
                mTipTv.setText("最多支持40个字");
            }
            else if (TextUtils.equals(mFieldName, "workPlace") || TextUtils.equals(mFieldName, "introduce"))
            {
                // Long-text fields become multi-line and 200dp tall, lose the clear button, and
                // allow 120 characters, which matches the 120 used by the remaining-count text.
                mEditText.setSingleLine(false);
                mEditText.setHeight(SnapUIUtils.dip2px(getActivity(), 200));
                mClearBtn.setVisibility(View.GONE);
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(120)});
            }
            
        }
        
        // This runs after every mode, but mFieldName is only set in profile mode, so the counter
        // appears only for the two long-text fields. Example: a 30-character intro shows 120 − 30
        // = 90 remaining.
        if (TextUtils.equals(mFieldName, "introduce") || TextUtils.equals(mFieldName, "workPlace"))
        {
            mTextCount.setVisibility(View.VISIBLE);
            String textCount = "还可输入 " + (120 - mFieldValue.length()) + " 个字";
            mTextCount.setText(textCount);
        }
        
    }
    
    /**
     * Fills the key-to-title map. It is called once from initData in profile mode, before the
     * title lookup.
     */
    private void initFieldValueMap()
    {
        mFieldValueMap.put("name", "用户名");
        mFieldValueMap.put("mobilephone", "手机号");
        mFieldValueMap.put("introduce", "简介");
        mFieldValueMap.put("telephone", "工作电话");
        mFieldValueMap.put("email", "电子邮件");
        mFieldValueMap.put("gender", "性别");
        mFieldValueMap.put("workPlace", "工作地点");
        mFieldValueMap.put("fax", "传真");
        mFieldValueMap.put("company", "公司");
    }
    
    private void initListener()
    {
        // The title bar's back area goes through the same unsaved-changes check as the hardware
        // back key.
        mTitleBar.getLeftLayout().setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                showBackDialog();
                
            }
        });
        
        mTitleBar.getRightLayout().setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                
                // The order matters: a remark id wins over an apply id, and only when both are
                // empty and no apply is shown is the profile field saved.
                if (!TextUtils.isEmpty(mCollectDetailId))
                {
                    requestEditRemark();
                }
                else if (!TextUtils.isEmpty(mApplyId))
                {
                    requestApplyRefuse();
                }
                else if (mApplyResponse == null)
                {
                    requestEditField();
                }
            }
        });
        
        // The watcher updates the counter text in every mode, but the counter is visible only for
        // the long-text fields, whose length filter also uses 120.
        mEditText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String textCount = "还可输入 " + (120 - s.length()) + " 个字";
                mTextCount.setText(textCount);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        // This only empties the text. The count watcher then shows 120 remaining.
        mClearBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                mEditText.setText("");
            }
        });
        
    }
    
    /**
     * TextUtils.equals compares the characters of the original string with the current Editable,
     * so retyping the original text counts as unchanged and closes directly. Otherwise the
     * dialog's OK saves through the same dispatch as the send button, and the activity finishes
     * only if that request succeeds. Cancel discards the edits and finishes.
     */
    private void showBackDialog()
    {
        if (!TextUtils.equals(mFieldValue, mEditText.getText()))
        {
            SnapConfirmDialog dialog = new SnapConfirmDialog(this);
            dialog.setTitle("保存");
            dialog.setContent("确定保存修改?");
            dialog.setCancelButtonText("取消");
            dialog.setOkButtonText("确定");
            dialog.setOkButtonClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if (!TextUtils.isEmpty(mCollectDetailId))
                    {
                        requestEditRemark();
                    }
                    else if (!TextUtils.isEmpty(mApplyId))
                    {
                        requestApplyRefuse();
                    }
                    else if (mApplyResponse == null)
                    {
                        requestEditField();
                    }
                }
            });
            dialog.setCancelButtonClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EditInfoActivity.this.finish();
                }
            });
            dialog.show();
        }
        else
        {
            finish();
        }
    }
    
    /**
     * Binds the layout views. This must run before any other set-up method reads these fields.
     */
    private void initView()
    {
        this.mTitleBar = (SnapTitleBar)findViewById(R.id.edit_info_title_bar);
        this.mEditText = (EditText)findViewById(R.id.edit_info_et);
        this.mLableTv = (TextView)findViewById(R.id.edit_info_lable);
        this.mClearBtn = (Button)findViewById(R.id.edit_info_clear);
        this.mTextCount = (TextView)findViewById(R.id.edit_info_text_count);
        this.mTipTv = (TextView)findViewById(R.id.edit_info_tip);
    }
    
    /**
     * Validates the current text and sends it as the new value of mFieldName. On a "0" code, it
     * returns both the field name and the value to the caller with RESULT_OK.
     */
    private void requestEditField()
    {
        if (!CheckNetUtil.isNetworkAvailable())
        {
            SnapToast.showToast(EditInfoActivity.this, getResources().getString(R.string.network_error));
        }
        else
        {
            final String editValue = mEditText.getText().toString();
            // Only the name field refuses an empty value.
            if (TextUtils.equals(mFieldName, "name") && TextUtils.isEmpty(editValue))
            {
                SnapToast.showToast(EditInfoActivity.this, "请输入内容");
            }
            else
            {
                
                // An empty value skips the format checks, so other fields can be cleared. A
                // non-empty value must pass isValueRight, which shows its own toast when it fails.
                if (TextUtils.isEmpty(editValue) || isValueRight(editValue))
                {
                    RequestParams params = new RequestParams();
                    params.put("fieldName", mFieldName);
                    params.put("fieldValue", editValue);
                    // Sent as a GET request carrying fieldName and fieldValue as parameters.
                    ImHelper.getImHttpClient().get(UrlConstant.getEditInfoUrl(),
                                                   params,
                                                   new JsonHttpResponseHandler()
                                                   {
                                                       
                                                       @Override
                                                       public void onStart()
                                                       {
                                                           showLoading();
                                                       }
                                                       
                                                       @Override
                                                       public void onSuccess(JSONObject response)
                                                       {
                                                           hideLoading();
                                                           try
                                                           {
                                                               // A non-zero code only hides the loading view,
                                                               // leaving the screen open for another try. A missing
                                                               // "code" key lands in the catch.
                                                               if (TextUtils.equals("0",
                                                                                    response.getString("code")))
                                                               {
                                                                   
                                                                   Intent intent = new Intent();
                                                                   intent.putExtra("edit_field_value",
                                                                                   editValue);
                                                                   intent.putExtra("edit_field_name",
                                                                                   mFieldName);
                                                                   setResult(Activity.RESULT_OK, intent);
                                                                   finish();
                                                               }
                                                           }
                                                           catch (JSONException e)
                                                           {
                                                               e.printStackTrace();
                                                           }
                                                           
                                                       }
                                                       
                                                       @Override
                                                       public void onFailure(Throwable error, String content)
                                                       {
                                                           hideLoading();
                                                           SnapToast.showToast(EditInfoActivity.this,
                                                                               getResources().getString(R.string.network_error));
                                                       }
                                                   });
                }
            }
            
        }
    }
    
    /**
     * Returns whether editValue suits mFieldName's format, showing a toast with the reason when it
     * does not. Keys without a rule, such as company or introduce, always pass.
     */
    private boolean isValueRight(String editValue)
    {
        boolean isRight = false;
        if (TextUtils.equals(mFieldName, "name"))
        {
            // The whole string must consist of characters from the listed ranges, letters, digits
            // and the listed symbols. "张三_01" passes; "a b" fails on the space.
            String regular = "^([\\u4E00-\\u9FA5]|[\\uFE30-\\uFFA0]|[a-zA-Z0-9-_.])*$";
            if (editValue.matches(regular))
            {
                return true;
            }
            else
            {
                SnapToast.showToast(EditInfoActivity.this, "只允许输入汉字、字母、数字、“_”“-”“.”符号");
                return isRight;
            }
        }
        else if (TextUtils.equals(mFieldName, "email"))
        {
            // Uses the shared email pattern with matches(), so the whole text must be a single
            // address.
            Pattern patter = PatternUtil.EMAIL_ADDRESS;
            Matcher emailMatcher = patter.matcher(editValue);
            if (emailMatcher.matches())
            {
                return true;
            }
            else
            {
                SnapToast.showToast(EditInfoActivity.this, "邮件格式不正确");
                return isRight;
            }
        }
        else if (TextUtils.equals(mFieldName, "mobilephone"))
        {
            // Eleven digits, starting with 1 and then 3, 5, 7 or 8. "13812345678" passes,
            // "12812345678" fails on the second digit, and a ten-digit number fails on length.
            String regular = "[1][3578]\\d{9}";
            if (editValue.matches(regular))
            {
                return true;
            }
            else
            {
                SnapToast.showToast(EditInfoActivity.this, "手机号码格式不正确");
                return isRight;
            }
        }
        else if (TextUtils.equals(mFieldName, "telephone") || TextUtils.equals(mFieldName, "fax"))
        {
            // One to twenty digits, parentheses or hyphens, e.g. "(010)-1234567" passes.
            String regular = "^[0-9()-]{1,20}$";
            if (editValue.matches(regular))
            {
                return true;
            }
            else
            {
                SnapToast.showToast(EditInfoActivity.this, "号码格式不正确");
                return isRight;
            }
        }
        return true;
    }
    
    /**
     * Posts the remark for mCollectDetailId. The server's msg is shown as a toast whatever the
     * code.
     */
    private void requestEditRemark()
    {
        if (!CheckNetUtil.isNetworkAvailable())
        {
            SnapToast.showToast(EditInfoActivity.this, getResources().getString(R.string.network_error));
        }
        else
        {
            final String editValue = mEditText.getText().toString();
            RequestParams params = new RequestParams();
            params.put("id", mCollectDetailId);
            params.put("remarks", editValue);
            SnapHttpClient.postDirect(UrlConstant.getCollectionRemarkUrl(), params, new JsonHttpResponseHandler()
            {
                @Override
                public void onStart()
                {
                    showLoading();
                }
                
                @Override
                public void onSuccess(JSONObject response)
                {
                    hideLoading();
                    try
                    {
                        SnapToast.showToast(EditInfoActivity.this, response.getString("msg"));
                        // On "0", other screens receive an EditCollectRemark event, and the caller
                        // gets the new remark under the same extra key it sent.
                        if (TextUtils.equals("0", response.getString("code")))
                        {
                            
                            Intent intent = new Intent();
                            intent.putExtra("COLLECTION_DETAIL_REMARK", editValue);
                            
                            UIEvent eventMain = new UIEvent();
                            eventMain.setType(UIEventType.EditCollectRemark);
                            UIEventManager.getInstance().broadcast(eventMain);
                            
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Throwable error, String content)
                {
                    hideLoading();
                    SnapToast.showToast(EditInfoActivity.this, getResources().getString(R.string.network_error));
                }
            });
        }
    }
    
    /**
     * Posts a refusal with status "2" and the typed message for mApplyId.
     */
    private void requestApplyRefuse()
    {
        if (!CheckNetUtil.isNetworkAvailable())
        {
            SnapToast.showToast(EditInfoActivity.this, getResources().getString(R.string.network_error));
        }
        else
        {
            RequestParams params = new RequestParams();
            params.put("applyId", mApplyId);
            params.put("status", "2");
            params.put("message", mEditText.getText());
            SnapHttpClient.postDirect(UrlConstant.getGroupApplyUpdateUrl(), params, new JsonHttpResponseHandler()
            {
                @Override
                public void onStart()
                {
                    showLoading();
                }
                
                @Override
                public void onSuccess(JSONObject response)
                {
                    hideLoading();
                    try
                    {
                        SnapToast.showToast(EditInfoActivity.this, response.getString("msg"));
                        // On "0", the shared apply record is updated in place and broadcast, so
                        // RefreshGroupApplyList listeners see the refused status and message. No
                        // activity result is set.
                        if (TextUtils.equals("0", response.getString("code")))
                        {
                            UIEvent eventRefuse = new UIEvent();
                            eventRefuse.setType(UIEventType.RefreshGroupApplyList);
                            mApplyResponse.status = "2";
                            mApplyResponse.rejectMessage = mEditText.getText().toString();
                            eventRefuse.putData("ApplyGroupResponse", mApplyResponse);
                            UIEventManager.getInstance().broadcast(eventRefuse);
                            EditInfoActivity.this.finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Throwable error, String content)
                {
                    // A failed request only hides the loading view; unlike the other two requests,
                    // no toast is shown.
                    hideLoading();
                }
            });
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Routes the back key through the same unsaved-changes check instead of closing at once.
        showBackDialog();
    }
}
