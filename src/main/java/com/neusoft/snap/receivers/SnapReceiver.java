/*
 * Handles connectivity changes and the other broadcasts it receives. A connectivity change is
 * first republished to the UI as a NetworkStatusChanged event carrying a connected flag, whatever
 * the IM state is. After that, unless IM is not logged in and no handlers are registered, every
 * action restarts SnapService with CMD set to RESET. A connectivity change that finds the network
 * up but IM not connected also triggers a cookie check through SnapSdkMain.
 */
package com.neusoft.snap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapService;
import com.neusoft.snap.utils.CheckNetUtil;

/**
 * FileName: SnapReceiver.java
 * <p/>
 * I.网络状态变化通知及IM重连检测接收类
 */
public class SnapReceiver extends BroadcastReceiver {

    private String DESTORY = "com.neusoft.SnapService.Destory";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null intent or action, since the equals calls below would otherwise
        // throw.
        if(intent == null || intent.getAction() == null){
            return;
        }
        
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            final boolean connected =  CheckNetUtil.isNetworkAvailable();
            // This event is sent before the login check, so the UI hears about network changes
            // even when IM is not in use.
            UIEvent event = new UIEvent(UIEventType.NetworkStatusChanged);
            event.putData("connected", connected);
            UIEventManager.getInstance().broadcast(event);
        }
        
        Log.i("snap_im", "SnapReceiver.onReceive() action=" + intent.getAction()
                +CheckNetUtil.isNetworkAvailable());
        if (!ImHelper.isImLogined() && !ImProvider.getInstance().isRegisteredHandlers()) {
            Log.i("snap_im",
                "SnapReceiver.onReceive() ImLogined==false or " +
                        "ImProvider No register handlers,then no need handle the reconnect im!");
            return;
        }
        // Sent for every action that passes the login check, not only for connectivity changes.
        Intent snapService = new Intent(context, SnapService.class);
        snapService.putExtra("CMD", "RESET");
        context.startService(snapService);
        // Network availability is read again here instead of reusing the connected value from
        // above.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 网络可用且IM未连接时，检查Cookie
            if (CheckNetUtil.isNetworkAvailable() && !ImHelper.isImConnected()) {
                SnapSdkMain.getInstance().checkCookie();
            }
        }
    }

}
