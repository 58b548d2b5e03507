/*
 * Abstract MVP activity base that holds state shared by online-disk screens. That state is the
 * sort order, which defaults to descending upload time, and the disk type, user, target user,
 * group, current path, creator and chat type values, all protected so subclasses can read and set
 * them.
 */
package com.neusoft.snap.onlinedisk.base;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;

public abstract class BaseOnlineDiskActivity<V, T extends BasePresenter<V>> extends SnapBaseMvpActivity<V, T> {
    /**
     * 默认文件上传排序方式
     */
    protected String mSortType = OnlineDiskConstant.SORT_TIME_DESC;

    protected String mOnlineDiskType;      // 网盘所属类别（个人网盘或组网盘）
    protected String mCurrentUserId;       // 当前登录用户的Id（私聊或创建组合）
    protected String mTargetUserId;        // 目标用户Id（私聊用）
    protected String mGroupId;             // 组id（组网盘用）
    protected String mCurrentPathId;       // 当前路径的uid
    protected String mCurrentPathName;     // 当前路径的名称
    protected String mCreatorId;           // 创建组的群主Id
    protected String mChatType;           // 跳转到网盘的传入参数
}
