/*
 * Reacts to screen-off and unlock broadcasts by dropping or restoring the IM connection. onReceive
 * first returns early when IM is not logged in and ImProvider has no registered handlers. On
 * screen off it closes an open connection. On unlock it checks on a background thread whether the
 * app is in the foreground before reconnecting.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.snap.utils.SnapUtils;

/**
 * FileName: ScreenOnOffReceiver.java 
 * <p/>
 * I.关锁屏自动重连类
 * <p/>
 * II. 解锁：App在前台时重连IM。
 * III. 关屏：断开IM连接。
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {            
        //未登录且未注册Handler时，不作任何处理
        Log.i("snap_im", "ScreenOnOffReceiver.onReceive() action=" + intent.getAction());
        // Returns only when both conditions hold, so either a logged-in user or registered
        // handlers lets the broadcast through.
        if(!ImHelper.isImLogined() && !ImProvider.getInstance().isRegisteredHandlers()) {
            Log.i("snap_im", "ScreenOnOffReceiver.onReceive() ImLogined==false or " +
                    "ImProvider No register handlers,then no need handle the reconnect im!");
            return;
        }
        if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // 关屏IM处理
            if (ImHelper.isImConnected()) {
                ImHelper.closeImConnection();
            }
        } else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // 解锁IM处理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The foreground check and the reconnect run on a new thread rather than
                    // inside onReceive itself.
                    Log.d("snap_im", "test2:"+SnapUtils.isAppOnForeground(context));
                    if(SnapUtils.isAppOnForeground(context)){
                        // Reconnects only when no attempt is in progress, the user is logged in
                        // and no connection is open, so an unlock while connecting or connected
                        // does nothing.
                        if(!ImHelper.isImConnecting() && ImHelper.isImLogined() && !ImHelper.isImConnected()){
                            ImHelper.connectToIm();
                        }
                    }
                 }
            }).start();
        }
    }

}
