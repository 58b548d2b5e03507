/*
 * The contract between the certification form and its presenter. The view shows toasts, builds its
 * selection popup from CertifyInfoVo entries, and either closes or shows a dialog leading to the
 * result page. The presenter loads the initial data and submits a WorkerCertifyInfoRequest.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;

import java.util.List;

/**
 * 用户提交认证申请时信息填写的界面契约
 */
public interface WorkerCertifyInfoContract {
    /**
     * Extends BaseView; WorkerCertifyInfoActivity implements it, including the loading methods
     * that take a pull flag.
     */
    interface View extends BaseView {
        /**
         * 展示Toast
         */
        void showToast(String msg);

        /**
         * 初始化popupWindow的数据
         */
        void initPopupWin(List<CertifyInfoVo> infoVOList);

        /**
         * 完成认证信息提交
         */
        void submitFinish();

        /**
         * 显示弹窗，确认后跳转认证结果页面
         */
        void showDialog(String content);
    }

    interface Presenter {
        /**
         * 初始化数据
         */
        void initData();

        /**
         * 提交用户填写的认证信息
         */
        void submit(WorkerCertifyInfoRequest request);
    }
}
