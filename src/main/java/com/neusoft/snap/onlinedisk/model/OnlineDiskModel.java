package com.neusoft.snap.onlinedisk.model;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * Lookups and file operations return void and report only through their callbacks. Among the
 * network calls, only downLoadFile hands back a RequestHandle for cancelling.
 */
public interface OnlineDiskModel {


    /**
     * 查询当前目录下的文件
     * @param onlineDiskType
     * @param currentPathId
     * @param chatType
     * @param groupId
     * @param currentUserId
     * @param targetUserId
     * @return
     */
    void getFileList(String onlineDiskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId,GetFileListCallback callback);

    interface GetFileListCallback{
        /**
         * sizeLimit and totalUsed are longs, so sizes past the int range fit without
         * overflow.
         */
        void onGetFileListSuccess(List<FileVO> fileList,List<String> adminList,long sizeLimit,long totalUsed);
        /**
         * Failure carries only a message string, with no error code.
         */
        void onGetFileListFailed(String errMsg);
    }

    /**
     * 搜索文件
     * @param onlineDiskType
     * @param searchStr
     * @param chatType
     * @param groupId
     * @param currentUserId
     * @param targetUserId
     * @return
     */
    void searchFile(String onlineDiskType, String searchStr, String chatType, String groupId, String currentUserId, String targetUserId,SearchFileCallback callback);

    interface SearchFileCallback{
        /**
         * Search returns a flat list, without the path list or space totals that getFileList
         * gives.
         */
        void onSearchFileSuccess(List<FileVO> fileList);
        void onSearchFileFailed(String errMsg);
    }

    /**
     * 批量删除文件
     * @param onlineDiskType
     * @param fileList
     * @return
     */
    void batchDeleteFile(String onlineDiskType, List<FileVO> fileList,Callback callback);


    /**
     * 重命名文件
     * @param onlineDiskType
     * @param file
     * @param name
     * @return
     */
    void renameFile(String onlineDiskType, FileVO file, String name,Callback callback);

    /**
     *  移动至
     * @param onlineDiskType:网盘类型
     * @param pathId:移动的目标路径id
     * @param fileList:移动的fileList
     * @return
     */
    void batchMoveFile(String onlineDiskType,String pathId, List<FileVO> fileList,Callback callback);


    /**
     * 保存到其他用户
     * @param fileVO:文件VO信息
     * @return
     */
    void saveFile(FileVO fileVO,Callback callback);

    /**
     * 添加上传任务
     * @param filePath:文件路径
     * @param onlinediskType:网盘类型
     * @param currentPathId:目标路径id
     * @param chatType:聊天类型
     * @param groupId:群组ID
     * @param currentUserId:当前用户ID
     * @param targetUserId:目标用户ID
     * @return
     */
    UploadTaskVO addUploadJob(String filePath, String onlinediskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId);

    /**
     * 分享，重命名，获取fileDetail类似功能使用的网络请求接口
     * @param fileUid 文件uid
     * @param chatType  会话类型
     * @param currentUserId 当前用户
     * @param targetUserId  单聊好友id/群id
     * @return 无,网络请求处理完毕后回调
     */
    void getFileInfo(String fileUid, String chatType, String currentUserId, String targetUserId,GetFileInfoCallback getFileInfoCallback);

    /**
     * 获取文件信息时的回调接口
     */
    interface GetFileInfoCallback{
        void onGetFileInfoSuccess(FileVO fileVO);
        void onGetFileInfoFailed(String errMsg);
    }

    /**
     * 删除文件
     * @param fileVO
     * @return
     */
    void deleteFile(FileVO fileVO);


    /**
     * 文件下载
     * @param fileMode:下载文件模式
     * @param mFile:文件信息
     * @param shareId:分享码(分享模式用)
     * @return RequestHandle 用于调用者取消请求
     */
    RequestHandle downLoadFile(String fileMode, FileVO mFile, String shareId,DownloadFileCallBack downloadFileCallBack);

    /**
     * 下载文件时的回调方法
     */
    interface DownloadFileCallBack{
        void onDownloadSuceess(String filePath);
        void onDownloadFailed(String errMsg);
        /**
         * Permission failure and cancellation come through their own methods, not
         * onDownloadFailed, so handlers must cover every way a download ends.
         */
        void onPermissionFailed();
        /**
         * finishSize is counted against sumSize; for example, 512 of 2048 means a quarter done.
         */
        void onDownloadProgress(long finishSize, long sumSize);
        void onDownloadCancel();
    }

    /*
    回调接口
     */
    interface Callback{
        /**
         * Shared by delete, rename, move and save; onSuccess carries no data.
         */
        void onSuccess();
        void onFailed(String errMsg);
    }
}
