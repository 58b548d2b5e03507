/*
 * Serves as the common base for the app's screens, adding IM session tracking, UI event handling,
 * shared dialogs and a screen-lock flow on top of BaseActivity. onCreate registers a
 * UIEventDispatcher with UIEventManager when this subclass can handle UI events, and onDestroy
 * unregisters it. The @UIEventHandler methods react to offline, screenshot and conference events,
 * and each acts only when NMafAppManager reports this activity as the current one. An
 * IMActivityListener built in onCreate receives the lifecycle calls, finish and activity-result
 * traffic. The mFromBackground flag is set by onStop or onPause when the app leaves the foreground
 * or the screen turns off, and onResume consumes it to show a fingerprint or screen-lock unlock
 * dialog.
 */
package com.neusoft.snap.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import com.neusoft.androidlib.BaseActivity;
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
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class SnapBaseActivity extends BaseActivity{

    /**
     * 加载loading对话框
     */
    protected SnapLoadingDialog dlgLoading = null;
    /**
     * Built on the first conference event and reused for later ones; its button texts are set only
     * at that first creation.
     */
    private SnapConfirmDialog conferenceDialog = null;
    /**
     * Shared by showTipDialog, showTipCannotCancelDialog and showGroupChangeInfoDialog; each call
     * overwrites its content, cancel flags and OK listener.
     */
    private SnapAlertDialog dlgAlert = null;
    /**
     * 掉线对话框
     */
    private SnapAlertDialog offlineDialog = null;
    /**
     * Stays null for classes UIEventManager cannot dispatch to, which is why onDestroy checks it
     * before unregistering.
     */
    protected UIEventDispatcher uiEventDispatcher = null;
    private IMActivityListener mIMActivityListener = null;
    /**
     * Set when the app goes to the background or the screen turns off, and cleared by
     * showUnlockScreen on the next resume.
     */
    protected boolean mFromBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册UIEventHandler
        if (UIEventManager.getInstance().canHandleUIEvent(this.getClass())) {
            this.uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(this.uiEventDispatcher.getEventTypes(),
                this.uiEventDispatcher);
        }
        // Created eagerly so showLoading and hideLoading work at any point until onDestroy clears
        // it.
        dlgLoading = new SnapLoadingDialog(getActivity());
        // 记录下Activity
        if (mIMActivityListener == null) {
            mIMActivityListener = new IMActivityListener(this);
        }
        mIMActivityListener.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
    
    public Activity getActivity() {
        return this;
    }

    /**
     * Final, so onBackPressed always ends in finish() and the listener's finish hook runs.
     */
    public final void back() {
        finish();
    }

    @Override
    public void finish() {
        // Null-checked because onDestroy clears the listener, and finish can still be called after
        // that.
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
        // Dismissed before the activity is torn down so the dialog window does not outlive it.
        if (dlgLoading != null) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }
        // 销毁UIEventHandler
        if (this.uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(this.uiEventDispatcher);
            this.uiEventDispatcher = null;
        }
        // Relies on onCreate having created the listener; it is cleared afterwards so the finish
        // override skips it.
        mIMActivityListener.onDestroy();
        mIMActivityListener = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        mIMActivityListener.onStop();
        // The lock is armed only when the whole app has left the foreground, not when moving
        // between its own screens. Any fingerprint authentication behind a visible unlock dialog
        // is cancelled here and restarted by judgeFingerPrintExists on resume.
        if(!isAppOnForeground()){
            mFromBackground = true;
            if((FingerPrintUnlockDialog.getsInstance() != null) && (FingerPrintUnlockDialog.getsInstance().isShowing())){
                FingerPrintUtil.cancel();
            }
        }
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the listener's resume hook so the unlock dialog is up as soon as the screen
        // returns.
        showUnlockScreen();
        mIMActivityListener.onResume();
        SnapUtils.cancelAllNotifications();
        CIUtil.onResume(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Null-checked like finish, since the listener is absent after onDestroy.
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
    
    /**
     * <p>
     * Function: Show loading.<br>
     * </p>
     */
    public void showLoading() {
        if (dlgLoading != null) {
            dlgLoading.show();
        }

    }
    
    /**
     * The non-cancellable flags stay on the shared loading dialog, so later showLoading calls are
     * also non-cancellable.
     */
    public void showLoadingCanNotCelable() {
        if (dlgLoading != null) {
            dlgLoading.setCancelable(false);
            dlgLoading.setCanceledOnTouchOutside(false);
            dlgLoading.show();
        }
    }
    
    
    /**
     * <p>
     * Function: Hide loading.<br>
     * </p>
     */
    public void hideLoading() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }
    
    protected void hideBottomUIMenu() {
        // 隐藏底部菜单栏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    
    /**
     * <p>
     * Function: Show dialog.<br>
     * </p>
     * @param contentText
     */
    protected void showTipDialog(String contentText) {
        // 获得当前的ACTIVITY
        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            finish();
            return;
        }
        
        if (dlgAlert == null) {
            dlgAlert = new SnapAlertDialog(getActivity());
        }
        dlgAlert.setContent(contentText);
        dlgAlert.setCancelable(true);
        dlgAlert.setCanceledOnTouchOutside(true);
        // Confirming the tip closes the whole activity, not just the dialog.
        dlgAlert.setOkButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the dialog is already visible, only its content and listener change and it is not
        // shown a second time.
        if (!dlgAlert.isShowing()) {
            dlgAlert.show();
        }
    }
    
    /**
     * <p>
     * Function: Show dialog can not cancel.<br>
     * </p>
     * @param contentText
     */
    protected void showTipCannotCancelDialog(String contentText) {
        // 获得当前的ACTIVITY
        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            finish();
            return;
        }
        
        if (dlgAlert == null) {
            dlgAlert = new SnapAlertDialog(getActivity());
        }
        dlgAlert.setContent(contentText);
        // Unlike showTipDialog, back and outside touches are ignored, so OK, which finishes the
        // activity, is the only way out.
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
    
    /**
     * <p>
     * Function: Show group change info dialog, can not dismiss.<br>
     * </p>
     * @param contentText
     */
    protected void showGroupChangeInfoDialog(String contentText){
        // 获得当前的ACTIVITY
        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            finish();
            return;
        }
        
        if (dlgAlert == null) {
            dlgAlert = new SnapAlertDialog(getActivity());
        }
        dlgAlert.setContent(contentText);
        dlgAlert.setCancelable(false);
        dlgAlert.setCanceledOnTouchOutside(false);
        dlgAlert.setOkButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismissed before finishing so the shared dialog window is closed before the
                // activity goes away.
                dlgAlert.dismiss();
                finish();
            }
        });
        if (!dlgAlert.isShowing()) {
            dlgAlert.show();
        }
    }

    
    public boolean isDestoryedActivity(){
        // True once the activity's fragment manager has been destroyed, which happens during
        // onDestroy.
        return getSupportFragmentManager().isDestroyed();
    }
    
    
    /**
     * handleOfflineMsg
     * @param uiEvent UIEvent
     */
    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(UIEvent uiEvent) {
        
       // The log file is written before any check, so every activity that receives the event
       // leaves a file, named offline_log plus the time in yyyy_MM_dd-HH_mm_ss form plus .txt.
       File fileParent = FilePathConstant.getLogFilePath();
       if (!fileParent.exists()) {
           fileParent.mkdirs();
       }
       StringBuffer logName = new StringBuffer();
       logName.append("offline_log");
       logName.append(TimeUtils.getCurrentTime("yyyy_MM_dd-HH_mm_ss"));
       logName.append(".txt");
       File file = new  File (fileParent, logName.toString());
       StringBuffer sb = new StringBuffer();
       sb.append("OfflineMsg");
       MyFileUtils.saveTxtFile(file, sb.toString());
        
        // 只在当前显示的 Activity 且已登录时处理掉线
        if (NMafAppManager.getAppManager().currentActivity() != getActivity() || !ImHelper.isImLogined()) {
            return;
        }
        // Ends the local session in order: SDK logout, login flag, database close, then reset of
        // the fingerprint and screen-lock flags so the next login starts without a lock.
        SnapSdkMain.getInstance().doLocalLogoutUser();
        ImHelper.setIsLogin(false);
        SnapDBManager.getInstance(SnapApplication.getApplication()).close();
        FingerPrintUtil.setFingerPrintState(false);
        FingerPrintUtil.setScreenLockState(false);
        FingerPrintUtil.setFirstSetScreenLockState(true);
        if (offlineDialog == null) {
            offlineDialog = new SnapAlertDialog(getActivity());
        }
        // Back and outside touches are ignored, so the user must press OK, which leads to the
        // login page.
        offlineDialog.setCancelable(false);
        offlineDialog.setCanceledOnTouchOutside(false);
        String offlineMsg = getResources().getString(R.string.offline_msg);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
        Date curDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(curDate);
        // The offline_msg resource carries a format slot that receives the current time as
        // yyyy-MM-dd HH:mm:ss.
        offlineMsg = String.format(offlineMsg, strDate);
        offlineDialog.setContent(offlineMsg);
        offlineDialog.setOkButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                offlineDialog.dismiss();
                if (getActivity() != null) {
                    // Opens the login page first, then exits the app's activities through
                    // NMafAppManager, then finishes this one.
                    ContactUtils.goToLoginPage(getActivity());
                    NMafAppManager.getAppManager().AppExit(getActivity(), true);
                    finish();
                }

            }
        });
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }
    
    /**
     * handleSrceenShotMsg
     * @param uiEvent UIEvent
     */
    @UIEventHandler(UIEventType.SrceenShotMsg)
    public void handleSrceenShotMsg(UIEvent uiEvent) {
        
        // Read before the current-activity check, so it is fetched even when the event is ignored.
        final String msg = uiEvent.getString("message");

        if (NMafAppManager.getAppManager().currentActivity() != getActivity()) {
            return;
        }
        // A new dialog is made for each event, unlike the shared tip and offline dialogs.
        SnapAlertDialog  mScreenShotDlg = new SnapAlertDialog(getActivity());
        mScreenShotDlg.setContent(msg);
        mScreenShotDlg.setCancelable(true);
        mScreenShotDlg.setCanceledOnTouchOutside(true);
        mScreenShotDlg.setOkButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) { 
                // Pressing OK sends the screenshot-confirmation GET; the response handlers only
                // pass on to the base class.
                ImHelper.getImHttpClient().get(UrlConstant.getScreenShotConfirmUrl(), new JsonHttpResponseHandler(){
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                    }
                    public void onFailure(Throwable e, String content) {
                        super.onFailure(e, content);
                    };
                    });
            }
        });
        if (!mScreenShotDlg.isShowing()) {
            mScreenShotDlg.show();
        }

    }
    
    /**
     * handleConferenceMsg
     * @param uiEvent UIEvent
     */
    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(UIEvent uiEvent) {
        
        // Empty or missing ids, or events reaching a non-current activity, are dropped before any
        // dialog work.
        final String conferenceId = uiEvent.getString("conferenceId");
        final String conferenceType = uiEvent.getString("conferenceType");
        if (NMafAppManager.getAppManager().currentActivity() != getActivity() || conferenceId == null
            || conferenceId.equals("")) {
            return;
        }
        String userId = conferenceId;
        // The inviter name shown is the id minus its last six characters; a 12-character id yields
        // its first 6.
        userId = userId.substring(0, userId.length() - 6);
                
        if (conferenceDialog == null) {
            conferenceDialog = new SnapConfirmDialog(getActivity());
            conferenceDialog.setOkButtonText(getString(R.string.confrence_accept));
            conferenceDialog.setCancelButtonText(getString(R.string.confrence_ignore));
        }

        conferenceDialog.setCancelable(true);
        conferenceDialog.setCanceledOnTouchOutside(true);

        // For any type other than voice or video, the dialog keeps whatever content it last
        // showed.
        if ("voice".equals(conferenceType)) {
            conferenceDialog.setContent(userId + "邀请您加入电话会议");
        } else if ("video".equals(conferenceType)) {
            conferenceDialog.setContent(userId + "邀请您加入视频会议");
        }

        conferenceDialog.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                conferenceDialog.dismiss();
                // Accept and ignore both send the same cancel-conference GET; accept then opens
                // ChannelActivity.
                ImHelper.getImHttpClient().get(UrlConstant.getCancleConfrenceMsgUrl(),
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e, content);
                        };
                    });

                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                if ("voice".equals(conferenceType)) {
                    // The call type passed to ChannelActivity is 257 for voice and 256 for video;
                    // other types add no call type.
                    intent.putExtra("EXTRA_CALLING_TYPE", 257);
                } else if ("video".equals(conferenceType)) {
                    intent.putExtra("EXTRA_CALLING_TYPE", 256);
                }
                intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
                intent.putExtra("EXTRA_CHANNEL_ID", conferenceId);
                
                Activity lastCurrentActivity = NMafAppManager.getAppManager().currentActivity();
                // If a ChannelActivity is current when accept is pressed, it is finished first and
                // the new one starts 2000 ms later. That start goes through the application
                // context, which needs FLAG_ACTIVITY_NEW_TASK.
                if (lastCurrentActivity.getClass().equals(ChannelActivity.class)) {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
                        }
                    }, 2000);
                } else {
                    startActivity(intent);
                }

            }
        });

        conferenceDialog.setCancelButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                conferenceDialog.dismiss();
                ImHelper.getImHttpClient().get(UrlConstant.getCancleConfrenceMsgUrl(),
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e, content);
                        };
                    });
            }
        });
            
        if (!conferenceDialog.isShowing()) {
                conferenceDialog.show();
        }
            
    }    
    
    @Override
    protected void onPause() {
        super.onPause();
        // Checked on every pause so that turning the screen off also arms the unlock dialog for
        // the next resume.
        dealScreenOff();
        CIUtil.onPause(this);
    }

    protected void dealScreenOff() {
        PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        boolean screenState = pm.isScreenOn();
        
        if(!screenState){ //screen off
            // Same handling as a background move in onStop: arm the lock and cancel a fingerprint
            // check behind a visible unlock dialog.
            mFromBackground = true;
            if((FingerPrintUnlockDialog.getsInstance() != null) && (FingerPrintUnlockDialog.getsInstance().isShowing())){
                FingerPrintUtil.cancel();
            }
        }
    }

    protected void showUnlockScreen() {
        // The flag is cleared first so each return from background shows the unlock dialog at most
        // once.
        if(mFromBackground){
            mFromBackground = false;
            boolean showFingerPrint = FingerPrintUtil.hasStartedFingerPrint();
            boolean showSetLockScreen = FingerPrintUtil.hasSetScreenLock();
            // Fingerprint unlock takes precedence; the screen-lock dialog is used only when
            // fingerprint is off and a screen lock is set. A dialog already showing is not
            // duplicated.
            if(showFingerPrint){
                if((FingerPrintUnlockDialog.getsInstance() == null) || 
                        (!FingerPrintUnlockDialog.getsInstance().isShowing())){
                    FingerPrintUnlockDialog fingerUnlockDialog = new FingerPrintUnlockDialog(getActivity());
                    fingerUnlockDialog.show();
                }
                // Runs even when the fingerprint dialog was already showing, so authentication
                // cancelled on stop or screen-off is restarted.
                judgeFingerPrintExists();
            }else if(showSetLockScreen){
                if((UnlockScreenDialog.getInstance() == null) || 
                    (!UnlockScreenDialog.getInstance().isShowing())){
                    UnlockScreenDialog unlockScreenDialog = new UnlockScreenDialog(getActivity());
                    unlockScreenDialog.show();
                }            
            }
        }
    }
    
    
    public boolean isAppOnForeground() {   
        // Returns a list of application processes that are running on the device   
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);   
        String packageName = getApplicationContext().getPackageName();   
        
        // A null process list is treated as background and returns false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();   
        if (appProcesses == null)   
            return isForeground;   
        
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {   
            // The name of the process that this object is associated with.   
            if (appProcess.processName.equals(packageName)    
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {   
                return true;   
            }   
        }   
        return isForeground;   
      
    }


    /**
     * Closes each lock dialog that is showing; for the fingerprint dialog, authentication is
     * cancelled before the dialog is dismissed.
     */
    private void dismissScreenLockDialog() {
        if((UnlockScreenDialog.getInstance() != null) && UnlockScreenDialog.getInstance().isShowing()){
            UnlockScreenDialog.getInstance().dismiss();
        }
        if((CreateScreenLockDialog.getInstance() != null) && CreateScreenLockDialog.getInstance().isShowing()){
            CreateScreenLockDialog.getInstance().dismiss();
        }
        if((FingerPrintUnlockDialog.getsInstance() != null) && FingerPrintUnlockDialog.getsInstance().isShowing()){
            FingerPrintUtil.cancel();
            FingerPrintUnlockDialog.getsInstance().dismiss();
        }
    }
    
    /**
     * Acts only while the fingerprint dialog is visible: if hasGotFingerPrint is false the dialog
     * shows its force-logout prompt, and otherwise it starts fingerprint authentication.
     */
    protected void judgeFingerPrintExists() {
       if((FingerPrintUnlockDialog.getsInstance() != null) && FingerPrintUnlockDialog.getsInstance().isShowing()){
           if(!FingerPrintUtil.hasGotFingerPrint()){
               FingerPrintUnlockDialog.getsInstance().showForceLogoutDialog();
           }else{
               //finger print authenticate
               FingerPrintUnlockDialog.getsInstance().onFingerPrintAuthenticate();
           }
        }
     }
}
