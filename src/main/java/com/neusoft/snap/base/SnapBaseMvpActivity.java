/*
 * Activity base for MVP screens. It asks the subclass for its presenter, attaches itself as the
 * view before the base onCreate runs, and detaches in onDestroy.
 */
package com.neusoft.snap.base;

import android.os.Bundle;

import com.neusoft.androidlib.mvp.BasePresenter;

/**
 * MVP页面基类：onCreate时创建Presenter并attach本页面，onDestroy时detach
 */
public abstract class SnapBaseMvpActivity<V, T extends BasePresenter<V>> extends SnapBaseActivity {

    protected T mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = initPresenter();
        // Attached before super.onCreate so code run from the base class's onCreate can already
        // use mPresenter. The cast to V is unchecked, so a subclass that doesn't implement V fails
        // only when the presenter uses its view.
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Called once in each onCreate and must return a non-null presenter, or the attach fails.
     */
    public abstract T initPresenter();
}
