package com.neusoft.snap.onlinedisk.multiselect;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * Contract between the multi-select file screen and its presenter; the presenter keeps the list
 * and selection and pushes every change back through View.
 */
public interface MultiSelectContract {
    /**
     * Calls the presenter uses to redraw the list, switch the select-all toolbar state and show or
     * hide the delete/move bar.
     */
    interface View extends BaseView {

        // 更新文件列表
        void showFileList(List<FileVO> fileList, List<FileVO> filesSelected);

        // 删除文件成功
        void showDeleteSuccess();

        // 删除文件失败
        void showDeleteFailed(String errMsg);

        // toolbar显示选择所有文件
        void showSelectAllView();

        // toolbar显示取消选择所有文件
        void showSelectNoneView();

        // 显示删除移动布局
        void showDeleteMoveView();

        // 隐藏删除移动布局
        void hideDeleteMoveView();
    }

    /**
     * Selection, sorting, loading and batch delete for the current disk.
     */
    interface Presenter {

        // 改变文件选择状态
        void setSelect(FileVO file);

        /**
         * 排序列表
         *
         * @param fileList 文件列表
         * @param sortType 排序类型
         *                 1.OnlineDiskConstant.SORT_TIME_DESC 时间降序
         *                 2.OnlineDiskConstant.SORT_TIME_ASC  时间升序
         */
        void sortFiles(List<FileVO> fileList, String sortType);

        // 选择/取消选择所有文件
        void selectAllOrNone();

        /**
         * 加载文件列表，根据在线硬盘的类型作相应显示
         *
         * @param onlinediskType 云盘类型，公共/个人
         * @param currentPathId  仅子文件夹时传递
         * @param chatType       会话类型
         * @param groupId        群ID
         * @param currentUserId  当前用户id
         * @param targetUserId   单聊目标用户id
         * @param pullToRefresh  下拉刷新标记
         */
        void loadFiles(String onlinediskType, String currentPathId, String chatType,
                       String groupId, String currentUserId, String targetUserId, boolean pullToRefresh);

        // 删除选中文件
        void deleteFiles(String onlinediskType);
    }
}
