/*
 * Forwards registration, lifecycle and custom-event statistics to NeuSdkApplication and NeuService
 * only while the static switch sOn is true. The switch is private, starts false and is never
 * assigned in this class, so every method currently returns without doing anything.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.neusoft.sdk.NeuSdkApplication;
import com.neusoft.sdk.NeuService;

import java.util.HashMap;
import java.util.Map;

/**
 * CI统计工具
 */
public class CIUtil {

    // CI服务器开关
    private static boolean sOn = false;

     public static void onRegister(Context context) {
     if(sOn) {
     NeuSdkApplication.onRegister(context);
     }
     }

    // Activity#onResume() 中
    public static void onResume(Context context) {
        if (sOn) {
            NeuService.onResume(context);
        }
    }

    // Activity#onPause() 中
    public static void onPause(Context context) {
        if (sOn) {
            NeuService.onPause(context);
        }
    }

    // 点击事件
    public static void eventCustom(String eventId) {
        if (sOn) {
            NeuService.eventCustom(eventId);
        }
    }

    // 拥有属性的点击事件
    public static void eventCustom(String eventId, Map<String, Object> data) {
        if (sOn) {
            NeuService.eventCustom(eventId, data);
        }
    }

    // 拥有属性的点击事件
    public static void eventCustom(String eventId, String key, String value) {
        if (sOn) {
            // The single key and value are wrapped in a one-entry map so they go through the same
            // NeuService.eventCustom call as the Map overload; the map is built only while the
            // switch is on.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(key, value);
            NeuService.eventCustom(eventId, map);
        }
    }
}
