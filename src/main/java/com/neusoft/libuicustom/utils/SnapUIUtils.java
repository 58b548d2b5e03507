/*
 * Static helpers for UI code: dp-to-pixel conversion, MIME type lookup by file extension through
 * the platform MimeTypeMap, and reading an application meta-data entry from the manifest.
 */
package com.neusoft.libuicustom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 界面相关的工具：dp 换算、按文件名取 MIME 类型、读取 AndroidManifest 中的 meta-data。
 */
public class SnapUIUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 按扩展名取 MIME 类型，未知扩展名时为通配类型
     */
    public static String getMIMEType(String fileName) {
        String type = null;
        int dotIndex = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dotIndex >= 0 && dotIndex < fileName.length() - 1) {
            String end = fileName.substring(dotIndex + 1).toLowerCase(Locale.getDefault());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        }
        return type == null ? "*/*" : type;
    }

    /**
     * AndroidManifest 中 application 的 meta-data 值，没有时为 null
     */
    public static String getMetaValueFromManifest(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object value = ai.metaData.get(metaKey);
                // Non-string values such as integers come back as their text form.
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
