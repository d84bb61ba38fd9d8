/*
 * Fills a new instance of cls from JSON with Gson, matching fields by name.
 */
package com.ixvozo.lock.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T getMode(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
