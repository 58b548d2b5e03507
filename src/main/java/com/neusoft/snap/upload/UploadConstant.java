/*
 * Defines the shared keys and codes for uploads: three upload type strings, the keys under which
 * an upload event carries its state, id, message and progress, and the integer task states 0 to 6.
 * It also defines a static map from string keys to request handles.
 */
package com.neusoft.snap.upload;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传类型常量类
 *
 */
public class UploadConstant {
    /**
     * 上传文件类型：群文件
     */
    public static final String UPLOAD_TYPE_GROUP = "group";

    /**
     * 上传文件类型：用户文件
     */
    public static final String UPLOAD_TYPE_USER = "user";

    /**
     * 上传文件类型：个人云盘
     */
    public static final String UPLOAD_TYPE_PERSONAL = "psersonalPan";


    /**
     * 上传事件参数
     */
    public static final String UPLOAD_MSG = "uploadMsg";
    /**
     * UploadManager.sendUploadEevnt writes state, id, message and progress under these keys, and
     * eventOnUploadMsg reads them back, so the writer and the reader must use the same constants.
     */
    public static final String UPLOAD_MSG_TYPE = "uploadMsgType";
    public static final String UPLOAD_PROGRESS= "uploadProgress";
    public static final String UPLOAD_JOB = "uploadJob";
    public static final String UPLOAD_ID = "uploadId";
    /**
     * 上传任务起始状态：起始
     */
    public static final int UPLOAD_START = 0;
    /**
     * 上传任务起始状态：暂停
     */
    public static final int UPLOAD_PAUSE = 1;
    /**
     * 上传任务起始状态：上传中
     */
    public static final int UPLOAD_PROGRESSING = 2;
    /**
     * 上传任务起始状态：完成
     */
    public static final int UPLOAD_FINISH = 3;
    /**
     * 上传任务起始状态：失败
     */
    public static final int UPLOAD_FAILED = 4;
    /**
     * 上传任务起始状态：取消
     */
    public static final int UPLOAD_CANCEL = 5;
    /**
     * 上传任务起始状态：等待
     */
    public static final int UPLOAD_WAITING = 6;

    public static ConcurrentHashMap<String,RequestHandle> uploadRequestMap = new ConcurrentHashMap<String, RequestHandle>();
}
