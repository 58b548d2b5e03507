/*
 * A base FragmentActivity that the app's screens extend, tying each screen's lifecycle to an
 * IMActivityListener and to an app-wide lock, permission and event flow. onCreate builds the
 * listener that onStop, onResume, onActivityResult and onDestroy call without a null check, so
 * onCreate must run before any of them. When UIEventManager accepts the class, onCreate registers
 * a UIEventDispatcher, and the @UIEventHandler methods react to offline, screenshot and conference
 * events, but only on the activity NMafAppManager reports as current. onStop and onPause set
 * mFromBackground when the app leaves the foreground or the screen turns off, and the next
 * onResume turns that flag into a fingerprint or screen-lock unlock dialog. Tip, loading and
 * permission dialogs are kept in fields and reused, so every call overwrites their content and
 * listeners.
 */
package com.neusoft.nmaf.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.nmaf.common.IMActivityListener;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUnlockDialog;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUtil;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.security.screenlock.view.UnlockScreenDialog;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;
import com.unistrong.yang.zb_permission.ZbPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NmafFragmentActivity extends FragmentActivity {

    /**
     * Created in onCreate and set to null in onDestroy; the show and hide helpers check for null,
     * so calls after destruction do nothing.
     */
    protected SnapLoadingDialog dlgLoading = null;
    /**
     * Reused for every invitation; its button texts are set only when it is first built, while
     * content and listeners are reset on each event.
     */
    private SnapConfirmDialog conferenceDialog = null;
    /**
     * Shared by the three tip-dialog methods; each call replaces content, cancelability and the OK
     * listener, so the most recent caller's settings apply.
     */
    private SnapAlertDialog dlgAlert = null;
    private SnapConfirmDialog mPermissionDeniedDlg = null;
    private SnapAlertDialog offlineDialog = null; //被强制下线提示对话框
    /**
     * Stays null when UIEventManager does not accept this class, and onDestroy unregisters it only
     * when it is set.
     */
    protected UIEventDispatcher uiEventDispatcher = null;
    /**
     * Set by onStop and dealScreenOff, then read and cleared by showUnlockScreen on the next
     * resume, so one background trip causes one unlock prompt.
     */
    protected boolean mFromBackground; /**解锁标识，是否再后台*/
    private IMActivityListener mIMActivityListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, compare the denied-permission count saved in onSaveInstanceState with the
        // current one. For example, saved 0 and now 1 means a permission was revoked while the
        // process was gone, so the app goes back to the splash screen. The rest of onCreate still
        // runs afterwards.
        if(savedInstanceState != null){
            int oldDeniedPermissionNum = savedInstanceState.getInt("deniedPermissionNum", 0);
            int newDeniedPermissionNum = PermissionUtil.getDeniedPermissionNum(getActivity());
            if(newDeniedPermissionNum > oldDeniedPermissionNum){
                IntentUtil.gotoSplashAcitity(getActivity());
            }
        }
        // The dispatcher is registered for the event types it reports itself; onDestroy must
        // unregister it so the manager stops sending events to a dead activity.
        if (UIEventManager.getInstance().canHandleUIEvent(this.getClass())) {
            uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(uiEventDispatcher.getEventTypes(),
                    uiEventDispatcher);
        }
        dlgLoading = new SnapLoadingDialog(getActivity());
        // Built only if absent, then handed the saved state so it can restore its own data.
        if (mIMActivityListener == null) {
            mIMActivityListener = new IMActivityListener(this);
        }
        mIMActivityListener.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Returns this, so anonymous listeners in this class can reach the activity without the
     * outer-class qualifier.
     */
    public Activity getActivity() {
        return this;
    }

    // 退出页面
    public final void back() {
        finish();
    }

    /**
     * 界面切换处理
     */
    @Override
    public void finish() {
        // The listener hears about the exit before the platform finishes the activity; the null
        // check covers finish() being called after onDestroy has released the listener.
        if (mIMActivityListener != null) {
            mIMActivityListener.finish();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }


    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the window goes away, and the field is cleared so
        // later show or hide calls are skipped.
        if (dlgLoading != null) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }

        if (uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(uiEventDispatcher);
            uiEventDispatcher = null;
        }

        // The listener is released here, which is why finish() and startActivityForResult check it
        // for null.
        mIMActivityListener.onDestroy();
        mIMActivityListener = null;

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // 在onStop阶段调用mIMActivityListener的onStop方法
        mIMActivityListener.onStop();
        //应用进入后台时做标记，返回前台时显示解锁页面
        if (!isAppOnForeground()) {
            // isAppOnForeground is checked during onStop, so moving to another screen of this app
            // keeps the process in the foreground and sets no flag. Pressing Home or switching
            // apps sets it. Fingerprint listening is stopped while the app is in the background;
            // the dialog stays, and on return judgeFingerPrintExists starts authentication again.
            mFromBackground = true;
            //判断指纹弹窗是否显示
            if(FingerPrintUnlockDialog.getsInstance() != null && FingerPrintUnlockDialog.getsInstance().isShowing()){
                FingerPrintUtil.cancel();
            }
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**判断是否应该加载解锁页面*/
        showUnlockScreen();

        //调用mIMActivityListener的onResume方法
        mIMActivityListener.onResume();

        // Every resume clears all notifications posted by the app.
        SnapUtils.cancelAllNotifications();
        //收集ci数据
        CIUtil.onResume(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The listener sees the request first, and the null check covers calls made after
        // onDestroy.
        if (mIMActivityListener != null) {
            mIMActivityListener.startActivityForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIMActivityListener.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 显示对话框
    public void showLoading() {
        // Does nothing once onDestroy has cleared the dialog.
        if (dlgLoading != null) {
            dlgLoading.show();
        }
    }

    /**
     * The non-cancelable flags stay on the shared dialog, so later showLoading calls also show it
     * as non-cancelable.
     */
    public void showLoadingCanNotCelable() {
        if (dlgLoading != null) {
            dlgLoading.setCancelable(false);
            dlgLoading.setCanceledOnTouchOutside(false);
            dlgLoading.show();
        }
    }

    // 隐藏对话框
    public void hideLoading() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }

    /**
     * On API levels 12 to 18, View.GONE is passed as the visibility flags. From API 19, the
     * navigation bar and status bar are hidden with the sticky immersive flag, so a swipe brings
     * them back only for a moment. At API 11 and below nothing changes.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按钮
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * If this activity is not the current one, it simply finishes without showing anything.
     * Otherwise the alert can be closed with back or an outside tap, which leaves the activity
     * open; only the OK button finishes it.
     */
    protected void showTipDialog(String contentText) {
        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            finish();
        } else {
            if(dlgAlert == null) {
                dlgAlert = new SnapAlertDialog(getActivity());
            }
            dlgAlert.setContent(contentText);
            dlgAlert.setCancelable(true);
            dlgAlert.setCanceledOnTouchOutside(true);
            dlgAlert.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * Same as showTipDialog, but the alert cannot be dismissed by back or an outside tap, so OK,
     * which finishes the activity, is the only way out.
     */
    protected void showTipCannotCancelDialog(String contentText) {
        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            finish();
        } else {
            if(dlgAlert == null) {
                dlgAlert = new SnapAlertDialog(getActivity());
            }
            dlgAlert.setContent(contentText);
            dlgAlert.setCancelable(false);
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * Same as showTipCannotCancelDialog, except that OK dismisses the alert before finishing, so
     * the dialog is not left attached to the finishing window.
     */
    protected void showGroupChangeInfoDialog(String contentText) {
        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            finish();
        } else {
            if(dlgAlert == null) {
                dlgAlert = new SnapAlertDialog(getActivity());
            }
            dlgAlert.setContent(contentText);
            dlgAlert.setCancelable(false);
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgAlert.dismiss();
                    finish();
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * Reports whether the support FragmentManager is destroyed, which also covers the time after
     * onDestroy.
     */
    public boolean isDestoryedActivity() {
        return getSupportFragmentManager().isDestroyed();
    }

    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(UIEvent uiEvent) {
        // Every registered activity writes a marker file named offline_log, then the current time
        // in yyyy_MM_dd-HH_mm_ss form, then .txt, even if it does not go on to handle the event.
        File dir = FilePathConstant.getLogFilePath();
        if(!dir.exists()){
            dir.mkdirs();
        }
        File crashFile = new File(dir,new StringBuffer().append("offline_log").append(TimeUtils.getCurrentTime("yyyy_MM_dd-HH_mm_ss")).append(".txt").toString());
        StringBuffer sb = new StringBuffer();
        sb.append("OfflineMsg");
        MyFileUtils.saveTxtFile(crashFile,sb.toString());
        // Only the current activity logs out. If IM is already logged out it returns, so a
        // repeated offline event does not repeat the logout or show a second dialog.
        if (NMafAppManager.getAppManager().currentActivity() == getActivity()) {
            if (!ImHelper.isImLogined()){
                return;
            }
            // 本地登出
            SnapSdkMain.getInstance().doLocalLogoutUser();
            ImHelper.setIsLogin(false);
            //用户登出 关闭后台数据库的链接
            SnapDBManager.getInstance(SnapApplication.getApplication()).close();
            // After a forced logout, fingerprint and screen lock are turned off and the first-time
            // screen-lock setup flag is set again.
            FingerPrintUtil.setFingerPrintState(false);
            FingerPrintUtil.setScreenLockState(false);
            FingerPrintUtil.setFirstSetScreenLockState(true);
            if(offlineDialog == null) {
                offlineDialog = new SnapAlertDialog(getActivity());
            }
            offlineDialog.setCancelable(false);
            offlineDialog.setCanceledOnTouchOutside(false);
            // String.format fills the resource's placeholder with the current time in yyyy-MM-dd
            // HH:mm:ss form.
            String offlineMsg = getResources().getString(R.string.offline_msg);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String strDate = formatter.format(curDate);
            offlineMsg = String.format(offlineMsg, strDate);
            offlineDialog.setContent(offlineMsg);
            offlineDialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                    if (getActivity()==null){
                        return;
                    }
                    // Opens the login page first, then has the app manager close the app's
                    // activities, then finishes this one.
                    ContactUtils.goToLoginPage(getActivity());
                    NMafAppManager.getAppManager().AppExit(getActivity(), true);
                    finish();
                }
            });
            if (!offlineDialog.isShowing()) {
                offlineDialog.show();
            }
        }
    }

    @UIEventHandler(UIEventType.SrceenShotMsg)
    public void handleSrceenShotMsg(UIEvent uiEvent) {
        // Unlike the other dialogs, a new alert is built for each screenshot event and kept in no
        // field, so several of them can stack up.
        final String msg = uiEvent.getString("message");
        if (NMafAppManager.getAppManager().currentActivity() == getActivity()) {
            SnapAlertDialog mScreenShotDlg = new SnapAlertDialog(this.getActivity());
            mScreenShotDlg.setContent(msg);
            mScreenShotDlg.setCancelable(true);
            mScreenShotDlg.setCanceledOnTouchOutside(true);
            // OK sends a confirmation GET; both response callbacks only call super, so the result
            // does not change what the user sees.
            mScreenShotDlg.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通知服务器，已确认接收
                    ImHelper.getImHttpClient().get(UrlConstant.getScreenShotConfirmUrl(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e, content);
                        }
                    });
                }
            });
            if (!mScreenShotDlg.isShowing()) {
                mScreenShotDlg.show();
            }
        }
    }

    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(UIEvent uiEvent) {
        final String conferenceId = uiEvent.getString("conferenceId");
        String inviterName = conferenceId;
        // The name shown in the invitation is the conference id with its last six characters
        // dropped, so "abc123456" shows as "abc". A null id or one shorter than six characters is
        // left as it is; the null check below then skips a null or empty id.
        if (inviterName != null && inviterName.length() >= 6) {
            inviterName = inviterName.substring(0,inviterName.length()-6);
        }

        // The invitation text is set only for the voice and video types.
        final String conferenceType = uiEvent.getString("conferenceType");

        if (NMafAppManager.getAppManager().currentActivity() == getActivity()) {
            if(conferenceId != null && !conferenceId.equals("")){
                if(conferenceDialog == null) {
                    conferenceDialog = new SnapConfirmDialog(getActivity());
                    conferenceDialog.setOkButtonText(getString(R.string.confrence_accept));
                    conferenceDialog.setCancelButtonText(getString(R.string.confrence_ignore));
                }
                conferenceDialog.setCancelable(true);
                conferenceDialog.setCanceledOnTouchOutside(true);
                if("voice".equals(conferenceType)){
                    conferenceDialog.setContent(inviterName + "邀请您加入电话会议");
                }else if("video".equals(conferenceType)) {
                    conferenceDialog.setContent(inviterName + "邀请您加入视频会议");
                }

                // Accepting dismisses the dialog, sends the same notice URL that ignoring sends,
                // and starts a ChannelActivity with the call type and the conference id as the
                // channel.
                conferenceDialog.setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        conferenceDialog.dismiss();
                        //通知服务器，已确认接收
                        ImHelper.getImHttpClient().get(UrlConstant.getCancleConfrenceMsgUrl(), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                super.onSuccess(statusCode, response);
                            }

                            @Override
                            public void onFailure(Throwable e, String content) {
                                super.onFailure(e, content);
                            }
                        });
                        final Intent intent = new Intent(getActivity(), ChannelActivity.class);
                        if("voice".equals(conferenceType)){
                            intent.putExtra(ChannelActivity.EXTRA_CALLING_TYPE, ChannelActivity.CALLING_TYPE_VOICE);
                        }else if("video".equals(conferenceType)) {
                            intent.putExtra(ChannelActivity.EXTRA_CALLING_TYPE, ChannelActivity.CALLING_TYPE_VIDEO);
                        }
                        intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
                        intent.putExtra("EXTRA_CHANNEL_ID", conferenceId);

                        // The current activity is read again at click time. If it is a
                        // ChannelActivity, this activity finishes and the new call screen starts
                        // 2000 ms later from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK because it is not an activity. Otherwise the call
                        // screen starts directly from this activity.
                        Activity lastCurrentActivity = NMafAppManager.getAppManager().currentActivity();

                        if(lastCurrentActivity.getClass().equals(ChannelActivity.class)){
                            finish();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplication().startActivity(intent);
                                }
                            },2000);
                        }else {
                            startActivity(intent);
                        }
                    }
                });

                // Ignoring only dismisses the dialog and sends the notice to the server; no call
                // screen opens.
                conferenceDialog.setCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //通知服务器，已忽略
                        conferenceDialog.dismiss();
                        ImHelper.getImHttpClient().get(UrlConstant.getCancleConfrenceMsgUrl(), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                super.onSuccess(statusCode, response);
                            }

                            @Override
                            public void onFailure(Throwable e, String content) {
                                super.onFailure(e, content);
                            }
                        });
                    }
                });
                if (!conferenceDialog.isShowing()) {
                    conferenceDialog.show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**判断是否应该显示*/
        dealScreenOff();
        // Runs after the screen-off check in dealScreenOff.
        CIUtil.onPause(this);
    }

    protected void dealScreenOff(){
        Activity activity = getActivity();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A pause with the screen off counts as leaving, even though the app stays in the
        // foreground, so unlocking the phone also brings up the unlock dialog on resume.
        if(!pm.isScreenOn()){
            mFromBackground = true;
            //判断指纹弹窗是否显示
            if(FingerPrintUnlockDialog.getsInstance() != null && FingerPrintUnlockDialog.getsInstance().isShowing()){
                FingerPrintUtil.cancel();
            }
        }
    }

    /**
     * 如果需要解锁，则跳转到解锁页面
     */
    protected void showUnlockScreen(){
        // The flag is cleared before any dialog is shown, so each background trip prompts once.
        // Fingerprint unlock takes priority over the screen-lock pattern. A new dialog is built
        // only when no instance is showing, so repeated resumes do not stack dialogs.
        if(mFromBackground){
            mFromBackground = false;
            boolean showFingerPrint = FingerPrintUtil.hasStartedFingerPrint();
            boolean showSetLockScreen = FingerPrintUtil.hasSetScreenLock();
            if(showFingerPrint){
                if(FingerPrintUnlockDialog.getsInstance() == null ||!FingerPrintUnlockDialog.getsInstance().isShowing()){
                    FingerPrintUnlockDialog fingerUnlockDialog = new FingerPrintUnlockDialog(getActivity());
                    fingerUnlockDialog.show();
                }
                //判断手机是否由指纹且后台是否录入指纹
                judgeFingerPrintExists();
            }else if(showSetLockScreen){
                if(UnlockScreenDialog.getInstance() == null || !UnlockScreenDialog.getInstance().isShowing()){
                    UnlockScreenDialog unlockScreenDialog = new UnlockScreenDialog(getActivity());
                    unlockScreenDialog.show();
                }
            }
        }
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return isForeground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    /**
     * 释放解锁相关页面
     */
    private void dismissScreenLockDialog(){
        // Each of the three lock dialogs is dismissed only if its instance exists and is showing.
        // Fingerprint listening is cancelled before its dialog is dismissed.
        if(UnlockScreenDialog.getInstance() != null && UnlockScreenDialog.getInstance().isShowing()){
            UnlockScreenDialog.getInstance().dismiss();
        }
        if(CreateScreenLockDialog.getInstance() != null && CreateScreenLockDialog.getInstance().isShowing()){
            CreateScreenLockDialog.getInstance().dismiss();
        }
        if(FingerPrintUnlockDialog.getsInstance() != null && FingerPrintUnlockDialog.getsInstance().isShowing()){
            FingerPrintUtil.cancel();
            FingerPrintUnlockDialog.getsInstance().dismiss();
        }
    }

    /**
     * Acts only while the fingerprint dialog is showing. If no fingerprint is enrolled, the
     * dialog's force-logout prompt is shown; otherwise fingerprint authentication starts.
     */
    protected void judgeFingerPrintExists(){
        if(FingerPrintUnlockDialog.getsInstance() == null || !FingerPrintUnlockDialog.getsInstance().isShowing()){
            return;
        }
        if(!FingerPrintUtil.hasGotFingerPrint()){
            FingerPrintUnlockDialog.getsInstance().showForceLogoutDialog();
        }else{
            FingerPrintUnlockDialog.getsInstance().onFingerPrintAuthenticate();
        }
    }

    /**
     * The one-argument form keeps the activity open whichever button is pressed.
     */
    protected void showPermissionDeniedDlg(String permissionDes) {
        showPermissionDeniedDlg(permissionDes, false);
    }

    /**
     * Shown only on the current activity. The dialog and its texts are built once, but the content
     * and both listeners are replaced on each call, so the most recent finishFlag applies. The
     * content is formatted with the app name and permissionDes.
     */
    public void showPermissionDeniedDlg(String permissionDes, final boolean finishFlag) {
        if (NMafAppManager.getAppManager().currentActivity() == getActivity()) {
            if(mPermissionDeniedDlg == null) {
                mPermissionDeniedDlg = new SnapConfirmDialog(getActivity());
                mPermissionDeniedDlg.setOkButtonText(getString(R.string.permission_request_dlg_action));
                mPermissionDeniedDlg.setCancelButtonText("取消");
                mPermissionDeniedDlg.setCancelable(false);
                mPermissionDeniedDlg.setCanceledOnTouchOutside(false);
            }
            mPermissionDeniedDlg.setContent(String.format(getString(R.string.permission_request_dlg_content), getString(R.string.app_name) , permissionDes));
            mPermissionDeniedDlg.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the app settings screen so the user can grant the permission, then
                    // finishes the activity if finishFlag was set.
                    mPermissionDeniedDlg.dismiss();
                    IntentUtil.gotoAllAppsSetting(getActivity());
                    if(finishFlag){
                        finish();
                    }
                }
            });
            mPermissionDeniedDlg.setCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermissionDeniedDlg.dismiss();
                    if(finishFlag){
                        finish();
                    }
                }
            });
            if (!mPermissionDeniedDlg.isShowing()) {
                mPermissionDeniedDlg.show();
            }
        }
    }

    /**
     * Saves the denied-permission count that onCreate compares against when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //记录未获取权限的数量
        outState.putInt("deniedPermissionNum", PermissionUtil.getDeniedPermissionNum(getActivity()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the platform's own handling, the results are passed to ZbPermission, which handles
        // the permission requests made through it.
        ZbPermission.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }
}
