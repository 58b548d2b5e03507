// Stand-in for zb_permission's ZbPermission (not served by any registry): asks for permissions through the Android
// permission API and calls back once the activity passes on the answer (onRequestPermissionsResult).
package com.unistrong.yang.zb_permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.List;

public class ZbPermission {
    private static final SparseArray<ZbPermissionCallback> PENDING = new SparseArray<>();
    private static int sNextRequestCode = 1;

    private final Activity activity;
    private String[] permissions = new String[0];

    private ZbPermission(Activity activity) {
        this.activity = activity;
    }

    public static ZbPermission with(Activity activity) {
        return new ZbPermission(activity);
    }

    public ZbPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Calls back at once when every permission is held, otherwise after the user answered. */
    public void request(ZbPermissionCallback callback) {
        int requestCode = sNextRequestCode++ & 0xff;
        List<String> denied = ZbPermissionUtils.findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            callback.permissionSuccess(requestCode);
        } else {
            PENDING.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ZbPermissionCallback callback = PENDING.get(requestCode);
        if (callback == null) {
            return;
        }
        PENDING.remove(requestCode);
        // An empty answer means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionSuccess(requestCode);
        } else {
            callback.permissionFail(requestCode);
        }
    }

    public interface ZbPermissionCallback {
        void permissionSuccess(int requestCode);

        void permissionFail(int requestCode);
    }
}
