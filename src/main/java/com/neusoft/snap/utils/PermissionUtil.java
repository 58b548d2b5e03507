/*
 * Runtime-permission helpers: checking and requesting single permissions, counting denied ones
 * from a fixed list, and a set of explanatory dialogs. Each dialog offers to open the system app
 * settings through IntentUtil.gotoAllAppsSetting. Several dialogs take an OnPermissionRequestFail
 * callback that fires when the user leaves the dialog, so the caller can abandon the feature. A
 * static SparseArray maps request codes to methods found by reflection, and a static timestamp
 * gates the camera dialog.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.snap.R;
import com.unistrong.yang.zb_permission.ZbPermissionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 运行时权限机制
 */

public class PermissionUtil {

    /**
     * Request code for the camera permission, and the key of its entry in PermissionMethodArr.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST = 101;

    /**
     * Public, mutable map from request code to a reflected Method, filled once in the static block
     * below.
     */
    public static SparseArray<Method> PermissionMethodArr = new SparseArray<>();

    static {

        try {
            // Looks up IntentUtil.gotoCamera(Activity) by reflection. If the lookup fails, the
            // exception is printed and the array holds no entry for this code.
            PermissionMethodArr.put(CAMERA_PERMISSIONS_REQUEST, Class.forName("com.neusoft.snap.utils.IntentUtil").getMethod("gotoCamera", Activity.class));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback for callers that must stop or roll back when the user leaves a permission dialog or
     * is sent to settings.
     */
    public interface OnPermissionRequestFail {
        void permissionRequestFail();
    }

    /**
     * 判断是否有权限
     */
    public static boolean isPermissionGranted(Context ctx, String permission) {
        boolean result = true;
        // Below Android 6.0, permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ((ContextCompat.checkSelfPermission(ctx, permission)
                    == PackageManager.PERMISSION_GRANTED) ? true : false);
        }
        return result;
    }

    /**
     * 请求单个权限
     *
     * @param activity
     * @param permssionName
     * @param requestCode
     */
    public static void requestPermission(final Activity activity, String permssionName, final int requestCode) {
        // The system answers asynchronously in the activity's onRequestPermissionsResult, with the
        // same requestCode.
        ActivityCompat.requestPermissions(activity,
                new String[]{permssionName},
                requestCode);
    }

    /**
     * Timestamp in milliseconds read by checkCamera. It is public and set outside this class.
     */
    public static long s_Camera_Time = 0;
    /**
     * Window in milliseconds used by checkCamera.
     */
    public static final int CAMREA_TIME_INTERVAL = 50;

    public static void checkCamera(final Activity activity) {

        // Shows the dialog only when called within 50 ms of s_Camera_Time. With the initial value
        // 0, the difference is the whole current epoch time, so nothing shows until s_Camera_Time
        // is set to a recent time.
        if (System.currentTimeMillis() - s_Camera_Time <= CAMREA_TIME_INTERVAL) {
            SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
            confirmDialog.setContentTextGravity(Gravity.CENTER);
            confirmDialog.setContent(R.string.permission_camera);
            confirmDialog.setOkButtonText(R.string.permission_go_to_set);
            confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.gotoAllAppsSetting(activity);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Both buttons fire the callback, and OK opens app settings first. A null callback is allowed.
     */
    public static void checkVoice(final Activity activity, final OnPermissionRequestFail onPermissionRequestFail) {
        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_voice);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.show();
    }

    //地理位置
    public static void checkLocation(final Activity activity, final OnPermissionRequestFail onPermissionRequestFail) {
        // Same buttons and callback behavior as checkVoice, with the location message.
        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_location);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.show();
    }

    //通讯录
    public static void checkContact(final Activity activity, final OnPermissionRequestFail onPermissionRequestFail) {
        // Same buttons and callback behavior as checkVoice, with the contacts message.
        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_contact);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Offers only the OK path to settings and reports no callback.
     */
    public static void checkVideo(final Activity activity) {

        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_video);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
            }
        });
        confirmDialog.show();

    }

    //弹出视频通话提示
    public static void checkAudioAndVideo(final Activity activity, final OnPermissionRequestFail onPermissionRequestFail) {

        // Same buttons and callback behavior as checkVoice, with the combined audio and video
        // message.
        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_audio_video);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.show();

    }

    /**
     * Unlike checkVoice, OK here opens settings without firing the callback; only cancel reports
     * failure.
     */
    public static void checkQRCode(final Activity activity, final OnPermissionRequestFail onPermissionRequestFail) {

        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_qrcode);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
            }
        });
        confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPermissionRequestFail != null) {
                    onPermissionRequestFail.permissionRequestFail();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Like checkVideo, this has a single OK action to settings and no callback.
     */
    public static void checkStorage(final Activity activity) {

        SnapConfirmDialog confirmDialog = new SnapConfirmDialog(activity);
        confirmDialog.setContentTextGravity(Gravity.CENTER);
        confirmDialog.setContent(R.string.permission_storage);
        confirmDialog.setOkButtonText(R.string.permission_go_to_set);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoAllAppsSetting(activity);
            }
        });
        confirmDialog.show();

    }


    /**
     * 检查禁止的权限数量
     *
     * @param activity
     * @return 禁止的权限数量
     */
    public static int getDeniedPermissionNum(final Activity activity) {

        // 24 permissions, grouped as calendar, camera, contacts, location, microphone, phone,
        // sensors, SMS and storage.
        String[] permissions = {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",

                "android.permission.CAMERA",

                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS",

                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",

                "android.permission.RECORD_AUDIO",

                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.READ_CALL_LOG",
                "android.permission.WRITE_CALL_LOG",
                "com.android.voicemail.permission.ADD_VOICEMAIL",
                "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS",

                "android.permission.BODY_SENSORS",

                "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_WAP_PUSH",
                "android.permission.RECEIVE_MMS",

                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
        };

        // Returns the size of the list that ZbPermissionUtils.findDeniedPermissions gives back for
        // these permissions, so 0 means it reported none denied.
        List<String> deniedPermissions = ZbPermissionUtils.findDeniedPermissions(activity, permissions);//检查禁止的权限

        return deniedPermissions.size();

    }


}
