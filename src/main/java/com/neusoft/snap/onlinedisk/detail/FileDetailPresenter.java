/*
 * Drives the file detail screen by turning its requests into calls on an OnlineDiskModel and the
 * results into view updates. Each action first checks that a view is attached and puts the view
 * into a busy or starting state. It then gives the model a callback whose every branch checks
 * attachment again, so a result that comes back after the screen has detached is dropped. The
 * local-file check runs directly against the file system instead of going through the model. The
 * handle of the most recent download is kept so that cancel() can stop it.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModel;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.vo.FileVO;

import java.io.File;

public class FileDetailPresenter extends BasePresenter<FileDetailContract.View> implements FileDetailContract.Presenter {

    /**
     * Handle of the last download started by downLoadFile. Each new download overwrites it and it
     * is not cleared when a download ends, so cancel() acts on whichever request was started last.
     */
    private RequestHandle mRequestHandle;

    private OnlineDiskModel mOlineDiskModel = new OnlineDiskModelImpl();

    @Override
    public void downLoadFile(String fileMode, FileVO file, String shareId) {
        if (isViewAttached() && null != file) {
            // The view switches to its downloading state before the request is made, so the cancel
            // button is already shown while the model starts the transfer.
            getView().showDownloadStartView();
            mRequestHandle = mOlineDiskModel.downLoadFile(fileMode, file, shareId,
                    new OnlineDiskModel.DownloadFileCallBack() {
                        @Override
                        public void onDownloadSuceess(String filePath) {
                            if (isViewAttached()) {
                                getView().showDownLoadSuccessView(filePath);
                            }
                        }

                        @Override
                        public void onPermissionFailed() {
                            if (isViewAttached()) {
                                getView().showPermissionFailedView();
                            }
                        }

                        @Override
                        public void onDownloadFailed(String errMsg) {
                            if (isViewAttached()) {
                                getView().showDownloadFailedView(errMsg);
                            }
                        }

                        @Override
                        public void onDownloadProgress(long bytesWritten, long totalSize) {
                            if (isViewAttached()) {
                                getView().showDownloadProgress(bytesWritten, totalSize);
                            }
                        }

                        @Override
                        public void onDownloadCancel() {
                            if (isViewAttached()) {
                                getView().showDownCancelView();
                            }
                        }
                    });
            // The analytics event is recorded once per started download rather than per success.
            // It is skipped when no view is attached or the file is null.
            CIUtil.eventCustom("DOWNLOAD_FILE");
        }
    }

    @Override
    public void getFileInfo(String fileUid, String chatType, String currentUserId, String targetUserId) {
        if (isViewAttached()) {
            // false means this is not a pull-to-refresh, so the view shows its blocking loading
            // indicator; both callbacks hide it again with the same flag.
            getView().showLoading(false);
            mOlineDiskModel.getFileInfo(fileUid, chatType, currentUserId, targetUserId, new OnlineDiskModel.GetFileInfoCallback() {
                @Override
                public void onGetFileInfoSuccess(FileVO file) {
                    if (isViewAttached()) {
                        getView().hideLoading(false);
                        getView().showFileInfo(file);
                    }
                }

                @Override
                public void onGetFileInfoFailed(String errMsg) {
                    if (isViewAttached()) {
                        getView().hideLoading(false);
                        getView().showGetFileInfoFailedView(errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void checkFileExist(FileVO fileVO) {
        if (null != fileVO) {
            boolean fileExistFlag = false;
            try {
                // 有本地文件然后比对文件大小
                String filePath = OnlineDiskUtil.getFileDownLoadPath(fileVO.getId()) + File.separator + fileVO.getName();
                File file = new File(filePath);
                // A file counts as downloaded only when its length equals the reported size. With
                // size "2048", a 2048-byte file shows Open, while a 2000-byte partial file shows
                // Download again.
                if (file.exists() && NMafStringUtils.toLong(fileVO.getSizeInBytes()) == file.length()) {
                    fileExistFlag = true;
                } else {
                    fileExistFlag = false;
                }
            } catch (Exception e) {
                // Any error while building the path or reading the file leaves the flag false, so
                // the view falls back to the not-downloaded state.
                e.printStackTrace();
            }
            if (isViewAttached()) {
                if (fileExistFlag) {
                    getView().showFileExistView();
                } else {
                    getView().showFileNotExistView();
                }
            }
        }
    }

    @Override
    public void saveFile(FileVO file) {
        if (null != file) {
            if (isViewAttached()) {
                getView().showLoading(false);
                mOlineDiskModel.saveFile(file, new OnlineDiskModel.Callback() {
                    @Override
                    public void onSuccess() {
                        if (isViewAttached()) {
                            getView().hideLoading(false);
                            // The success message is fixed text here because the model's success
                            // callback carries no message.
                            getView().showSaveSuccessView("已保存到我的文件");
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        if (isViewAttached()) {
                            getView().hideLoading(false);
                            getView().showSaveFailedView(errMsg);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void openFile(FileVO file, Context context) {
        if (null != file && null != context) {
            File mFile = new File(OnlineDiskUtil.getFileDownLoadDir(file.getId()), file.getName());
            IntentUtil.openFile(context, mFile);
        }
    }

    @Override
    public void cancel() {
        if (null != mRequestHandle) {
            // The screen is not reset here; it returns to the idle layout only when the model
            // reports back through onDownloadCancel.
            mRequestHandle.cancel(true);
        }
    }

}
