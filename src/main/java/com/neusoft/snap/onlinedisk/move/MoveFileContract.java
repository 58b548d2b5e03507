/*
 * Declares the view and presenter roles for the move screen: the view shows a folder's files or an
 * error message, and the presenter loads a folder and moves files.
 */
package com.neusoft.snap.onlinedisk.move;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public interface MoveFileContract {

    interface View extends BaseView{

        /**
         * 展示文件列表
         */
        void showFileList(List<FileVO> fileList);

        /**
         * 展示请求错误或失败
         */
        public void showFailedView(String errMsg);
    }

    interface Presenter{

        /**
         * 加载列表
         */
        public void loadFiles(String onlinediskType,String currentPathId, String chatType, String groupId,
                              String currentUserId, String targetUserId,boolean pullToRefresh);

        /**
         * pathId is the destination folder id; the activity passes the folder it currently shows.
         */
        public void moveFiles(String onlineDiskType,String pathId,List<FileVO> fileList);
    }
}
