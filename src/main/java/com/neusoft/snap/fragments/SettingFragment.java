/*
 * Builds the settings screen, whose rows open sub-screens, run an app update check, or log out
 * after a confirmation dialog. A private inner view holder finds the views, handles their clicks
 * and lazily builds the logout dialog, whose OK button calls back into the fragment's
 * logoutRequest. Logout asks the SDK to sign out and then runs the same local cleanup whether that
 * call succeeds or fails. The cleanup uses the two DAOs created in onCreateView, so it depends on
 * the view having been created first.
 */
package com.neusoft.snap.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.UpdateManager;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactsDao;
import com.neusoft.snap.db.dao.GroupsDao;
import com.neusoft.snap.security.screenlock.fingerprint.UserSecuritySettingFragment;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.badge.ShortcutBadger;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 设置界面
 */
public class SettingFragment extends NmafBaseFragment {
    
    /**
     * Holds the screen's views and click handling; it is filled by init in onCreateView and
     * releases its dialog in onDestroy.
     */
    final SettingViews views = new SettingViews();
    
    /**
     * Used only during logout cleanup, to wipe the locally stored group table.
     */
    private GroupsDao mGroupsDao;
    
    /**
     * Used only during logout cleanup, to wipe the locally stored contact table.
     */
    private ContactsDao mContactsDao;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must run before any click can arrive, since it is what registers the listeners.
        views.init(v);
        // The group DAO is built from the application context, while the contact DAO below uses
        // the hosting activity.
        mGroupsDao = new GroupsDao(SnapApplication.context);
        mContactsDao = new ContactsDao(getActivity());
        return v;
    }
    
    private void setSreenLockStateText() {
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // Dismisses a still-visible logout dialog before the fragment goes away, so its window is
        // not left attached to a departing activity.
        views.onDestroy();
        super.onDestroy();
    }
    
    /**
     * Acts as the single click listener for every settings row and dispatches on the clicked
     * view's id.
     */
    private class SettingViews implements android.view.View.OnClickListener {
        /**
         * 根布局
         */
        View rootView;
        
        /**
         * 标题栏
         */
        SnapTitleBar titleBar;
        /**
         * 退出
         */
        View vLogout;
        /**
         * 消息通知设置
         */
        View rowMsgNotify;
        /**
         * 隐私设置
         **/
        View rowPrivacySetting;
        /**
         * 指纹设置
         **/
        View mRowFingerPrint;
        
        /**
         * 更新
         */
        View rowUpdateApp;
        
        /**
         * app当前版本号
         */
        TextView tvAppCurrentVersion;
        
        /**
         * Created on first use and set back to null in onDestroy.
         */
        SnapConfirmDialog confirmDlgLogout;
        
        /**
         * Reuses one dialog across repeated logout taps; after onDestroy has cleared it, the next
         * call builds a fresh one.
         */
        SnapConfirmDialog getConfirmDlgLogout() {
            if (confirmDlgLogout == null) {
                confirmDlgLogout = new SnapConfirmDialog(getActivity());
                confirmDlgLogout.setContent(R.string.confirm_logout);
                confirmDlgLogout.setOkButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutRequest();
                    }
                });
            }
            return confirmDlgLogout;
        }
        
        /**
         * Every id looked up here must exist in the inflated layout, otherwise the following
         * setOnClickListener call throws a NullPointerException.
         */
        public void init(View rootView) {
            this.rootView = rootView;
            titleBar = (SnapTitleBar) rootView.findViewById(R.id.title_bar);
            
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back control finishes the whole host activity rather than popping this
                    // fragment.
                    getActivity().finish();
                }
            });

            vLogout = rootView.findViewById(R.id.logout);
            vLogout.setOnClickListener(this);
            
            rowMsgNotify = rootView.findViewById(R.id.row_msgNotify);
            rowMsgNotify.setOnClickListener(this);
            
            rowPrivacySetting = rootView.findViewById(R.id.row_privacy_setting);
            rowPrivacySetting.setOnClickListener(this);
            
            rowUpdateApp = rootView.findViewById(R.id.row_updateApp);
            rowUpdateApp.setOnClickListener(this);
            tvAppCurrentVersion = (TextView)rootView.findViewById(R.id.tv_app_current_version);
            // Formats the installed version name into the version string resource.
            tvAppCurrentVersion.setText(getString(R.string.app_current_version,
                    SnapUtils.getCurAppVersionName(getActivity())));

            mRowFingerPrint = rootView.findViewById(R.id.row_finger_print_setting);
            mRowFingerPrint.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ids not matched by any branch fall through and are ignored.
            int id = v.getId();
            if (id == R.id.logout) {
                getConfirmDlgLogout().show();

            } else if (id == R.id.row_msgNotify) {
                ContactUtils.openFragment(getActivity(), SettingNotificationFragment.class, null);
            } else if (id == R.id.row_privacy_setting) {
                ContactUtils.openFragment(getActivity(), PrivacyFragment.class, null);
            } else if (id == R.id.row_updateApp) {
                //检测更新
                final UpdateManager manager = new UpdateManager(getActivity());
                // onStart and onFinish disable the update row while a check runs, so a second tap
                // cannot start a concurrent check.
                manager.checkUpdateInfo(false, new UpdateManager.UpdateListener() {
                    @Override
                    public void needUpdate(String desc, String versonNo, String downloadUri) {
                        manager.showNoticeDialog(desc, downloadUri, false);
                    }

                    @Override
                    public void noNeedUpdate() {
                        SnapToast.showToast(SettingFragment.this.getActivity(), R.string.soft_no_need_update);
                    }

                    @Override
                    public void onError() {
                        SnapToast.showToast(SettingFragment.this.getActivity(), R.string.soft_update_error);
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                        SettingViews.this.rowUpdateApp.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                        SettingViews.this.rowUpdateApp.setEnabled(true);
                    }
                });
            } else if(id == R.id.row_finger_print_setting) {
                ContactUtils.openFragment(getActivity(), UserSecuritySettingFragment.class, null);
            }

        }

        public void onDestroy() {
            if (confirmDlgLogout != null) {
                if (confirmDlgLogout.isShowing()) {
                    confirmDlgLogout.dismiss();
                }
                confirmDlgLogout = null;
            }
            
        }
        
    }
    
    /**
     * Shows the loading indicator; both callbacks run the same cleanup, so the user is logged out
     * locally even if the server call fails.
     */
    private void logoutRequest() {
        showLoading();
        SnapSdkMain.getInstance().logout(new SnapCallBack() {
            
            @Override
            public void onSuccess(Object data) {
                doAfterLogout();
            }
            
            @Override
            public void onError(int code, String error) {
                doAfterLogout();
            }
        });
    }
    
    /**
     * Resets the config flags, clears the app badge and notifications, drops local user data and
     * both tables, closes the database, then opens the login page and exits.
     */
    private void doAfterLogout() {
        hideLoading();
        // Sets three flags in the "config" preferences to true; commit writes synchronously, so
        // they are on disk before the app exits below.
        SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        editor.commit();
        // 删除应用角标数量
        ShortcutBadger.applyCount(SnapApplication.getApplication(),null,0);
        // 清空小米通知栏信息
        if(Build.MANUFACTURER.equals("Xiaomi")){
            MiPushClient.clearNotification(getActivity());
        }
        SnapSdkMain.getInstance().doLocalLogoutUser();

        mGroupsDao.deleteAll();
        mContactsDao.deleteAll();
        SnapDBManager.getInstance(SnapApplication.getApplication()).close();
        // The login page is opened before AppExit tears down the app's activities.
        ContactUtils.goToLoginPage(getActivity());

        NMafAppManager.getAppManager().AppExit(getContext(), true);
    }
}
