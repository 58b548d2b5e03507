/*
 * Null-tolerant readers and writers built on org.json and Gson. The getters return a default or
 * null instead of throwing, and insert copies an array into a new one with an element added. The
 * Gson methods convert between JSON strings and objects. Errors are printed and swallowed
 * throughout, so callers must check for null or default results rather than catch exceptions.
 */
package com.neusoft.snap.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neusoft.nmaf.utils.NMafStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过json字符串转化成对象
 */
public class MyJsonUtils {

    public static String getString(JSONObject jo, String key) {

        // A missing key or null object gives "", but a JSON null gives null, as set by the
        // three-argument overload.
        return getString(jo, key, "");

    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        JSONArray jsonArray = null;

        // A missing key or a JSON null returns null. A value that isn't an array also ends as
        // null, after the caught exception.
        if (!jo.has(key) || jo.isNull(key)) {
            return jsonArray;
        }

        try {
            jsonArray = jo.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * JsonArray转List<String>
     *
     * @param ary
     * @return List<String>
     */
    public static List<String> toStringList(JSONArray ary) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list. getString turns non-string elements into their text,
        // e.g. 3 becomes "3".
        if (ary != null) {
            for (int i = 0; i < ary.length(); i++) {
                try {
                    list.add(ary.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        JSONObject jsonObject = null;
        // Unlike getJSONArray, this checks only that the key is present. A JSON null or a
        // non-object value ends in the caught exception and returns null.
        if (jo.has(key)) {
            try {
                jsonObject = jo.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    public static JSONObject getJSONObjectOfArray(JSONArray ary, int idx) {
        JSONObject jsonObject = null;

        // An out-of-range index returns null instead of throwing; ary itself must be non-null.
        if (idx < 0 || idx >= ary.length()) {
            return jsonObject;
        }

        try {
            jsonObject = ary.getJSONObject(idx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String getString(JSONObject jo, String key, String defaultstr) {
        if (jo != null) {
            // For a present key, a JSON null yields null and any other value its string form, e.g.
            // 12 becomes "12" and true becomes "true". An absent key is logged and keeps
            // defaultstr; a null jo also returns defaultstr.
            if (jo.has(key)) {
                try {
                    if (jo.isNull(key)) {
                        defaultstr = null;
                    } else {
                        defaultstr = jo.get(key) + "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("JsonStrNoKey", jo + "key : \u201c" + key + " is not find!\u201d");
            }
        }
        return defaultstr;
    }

    public static boolean getBoolean(JSONObject jo, String key, boolean defaultValue) {
        if (jo != null) {
            if (jo.has(key)) {
                try {
                    // The value's text is compared with "true" using
                    // NMafStringUtils.equalsInnoreCase. Any other value, JSON null included, gives
                    // false rather than defaultValue.
                    defaultValue = NMafStringUtils
                            .equalsInnoreCase("true", jo.get(key) + "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("JsonNoKey", jo + "key : \u201c" + key + "is not find!\u201d");
            }
        }

        return defaultValue;
    }

    public static int getInt(JSONObject jo, String key, int defaultValue) {
        if (jo != null) {
            if (jo.has(key)) {
                try {
                    // getInt also converts numeric strings and truncates doubles, e.g. "7" or 7.9
                    // gives 7. Any other value throws, and the catch leaves defaultValue.
                    defaultValue = jo.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("JsonIntNoKey", jo + "key : \u201c" + key + "is not find!\u201d");
            }
        }
        return defaultValue;
    }

    public static long getLong(JSONObject jo, String key, long defaultValue) {
        if (jo != null) {
            if (jo.has(key)) {
                try {
                    defaultValue = jo.getLong(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("JsonLongNoKey", jo + "key : \u201c" + key + "is not find!\u201d");
            }
        }
        return defaultValue;
    }

    /**
     * Boxed variant: returns null when jo is null, the key is absent, or the value can't be
     * converted to long.
     */
    public static Long getLong(JSONObject jo, String key) {
        Long defaultValue = null;
        if (jo != null) {
            if (jo.has(key)) {
                try {
                    defaultValue = jo.getLong(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("JsonLongNoKey", jo + "key : \u201c" + key + "is not find!\u201d");
            }
        }
        return defaultValue;
    }

    /**
     * Returns a new array with obj at index i and later elements shifted up by one, e.g. insert(1,
     * "x", [a,b,c]) gives [a,"x",b,c]. An index below 0, or at or past the length, returns
     * jsonForms itself unchanged. A null jsonForms returns null.
     */
    public static JSONArray insert(int i, Object obj, JSONArray jsonForms) throws JSONException {
        JSONArray rtn = null;

        if (jsonForms != null) {
            rtn = new JSONArray();
            if (i < 0 || i >= jsonForms.length()) {
                return jsonForms;
            }
            for (int x = 0; x < i; x++) {
                rtn.put(x, jsonForms.get(x));
            }
            rtn.put(i, obj);
            for (int x = i; x < jsonForms.length(); x++) {
                rtn.put(x + 1, jsonForms.get(x));
            }
        }
        return rtn;
    }

    /**
     * 根据类型解析Json
     * @param json  json串
     * @param clazz 所需转化的类型
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Any parse or type error is printed and yields null. Gson also returns null for a null or
        // empty json string.
        Object o = null;
        try {
            Gson gson = new GsonBuilder().create();
            o = gson.fromJson(json, clazz);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (T) o;
    }

    /**
     * json 数据转化为对应的 List<T> 方法 需要注意 反序列化的类 需要对应上JSONArray 表中的 key，否则查不到私有变量
     *
     * @param <T>
     * @param json
     * @param clazz
     * @return
     */
    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        List<T> list = null;
        JSONArray array;
        try {
            // Each element is serialized again and parsed on its own, so one element that fails
            // becomes null in the list rather than failing the whole call. If json isn't an array,
            // the method returns null. An error while reading an element returns the list built so
            // far.
            array = new JSONArray(json);
            list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(MyJsonUtils.fromJson(array.get(i).toString(), clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将对象转化为json字符串
     *
     * @param obj
     * @return
     */
    public static String toJsonStr(Object obj) {
        // Null input or a serialization error returns "{}". Gson's default builder gives compact
        // output and leaves out null fields.
        String def = "{}";
        if (obj != null) {
            try {
                Gson gson = new GsonBuilder().create();
                String prettyJsonStr = gson.toJson(obj);
                return prettyJsonStr;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return def;
    }
}
