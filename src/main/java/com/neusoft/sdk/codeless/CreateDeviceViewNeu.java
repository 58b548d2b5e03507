/*
 * Attaches codeless click tracking to an activity's views and signals the snapshot handler while a
 * selection session is active. On resume, bindEvents reads the stored config and gathers every
 * path listed under events whose activity equals the activity's class name. It then gives each
 * matching view in the decor tree a ClickDelegate that reports clicks through
 * NeuService.eventCustom. A weak reference to the current page lets rebindCurrentActivity repeat
 * this after a new config arrives.
 */
package com.neusoft.sdk.codeless;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.neusoft.sdk.NeuService;
import com.neusoft.sdk.util.Const;
import com.neusoft.sdk.util.FileInputOutput;
import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 无埋点：按服务端下发的配置（events: activity + path）给页面上的视图挂点击统计，
 * 圈选连接打开时把新页面的快照发给圈选端
 */
public class CreateDeviceViewNeu {

    /** ViewInfoNeu 的快照 handler（圈选连接建立时设置） */
    public static Handler handler_ = null;
    /** 首个页面启动的时间（秒） */
    public static long lastUpdateTime = 0;

    private static CreateDeviceViewNeu createDeviceView = null;
    /**
     * Held weakly, so the remembered page does not keep a destroyed activity in memory.
     */
    private static WeakReference<Activity> currentActivity = null;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private CreateDeviceViewNeu() {
    }

    public static synchronized CreateDeviceViewNeu getCreateDeviceView() {
        if (createDeviceView == null) {
            createDeviceView = new CreateDeviceViewNeu();
        }
        return createDeviceView;
    }

    /** 记下当前页面，圈选端截取的就是它 */
    public void onInit(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
        ViewInfoNeu.getViewInfo().setActivity(activity);
    }

    /** 给页面挂上配置的点击统计；圈选中则发送新页面的快照 */
    public void onResume(final Activity activity) {
        bindEvents(activity);
        if (WebSocketServerC.iStart == 1 && handler_ != null) {
            // Posting to the decor view sends the message on the UI thread after onResume has
            // returned, with arg1 = 1 as the code the snapshot handler receives.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.arg1 = 1;
                    handler_.sendMessage(message);
                }
            });
        }
    }

    public void onPause(Activity activity) {
        // Cleared only when the pausing activity is the remembered one, so a late pause of the
        // previous page cannot erase the page onInit just recorded.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }

    /** 新配置下载后，给当前页面重新挂点击统计 */
    public static void rebindCurrentActivity() {
        // Binding touches views, so it is posted to the main looper whichever thread calls this;
        // the activity may be gone by then, hence the null check.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = currentActivity == null ? null : currentActivity.get();
                if (activity != null) {
                    bindEvents(activity);
                }
            }
        });
    }

    private static void bindEvents(Activity activity) {
        final String activityName = activity.getClass().getName();
        Set<String> paths = new HashSet<String>();
        try {
            JSONObject conf = FileInputOutput.onReadFile(Const.pathMatchConfInfo);
            // Without a config file or an events array nothing is bound. Any other JSON error,
            // such as an entry with no path array, aborts binding for the whole page.
            if (conf == null || !conf.has("events")) {
                return;
            }
            JSONArray events = conf.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // optString gives an empty string when activity is missing, so such entries never
                // match.
                if (activityName.equals(event.optString("activity"))) {
                    JSONArray path = event.getJSONArray("path");
                    for (int j = 0; j < path.length(); j++) {
                        paths.add(path.getString(j));
                    }
                }
            }
        } catch (Exception e) {
            Utils.logger("e", "codeless config error", e);
            return;
        }
        if (!paths.isEmpty()) {
            bindView(activity.getWindow().getDecorView(), paths, activityName);
        }
    }

    private static void bindView(View view, Set<String> paths, String activityName) {
        final String path = SnapShotView.getViewPath(view);
        // Skipping views that already have a ClickDelegate keeps repeated resumes and rebinds from
        // stacking delegates, so one click is reported once.
        if (paths.contains(path) && !(view.getAccessibilityDelegate() instanceof ClickDelegate)) {
            view.setAccessibilityDelegate(new ClickDelegate(path, activityName));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindView(group.getChildAt(i), paths, activityName);
            }
        }
    }

    /** performClick 会发出 TYPE_VIEW_CLICKED，借此记录点击而不替换视图自己的监听 */
    private static class ClickDelegate extends View.AccessibilityDelegate {
        private final String path;
        private final String activityName;

        ClickDelegate(String path, String activityName) {
            this.path = path;
            this.activityName = activityName;
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // Only click events are reported; every event type is then passed on to the default
            // behavior.
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("activity", activityName);
                NeuService.eventCustom(path, attributes);
            }
            super.sendAccessibilityEvent(host, eventType);
        }
    }
}
