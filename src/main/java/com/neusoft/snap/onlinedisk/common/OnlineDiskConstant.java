/*
 * Holds string keys and values for the online disk: disk types, item types, the root id, success
 * and error codes, and sort orders. It also holds a map from server error codes to messages, plus
 * comparators that order FileVO items by upload time. ErrorMap is filled by a static initializer
 * when the class is first initialized. The two comparators share the same null handling and differ
 * only in which way they order dated items.
 */
package com.neusoft.snap.onlinedisk.common;

import com.neusoft.snap.vo.FileVO;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：网盘的常量类
 */
public class OnlineDiskConstant {

    /**
     * 文件列表排序方式
     */
    // 上传时间，升序
    public static String SORT_TIME_ASC     = "asc";
    // 上传时间，降序
    public static String SORT_TIME_DESC    = "desc";

    /**
     * These are the same strings as FileAdapter.TYPE_PERSONAL and TYPE_GROUP, so a disk type held
     * in these constants selects FileAdapter's matching mode.
     */
    public static final String ONLINE_DISK_PERSONAL = "onlineDiskPersonal";
    public static final String ONLINE_DISK_GROUP = "onlineDiskGroup";

    /**
     * 跳转到文件详情的模式参数
     */
    public static final String FILE_DETAIL_MODE = "fileDetailMode";
    public static final String SHARE_MODE = "shareMode";

    /**
     * 文件类别
     */
    public static final String FILE      = "file";
    /**
     * FileAdapter compares FileVO.getFileType against DIR_TYPE and FILE_TYPE; FILE holds the same
     * value as FILE_TYPE.
     */
    public static final String DIR_TYPE = "dir";
    public static final String FILE_TYPE = "file";


    /**
     * 根目录ID
     */
    public static final String ROOT_ID = "0";

    public static final String CHAT_TYPE = "chatType";

    /**
     * 网盘所属类型（个人网盘与组网盘）
     */
    public static final String ONLINE_DISK_TYPE     = "onlineDiskType";
    /**
     * 目标用户id
     */
    public static final String TARGET_USER_ID      = "targetUserId";

    /**
     * 当前群组id
     */
    public static final String GROUP_ID     = "groupId";
    /**
     * 当前的路径名
     */
    public static final String CURRENT_PATH_NAME = "mCurrentPathName";
    /**
     * 当前路径id
     */
    public static final String CURRENT_PATH_ID = "mCurrentPathId";

    /**
     * 当前用户id
     */
    public static final String CURRENT_USER_ID     = "currentUserId";

    /**
     * 创建者ID
     */
    public static final String CREATOR_ID     = "creatorId";

    /**
     * 文件ID(uid)
     */
    public static final String FILE_ID     = "fileId";
    /**
     * 分享ID
     */
    public static final String SHARE_ID     = "shareId";
    /**
     * 文件UID(uid)
     */
    public static final String FILE_UID     = "fileUid";

    /**
     * 文件名
     */
    public static final String FILE_NAME     = "fileName";

    /**
     * 文件大小
     */
    public static final String FILE_SIZE     = "fileSize";

    /**
     * 从分享文件夹到群网盘传入的类型
     */
    public static final String SELECT_MODE     = "selectMode";

    public static final String FILE_LIST     = "fileList";

    /**
     * 服务器上返回的错误码
     */
    public static final String ERROR_CODE = "errcode";

    /**
     * 服务器上返回的错误信息
     */
    public static final String ERROR_MSG = "errmsg";

    /**
     * Success is a string, while the error codes below are ints and ErrorMap is keyed by Integer,
     * so a server code must be in the matching form before it is compared or looked up.
     */
    public static final String SUCCESS_CODE = "0";
    /**
     * Maps each code from -4001 to -4017 to a message; get returns null for any other code.
     */
    public static final Map<Integer, String> ErrorMap = new HashMap<>();
    /**
     * Named constants cover -4006 to -4017 only; messages for -4001 to -4005 are reachable only
     * through ErrorMap.
     */
    public static int PARENT_PATH_NOT_IN_GROUP = -4006;
    public static int CAN_NOT_MOVE_TO_SELF = -4007;
    public static int SAME_NAME_ERROR = -4008;
    public static int NO_RIGHT = -4009;
    public static int ONE_FILE_PERTIME = -4010;
    public static int OTHER_ERROR = -4011;
    public static int FILESERVER_ERROR = -4012;
    public static int OBTAIN_PAGE_NUM_ERROR = -4013;
    public static int PATH_ALREADY_EXIST = -4014;
    public static int FILE_NOT_EXIST = -4015;
    public static int FILE_ALREADY_EXIST = -4016;
    public static int FILE_BEYOND_LIMIT = -4017;

    static {
        // Runs once during class initialization, so ErrorMap is already filled when other code
        // first reads it.
        ErrorMap.put(-4001, "文件名错误包含非法字符");
        ErrorMap.put(-4002, "access_token错误");
        ErrorMap.put(-4003, "用户不在组中");
        ErrorMap.put(-4004, "文件夹不存在");
        ErrorMap.put(-4005, "父文件夹不存在");
        ErrorMap.put(-4006, "父文件夹不在组中");
        ErrorMap.put(-4007, "不能移动到自己或自己的子文件夹中");
        ErrorMap.put(-4008, "文件名相同");
        ErrorMap.put(-4009, "没有权限");
        ErrorMap.put(-4010, "每次只能传一个文件");
        ErrorMap.put(-4011, "其他错误");
        ErrorMap.put(-4012, "文件服务器错误");
        ErrorMap.put(-4013, "获取文件页数错误");
        ErrorMap.put(-4014, "文件夹已经存在");
        ErrorMap.put(-4015, "文件不存在");
        ErrorMap.put(-4016, "文件已经存在");
        ErrorMap.put(-4017, "超出网盘限制");
    }

    /**
     * 根据上传时间，desc排序比较器
     */
    public static final class CompareByDesc implements Comparator<FileVO> {
        @Override
        public int compare(FileVO lhs, FileVO rhs) {
            // Items without an upload time (folders) stay first, in their own order; otherwise
            // newer times sort first.
            int ret = 0;
            // Example: lhs time null and rhs time set gives -1, so lhs sorts first; both null
            // gives 0, so under a stable sort undated items keep their incoming order.
            if (rhs.getUploadTime() != null && lhs.getUploadTime() != null) {
                ret = rhs.getUploadTime().compareTo(lhs.getUploadTime());
            } else if (lhs.getUploadTime() != null) {
                ret = 1;
            } else if (rhs.getUploadTime() != null) {
                ret = -1;
            }
            return ret;
        }
    }

    /**
     * 根据上传时间，asc排序比较器
     */
    public static final class CompareByAsc implements Comparator<FileVO> {
        @Override
        public int compare(FileVO lhs, FileVO rhs) {
            // Items without an upload time (folders) stay first, in their own order; otherwise older times sort first.
            int ret = 0;
            // Same null handling as CompareByDesc; only the operands of compareTo are swapped,
            // which reverses the order of dated items.
            if (rhs.getUploadTime() != null && lhs.getUploadTime() != null) {
                ret = lhs.getUploadTime().compareTo(rhs.getUploadTime());
            } else if (lhs.getUploadTime() != null) {
                ret = 1;
            } else if (rhs.getUploadTime() != null) {
                ret = -1;
            }
            return ret;
        }
    }
}
