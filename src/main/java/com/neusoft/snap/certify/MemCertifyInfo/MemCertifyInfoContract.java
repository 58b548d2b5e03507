/*
 * Declares the view and presenter contract for the member certification form. The view shows
 * toasts, dialogs, loading and error states, and it receives dictionary lists tagged with their
 * type. The presenter loads a dictionary when a form item is clicked and submits the filled-in
 * update request.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.app.Activity;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.MemCertifyUpdateRequest;

public interface MemCertifyInfoContract {
    interface View extends BaseView{
        public void showToast(String msg);

        void showDialog(String msg);

        void showLoadingView();

        void showErrorView();

        void uploadFinish();

        //获取数据并设置
        public void setResultList(String type, CertifyDataResVo info);
    }

    interface Presenter {
        //初始化标题
        public void initTitle();

        //加载数据
        public void lanuchData();

        public void destory();

        void itemClick(int dictType, Activity activity);

        void submit(MemCertifyUpdateRequest param);
    }
}
