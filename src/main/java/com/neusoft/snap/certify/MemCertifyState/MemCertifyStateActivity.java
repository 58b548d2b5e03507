/*
 * Shows the user's department certification entries in a three-column grid and routes each tap by
 * the entry's state. The presenter loads the list in onCreate and again whenever a new intent
 * reaches this activity. It returns the list through initViewByData, which recomputes the
 * in-review flag and then passes the list to the adapter. onItemClick reads that flag, so its
 * decision always reflects the most recently delivered list.
 */
package com.neusoft.snap.certify.MemCertifyState;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;
import com.neusoft.snap.utils.SnapToast;

import java.util.List;

/**
 * 成员认证状态列表显示的界面
 */
public class MemCertifyStateActivity
        extends SnapBaseMvpActivity<MemCertifyContract.View, MemCertifyPresenter>
        implements MemCertifyContract.View, MemCertifyAdapter.OnItemClick {

    private SnapTitleBar mSnapTitleBar;
    private RecyclerView mRecyclerView;
    /**
     * Created once in initView and refilled on every initViewByData call; the activity registers
     * itself as its click listener.
     */
    private MemCertifyAdapter mAdapter;
    /**
     * True when the last list passed to initViewByData has any entry in state CERTIFY_SUBMIT; it is
     * recomputed on every refresh.
     */
    private boolean mHaveVerifing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_certify);
        // Order matters: initView must create the title bar and adapter before initListener
        // attaches to the bar. It must also run before initData, because the presenter's data ends
        // up in the adapter.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-requests the list when an existing instance is brought back with a new intent, so the
        // shown states and mHaveVerifing are refreshed instead of keeping the list loaded in
        // onCreate.
        mPresenter.initData();
    }

    @Override
    public MemCertifyPresenter initPresenter() {
        return new MemCertifyPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mPresenter.initData();
    }

    @Override
    public void initView() {
        mSnapTitleBar = (SnapTitleBar) findViewById(R.id.mem_certify_title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.mem_certify_recycler);
        // Three entries per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new MemCertifyAdapter(this);
        mAdapter.setOnItemClick(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mSnapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void showLoading(boolean pull) {
        // The pull flag is ignored; both cases use the same loading indicator from the base
        // activity.
        showLoading();
    }

    @Override
    public void hideLoading(boolean pull) {
        hideLoading();
    }

    @Override
    public void showToast(String msg) {
        SnapToast.showToast(this, msg);
    }

    @Override
    public void initViewByData(List<WenlianDeptInfoEntity> deptInfoEntityList) {
        // The flag is set before the adapter gets the list, so taps on the newly shown items are
        // judged against this same list.
        mHaveVerifing = haveVerifing(deptInfoEntityList);
        mAdapter.setStateVOList(deptInfoEntityList);
    }

    @Override
    public void onItemClick(WenlianDeptInfoEntity deptInfoEntity) {
        // While any entry is in review, taps on every entry not in CERTIFY_SUBMIT are blocked with
        // this dialog; tapping an in-review entry still opens the result page.
        if (mHaveVerifing && deptInfoEntity.getState() != MemCertifyAdapter.CERTIFY_SUBMIT) {
            //如果当前在审核中,无法进行新的认证,则认证成功和被拒绝都点不起
            final SnapAlertDialog dialog = new SnapAlertDialog(getActivity());
            // A new dialog is built on each blocked tap. The isShowing check below only guards
            // this new instance.
            dialog.setContent("您当前有处于审核中的认证，无法进行其他认证");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if (!dialog.isShowing()){
                dialog.show();
            }
        } else {
            //跳转提交认证信息页面
            if (deptInfoEntity.getState() == MemCertifyAdapter.CERTIFY_SUBMIT) {
                // An in-review entry opens the result page. For example, if the flag is true and
                // the entry is CERTIFY_SUBMIT, the first condition fails and control lands here.
                CertifyResultActivity.gotoActivity(this, true);
            } else if (deptInfoEntity.getState() == MemCertifyAdapter.CERTIFY_FAIL) {
                // A CERTIFY_FAIL entry opens the info form for its department code. States other
                // than CERTIFY_SUBMIT and CERTIFY_FAIL do nothing on tap.
                MemCertifyInfoActivity.gotoActivity(this, deptInfoEntity.getDeptCode());
            }
        }
    }

    /**
     * Returns false for a null or empty list, otherwise true as soon as one entry has state
     * CERTIFY_SUBMIT.
     */
    private boolean haveVerifing(List<WenlianDeptInfoEntity> deptInfoEntityList) {
        if (deptInfoEntityList == null || deptInfoEntityList.isEmpty()) {
            return false;
        }
        for (WenlianDeptInfoEntity deptInfoEntity : deptInfoEntityList) {
            if (deptInfoEntity.getState() == MemCertifyAdapter.CERTIFY_SUBMIT) {
                return true;
            }
        }
        return false;
    }
}
