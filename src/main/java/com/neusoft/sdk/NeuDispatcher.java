/*
 * Public statistics API: page, fragment, object, event and account calls each build a
 * DispatcherThread describing what happened and run it at once on the caller's thread. Config
 * saving, location capture, uploads and recommendation queries are posted to one background
 * HandlerThread and run there in the order posted. The first tracking call of the process, guarded
 * by firstLoadFlag, picks a random indexID and goes through onOpen, which starts a new session and
 * decides whether to upload right away. Uploads check the stored onlyWIFI preference and
 * connectivity before anything is queued.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.neusoft.sdk.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统计API
 * @desp        统计SDK的对外API
 *
 */
public class NeuDispatcher {

    /**
     * Single worker thread shared by every handler.post in this class, so posted Runnables never
     * run in parallel with each other.
     */
    private static HandlerThread handlerThread = new HandlerThread("SessionAnalysisThread");
    private static Handler handler;
    /**
     * Set to false by the first onResume, onPageStart, onEventStart, onEvent or eventCustom call;
     * setAccount, the pause and end calls, and doQueryRec leave it as is.
     */
    static boolean firstLoadFlag = true;		//App首次启动标识
    static boolean isFromBk = false;
    /**
     * The instance is created during static initialization, so this line must stay below
     * handlerThread: the constructor uses that field, which would still be null if it were
     * declared later.
     */
    private static NeuDispatcher instance = new NeuDispatcher();
    private static AtomicInteger counter = new AtomicInteger(0);
    /**
     * Replaced with a fresh random UUID on every onNewSesssion; stays empty until the first
     * session starts.
     */
    public String sessionID = "";
    public int indexID = 1;
    public int uploadTimes = 1;
    public String address = "";
	

    /**
     * The thread must be started before getLooper, which waits for a started thread's looper and
     * gives no looper for an unstarted one.
     */
    private NeuDispatcher() {
        handlerThread.start();
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handler = new Handler(handlerThread.getLooper());
    }

    public static NeuDispatcher getInstance() {
        return instance;
    }

    /**
     * The config save is queued on the worker thread, while the new session starts on the caller's
     * thread, before the upload decision is made.
     */
    void onOpen(Context context) {
        handler.post(new SaveConfigThread(context));
        onNewSesssion(context);

        long startTime = MainService.getInstance().getLastTime();
        long time = System.currentTimeMillis() / 1000;
        NeuSdkApplication.neuSdkContext().getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE);
        // Window in seconds, compared against the current time also in seconds. Example: last time
        // 1000, now 1030, so 30 < 60 and no upload is made; a last time of 0 means none was
        // recorded, so it always uploads.
        long sessionTimeout_ = 60L;
        boolean isUpload = true;
        if (startTime == 0) {
            isUpload = true;
        } else {
            if ((time - startTime) < sessionTimeout_){
                isUpload = false ;
            }
        }

        if (isUpload) {
            getInstance().onUpload(context, false);
        }

    }

    void onNewSesssion(final Context context) {
        sessionID = UUID.randomUUID().toString();
        Utils.logger("d", "NeuDispatcher:onNewSesssion() sessionID: " + sessionID);
        // run() is called directly rather than start(), so this work finishes on the caller's
        // thread before the location save is queued.
        new GetStaticDateThread(context, System.currentTimeMillis() / 1000).run();
        handler.post(new SaveLocationInfo(context));
    }

    void setIndexID() {
        // Math.random() is in [0,1), so the truncated result ranges from 0 to 999999.
        indexID = (int) (Math.random() * 1000000);
        Utils.logger("d", "NeuDispatcher:setIndexID() indexID: " + indexID);
    }

    /**
     * With onlyWIFI set, both an active WiFi link and a connection are needed; otherwise a
     * connection alone is enough. When the check fails nothing is queued, and this method does not
     * retry later.
     */
    void onUpload(Context context, boolean isback) {
        SharedPreferences config = context.getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE);
        if (config.getBoolean("onlyWIFI", false)) {
            if (Utils.isWifiActive(context)) {
                if (Utils.isConnect(context)) {
                    handler.post(new UploadDataThread(context, isback));
                }
            }
        } else {
            if (Utils.isConnect(context)) {
                handler.post(new UploadDataThread(context, isback));
            }
        }
    }
//codeless related
    public void onWebSocketCodeless(final Context context){
    }

    /**
     * Same network gating as onUpload, but each upload runs on a new Thread instead of the shared
     * handler, so it does not wait behind queued work.
     */
    void onUploadCodeless(final Context context) {
        SharedPreferences config = context.getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE);
        if (config.getBoolean("onlyWIFI", false)) {
            if (Utils.isWifiActive(context)) {
                if (Utils.isConnect(context)) {
                    Thread thread = new Thread(new UploadDataThreadCodeless(context));
                    thread.start();
                }
            }
        } else {
            if (Utils.isConnect(context)) {
                Thread thread = new Thread(new UploadDataThreadCodeless(context));
                thread.start();
            }
        }
    }

    /**
     * Unlike onUpload, the onlyWIFI preference is not consulted here; only connectivity is
     * checked.
     */
    void onUpload2(Context context, final String record) {
        if (Utils.isConnect(context)) {
            handler.post(new UploadDataThread2(context, record));
        }
    }

    /**
     * 页面/fragment onResume() 触发
     * @param context                   activity/fragment
     * @param event								
     * @param startTime                 时间戳
     */
    public void onResume(Context context, String event, long startTime) {
        Utils.logger("d", "NeuDispatcher:Activity onResume()");
        // The first call also clears NeuCall.isFinished, so the background poll in
        // NeuSdkApplication can report an exit again.
        if (firstLoadFlag) {
            firstLoadFlag = false;
            NeuCall.isFinished = false;
            setIndexID();
            onOpen(context);
        }
        // Kind code 1 is used by both Context onResume and onPause; true marks a start with
        // startTime, and the end time is 0.
        DispatcherThread dispatcherThread = new DispatcherThread(startTime, 0, context, null, null, 1, true, event, 0, "");
        dispatcherThread.run();
    }
	
    /**
     * 页面/fragment onResume() 触发
     * @param fragment                   activity/fragment
     * @param event  
     * @param startTime             时间戳
     */
    public void onResume(Fragment fragment, String event, long startTime) {
        Utils.logger("d", "NeuDispatcher:Fragment onResume()");
        if (firstLoadFlag) {
            firstLoadFlag = false;
            NeuCall.isFinished = false;
            setIndexID();
            // The first open uses the fragment's host activity as the context.
            onOpen(fragment.getActivity());
        }
        DispatcherThread dispatcherThread = new DispatcherThread(startTime, 0, null, fragment, null, 2, true, event, 0, "");
        dispatcherThread.run();
    }

    /**
     * 页面(object) onResume() 触发
     * @param object
     * @param event
     * @param startTime
     */
    public void onResume(Object object, String event, long startTime) {
        Utils.logger("d", "NeuDispatcher:Object onResume()");
        if (firstLoadFlag) {
            firstLoadFlag = false;
            NeuCall.isFinished = false;
            setIndexID();
            // For a plain object, the context for the first open comes from
            // MainService.getContext.
            onOpen(MainService.getContext(object));
        }
        DispatcherThread dispatcherThread = new DispatcherThread(startTime, 0, null, null, object, 3, true, event, 0, "");
        dispatcherThread.run();
    }

    /**
     * 页面/fragment onPause() 触发
     * @param context
     * @param event
     * @param endTime
     * 参数说明类似「onResume」
     */
    public void onPause(Context context, String event, long endTime) {
        Utils.logger("d", "NeuDispatcher:Activity onPause()");
        // Pause calls never trigger the first open; a pause before any resume only dispatches the
        // record.
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, context, null, null, 1, false, event, 0, "");
        dispatcherThread.run();
    }
	
	 /**
     * 页面/fragment onPause() 触发
     * @param fragment
     * @param event
     * @param endTime
     * 参数说明类似「onResume」
     */
    public void onPause(Fragment fragment, String event, long endTime) {
        Utils.logger("d", "NeuDispatcher:Fragment onPause()");
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, null, fragment, null, 2, false, event, 0, "");
        dispatcherThread.run();
    }

    /**
     * 页面(object) onPause() 触发
     * @param object
     * @param event
     * @param endTime
     */
    public void onPause(Object object, String event, long endTime) {
        Utils.logger("d", "NeuDispatcher:Object onPause()");
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, null, null, object, 3, false, event, 0, "");
        dispatcherThread.run();
    }
	
    /**
     * 页面启动时调用
     * @param context
     * @param event
     * @param startTime
     */
    public void onPageStart(Context context, String event, long startTime) {
        Utils.logger("d", "NeuDispatcher:onPageStart()");
        // Unlike onResume, the first open from here leaves NeuCall.isFinished unchanged.
        if (firstLoadFlag) {
            setIndexID();
            firstLoadFlag = false;
            onOpen(context);
        }
        DispatcherThread dispatcherThread = new DispatcherThread(startTime, 0, context, null, null, 4, true, event, 0, "");
        dispatcherThread.run();
    }

    /**
     * 页面停止时调用
     * @param context
     * @param event
     * @param endTime
     * 参数说明类似「onPageStart」
     */
    public void onPageEnd(Context context, String event, long endTime) {
        Utils.logger("d", "NeuDispatcher:onPageEnd()");
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, context, null, null, 4, false, event, 0, "");
        dispatcherThread.run();
    }
	
    /**
     * 事件开始时调用
     * @param context
     * @param event_id
     * @param lable
     * @param startTime
    */
    public void onEventStart(Context context, String event_id, String lable, long startTime) {
        Utils.logger("d", "NeuDispatcher:onEventStart()");
        if (firstLoadFlag) {
            setIndexID();
            firstLoadFlag = false;
            onOpen(context);
        }
        // The label is passed in the last argument, with a count of 0.
        DispatcherThread dispatcherThread = new DispatcherThread(startTime, 0, context, null, null, 5, true , event_id, 0, lable);
        dispatcherThread.run();
    }

    /**
     * 事件结束时调用
     * @param context
     * @param event_id
     * @param lable
     * @param endTime
     * 参数说明类似「onEventStart」
     */
    public void onEventEnd(Context context, String event_id, String lable, long endTime) {
        Utils.logger("d", "NeuDispatcher:onEventEnd()");
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, context, null, null, 5, false, event_id, 0, lable);
        dispatcherThread.run();
    }

    public void onEvent(Context context, String event, String lable, long endTime) {

        Utils.logger("d", "NeuDispatcher:onEvent()");
        if (firstLoadFlag) {
            firstLoadFlag = false;
            setIndexID();
            onOpen(context);
        }
        // Kind 6 is recorded as a single end-time record with a count of 1; the overload below
        // passes the caller's num instead.
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, context, null, null, 6, false, event, 1, lable);
        dispatcherThread.run();
    }

    public void onEvent(Context context, String event, String lable, long endTime,int num) {

        Utils.logger("d", "NeuDispatcher:onEvent() param:num");

        if (firstLoadFlag) {
            firstLoadFlag = false;
            setIndexID();
            onOpen(context);
        }
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, context, null, null, 6, false, event, num, lable);
        dispatcherThread.run();
    }

    public void eventCustom(Context context, String eventId, String attributes
            , String value , long endTime) {

        Utils.logger("d", "NeuDispatcher:eventCustom() param:num");
        if (firstLoadFlag) {
            firstLoadFlag = false;
            setIndexID();
            onOpen(context);
        }
        //save last time
        MainService.getInstance().setLastTime();

        // This uses the DispatcherThread constructor that takes attributes and value separately
        // instead of a label.
        DispatcherThread dispatcherThread = new DispatcherThread(0, endTime, context,
                8, false, 1,eventId,attributes,value);
        dispatcherThread.run();
    }

    /**
     * 设置用户账号，用以区分不同用户的数据
     * @param account			账户名称
     * @param ifEncryption		是否加密
     */
    public void setAccount(Context context, String account, boolean ifEncryption) {
        // When ifEncryption is true, the 32-character MD5 hex string replaces the account; if MD5
        // is unavailable, it becomes an empty string.
        if (ifEncryption) {
            account = Md5(account);
        }
        DispatcherThread dispatcherThread = new DispatcherThread(0, 0, context, null, null, 7, false, account, 0, "");
        dispatcherThread.run();
    }
	
	/**
     * 获取推荐结果
     * @param context
     * @param subStatus
     * @param userId
     * @param rec	推荐结果回调的listener
     */
	public void doQueryRec(Context context, String subStatus, String userId, RecResultCallback rec) {
		// The query is queued behind any pending uploads on the worker thread, and its result is
		// delivered through rec.
		handler.post(new QueryRecThread(context, subStatus, userId, rec));
	}

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, two
     * digits per byte.
     */
    private String Md5(String text) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] b = md.digest();
            System.out.println(b.length);
            StringBuffer buf = new StringBuffer("");
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 makes them unsigned: -1 becomes 255,
                // written as "ff", and 10 becomes "0a" through the padding zero.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            Utils.logger("E", "Md5 error :", e);
        }
        return result;
    }
}
