/*
 * Static helpers for the online disk: network availability is passed through to CheckNetUtil, and
 * free space is read from external storage with StatFs.
 */
package com.neusoft.snap.onlinedisk.util;

import android.os.Environment;
import android.os.StatFs;

import com.neusoft.snap.utils.CheckNetUtil;

/**
 * 网盘用到的网络与存储状态
 */
public class CommonUtil {

    public static boolean isNetworkAvailable() {
        return CheckNetUtil.isNetworkAvailable();
    }

    /** 外部存储的可用空间（字节） */
    public static long getSDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
