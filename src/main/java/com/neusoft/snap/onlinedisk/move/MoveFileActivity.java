/*
 * Shows a folder browser for picking where a batch of online-disk files should go, then asks the
 * presenter to move them into the folder on screen. Launch data (path id and name, disk type,
 * chat, group and user ids, and the files to move) is written as intent extras by
 * actionStartActivity and read back in initData, so both sides must use the same keys. Each resume
 * reloads the current folder through MoveFilePresenter, which answers through showFileList,
 * showLoading and hideLoading. Tapping a subfolder starts another instance with the same files, so
 * each level of the path is its own activity.
 */
package com.neusoft.snap.onlinedisk.move;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.onlinedisk.FileAdapter;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 *  在线网盘移动文件功能页面
 */

public class MoveFileActivity extends BaseOnlineDiskActivity<MoveFileContract.View,MoveFilePresenter>
implements MoveFileContract.View,View.OnClickListener{

    private SnapTitleBar mTitleBar;
    private PullToRefreshListViewGai mListView;
    private TextView mMoveTv;
    private FileAdapter mAdapter;
    /**
     * Holds the files being moved, not the rows on screen; the adapter gets its rows from
     * showFileList instead.
     */
    private List<FileVO> mFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_move_act);
        // Registering here lets a successful move finish every instance opened along the folder
        // path; onDestroy removes it again.
        OnlineDiskUtil.addToActivityStacks(getActivity());
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnlineDiskUtil.removeFromActivityStacks(getActivity());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Keys must match those written in actionStartActivity; a missing extra leaves the field
        // null.
        mCurrentPathId = getIntent().getStringExtra("mCurrentPathId");
        mCurrentPathName = getIntent().getStringExtra("mCurrentPathName");
        mOnlineDiskType = getIntent().getStringExtra("onlineDiskType");
        mChatType = getIntent().getStringExtra("chatType");
        mGroupId = getIntent().getStringExtra("groupId");
        mCreatorId = getIntent().getStringExtra("creatorId");
        mCurrentUserId = getIntent().getStringExtra("currentUserId");
        mTargetUserId = getIntent().getStringExtra("targetUserId");
        // The cast assumes the extra was stored as an ArrayList, which actionStartActivity does.
        mFileList = (ArrayList<FileVO>)getIntent().getSerializableExtra("fileList");

        mTitleBar.setTitle(mCurrentPathName);
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);
        mMoveTv = (TextView) findViewById(R.id.online_disk_move_tv);

        // 不显示上下滑动阴影
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void initListener() {
        // 返回
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMoveTv.setOnClickListener(this);

        // 下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so the presenter ends with onRefreshComplete instead of the
                // full-screen loading view.
                mPresenter.loadFiles(mOnlineDiskType,mCurrentPathId,mChatType,mGroupId,mCurrentUserId,mTargetUserId,true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so initData has already
        // filled the ids by the time the folder is loaded.
        mPresenter.loadFiles(mOnlineDiskType,mCurrentPathId,mChatType,mGroupId,mCurrentUserId,mTargetUserId,false);
    }

    @Override
    public MoveFilePresenter initPresenter() {
        return new MoveFilePresenter();
    }

    FileAdapter.OnItemClickListener mOnItemClickListener = new FileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, FileVO file, int position) {
            if (file == null){
                return;
            }
            // Opening a folder pushes a new MoveFileActivity for that folder id and carries the
            // same mFileList along, so the move target becomes the deeper folder.
            if (TextUtils.equals("dir",file.getFileType())){
                // 如果是文件夹则进行进入下一级目录
                MoveFileActivity.actionStartActivity(getActivity(),mFileList,file.getId(),file.getName(),mOnlineDiskType,
                        mChatType,mGroupId,mCreatorId,mCurrentUserId,mTargetUserId);
            } else if (TextUtils.equals("file",file.getFileType())){
            }
        }

        @Override
        public void onMoreImgClick(View view, FileVO file, int position) {
        }

    };

    @Override
    public void showFileList(List<FileVO> fileList) {
        // A null list is ignored and the rows already shown stay.
        if (fileList != null){
            // The adapter is created on the first result only; later loads swap its data through
            // replaceData.
            if (mAdapter == null){
                mAdapter = new FileAdapter(fileList,"onlineDiskMove");
                mAdapter.setOnItemClickListener(mOnItemClickListener);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.replaceData(fileList);
            }
        }
    }

    @Override
    public void showFailedView(String errMsg) {
        SnapToast.showToast(getActivity(),errMsg);
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        // Only a non-refresh load shows the base loading view; a pull-to-refresh already shows its
        // own header.
        if (!pullToRefresh){
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        // Mirrors showLoading: a pull-to-refresh ends the list's refresh header, and any other
        // load hides the base loading view.
        if (!pullToRefresh){
            hideLoading();
        } else {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.online_disk_move_tv:
                // 文件批量移动
                mPresenter.moveFiles(mOnlineDiskType, mCurrentPathId, mFileList);
                break;
        }
    }


    /**
     * 静态启动Activity
     */
    public static void actionStartActivity(Context context,List<FileVO> fileList,String currentPathId,
                                           String currentPathName,String onlineDiskType,String chatType,
                                           String groupId,String creatorId,String currentUserId,String targetUserId){
        // With a null context nothing is started.
        if (context != null){
            Intent intent = new Intent(context,MoveFileActivity.class);
            // fileList must be an ArrayList or null, otherwise the cast throws ClassCastException.
            intent.putExtra("fileList",(ArrayList<FileVO>) fileList);
            intent.putExtra("onlineDiskType",onlineDiskType);
            intent.putExtra("mCurrentPathId",currentPathId);
            intent.putExtra("mCurrentPathName",currentPathName);
            intent.putExtra("chatType",chatType);
            intent.putExtra("groupId",groupId);
            intent.putExtra("creatorId",creatorId);
            intent.putExtra("currentUserId",currentUserId);
            intent.putExtra("targetUserId",targetUserId);

            context.startActivity(intent);
        }
    }
}
