/*
 * Lets a presenter reach its view through a weak reference, so getView returns null after
 * detachView or once the view has been garbage-collected. Callers check isViewAttached, or test
 * for null, first; subclasses implement cancel.
 */
package com.neusoft.androidlib.mvp;

import java.lang.ref.WeakReference;

/**
 * Presenter基类：持有View的弱引用，由Activity在创建时attach、销毁时detach
 */
public abstract class BasePresenter<V> {

    private WeakReference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    /**
     * 取消正在进行的操作
     */
    public abstract void cancel();
}
