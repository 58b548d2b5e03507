/*
 * Shows confirmation dialogs when camera or photo-album access appears to have failed, each
 * offering a button that opens the system app-management settings screen. The camera check shows
 * its dialog only when called within 50 ms of the time held in s_Camera_Time, so callers must set
 * that field first; the storage check always shows its dialog.
 */
package com.yongchun.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.libuicustom.SnapConfirmDialog;

/**
 * 权限工具类
 */
public class PermissionUtil {

    public interface OnPermissionRequestFail{
        void permissionReqeuestFail();
    }

    /**
     * 缓存间隔时间（单位: 毫秒）
     */
    public final static int CAMREA_TIME_INTERVAL = 50;

    /**
     * 记录的相机使用时间
     */
    public static long s_Camera_Time;


    /**
     * 检查相机权限
     */
    public static void checkCamera(final Activity activity) {
        // Elapsed milliseconds since the recorded camera time, e.g. s_Camera_Time 1000 and now
        // 1040 gives 40, which is within 50 and shows the dialog; if the field is still 0 the gap
        // is huge and nothing is shown.
        long cacheTime = System.currentTimeMillis() - s_Camera_Time;
        if (cacheTime <= CAMREA_TIME_INTERVAL) {
            final SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
            confirmDialog.setContent("无法拍照\r\n请检查相机权限");
            confirmDialog.setOkButtonText("前往设置");
            confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    // Unlike the storage dialog, this dialog is left showing and the activity
                    // keeps running after settings opens.
                    activity.startActivity(i);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Shows its dialog unconditionally; the optional listener is told only when the user cancels.
     */
    public static void checkStorage(final Activity activity, final OnPermissionRequestFail onPermissionRequestFail) {
            final SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
            confirmDialog.setContent("无法读取相册\r\n相册中没有图片或未开启读取相册权限");
            confirmDialog.setOkButtonText("前往设置");
            confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    activity.startActivity(i);
                    // Closes the calling activity after launching settings.
                    activity.finish();
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is notified and the dialog dismissed only when a listener was
                    // supplied.
                    if(onPermissionRequestFail != null)
                    {
                        onPermissionRequestFail.permissionReqeuestFail();
                        confirmDialog.dismiss();
                    }

                }
            });
            confirmDialog.show();
        }

}
