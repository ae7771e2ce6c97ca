// Stand-in for the analysis library's JsonUtil, handing on to Gson.
package com.kingdee.bos.qing.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String encodeToString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T decodeFromString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
