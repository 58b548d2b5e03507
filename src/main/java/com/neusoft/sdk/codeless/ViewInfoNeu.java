/*
 * Captures the current activity's window as a bitmap and, when it differs from the last capture,
 * sends it with a view description over the shared websocket client. startSession stores the
 * activity, registers the handler with WebSocketServerC and CreateDeviceViewNeu, and opens the
 * socket. Each capture is driven by a message with arg1 1, which WebSocketServerC posts when the
 * server sends type "2" code "5". Most state is static and shared through the getViewInfo
 * singleton.
 */
package com.neusoft.sdk.codeless;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.neusoft.sdk.NeuSdkApplication;
import com.neusoft.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewInfoNeu {
    static ViewInfoNeu g_viewInfo = null;

    /**
     * One view's id string with its size and position; currentViews and activityViews hold lists
     * of these.
     */
    public static class ViewCInfo
    {
        public String nameId;
        public int width;
        public int height;
        public int top;
        public int left;
    }

    /**
     * Read on every capture, so startSession or setActivity must run before a message with arg1 1
     * arrives.
     */
    Activity activity;

    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static View rootViewBase = null;
    public Bitmap bitmapOld = null;

    /**
     * Base64 text of the last screenshot that differed from its predecessor; the two ints below
     * hold its pixel size.
     */
    public static String imge = null;	// 快照
    public static int imgeWidth;        // 快照的宽
    public static int imgeHeight;       // 快照的高
    /**
     * Only arg1 1 is handled; any exception in the capture chain is printed and that message is
     * dropped.
     */
    public Handler handler = new Handler() {
        @Override
        @TargetApi(12)
        public void handleMessage(Message msg) {
            try {
                Bitmap bitmap = null;
                switch (msg.arg1) {
                    case 1:
                        rootViewBase = activity.getWindow().getDecorView().getRootView();

                        // The whole decor is rendered to the bitmap, but its first child is what
                        // SnapShotView walks; the cast needs the decor to be a ViewGroup.
                        rootView = ((ViewGroup) ViewInfoNeu.rootViewBase).getChildAt(0);
                        bitmap = ImgCompressNeu.getViewBitmap(rootViewBase);

                        // only send when the screen content has changed
                        if (bitmapOld == null || !bitmapOld.sameAs(bitmap)) {
                            // sameAs compares pixels, and bitmapOld is null on the first capture,
                            // so that capture is always sent.
                            bitmapOld = bitmap;
                            imge = ImgCompressNeu.bitmapToBase64(bitmap);
                            imgeWidth = bitmap.getWidth();
                            imgeHeight = bitmap.getHeight();

                            // Each sent capture gets a new empty list, so lists already stored in
                            // activityViews are not altered.
                            getNewList();
                            //加入到视图map
                            if (activityViews == null) {
                                getNewActivityMapList();
                            }
                            String activityName = activity.getClass().getName();

                            // Keyed by fully qualified class name, so a later capture of the same
                            // activity class replaces the earlier list.
                            setActivityArrayList(activityName, currentViews);
                            SnapShotView.
                                    setCList(currentViews);

                            // Reset and title-bar measurement come before the walk, and
                            // g_jsonObject is read only after snapshotView returns.
                            SnapShotView.reset();
                            SnapShotView.measureTitleBarHeight(activity);
                            SnapShotView.snapshotView(rootView, activity);
                            Context context = NeuSdkApplication.neuSdkContext();
                            ApplicationInfo localApplicationInfo = context.getApplicationContext().getPackageManager()
                                    .getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                            String NeuSoftSDK_APP_ID = localApplicationInfo.metaData.getString("NeuSoftSDK_APP_ID");
                            // Ids of eight characters or fewer get "android" appended, so an
                            // 8-character id is sent as 15 characters and a 9-character one
                            // unchanged.
                            if(NeuSoftSDK_APP_ID != null && NeuSoftSDK_APP_ID.length() <= 8) {
                                NeuSoftSDK_APP_ID += "android";
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "3");
                            jsonObject.put("appkey", NeuSoftSDK_APP_ID);

                            jsonObject.put("viewinfo", SnapShotView.g_jsonObject);
                            String jsonStr = jsonObject.toString();
                            WebSocketServerC.webSocketClient.send(jsonStr);

                            Utils.logger("i", "web socket recieve and send");
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static Map<String, ArrayList<ViewCInfo>> activityViews;
    public static ArrayList<ViewCInfo> currentViews;

    View rootView = null;
    ArrayList<String> delegate_list = new ArrayList<>();

    synchronized static ViewInfoNeu getViewInfo() {
        if (g_viewInfo == null) {
            g_viewInfo = new ViewInfoNeu();
        }
        return g_viewInfo;
    }

    void startSession(Activity activity_)
    {
        try {
            activity = activity_;

            // The handler is published before connect because the socket's onMessage posts to
            // m_handler.
            CreateDeviceViewNeu.handler_ = handler;
            WebSocketServerC.m_handler = handler;
            WebSocketServerC.connect();

            ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView().getRootView().getViewTreeObserver();
            if( viewTreeObserver.isAlive()) {
                viewTreeObserver.dispatchOnGlobalLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //把视图存到map
    void setActivityArrayList(String activityName, ArrayList<ViewCInfo> currentViews)
    {
        activityViews.put(activityName, currentViews);
    }

    ArrayList<ViewCInfo> getNewList()
    {
        // Replaces the shared list rather than clearing it, so a caller holding the old list keeps
        // its contents.
        currentViews = new ArrayList<>();
        return currentViews;
    }

    public Map<String, ArrayList<ViewCInfo>> getActivityMapList()
    {
        return activityViews;
    }

    public ArrayList<ViewCInfo> getCList( )
    {
        return currentViews;
    }

    Map<String, ArrayList<ViewCInfo>> getNewActivityMapList() {
        activityViews = new HashMap<>();
        return activityViews;
    }
}
