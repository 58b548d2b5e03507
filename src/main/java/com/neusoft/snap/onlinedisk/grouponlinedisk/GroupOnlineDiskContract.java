/*
 * Empty marker interfaces pairing the group disk view, a BaseView, with its presenter.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import com.neusoft.androidlib.mvp.BaseView;

public class GroupOnlineDiskContract {

    interface View extends BaseView {
    }

    interface Presenter {
    }
}
