/*
 * Presents the personal online disk screen: it loads, searches, deletes and sorts files through
 * OnlineDiskModelImpl and passes each result to the attached view. mFileList holds the last loaded
 * list. A successful load replaces it, and delete and sort change it in place before showing it
 * again. The model answers through callbacks, and each callback checks isViewAttached because the
 * view may have gone by then. Uploads come in two ways: result() turns files picked in the image
 * selector into new jobs that are broadcast as UI events, and getUploadJob reloads unfinished jobs
 * from the database and queues them in UploadManager.
 */
package com.neusoft.snap.onlinedisk.personalonlinedisk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModel;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.upload.UploadConstant;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人网盘的p
 */

public class PersonalOnlineDiskPresenter extends BasePresenter<PersonalOnlineDiskContract.View> implements PersonalOnlineDiskContract.Presenter {

    //所有文件列表
    private List<FileVO> mFileList = new ArrayList<>();
    //管理员列表
    private List<String> mAdminList = new ArrayList<>();
    //搜索出来的文件列表
    private List<FileVO> mSearchFileList = new ArrayList<>();

    //model
    private OnlineDiskModelImpl mOlineDiskModel = new OnlineDiskModelImpl();

    /**
     * 获取文件列表接口
     * @param onlinediskType
     * @param currentPathId
     * @param chatType
     * @param groupId
     * @param currentUserId
     * @param targetUserId
     * @param pullToRefresh
     */
    @Override
    public void loadFiles(String onlinediskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId, final boolean pullToRefresh) {
        // The same pullToRefresh flag goes to showLoading and to both hideLoading calls, so the
        // view can start and stop the same kind of indicator. If the view is detached, no request
        // is sent.
        if(isViewAttached()){
            getView().showLoading(pullToRefresh);
            mOlineDiskModel.getFileList(onlinediskType, currentPathId, chatType, groupId, currentUserId, targetUserId, new OnlineDiskModel.GetFileListCallback() {
                @Override
                public void onGetFileListSuccess(List<FileVO> fileList, List<String> adminList, long sizeLimit, long totalUsed) {
                    if(isViewAttached()){
                        // The model's lists are taken as they are, not copied, so later delete and
                        // sort calls work on the list the model returned.
                        mFileList = fileList;
                        mAdminList = adminList;
                        getView().showFileList(mFileList);
                        getView().hideLoading(pullToRefresh);
                    }
                }

                @Override
                public void onGetFileListFailed(String errMsg) {
                    if(isViewAttached()){
                        getView().showFailedView(errMsg);
                        getView().hideLoading(pullToRefresh);
                    }
                }
            });
        }
    }

    /**
     * Returns the admin list from the last successful load, or an empty list if nothing has loaded
     * yet.
     */
    public List<String> getmAdminList() {
        return mAdminList;
    }

    /**
     * Returns the field itself, so a caller that changes this list also changes what sort and
     * delete work on.
     */
    public List<FileVO> getFileList(){
        return mFileList;
    }

    /**
     * 搜索文件的接口
     * @param onlinediskType
     * @param searchStr
     * @param chatType
     * @param groupId
     * @param currentUserId
     * @param targetUserId
     */
    @Override
    public void searchFile(String onlinediskType, String searchStr, String chatType, String groupId, String currentUserId, String targetUserId) {
        // Search shows no loading indicator. Its results go into mSearchFileList and leave
        // mFileList as it was.
        if(isViewAttached()){
            mOlineDiskModel.searchFile(onlinediskType, searchStr, chatType, groupId, currentUserId, targetUserId, new OnlineDiskModel.SearchFileCallback() {
                @Override
                public void onSearchFileSuccess(List<FileVO> fileList) {
                    if(isViewAttached()){
                        mSearchFileList = fileList;
                        getView().showFileList(mSearchFileList);
                    }
                }

                @Override
                public void onSearchFileFailed(String errMsg) {
                    if(isViewAttached()){
                        getView().showFailedView(errMsg);
                    }
                }
            });
        }
    }

    /**
     * 删除文件的接口
     * @param onlinediskType
     * @param file
     */
    @Override
    public void deleteFile(String onlinediskType, final FileVO file) {
        // The single file is wrapped in a one-element list so it can use the model's batch delete
        // call.
        mOlineDiskModel.batchDeleteFile(onlinediskType, Collections.singletonList(file), new OnlineDiskModel.Callback() {
            @Override
            public void onSuccess() {
                // The file is removed with List.remove, which uses FileVO's equals. This runs even
                // when the view is detached, so a later display shows the list without the file.
                mFileList.remove(file);
                if(isViewAttached()){
                    getView().showFileList(mFileList);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if(isViewAttached()){
                    getView().showFailedView(errMsg);
                }
            }
        });
    }

    @Override
    public void cancel() {

    }

    /**
     * 开始上传文件（从回调中获取的源文件的路径）
     * @param requestCode
     * @param resultCode
     * @param data
     * @param onlinediskType
     * @param currentPathId
     * @param chatType
     * @param groupId
     * @param currentUserId
     * @param targetUserId
     */
    @Override
    public void result(int requestCode, int resultCode, Intent data, String onlinediskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId) {
        // A cancelled or failed picker result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only the image selector's request code is handled. Any other code does nothing.
        switch (requestCode) {
            case ImageSelectorActivity.REQUEST_IMAGE:
                if (data == null) {
                    return;
                }
                // The picker puts the chosen local paths in the "outputList" extra as an ArrayList
                // of strings.
                ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (imageList == null || imageList.isEmpty()) {
                    return;
                }
                UploadTaskVO mFileUploadJob = null;
                for(String localSelectPath : imageList){
                    // Blank paths are skipped. A null job from addUploadJob is not broadcast, so
                    // only created jobs reach the upload UI as UploadMsg events with uploadMsgType
                    // UPLOAD_WAITING.
                    if (TextUtils.isEmpty(localSelectPath)) {
                        continue;
                    }
                    // The model builds a job from one path and the same disk and chat values used
                    // for listing.
                    mFileUploadJob = mOlineDiskModel.addUploadJob(localSelectPath, onlinediskType, currentPathId, chatType, groupId, currentUserId, targetUserId);
                    if (mFileUploadJob != null) {
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.UploadMsg);
                        event.putData("uploadMsgType", UploadConstant.UPLOAD_WAITING);
                        event.putData("uploadJob", mFileUploadJob);
                        UIEventManager.getInstance().broadcast(event);
                    }
                }
        }
    }

    /**
     * 获取未完成的文件上传任务
     * @param onlinediskType 网盘类型：个人or群组
     * @param currentPathId 当前路径id
     * @param chatType 聊天类型：个人or群组
     * @param groupId 群组圈子id
     * @param currentUserId 当前用户工号
     * @param targetUserId 聊天对方工号
     */
    @Override
    public void getUploadJob(String onlinediskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId) {
        List<UploadTaskVO> mUploadJobList = null;

        // This chooses the owner key for the unfinished-job query. The personal disk uses
        // currentUserId with a fixed type string. Otherwise, chatType "user" uses targetUserId and
        // any other chatType uses groupId. For example, chatType "user" with targetUserId "u2"
        // asks for jobs of "u2" under "user" in currentPathId.
        if (TextUtils.equals("onlineDiskPersonal", onlinediskType)) {
            // 个人网盘
            mUploadJobList = SnapDBManager.getInstance(SnapApplication.getApplication())
                    .obtainUnFinishedUploadJob(currentUserId, "psersonalPan", currentPathId);
        } else {
            if (TextUtils.equals("user", chatType)) {
                // 个人圈子聊天下的会话
                mUploadJobList = SnapDBManager.getInstance(SnapApplication.getApplication())
                        .obtainUnFinishedUploadJob(targetUserId, chatType, currentPathId);
            } else {
                // 群组聊天下的会话
                mUploadJobList = SnapDBManager.getInstance(SnapApplication.getApplication())
                        .obtainUnFinishedUploadJob(groupId, chatType, currentPathId);
            }
        }
        // Every job is queued in UploadManager even when the view is detached; only showing it on
        // screen depends on the view.
        if (mUploadJobList != null) {
            for(UploadTaskVO uploadJob : mUploadJobList){
                //把任务加入到队列中
                UploadManager.getInstance().addUploadTask(uploadJob);
                //显示在界面上
                if(isViewAttached()){
                    getView().showAddUploadJobView(uploadJob);
                }
            }
        }
    }

    /**
     * 网盘的排序的接口
     * @param sortType
     */
    @Override
    public void sortFiles(String sortType) {
        // The list is sorted in place. A sortType that matches neither constant leaves the order
        // as it is but still shows the list again.
        if(mFileList != null){
            if(TextUtils.equals(OnlineDiskConstant.SORT_TIME_DESC, sortType)){
                Collections.sort(mFileList, new OnlineDiskConstant.CompareByDesc());
            } else if(TextUtils.equals(OnlineDiskConstant.SORT_TIME_ASC, sortType)){
                Collections.sort(mFileList, new OnlineDiskConstant.CompareByAsc());
            }
            if(isViewAttached()){
                getView().showFileList(mFileList);
            }
        }
    }
}
