/*
 * Lets the user edit one text value handed in through intent extras and returns the edited text to
 * the caller. gotoActivity packs the title, the original value, the multi-line flag and the input
 * type into an intent and starts this screen for a result. onCreate finds the views, wires the
 * listeners, and then has initData read those extras. The left title button and the back key both
 * go through showBackDialog, and the right title button calls save. Both paths first pass
 * isValueRight, so a value that fails validation keeps the screen open. The result travels back
 * under RETURN_VALUE with RESULT_OK.
 */
package com.neusoft.snap.certify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.utils.SnapToast;

/**
 * 单个信息编辑页面
 */
public class CertifyEditActivity extends SnapBaseActivity {

    private EditText mEditText;
    private Button mClearBtn;
    private SnapTitleBar mTitleBar;
    /**
     * Kept so that showBackDialog can tell whether the text has changed since the screen opened.
     */
    private String mOriginalValue;
    /**
     * Selects the check that isValueRight applies; INPUT_TYPE_ID is the only type with a rule, and
     * every other value accepts any text.
     */
    private int mInputType;

    /**
     * Key that the caller reads from the result intent to get the edited text.
     */
    public static final String RETURN_VALUE = "RETURN_VALUE";
    private static final String EDIT_TITLE = "EDIT_TITLE";
    private static final String ORIGINAL_VALUE = "ORIGINAL_VALUE";
    private static final String IS_MULTI_LINE = "IS_MULTI_LINE";
    private static final String INPUT_TYPE = "INPUT_TYPE";

    public static final int INPUT_TYPE_DEFAULT = 0;
    public static final int INPUT_TYPE_ID = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_edit);

        // initData writes into the views, so initView must run before it.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mTitleBar.setTitle(intent.getStringExtra(EDIT_TITLE));
        mOriginalValue = intent.getStringExtra(ORIGINAL_VALUE);
        mEditText.setText(mOriginalValue);
        mInputType = intent.getIntExtra(INPUT_TYPE, INPUT_TYPE_DEFAULT);
        boolean isMultiLine = intent.getBooleanExtra(IS_MULTI_LINE, false);
        // Multi-line mode sets a 200dp height and caps input at 200 characters, replacing any
        // filters already set. It also hides the clear button.
        if (isMultiLine) {
            mEditText.setHeight(SnapUIUtils.dip2px(getActivity(), 200.0F));
            mEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(200)
            });
            mClearBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.certify_edit_title_bar);
        mEditText = (EditText) findViewById(R.id.certify_edit_et);
        mClearBtn = (Button) findViewById(R.id.certify_edit_clear);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
    }

    private void showBackDialog() {
        // An invalid value does nothing here beyond the toast from isValueRight, so the user
        // cannot leave until the value is corrected.
        if (isValueRight()) {
            // TextUtils.equals compares characters, so retyping the same text counts as unchanged.
            // If no original was passed, null never equals the text, even empty text, and the
            // dialog appears.
            if (!TextUtils.equals(mOriginalValue, mEditText.getText())) {
                SnapConfirmDialog dialog = new SnapConfirmDialog(CertifyEditActivity.this);
                dialog.setTitle("保存");
                dialog.setContent("确定保存修改?");
                dialog.setCancelButtonText("取消");
                dialog.setOkButtonText("确定");
                dialog.setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });
                dialog.setCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel finishes without setResult, so the caller receives
                        // RESULT_CANCELED and no value.
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        }
    }

    private void save() {
        if (isValueRight()) {
            Intent intent = new Intent();
            intent.putExtra(RETURN_VALUE, mEditText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean isValueRight() {
        boolean isRight = true;
        String value = mEditText.getText().toString();
        switch (mInputType) {
            case INPUT_TYPE_ID:
                // 如果输入值为空，不需要提示
                if (!TextUtils.isEmpty(value) && !value.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
                    isRight = false;
                    SnapToast.showToast(CertifyEditActivity.this, "请输入正确的身份证号");
                }
                break;
        }
        return isRight;
    }

    /**
     * requestCode comes back unchanged in the caller's onActivityResult. inputType should be
     * INPUT_TYPE_DEFAULT or INPUT_TYPE_ID.
     */
    public static void gotoActivity(Activity ctx, String title, String originalValue,
                                    boolean isMultiLine, int requestCode, int inputType) {
        Intent intent = new Intent();
        intent.setClass(ctx, CertifyEditActivity.class);
        intent.putExtra(EDIT_TITLE, title);
        intent.putExtra(ORIGINAL_VALUE, originalValue);
        intent.putExtra(IS_MULTI_LINE, isMultiLine);
        intent.putExtra(INPUT_TYPE, inputType);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        showBackDialog();
    }
}
