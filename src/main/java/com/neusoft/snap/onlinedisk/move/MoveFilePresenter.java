/*
 * Connects the move screen to OnlineDiskModel. loadFiles shows a loading state, fetches one folder
 * and hands the list back to the view. moveFiles sends the whole batch to the model. On success it
 * broadcasts a move-success message and finishes every activity registered in OnlineDiskUtil's
 * stacks, without touching the view. Each callback checks isViewAttached again, because the view
 * can detach while a request is running.
 */
package com.neusoft.snap.onlinedisk.move;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModel;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public class MoveFilePresenter extends BasePresenter<MoveFileContract.View>
implements MoveFileContract.Presenter{

    OnlineDiskModel mOnlineDiskModel = new OnlineDiskModelImpl();
    @Override
    public void loadFiles(String onlinediskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId, final boolean pullToRefresh) {
        if (isViewAttached()){
            // pullToRefresh is passed through unchanged so the view can pick which indicator to
            // show and later hide.
            getView().showLoading(pullToRefresh);
            mOnlineDiskModel.getFileList(onlinediskType, currentPathId, chatType, groupId, currentUserId, targetUserId,new OnlineDiskModel.GetFileListCallback(){

                @Override
                public void onGetFileListSuccess(List<FileVO> fileList, List<String> adminList, long sizeLimit, long totalUsed) {
                    if (isViewAttached()){
                        getView().showFileList(fileList);
                        getView().hideLoading(pullToRefresh);
                    }
                }

                @Override
                public void onGetFileListFailed(String errMsg) {
                    // On failure the loading state is cleared and errMsg is shown; the
                    // previous list stays.
                    if (isViewAttached()){
                        getView().hideLoading(pullToRefresh);
                        getView().showFailedView(errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void moveFiles(String onlineDiskType, String pathId, List<FileVO> fileList) {
        mOnlineDiskModel.batchMoveFile(onlineDiskType, pathId, fileList, new OnlineDiskModel.Callback() {
            @Override
            public void onSuccess() {
                // 移动成功
                // 刷新列表，并finish所有已打开到当前页面的activity
                OnlineDiskUtil.sendPanMoveSuccessMsg();
                // This closes the MoveFileActivity chain and, if it registered itself, the
                // MultiSelectActivity that started the move.
                OnlineDiskUtil.finishAllActivity(OnlineDiskUtil.getActivityStacks());
            }

            @Override
            public void onFailed(String errMsg) {
                // 移动失败
                if (isViewAttached()){
                    getView().showFailedView(errMsg);
                }
            }
        });
    }

    @Override
    public void cancel() {

    }
}
