/*
 * A form where the user enters name, sex, institution, ID number and an optional self-description,
 * then submits a certification request. Name, ID and remark are edited in CertifyEditActivity and
 * come back through onActivityResult, keyed by request code. Sex is chosen from a bottom popup
 * built when the presenter calls initPopupWin. The institution arrives through onNewIntent from
 * the department picker launched here. On submit, isValueRight checks the required fields, a
 * confirm dialog asks, and makeRequest bundles the fields with the current user's id and phone for
 * mPresenter.submit. showDialog's OK button opens the result page and closes the form;
 * submitFinish only closes it.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.adapter.CerifyInfoAdapter;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.utils.SnapToast;

import java.util.List;

/**
 * 成员进行认证时填写信息的界面
 */
public class WorkerCertifyInfoActivity extends SnapBaseMvpActivity<WorkerCertifyInfoContract.View, WorkerCertifyInfoPresenter>
        implements WorkerCertifyInfoContract.View, View.OnClickListener {

    /**
     * Request codes passed to CertifyEditActivity. onActivityResult matches them to decide which
     * TextView receives the returned text.
     */
    private static final int EDIT_NAME_REQUEST_CODE = 101;
    private static final int EDIT_ID_REQUEST_CODE = 102;
    private static final int EDIT_REMARK_REQUEST_CODE = 104;
    /**
     * Extra keys written by gotoActivity and read back in onNewIntent.
     */
    private static final String DEPT_NAME_KEY = "DEPT_NAME_KEY";
    private static final String DEPT_ID_KEY = "DEPT_ID_KEY";
    private SnapTitleBar mTitleBar;
    private LinearLayout mRootLayout;
    private LinearLayout mNameLayout;
    private TextView mNameTv;
    private LinearLayout mSexLayout;
    private TextView mSexTv;
    private LinearLayout mInstitutionLayout;
    private TextView mInstitutionTv;
    private LinearLayout mIdLayout;
    private TextView mIdTv;
    private View mRemarkLayout;
    private TextView mRemarkTv;
    private Button mSubmitBtn;
    /**
     * Null until initPopupWin runs; until then, tapping the sex row shows nothing.
     */
    private PopupWindow mPopWindow;
    /**
     * Sent as the organization dictionary value. It is set only in onNewIntent, so it stays null
     * until a department arrives.
     */
    private String mDeptId;
    private String mDeptName;
    /**
     * Dictionary code of the chosen sex. mSexTv shows the matching name, but the request carries
     * this code.
     */
    private String mSexCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_certify_info);
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public WorkerCertifyInfoPresenter initPresenter() {
        return new WorkerCertifyInfoPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The sex popup exists only after the presenter calls back initPopupWin.
        mPresenter.initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each extra overwrites its field only if present, so an intent without one keeps the
        // earlier choice. The text view is then refreshed from mDeptName either way.
        if (intent.hasExtra(DEPT_ID_KEY)){
            mDeptId = intent.getStringExtra(DEPT_ID_KEY);
        }
        if (intent.hasExtra(DEPT_NAME_KEY)){
            mDeptName = intent.getStringExtra(DEPT_NAME_KEY);
        }
        mInstitutionTv.setText(mDeptName);
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.worker_certify_edit_title_bar);
        mRootLayout = (LinearLayout) findViewById(R.id.worker_certify_root_layout);
        mNameLayout = (LinearLayout) findViewById(R.id.worker_certify_info_name_layout);
        mNameTv = (TextView) findViewById(R.id.worker_certify_info_name);
        mSexLayout = (LinearLayout) findViewById(R.id.worker_certify_info_sex_layout);
        mSexTv = (TextView) findViewById(R.id.worker_certify_info_sex);
        mInstitutionLayout = (LinearLayout) findViewById(R.id.worker_certify_info_institution_layout);
        mInstitutionTv = (TextView) findViewById(R.id.worker_certify_info_institution);
        mIdLayout = (LinearLayout) findViewById(R.id.worker_certify_info_id_layout);
        mIdTv = (TextView) findViewById(R.id.worker_certify_info_id);
        mRemarkLayout = findViewById(R.id.worker_certify_remark_layout);
        mRemarkTv = (TextView) findViewById(R.id.worker_certify_remark);
        mSubmitBtn = (Button) findViewById(R.id.worker_certify_info_submit);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNameLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mInstitutionLayout.setOnClickListener(this);
        mIdLayout.setOnClickListener(this);
        mRemarkLayout.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a field; a cancelled edit leaves the shown text unchanged. The
        // edited text is read from the RETURN_VALUE extra.
        if (resultCode == RESULT_OK) {
            String returnValue = data.getStringExtra("RETURN_VALUE");
            if (requestCode == EDIT_NAME_REQUEST_CODE) {
                mNameTv.setText(returnValue);
            } else if (requestCode == EDIT_ID_REQUEST_CODE) {
                mIdTv.setText(returnValue);
            } else if (requestCode == EDIT_REMARK_REQUEST_CODE) {
                mRemarkTv.setText(returnValue);
            }
        }
    }


    @Override
    public void showLoading(boolean pullToRefresh) {
        showLoading();
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        hideLoading();
    }

    @Override
    public void showToast(String msg) {
        SnapToast.showToast(this, msg);
    }

    @Override
    public void initPopupWin(List<CertifyInfoVo> infoVoList) {
        View root = LayoutInflater.from(this).inflate(R.layout.cerify_pop_win, null);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.cerify_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CerifyInfoAdapter adapter = new CerifyInfoAdapter(3, this);
        recyclerView.setAdapter(adapter);
        adapter.setDataList(infoVoList);
        adapter.setOnCerifyItemClick(new CerifyInfoAdapter.OnCerifyItemClick() {
            @Override
            public void onItemClick(int type, int position, CertifyInfoVo infoVO) {
                // The code and the display name are stored separately: the name fills mSexTv,
                // which isValueRight checks, and the code goes into the request.
                mSexCode = infoVO.getDictCode();
                mSexTv.setText(infoVO.getDictName());
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });

        // Height comes from a dimension resource; the width is set to match the parent in
        // newSelectPopupWindow.
        int popHeight = (int) getResources().getDimension(R.dimen.pop_sex_height);
        // Replaces any earlier popup. The popup is only built here; it is shown from onClick on
        // the sex row.
        mPopWindow = newSelectPopupWindow(root, popHeight);
    }

    @Override
    public void submitFinish() {
        finish();
    }

    public PopupWindow newSelectPopupWindow(View ll, int height) {
        // The last argument makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable();
        // Setting a background, even a transparent one, together with setOutsideTouchable lets a
        // touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.view_change_animstyle);
        // The dismiss listener restores full window opacity, undoing the dimming applied just
        // before the popup is shown.
        popupWindow.setOnDismissListener(new popDismissListener());
        popupWindow.update();
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.worker_certify_info_name_layout:
                //跳转编辑认证姓名的Activity
                CertifyEditActivity.gotoActivity(this, "姓名", mNameTv.getText().toString(), false, EDIT_NAME_REQUEST_CODE, CertifyEditActivity.INPUT_TYPE_DEFAULT);
                break;
            case R.id.worker_certify_info_sex_layout:
                //展示选择性别的popupWindow
                if (mPopWindow != null) {
                    // Dims this window to 0.3 alpha while the popup is open; popDismissListener
                    // sets it back to 1.
                    backgroundAlpha(0.3f);
                    // The popup slides up from the bottom edge.
                    mPopWindow.showAtLocation(this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.worker_certify_info_institution_layout:
                //跳转到选择部门的页面
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrganizationListActivity.class);
                intent.putExtra("deptId", "1");
                SelectMembersUtils.setSelectMemberMode(intent);
                // Carries over the common select-members extras from the intent that opened this
                // form.
                SelectMembersUtils.copyCommonExtraData(this.getIntent(), intent);
                intent.putParcelableArrayListExtra("mySelectUserVOs", null);
                intent.putExtra("IS_SELECT_DEPT_KEY", true);
                // Started without a request code, so the chosen department never reaches
                // onActivityResult. mDeptId and mDeptName change only in onNewIntent.
                startActivity(intent);
                break;
            case R.id.worker_certify_info_id_layout:
                //跳转编辑身份证号的页面
                CertifyEditActivity.gotoActivity(this, "身份证号", mIdTv.getText().toString(), false, EDIT_ID_REQUEST_CODE, CertifyEditActivity.INPUT_TYPE_ID);
                break;
            case R.id.worker_certify_remark_layout:
                //跳转编辑申请自述的页面
                CertifyEditActivity.gotoActivity(this, "申请自述", mRemarkTv.getText().toString(), true, EDIT_REMARK_REQUEST_CODE, CertifyEditActivity.INPUT_TYPE_DEFAULT);
                break;
            case R.id.worker_certify_info_submit:
                //提交认证信息
                //在此之前需要判断信息是否完整,并提示
                if (isValueRight()){
                    final SnapConfirmDialog dialog = new SnapConfirmDialog(this);
                    dialog.setTitle("提交");
                    dialog.setContent("确定提交?");
                    dialog.setCancelButtonText("取消");
                    dialog.setOkButtonText("确定");
                    dialog.setOkButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is built when OK is pressed, so it holds the field
                            // values at that moment, not those from when the dialog opened.
                            WorkerCertifyInfoRequest request = makeRequest();
                            mPresenter.submit(request);
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    private boolean isValueRight(){
        // Fields are checked in a fixed order, and only the first empty one is reported. For
        // example, with a name filled and sex empty, the toast asks for sex and the result is
        // false whatever the later fields hold. The remark is never required.
        boolean result = false;
        if(TextUtils.isEmpty(mNameTv.getText())){
            //姓名不能为空
            showToast("请输入姓名");
        }else if(TextUtils.isEmpty(mSexTv.getText())){
            //选择性别
            showToast("请选择性别");
        }else if(TextUtils.isEmpty(mInstitutionTv.getText())){
            //选择机构
            showToast("请选择机构");
        }else if(TextUtils.isEmpty(mIdTv.getText())){
            //请输入身份证号
            showToast("请输入身份证号");
        }else{
            result = true;
        }
        return result;
    }

    private WorkerCertifyInfoRequest makeRequest(){
        WorkerCertifyInfoRequest request = new WorkerCertifyInfoRequest();
        // User id and mobile phone come from UserProfileManager, not from the form.
        request.setUserId(UserProfileManager.getInstance().getCurrentUserId());
        request.setUserName(mNameTv.getText().toString());
        request.setUserSexDict(mSexCode);
        request.setUserMobilephone(UserProfileManager.getInstance().getCurrentUserInfo().getMobilephone());
        // The form checks mInstitutionTv, but mDeptId is what gets sent; onNewIntent sets both
        // from the same intent.
        request.setUserOrgDict(mDeptId);
        request.setUserIdentityCode(mIdTv.getText().toString());
        String remark = mRemarkTv.getText().toString();
        if (TextUtils.isEmpty(remark)) {
            remark = "";
        }
        // The remark is optional; an empty self-description is sent as an empty string.
        request.setUserIntroduction(remark);
        return request;
    }

    /**
     * popWindow消失监听方法
     */
    private class popDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Returns the window to full opacity after the sex popup closes by any means, such as
            // a selection, an outside touch or back.
            backgroundAlpha(1f);
        }

    }

    /**
     * The department passed here reaches the open form (singleTask in the manifest) in onNewIntent.
     */
    public static void gotoActivity(Context fromContext, String deptId, String deptName) {
        Intent intent = new Intent();
        intent.setClass(fromContext, WorkerCertifyInfoActivity.class);
        intent.putExtra(DEPT_ID_KEY, deptId);
        intent.putExtra(DEPT_NAME_KEY, deptName);
        fromContext.startActivity(intent);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's whole window: 1f is opaque and 0.3f is the dimmed
        // value used while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void showDialog(String content) {
        final SnapAlertDialog resultDialog = new SnapAlertDialog(getActivity());
        resultDialog.setContent(content);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultDialog.isShowing()) {
                    resultDialog.dismiss();
                    // Opens the result page, then finishes, so going back from the result page
                    // does not return to this form.
                    CertifyResultActivity.gotoActivity(WorkerCertifyInfoActivity.this, true);
                    finish();
                }
            }
        });
        // Guards only this newly built dialog; each call to showDialog creates a fresh one.
        if (!resultDialog.isShowing()){
            resultDialog.show();
        }
    }
}
