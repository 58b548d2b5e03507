/*
 * Builds the app's local directory paths under one root, looked up on every call: the external
 * files directory, or the internal files directory when that is unavailable. Each getter calls
 * mkdirs for a missing directory before returning it, so callers need no setup step.
 */
package com.neusoft.snap.constant;

import android.content.Context;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.SnapApplication;

import java.io.File;

/**
 * 本地文件目录：均在应用的外部文件目录下（无外部存储时用内部文件目录），取用时创建
 */
public class FilePathConstant {

    private static File getRootDir() {
        Context context = SnapApplication.getApplication();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir(null) returns null when shared storage is not available.
        return root != null ? root : context.getFilesDir();
    }

    private static File getDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 与用户无关的数据目录
     */
    public static File getBaseDataDir() {
        return getDir(getRootDir(), "data");
    }

    /**
     * 当前用户的数据目录
     */
    public static File getCurrentUserDataDir() {
        // One subdirectory per user, named by the id that UserProfileManager reports at call time,
        // under data.
        return getDir(getBaseDataDir(), UserProfileManager.getInstance().getCurrentUserId());
    }

    /**
     * 图片目录
     */
    public static File getImagePath() {
        return getDir(getRootDir(), "image");
    }

    /**
     * 压缩图片目录
     */
    public static File getCompressImagePath() {
        return getDir(getImagePath(), "compress");
    }

    /**
     * 日志目录
     */
    public static File getLogFilePath() {
        return getDir(getRootDir(), "log");
    }

    /**
     * 语音目录，以分隔符结尾
     */
    public static String getVoicePath() {
        // The trailing separator lets callers append a file name directly.
        return getDir(getRootDir(), "voice").getAbsolutePath() + File.separator;
    }

    /**
     * 视频目录，以分隔符结尾
     */
    public static String getVideoPath() {
        return getDir(getRootDir(), "video").getAbsolutePath() + File.separator;
    }
}
