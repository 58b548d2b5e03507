/*
 * Service that wakes the device on a repeating alarm and reconnects IM on request. onCreate builds
 * a partial wake lock and sets an alarm for SnapTickAlarmReceiver every five minutes.
 * onStartCommand reads the CMD extra and defaults to TICK; TICK takes and drops the lock at once,
 * while RESET takes it and leaves the release to the worker thread in tryResetImConnect. onDestroy
 * releases the lock, cancels the alarm and sends a broadcast saying the service was destroyed.
 */
package com.neusoft.snap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.receivers.SnapTickAlarmReceiver;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapUtils;

/**
 * 应用常驻后台提供服务处理
 *
 */
public class SnapService extends Service{

    /**
     * Static, so the count is shared by all users of the class and lasts as long as the process,
     * not just one service instance.
     */
    public static int unReadMessage = 0;//所有消息的未读的总数

    /**
     * Created in onCreate; the try helpers check for null, so they are harmless before that.
     */
    PowerManager.WakeLock wakeLock;

    protected void tryReleaseWakeLock() {
        if (wakeLock != null) {
            // A reference-counted wake lock throws when released while not held, so release is
            // guarded by isHeld.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    protected void tryAcquireWakeLock() {
        if (wakeLock != null) {
            // Acquiring only when the lock is not held keeps the acquire count at one, so a
            // single release frees it.
            if(!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    protected void setTickAlarm () {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SnapTickAlarmReceiver.class);
        // Request code 0 and an equal explicit intent make this PendingIntent match the one in
        // cancelTickAlarm, which is how cancel finds the alarm.
        PendingIntent tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fires first right away, then every 5 * 60 * 1000 = 300000 ms; RTC_WAKEUP wakes the
        // device for each one.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 5 * 60 * 1000, tickPendIntent);
    }

    protected void cancelTickAlarm () {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, SnapTickAlarmReceiver.class);
        PendingIntent tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmMgr.cancel(tickPendIntent);
    }

    private void tryResetImConnect() {

        Log.i("snap_im", "SnapService.tryResetImConnect()=>isNetworkAvailable=" + CheckNetUtil.isNetworkAvailable()
                + ",imconnected=" + ImHelper.isImConnected());
        // Runs on a new thread, and the wake lock taken for RESET is released only when this
        // thread ends, whether a reconnect was tried or not.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reconnects only if the app is in the foreground, the network is up and IM is not
                // connected.
                if (SnapUtils.isAppOnForeground(SnapService.this)) {
                    if (CheckNetUtil.isNetworkAvailable() && !ImHelper.isImConnected()) {
                        Log.i("snap_im", "SnapService.tryResetImConnect() do ImHelper.connectToIm() ");
                        ImHelper.doConnectToIM(false);
                    }
                }

                SnapService.this.tryReleaseWakeLock();
            }
        }).start();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU on while the screen may turn off.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SnapService");

        setTickAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String cmd = "";
        if (intent != null) {
            // A null intent, as on a sticky restart, or a missing or empty CMD extra both fall
            // through to TICK.
            cmd = intent.getStringExtra("CMD");
        }

        if (cmd == null || "".equals(cmd)) {
            cmd = "TICK";
        }

        // TICK holds the lock only around the log call.
        if (cmd.equals("TICK")) {
            tryAcquireWakeLock();
            Log.i("snap_im", "SnapService.onStartCommand() TICK invoke.");
            tryReleaseWakeLock();
        }

        // RESET leaves the lock held here; the thread started in tryResetImConnect releases it.
        if (cmd.equals("RESET")) {
            tryAcquireWakeLock();
            tryResetImConnect();
            Log.i("snap_im", "SnapService.onStartCommand() RESET invoke.");
        }

        startForeground(0, null);

        // Service.onStartCommand returns START_STICKY, or its compatibility variant for old target
        // SDKs, whatever flags value it is given, so the system recreates the service after
        // killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {

        tryReleaseWakeLock();
        // Cancels with an equal PendingIntent, so the repeating alarm stops once the service is
        // gone.
        cancelTickAlarm();

        stopForeground (true);

        Intent intent = new Intent("com.neusoft.SnapService.Destory");
        sendBroadcast(intent);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
