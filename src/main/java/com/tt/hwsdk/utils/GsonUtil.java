/*
 * Wraps one shared Gson instance that maps reply JSON onto bean classes by field name.
 */
package com.tt.hwsdk.utils;

import com.google.gson.Gson;

/**
 * Reads the server's JSON replies into the beans.
 */
public class GsonUtil {
    private static final GsonUtil instance = new GsonUtil();
    private final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        return instance;
    }

    /**
     * Null or empty json gives null; malformed json throws Gson's JsonSyntaxException.
     */
    public <T> T toModel(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
