/*
 * Group shared online disk screen, typed to the group disk view and presenter on top of
 * BaseOnlineDiskActivity. Callers open it through actionStartActivity, which packs the path, chat,
 * group and user ids into intent extras. onCreate sets the layout, then runs the view, listener
 * and data hooks in that order; all three have empty bodies here.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;

/**
 * 群组共享网盘
 *
 */
public class GroupOnlineDiskActivity extends BaseOnlineDiskActivity<GroupOnlineDiskContract.View,GroupOnlineDiskPresenter> implements GroupOnlineDiskContract.Presenter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_act);
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public GroupOnlineDiskPresenter initPresenter() {
        // Each call returns a new presenter instance.
        return new GroupOnlineDiskPresenter();
    }

    /**
     * 启动当前Activity
     * @param context
     */
    public static void actionStartActivity(Context context,String chatType, String currentPathId, String currentPathName
            , String groupId, String creatorId, String currentUserId, String targetUserId) {
        // A null context starts nothing and reports no error.
        if (context != null) {
            Intent intent = new Intent(context,GroupOnlineDiskActivity.class);
            // These extra key strings must match exactly on the reading side, for example
            // "mCurrentPathId".
            intent.putExtra("mCurrentPathId", currentPathId);
            intent.putExtra("mCurrentPathName", currentPathName);
            intent.putExtra("chatType",chatType);
            intent.putExtra("groupId",groupId);
            intent.putExtra("creatorId", creatorId);
            intent.putExtra("currentUserId", currentUserId);
            intent.putExtra("targetUserId", targetUserId);
            context.startActivity(intent);
        }
    }
}
