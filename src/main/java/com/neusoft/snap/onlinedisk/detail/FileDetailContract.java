/*
 * MVP contract for the file detail screen. View lists the callbacks that drive the screen through
 * file info, download start, progress, success, failure and cancel, local existence, save results
 * and permission denial. Presenter lists the actions the screen can request. FileDetailActivity
 * implements View and calls downLoadFile, checkFileExist, openFile and saveFile. It also calls
 * cancel, which is a FileDetailPresenter method outside this interface.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

/**
 * <p>Title:FileDetailContract</p>
 * <p>Description: FileDetailContract </p>
 */
public interface FileDetailContract {
    interface View extends BaseView {
        void showFileInfo(FileVO file);
        void showDownloadStartView();
        void showDownloadProgress(long bytesWritten, long totalSize);
        void showDownLoadSuccessView(String filePath);
        void showDownloadFailedView(String failedMsg);
        void showDownCancelView();
        void showFileExistView();
        void showFileNotExistView();
        void showGetFileInfoFailedView(String failedMsg);
        void showSaveSuccessView(String msg);
        void showSaveFailedView(String failedMsg);
        void showPermissionFailedView();
    }

    interface Presenter {
        void getFileInfo(String fileUid, String chatType, String currentUserId, String targetUserId);
        void downLoadFile(String fileMode, FileVO file, String shareId);
        void checkFileExist(FileVO file);
        void openFile(FileVO file, Context mContext);
        void saveFile(FileVO file);
    }
}
