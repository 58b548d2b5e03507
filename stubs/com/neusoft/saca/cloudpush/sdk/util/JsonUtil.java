// Stand-in for the saca cloud push SDK's JsonUtil (not served by any registry): reads JSON into a class with Gson.
package com.neusoft.saca.cloudpush.sdk.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
