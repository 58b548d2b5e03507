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
     * @param chatType
     * @param groupId
     * @param creatorId
     * @param currentUserId
     * @param pathId
     * @param tartgetUserId
     * @return
     */
    void getFileList(String chatType, String groupId, String creatorId, String currentUserId, String pathId, String tartgetUserId,GetFileListCallback callback);

    interface GetFileListCallback{
        /**
         * totalSize and AvailableSpace are longs, so sizes past the int range fit without
         * overflow.
         */
        void onGetFileListSuccess(List<FileVO> resultList,List<String> pathList,long totalSize,long AvailableSpace);
        /**
         * Failure carries only a message string, with no error code.
         */
        void onGetFileListFailed(String errMsg);
    }

    /**
     * 搜索文件
     * @param chatType
     * @param groupId
     * @param fileName
     * @param pathId
     * @param currentUserId
     * @param targetUserId
     * @return
     */
    void searchFile(String chatType, String groupId, String fileName, String pathId, String currentUserId, String targetUserId,SearchFileCallback callback);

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
     * @param currentUser
     * @param listFile
     * @return
     */
    void batchDeleteFile(String currentUser, List<FileVO> listFile,Callback callback);


    /**
     * 重命名文件
     * @param currentUser
     * @param fileVO
     * @param newName
     * @return
     */
    void renameFile(String currentUser, FileVO fileVO, String newName,Callback callback);

    /**
     *  移动至
     * @param currentUserId:当前用户id
     * @param curPathId:当前路径id
     * @param listFile:移动的fileList
     * @return
     */
    void batchMoveFile(String currentUserId,String curPathId, List<FileVO> listFile,Callback callback);


    /**
     * 保存到其他用户
     * @param fileVO:文件VO信息
     * @return
     */
    void saveFile(FileVO fileVO,Callback callback);

    /**
     * 添加上传任务
     * @param fileName:文件名
     * @param filePath:文件路径
     * @param chatType:聊天类型
     * @param groupId:群组ID
     * @param currentUserId:当前用户ID
     * @param onLineDiskFolderId:目标路径id
     * @param targetUserId:目标用户ID
     * @return
     */
    UploadTaskVO addUploadJob(String fileName, String filePath, String chatType, String groupId, String currentUserId, String onLineDiskFolderId, String targetUserId);

    /**
     * 分享，重命名，获取fileDetail类似功能使用的网络请求接口
     * @param currentUserId 当前用户
     * @param chatType  会话类型
     * @param filePathId    当前文件路径
     * @param fileName  文件名字
     * @return 无,网络请求处理完毕后回调
     */
    void getFileInfo(String currentUserId, String chatType, String filePathId, String fileName,GetFileInfoCallback getFileInfoCallback);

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
     * @param currentUserId
     * @param fileVO:文件信息
     * @param savePath:保存的路径
     * @return RequestHandle 用于调用者取消请求
     */
    RequestHandle downLoadFile(String currentUserId, FileVO fileVO, String savePath,DownloadFileCallBack downloadFileCallBack);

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
