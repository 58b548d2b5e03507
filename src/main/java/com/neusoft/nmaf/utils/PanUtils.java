/*
 * Holds the keys, modes, limits and error codes used by the online disk screens, together with a
 * static list of those screens' activities and the listener that receives selected files. Screens
 * register with addToActivityStacks, and finishAllActivity closes a list of them from last to
 * first. invokeListener hands selected FileVO objects, along with that activity list, to the
 * current PanSelectFilesListener. Each send method broadcasts one UIEvent through UIEventManager.
 */
package com.neusoft.nmaf.utils;

import android.app.Activity;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.onlinedisk.PanSelectFilesListener;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘常量
 */
public class PanUtils {

    /**
     * String keys shared by the disk screens; the ones without final are mutable static fields, so
     * a change made by any caller is seen everywhere.
     */
    public static String CURRENT_PATH_ID = "currentPathId";
    public static String CURRENT_PATH_NAME = "currentPathName";
    public static final String FILE_VO = "fileVO";
    public static String MOVE_UID_LIST = "moveUIdList";
    public static String MOVE_FILE_LIST = "moveFileList";
    public static String MULTI_FILE_LIST = "multiFileList";
    public static final String DIR_ID = "dirId";
    public static final String DIR_NAME = "dirName";
    public static final String SHARE_ID = "shareId";
    public static String FILE_PATH = "filePath";
    public static String FILE_NAME = "fileName";
    public static String PARRENT_FILE_NAME = "parentFileName";
    public static String IS_ROOT = "isRoot";
    public static final String CURRENT_FILE_NAME = "currentFileName";
    public static String SELECTED_FILE_PATH_IDS = "selectedFilePathList";
    /**
     * Values for ascending or descending time order.
     */
    public static String SORT_TIME_ASC = "asc";
    public static String SORT_TIME_DESC = "desc";
    public static String PAN_TYPE = "panType";
    public static String PERSONAL_PAN = "personalPan";
    public static String GROUP_PAN = "groupPan";
    public static String GROUP_ID = "groupId";
    public static String CREATOR_ID = "creatorId";
    public static String PERSONAL_ID = "personalId";
    public static String TARGETUSER_ID = "targetUserId";
    public static String MESSAGE_TYPE = "msgType";
    /**
     * MODE_CREATE and MODE_RENAME are fixed, while FILE_MODE and RENAME_MODE stay null until
     * something assigns them.
     */
    public static final String MODE_CREATE = "create";
    public static final String MODE_RENAME = "rename";
    public static String FILE_MODE;
    public static String RENAME_MODE;
    public static final String RENAME_DIR = "rename_dir";
    public static final String RENAME_FILE = "rename_file";
    public static String MULTI_MODE = "multiMode";
    public static final String SHARE_MODE = "share_mode";
    public static final String OWNER = "owner";
    public static final String OWNER_NAME = "ownerName";
    public static String PAN_SEND_MODE = "panSendMode";
    public static final String PARENT_PATH_ID = "parentId";

    /**
     * Upload states numbered 0 to 4.
     */
    public static final int UPLOAD_SUCCESS = 0; // 上传成功
    public static final int UPLOAD_FAILED = 1; // 上传失败
    public static final int UPLOAD_PROGRESS = 2; // 上传中
    public static final int UPLOAD_FINISH = 3; // 上传完成
    public static final int UPLOAD_PAUSE = 4; // 上传暂停

    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes; it is a long and not final.
     */
    public static long UPLOAD_FILE_MAX_SIZE = 1024 * 1024 * 50; // 文件大小最大限制为50M

    /**
     * Static, so entries stay for the life of the process until removed or cleared, and the list
     * keeps strong references to the activities it holds.
     */
    private static final List<Activity> activityStacks = new ArrayList<Activity>();
    private static PanSelectFilesListener currentSelectListener;

    public static List<Activity> getActivityStacks() {
        return activityStacks;
    }

    /**
     * 往页面栈里加页面
     */
    public static void addToActivityStacks(Activity acy) {
        // Adding an activity that is already present does nothing, so the list has no duplicates.
        if (!activityStacks.contains(acy)) {
            activityStacks.add(acy);
        }
    }

    public static void removeFromActivityStacks(Activity acy) {
        activityStacks.remove(acy);
    }

    public static void clearActivityStacks() {
        activityStacks.clear();
    }

    /**
     * 创建文件夹成功
     */
    public static void sendCreateFolderSuccessMsg() {
        // Each send method builds a fresh event that carries only its type and broadcasts it.
        UIEvent event = new UIEvent();
        event.setType(UIEventType.CreateFolderSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 批量删除成功
     */
    public static void sendMultiDeleteFileSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.MultiDeleteFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 移动文件成功
     */
    public static void sendPanMoveSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.PanMoveSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 重命名成功
     */
    public static void sendRenameFileSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.RenameFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 删除文件成功
     */
    public static void sendDeleteFileSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.DeleteFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 删除所有窗体
     */
    public static void finishAllActivity(List<Activity> activitys) {
        // Finishes from the last element to the first, which is newest first when the list was
        // filled by addToActivityStacks, then empties the given list; passing getActivityStacks()
        // therefore also clears the shared stack. A null list is ignored.
        if (activitys != null) {
            for (int i = activitys.size() - 1; i >= 0; i--) {
                Activity acy = activitys.get(i);
                acy.finish();
            }
            activitys.clear();
        }
    }

    /**
     * 云盘数据信息返回错误代码
     */
    public static class PanErrorCode {

        /**
         * 被操作的文件或群组名长度超限或者非法字符
         */
        public static int FILENAME_ERROR = -4001;
        /**
         * accessToken 不合法
         */
        public static int ACCESS_TOKEN_INVALID = -4002;
        /**
         * 用户不在群组
         */
        public static int USER_NOT_IN_GROUP = -4003;
        /**
         * 目标路径或者文件路径不存在
         */
        public static int PATH_NOT_EXIST = -4004;
        /**
         * 父路径不存在
         */
        public static int PARENT_PATH_NOT_EXIST = -4005;
        /**
         * 父路径不在这个群组
         */
        public static int PARENT_PATH_NOT_IN_GROUP = -4006;
        /**
         * 不能移动到自己的子目录下
         */
        public static int CAN_NOT_MOVE_TO_SELF = -4007;
        /**
         * 文件名重复
         */
        public static int SAME_NAME_ERROR = -4008;
        /**
         * 没有操作权限
         */
        public static int NO_RIGHT = -4009;
        /**
         * 每次仅允许一个文件上传
         */
        public static int ONE_FILE_PERTIME = -4010;
        /**
         * 其他错误
         */
        public static int OTHER_ERROR = -4011;
        /**
         * 文件服务器异常
         */
        public static int FILESERVER_ERROR = -4012;
        /**
         * 获取上传地址页码 fileserver error
         */
        public static int OBTAIN_PAGE_NUM_ERROR = -4013;
        /**
         * 目标路径或者文件路径已存在
         */
        public static int PATH_ALREADY_EXIST = -4014;
        /**
         * 文件不存在
         */
        public static int FILE_NOT_EXIST = -4015;
        /**
         * 文件已存在
         */
        public static int FILE_ALREADY_EXIST = -4016;
        /**
         * 文件大小超出限制
         */
        public static int FILE_BEYOND_LIMIT = -4017;

    }

    public static PanSelectFilesListener getCurrentSelectListener() {
        return currentSelectListener;
    }

    /**
     * Only one selection listener is kept: a new one replaces the old, and null makes
     * invokeListener do nothing.
     */
    public static void setCurrentSelectListener(PanSelectFilesListener currentSelectListener) {
        PanUtils.currentSelectListener = currentSelectListener;
    }

    /**
     * Passes the selection together with the live activity list itself; without a listener nothing
     * happens.
     */
    public static void invokeListener(List<FileVO> listData) {
        if (currentSelectListener != null) {
            currentSelectListener.onSaveDatas(listData, getActivityStacks());
        }
    }

    public static void invokeListener(FileVO data) {
        // Wraps one file in a list of size one so both overloads end in the same call.
        List<FileVO> listData = new ArrayList<>(1);
        listData.add(data);
        invokeListener(listData);
    }

    public static boolean isCanPreview(String fileType) {
        boolean flag = false;
        // Case-insensitive match against eight document extensions given without a dot; e.g. "PDF"
        // gives true, while "png" or ".pdf" give false.
        if (NMafStringUtils.equalsInnoreCase(fileType, "pdf")
                || NMafStringUtils.equalsInnoreCase(fileType, "doc")
                || NMafStringUtils.equalsInnoreCase(fileType, "docx")
                || NMafStringUtils.equalsInnoreCase(fileType, "xlsx")
                || NMafStringUtils.equalsInnoreCase(fileType, "ppt")
                || NMafStringUtils.equalsInnoreCase(fileType, "pptx")
                || NMafStringUtils.equalsInnoreCase(fileType, "xls")
                || NMafStringUtils.equalsInnoreCase(fileType, "txt")) {
            flag = true;
        }

        return flag;
    }
}
