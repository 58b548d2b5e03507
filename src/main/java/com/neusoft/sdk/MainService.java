/*
 * Turns page, function and event lifecycle calls into JSON records stored through DataCore. A
 * start call puts a timestamp into startTimes under a key made of a kind prefix and the name
 * (page:, func:, or event:name:label). The matching end call removes it, computes Duration as end
 * minus start and saves the record, and an end with no stored start is logged and dropped. onEvent
 * and eventCustom write one-off records with no start, and every stored record also stamps
 * lastTime, in seconds, in the Neusoft_Stat_SDK_SendRem preferences.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.neusoft.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计数据的记录：把页面、事件、自定义事件记为操作数据存入缓存
 */
public class MainService {

    private static MainService instance = new MainService();

    /** 进行中的页面/事件的开始时间，key 为类型加名称 */
    private final Map<String, Long> startTimes = new HashMap<String, Long>();

    private MainService() {
    }

    public static MainService getInstance() {
        return instance;
    }

    /** 页面对象所属的 Context */
    static Context getContext(Object object) {
        // Resolution order is the object itself when it is a Context, then an attached Fragment's
        // activity, and otherwise the SDK's application-wide context.
        if (object instanceof Context) {
            return (Context) object;
        }
        if (object instanceof Fragment && ((Fragment) object).getActivity() != null) {
            return ((Fragment) object).getActivity();
        }
        return NeuSdkApplication.neuSdkContext();
    }

    /** 上次记录数据的时间（秒），0 表示没有记录 */
    public long getLastTime() {
        return NeuSdkApplication.neuSdkContext()
                .getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE).getLong("lastTime", 0);
    }

    public void setLastTime() {
        // Stored as whole seconds (milliseconds divided by 1000), and commit writes synchronously
        // on the calling thread.
        NeuSdkApplication.neuSdkContext().getSharedPreferences("Neusoft_Stat_SDK_SendRem", Context.MODE_PRIVATE)
                .edit().putLong("lastTime", System.currentTimeMillis() / 1000).commit();
    }

    public void onResume(Context context, long startTime, String name) {
        pageStart(pageName(context, name), startTime);
    }

    public void onPause(Context context, long endTime, String name) {
        pageEnd(context, "page", pageName(context, name), endTime);
    }

    public void onResume(Fragment fragment, long startTime, String name) {
        pageStart(pageName(fragment, name), startTime);
    }

    public void onPause(Fragment fragment, long endTime, String name) {
        pageEnd(getContext(fragment), "page", pageName(fragment, name), endTime);
    }

    /**
     * Overloads are chosen by static type, so an Activity held in an Object variable lands here
     * and its Context comes from getContext.
     */
    public void onResume(Object object, long startTime, String name) {
        pageStart(pageName(object, name), startTime);
    }

    public void onPause(Object object, long endTime, String name) {
        pageEnd(getContext(object), "page", pageName(object, name), endTime);
    }

    public void onPageStart(Context context, String name, long startTime) {
        synchronized (startTimes) {
            // The func: prefix keeps these keys apart from the page: keys of onResume even when
            // the name is the same.
            startTimes.put("func:" + name, startTime);
        }
    }

    public void onPageEnd(Context context, String name, long endTime) {
        pageEnd(context, "func", name, endTime);
    }

    public void onEventStart(Context context, String name, String lable, long startTime) {
        synchronized (startTimes) {
            startTimes.put("event:" + name + ":" + lable, startTime);
        }
    }

    public void onEventEnd(Context context, String name, String lable, long endTime) {
        Long start;
        synchronized (startTimes) {
            start = startTimes.remove("event:" + name + ":" + lable);
        }
        if (start == null) {
            Utils.logger("e", "onEventEnd without onEventStart: " + name);
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("Type", "event");
            record.put("EventID", name);
            record.put("Label", Utils.nvl(lable));
            record.put("Start", start);
            record.put("End", endTime);
            // Duration is in the callers' unit: start 1000 and end 4500 give 3500.
            record.put("Duration", endTime - start);
            record.put("Num", 1);
            save(context, record);
        } catch (Exception e) {
            Utils.logger("e", "onEventEnd error", e);
        }
    }

    public void onEvent(Context context, String name, String lable, long endTime, int num) {
        try {
            JSONObject record = new JSONObject();
            record.put("Type", "event");
            record.put("EventID", name);
            record.put("Label", Utils.nvl(lable));
            record.put("End", endTime);
            record.put("Num", num);
            // 使用网络时间的应用实时发送事件，否则存入缓存
            if (Utils.isNetTime(context)) {
                NeuDispatcher.getInstance().onUpload2(context, record.toString());
                setLastTime();
            } else {
                save(context, record);
            }
        } catch (Exception e) {
            Utils.logger("e", "onEvent error", e);
        }
    }

    public void eventCustom(Context context, String eventId, String map, String value, long endTime) {
        try {
            JSONObject record = new JSONObject();
            record.put("Type", "custom");
            record.put("EventID", eventId);
            // map must be a JSON object string; invalid JSON throws JSONException, which the catch
            // logs, and the record is not saved.
            record.put("Attributes", map == null ? new JSONObject() : new JSONObject(map));
            record.put("Value", Utils.nvl(value));
            record.put("End", endTime);
            save(context, record);
        } catch (Exception e) {
            Utils.logger("e", "eventCustom error", e);
        }
    }

    public void setAccount(Context context, String name) {
        DataCore.getInstance().saveUsername(context, name);
    }

    public String getAccount(Context context) {
        return DataCore.getInstance().getUsername(context);
    }

    private String pageName(Object page, String name) {
        // A null or empty name falls back to the page object's fully qualified class name, so
        // resume and pause of one page agree on the key.
        return (name == null || name.length() == 0) ? page.getClass().getName() : name;
    }

    private void pageStart(String name, long startTime) {
        synchronized (startTimes) {
            startTimes.put("page:" + name, startTime);
        }
    }

    private void pageEnd(Context context, String kind, String name, long endTime) {
        Long start;
        synchronized (startTimes) {
            start = startTimes.remove(kind + ":" + name);
        }
        if (start == null) {
            Utils.logger("e", "page end without start: " + name);
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("Type", kind);
            record.put("Name", name);
            record.put("Start", start);
            record.put("End", endTime);
            record.put("Duration", endTime - start);
            save(context, record);
        } catch (Exception e) {
            Utils.logger("e", "page end error", e);
        }
    }

    private void save(Context context, JSONObject record) {
        // The record is cached before lastTime is stamped, so lastTime only moves when
        // putRecordInfo returns without throwing.
        DataCore.getInstance().putRecordInfo(context, record);
        setLastTime();
    }
}
