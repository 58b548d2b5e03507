/*
 * Keeps the online disk's file list and the set of selected files for a multi-select screen, and
 * pushes both to the attached view after each change. Toggling one file or selecting all updates
 * mSelectList, then shows or hides the delete/move bar. loadFiles replaces mList from the model
 * callback, and deleteFiles sends mSelectList to the model's batch delete. Every view call is
 * guarded by isViewAttached, so results that arrive after the view detaches are dropped.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModel;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiSelectPresenter extends BasePresenter<MultiSelectContract.View>
        implements MultiSelectContract.Presenter {
    private List<FileVO> mList = new ArrayList<>();// 文件列表
    private List<FileVO> mSelectList = new ArrayList<>();// 选中文件列表
    /**
     * True after the last selectAllOrNone selected everything; setSelect never changes it.
     */
    private boolean mAllSelect = false;// 全选
    private OnlineDiskModelImpl mOnlineDiskModel = new OnlineDiskModelImpl();// 获取在线硬盘信息

    public List<FileVO> getFileList() {
        return mList;
    }

    public List<FileVO> getSelectedFileList() {
        return mSelectList;
    }

    /**
     * Stores the caller's list instance itself, so sorting that same list later also reorders
     * mList.
     */
    public void setFileList(List<FileVO> fileList) {
        this.mList = fileList;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void setSelect(FileVO file) {
        // contains/remove rely on FileVO equality. For example, with {A} selected, tapping A
        // leaves {} and hides the delete/move bar.
        if (mSelectList.contains(file)) {
            mSelectList.remove(file);
        } else {
            mSelectList.add(file);
        }

        if (isViewAttached()) {
            getView().showFileList(mList, mSelectList);

            if (mSelectList.isEmpty()) {
                getView().hideDeleteMoveView();
            } else {
                getView().showDeleteMoveView();
            }

        }
    }

    @Override
    public void selectAllOrNone() {
        if (isViewAttached()) {
            // Three cases: false becomes true and selects all; true with a non-empty selection
            // becomes false and clears it; true with a selection emptied through setSelect stays
            // true and selects all again.
            mAllSelect = !mAllSelect || mSelectList.isEmpty();
            if (!mAllSelect) {
                mSelectList.clear();
                getView().showSelectNoneView();
                getView().hideDeleteMoveView();
                getView().showFileList(mList, mSelectList);

            } else {
                mSelectList.clear();
                // Copies the current mList items, so an empty mList gives an empty selection but
                // still shows the delete/move bar.
                mSelectList.addAll(mList);
                getView().showSelectAllView();
                getView().showDeleteMoveView();
                getView().showFileList(mList, mSelectList);
            }
        }

    }

    @Override
    public void sortFiles(List<FileVO> fileList, String sortType) {
        // Sorts fileList in place, but the refresh shows mList, so the new order appears only when
        // fileList is the same object as mList. An unknown sortType leaves the order unchanged and
        // still refreshes.
        if (fileList != null) {
            if (TextUtils.equals(OnlineDiskConstant.SORT_TIME_DESC, sortType)) {
                Collections.sort(fileList, new OnlineDiskConstant.CompareByDesc());
            } else if (TextUtils.equals(OnlineDiskConstant.SORT_TIME_ASC, sortType)) {
                Collections.sort(fileList, new OnlineDiskConstant.CompareByAsc());
            }

            if (isViewAttached()) {
                getView().showFileList(mList, mSelectList);
            }
        }
    }

    @Override
    public void loadFiles(String onlinediskType, String currentPathId, String chatType,
                          String groupId, String currentUserId, String targetUserId, final boolean pullToRefresh) {
        if (isViewAttached()) {
            // pullToRefresh is passed unchanged to both showLoading and hideLoading, so the view
            // can pair up the same indicator.
            getView().showLoading(pullToRefresh);
            mOnlineDiskModel.getFileList(onlinediskType, currentPathId, chatType, groupId,
                    currentUserId, targetUserId, new OnlineDiskModel.GetFileListCallback() {
                        @Override
                        public void onGetFileListSuccess(List<FileVO> fileList,
                                                         List<String> adminList, long sizeLimit, long totalUsed) {
                            if (isViewAttached()) {
                                // adminList, sizeLimit and totalUsed are ignored here.
                                mList = fileList;
                                getView().showFileList(mList, mSelectList);
                                getView().hideLoading(pullToRefresh);
                            }
                        }

                        @Override
                        public void onGetFileListFailed(String errMsg) {
                            if (isViewAttached()) {
                                // On failure the old list stays and errMsg is shown (showDeleteFailed only toasts it).
                                getView().hideLoading(pullToRefresh);
                                getView().showDeleteFailed(errMsg);
                            }
                        }
                    });
        }
    }

    @Override
    public void deleteFiles(String onlineDiskType) {
        // With nothing selected, no request is made and the view gets no callback.
        if (mSelectList != null && !mSelectList.isEmpty()) {
            mOnlineDiskModel.batchDeleteFile(onlineDiskType, mSelectList, new OnlineDiskModel.Callback() {
                @Override
                public void onSuccess() {
                    // Sent before the attachment check, so it goes out even when the view has
                    // detached. mSelectList is not cleared here.
                    OnlineDiskUtil.sendMultiDeleteFileSuccessMsg();
                    if (isViewAttached()) {
                        getView().showDeleteSuccess();
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    if (isViewAttached()) {
                        getView().showDeleteFailed(errMsg);
                    }
                }
            });
        }
    }
}
