package com.neusoft.androidlib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 各Activity的基类：子类在onCreate中依次调用initView、initListener、initData
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 初始化数据
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化监听
     */
    public abstract void initListener();
}
