/*
 * MVP contract for the certification-state screen: the presenter's initData loads the data, and
 * the view receives the department list through initViewByData or an error text through showToast.
 */
package com.neusoft.snap.certify.MemCertifyState;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;

import java.util.List;

public interface MemCertifyContract
{
    
    public interface View extends BaseView
    {
        /**
         * 初始化页面
         */
        void initViewByData(List<WenlianDeptInfoEntity> deptInfoList);
        
        void showToast(String errorMsg);
    }
    
    public interface Presenter
    {
        /**
         * 初始化数据
         */
        void initData();
    }
}
