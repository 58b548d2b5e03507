/*
 * Launch screen that asks for storage and then phone-state permission. After a one-second delay it
 * routes to the start page on first launch, or otherwise to the main tab. Routing goes through the
 * static MyHandler, which holds the activity weakly and drops messages once it is gone. initData
 * clears the main-loaded flag that MainTabActivity later sets and requests fresh config; for
 * auto-login it also refreshes user info. isVersionChanged compares the installed version with the
 * one stored in the same neusoft-start preferences and records it.
 */
package com.neusoft.snap.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.vo.LastLoginInfo;
import com.unistrong.yang.zb_permission.Permission;
import com.unistrong.yang.zb_permission.ZbPermission;

import java.lang.ref.WeakReference;

public class SplashActivity extends NmafFragmentActivity {
    private static final int autoLogiDdelayMsec = 1 * 1000;
    /**
     * Delay of 1000 ms before each routing message is handled.
     */
    private static final int delayMSec=1*1000;

    /**
     * Message codes handled by MyHandler.
     */
    final private static int GO_LOGIN = 100;
    final private static int GO_START_PAGE = 200;
    final private static int GO_MAIN_PAGE = 300;
    private MyHandler mHandler = new MyHandler(this);
    public static final boolean displayAdvertFlag = false;
    /**
     * Static with a WeakReference, so a pending delayed message does not keep the splash activity
     * alive; if the activity has been collected, the message is ignored.
     */
    static class MyHandler extends Handler{
        WeakReference<Activity> mActivityReference;
        public MyHandler(Activity activity){
            mActivityReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = mActivityReference.get();
            if(activity != null){
                switch (msg.what) {
                    // GO_LOGIN has no break, so it falls through, also opens the main tab and
                    // finishes.
                    case GO_LOGIN:

                    case GO_MAIN_PAGE:
                        // Each route finishes the splash so back does not return to it.
                        ContactUtils.goToMainTabActivity(activity);
                        activity.finish();
                        break;

                    case GO_START_PAGE:
                        activity.startActivity(new Intent(activity, StartPageActivity.class));
                        activity.finish();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        checkNecessaryPermission();
    }

    // 必要权限的检测：存储权限、读取手机状态权限
    private void checkNecessaryPermission(){
        // Requests are chained: phone state is asked only after storage is granted, and initData
        // runs only after both. A denial at either step shows the denied dialog with that
        // permission's description.
        ZbPermission.with(getActivity())
                .permissions(Permission.STORAGE)
                .request(new ZbPermission.ZbPermissionCallback() {
                    @Override
                    public void permissionSuccess(int requestCode) {
                        ZbPermission.with(getActivity())
                                .permissions("android.permission.READ_PHONE_STATE")
                                .request(new ZbPermission.ZbPermissionCallback() {
                                    @Override
                                    public void permissionSuccess(int requestCode) {
                                        initData();
                                    }

                                    @Override
                                    public void permissionFail(int requestCode) {
                                        showPermissionDeniedDlg(getString(R.string.permission_phone_status_des), true);
                                    }
                                });
                    }

                    @Override
                    public void permissionFail(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_storage_des), true);
                    }
                });

    }

    /**
     * 初始化数据，并根据启动状态跳转至引导页、主页或登录流程
     */
    private void initData(){
        // Reset here; MainTabActivity sets it true once the main screen loads.
        SharePreUtil.getInstance().setIsMainLoad(false);
        // Config refresh is requested with a null callback and does not hold up routing.
        UserProfileManager.getInstance().updateConfigInfoFromServer(null);
        boolean isFirstStart = isGotoStartPage();
        if (isFirstStart) {
            mHandler.sendEmptyMessageDelayed(GO_START_PAGE, delayMSec);
        } else {
            LastLoginInfo lastLoginInfo = UserProfileManager.getInstance()
                    .getLastLoginInfo();
            // Auto-login refreshes cached user info, then goes to the main tab; otherwise GO_LOGIN
            // is sent, which the handler routes the same way.
            if (lastLoginInfo.isAutoLogin()) {
                // 自动登录需要刷新用户缓存信息
                UserProfileManager.getInstance().updateUserInfoFromServer(null);
                mHandler.sendEmptyMessageDelayed(GO_MAIN_PAGE, delayMSec);
            } else {
                mHandler.sendEmptyMessageDelayed(GO_LOGIN, delayMSec);

            }
        }
    }

    private boolean isGotoStartPage() {
        SharedPreferences sharedPreferenceStart = getSharedPreferences("neusoft-start", MODE_PRIVATE);
        // A missing key defaults to true, so every launch counts as first until start is stored
        // false.
        if (sharedPreferenceStart.getBoolean("start", true)) {
            return true;
        }
        return false;
    }


    /**
     * Returns true and stores the current code and name when either differs from what
     * neusoft-start holds. On first run the stored code defaults to -888, so it counts as changed.
     * If package info can't be read, it returns false and writes nothing.
     */
    public boolean isVersionChanged() {
        boolean bChanged = false;
        PackageInfo pinfo = null;
        PackageManager pm = getPackageManager();
        try {
            pinfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferenceStart = getSharedPreferences("neusoft-start", MODE_PRIVATE);
        if (pinfo != null) {
            if (pinfo.versionCode != sharedPreferenceStart.getInt("version", -888) ||
                    !pinfo.versionName.equals(sharedPreferenceStart.getString("versionName", ""))) {
                bChanged = true;
                SharedPreferences.Editor editor = sharedPreferenceStart.edit();
                editor.putInt("version", pinfo.versionCode);
                editor.putString("versionName", pinfo.versionName);
                // commit writes synchronously and returns only after saving.
                editor.commit();
            }
        }

        return bChanged;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
