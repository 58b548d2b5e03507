/*
 * Builds the view-structure JSON sent with a snapshot, held in static state. reset clears it, and
 * measureTitleBarHeight records the visible frame's top. snapshotView then walks the tree depth
 * first, adds each visible, non-empty view to views and cList, and fills in the activity name,
 * ViewInfoNeu's image data and the titlebar height. Calls must come in that order, since collect
 * subtracts titleBarHeight, and getViewPath is also the key CreateDeviceViewNeu matches against.
 */
package com.neusoft.sdk.codeless;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面视图结构：记录每个可见视图的路径和位置，连同快照组成发给圈选端的 viewinfo
 */
public class SnapShotView {

    public static JSONObject g_jsonObject = new JSONObject();
    /**
     * reset does not clear this list; it is replaced only through setCList, so entries otherwise
     * accumulate across snapshots.
     */
    private static ArrayList<ViewInfoNeu.ViewCInfo> cList = new ArrayList<ViewInfoNeu.ViewCInfo>();
    private static JSONArray views = new JSONArray();
    private static int titleBarHeight = 0;

    public static void setCList(ArrayList<ViewInfoNeu.ViewCInfo> list) {
        cList = list;
    }

    /** 重置本次快照的视图信息与状态栏高度 */
    public static void reset() {
        g_jsonObject = new JSONObject();
        views = new JSONArray();
        titleBarHeight = 0;
    }

    /** 状态栏高度：窗口可见区域的顶部 */
    public static void measureTitleBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        titleBarHeight = frame.top;
    }

    public static void snapshotView(View rootView, Activity activity) throws JSONException {
        collect(rootView);
        g_jsonObject.put("activity", activity.getClass().getName());
        g_jsonObject.put("image", ViewInfoNeu.imge);
        g_jsonObject.put("imagewidth", ViewInfoNeu.imgeWidth);
        g_jsonObject.put("imageheight", ViewInfoNeu.imgeHeight);
        g_jsonObject.put("titlebar", titleBarHeight);
        g_jsonObject.put("views", views);
    }

    private static void collect(View view) throws JSONException {
        // A hidden or zero-size view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ViewInfoNeu.ViewCInfo info = new ViewInfoNeu.ViewCInfo();
        info.nameId = getViewPath(view);
        info.width = view.getWidth();
        info.height = view.getHeight();
        info.left = location[0];
        // Made relative to the area below the status bar: a screen y of 200 with titleBarHeight 72
        // gives 128.
        info.top = location[1] - titleBarHeight;
        cList.add(info);

        JSONObject json = new JSONObject();
        json.put("nameId", info.nameId);
        json.put("width", info.width);
        json.put("height", info.height);
        json.put("top", info.top);
        json.put("left", info.left);
        json.put("clickable", view.isClickable());
        views.put(json);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i));
            }
        }
    }

    /** 视图在窗口中的路径，如 LinearLayout[0]/Button[2]，圈选配置中的 path 即此值 */
    static String getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        ViewParent parent = current.getParent();
        while (parent instanceof ViewGroup) {
            // The index counts every child, visible or not, so hidden siblings still shift it. The
            // loop stops at the first parent that is not a ViewGroup and writes that topmost view
            // without an index, as in DecorView/LinearLayout[0]/Button[2].
            int index = ((ViewGroup) parent).indexOfChild(current);
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + index + "]");
            current = (View) parent;
            parent = current.getParent();
        }
        path.insert(0, current.getClass().getSimpleName());
        return path.toString();
    }
}
