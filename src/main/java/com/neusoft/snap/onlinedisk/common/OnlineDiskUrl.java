package com.neusoft.snap.onlinedisk.common;

import com.neusoft.nmaf.im.constant.UrlConstant;

/**
 * 描述：网盘的所用到的网络访问的URL
 */
public class OnlineDiskUrl {

    /**
     * 个人网盘文件列表获取
     */
    public static String PERSONAL_FILE_LIST_URL = UrlConstant.getPanUrl() + "filelist";

    /**
     * 群组网盘文件列表获取
     */
    public static String GROUP_FILE_LIST_URL = UrlConstant.getPanGroupUrl() + "filelist";

    /**
     * 个人网盘文件重命名
     */
    public static String RENAME_PERSONAL_FILE_URL = UrlConstant.getPanUrl() + "rename";

    /**
     * 个人网盘文件夹重命名
     */
    public static String RENAME_PERSONAL_DIR_URL = UrlConstant.getPanUrl() + "renamedir";

    /**
     * 群组网盘文件重命名
     */
    public static String RENAME_GROUP_FILE_URL = UrlConstant.getPanGroupUrl() + "rename";

    /**
     * 群组网盘文件夹重命名
     */
    public static String RENAME_GROUP_DIR_URL = UrlConstant.getPanGroupUrl() + "renamedir";

    /**
     * 批量删除个人网盘文件夹
     */
    public static String PERSONAL_BATCH_DELETE_DIR_URL = UrlConstant.getPanUrl() + "mdeletedir";

    /**
     * 批量删除个人网盘文件
     */
    public static String PERSONAL_BATCH_DELETE_FILE_URL = UrlConstant.getPanUrl() + "mdelete";

    /**
     * 批量删除群组网盘文件夹
     */
    public static String GROUP_BATCH_DELETE_DIR_URL = UrlConstant.getPanGroupUrl() + "mdeletedir";

    /**
     * 批量删除群组网盘文件
     */
    public static String GROUP_BATCH_DELETE_FILE_URL = UrlConstant.getPanGroupUrl() + "mdelete";

    /**
     * 批量移动个人网盘文件夹
     */
    public static String PERSONAL_BATCH_MOVE_DIR_URL = UrlConstant.getPanUrl() + "mmovedir";

    /**
     * 批量移动个人网盘文件
     */
    public static String PERSONAL_BATCH_MOVE_FILE_URL = UrlConstant.getPanUrl() + "mmove";

    /**
     * 批量移动群组网盘文件夹
     */
    public static String GROUP_BATCH_MOVE_DIR_URL = UrlConstant.getPanGroupUrl() + "mmovedir";

    /**
     * 个人网盘下载
     */
    public static String PERSONAL_DOWNLOAD_URL = UrlConstant.getPanUrl() + "download";

    /**
     * 群组网盘下载
     */
    public static String GROUP_DOWNLOAD_URL = UrlConstant.getPanGroupUrl() + "download";

    /**
     * 批量移动群组网盘文件
     */
    public static String GROUP_BATCH_MOVE_FILE_URL = UrlConstant.getPanGroupUrl() + "mmove";

    /**
     * 搜索个人文件
     */
    public static String PERSONAL_SEARCH_FILE_URL = UrlConstant.getPanUrl() + "search";

    /**
     * 搜索群组文件
     */
    public static String GROUP_SEARCH_FILE_URL = UrlConstant.getPanGroupUrl() + "search";

    /**
     * 批量上传保存文件
     */
    public static String SAVE_FILE_URL = UrlConstant.getPanUrl() + "uploadfile/batch";

    /**
     * 获取群组文件信息
     */
    public static String GROUP_FILE_INFO_URL = UrlConstant.getPanGroupUrl() + "fileInfo";
}
