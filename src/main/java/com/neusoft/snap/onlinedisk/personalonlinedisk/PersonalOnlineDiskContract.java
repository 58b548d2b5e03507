package com.neusoft.snap.onlinedisk.personalonlinedisk;

import android.content.Intent;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * 说明：个人网盘
 */
public interface PersonalOnlineDiskContract {

    /**
     * 在 View 接口中定义标准的 MVP 模式中 View 的行为
     */
    public interface View extends BaseView {

        /**
         * 显示文件列表
         *
         * @param fileList 要显示的文件列表
         */
        void showFileList(List<FileVO> fileList);

        /**
         * 显示添加上传文件任务的View
         *
         * @param uploadTask 上传任务
         */
        void showAddUploadJobView(UploadTaskVO uploadTask);

        /**
         * 显示搜索View
         */
        void showSearchView();

        /**
         * 隐藏搜索View
         */
        void hideSearchView();

        /**
         * The activity shows msg as a toast.
         */
        void showFailedView(String msg);
    }

    /**
     * 在 Presenter 接口中定义标准的 MVP 模式中 Presenter 的行为
     */
    public interface Presenter {

        /**
         * 加载list文件
         */
        void loadFiles(String onlineDiskType, String currentPathId,
                       String chatType, String groupId, String currentUserId,
                       String targetUserId, boolean isRefresh);

        /**
         * 排序文件
         */
        void sortFiles(String sortType);

        /**
         * 获得上传文件的任务
         */
        void getUploadJob(String onlineDiskType, String currentPathId,
                          String chatType, String groupId, String currentUserId, String targetUserId);

        /**
         * 搜索文件
         */
        void searchFile(String onlineDiskType, String searchKey, String chatType,
                        String groupId, String currentUserId, String targetUserId);

        /**
         * Deletes the chosen file; the activity calls this from the delete confirmation's OK button.
         */
        void deleteFile(String onlineDiskType, FileVO file);

        /**
         * Receives every onActivityResult from the view, together with the current folder context.
         */
        void result(int requestCode, int resultCode, Intent data,
                    String onlineDiskType, String currentPathId,
                    String chatType, String groupId, String currentUserId,
                    String targetUserId);

    }
}
