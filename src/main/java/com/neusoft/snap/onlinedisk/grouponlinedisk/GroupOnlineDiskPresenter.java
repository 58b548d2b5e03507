/*
 * Presenter for the group disk screen, bound to the contract's View type; its constructor and
 * cancel override have empty bodies.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import com.neusoft.androidlib.mvp.BasePresenter;

public class GroupOnlineDiskPresenter extends BasePresenter<GroupOnlineDiskContract.View> implements GroupOnlineDiskContract.Presenter {
    public GroupOnlineDiskPresenter() {

    }

    @Override
    public void cancel() {

    }
}
