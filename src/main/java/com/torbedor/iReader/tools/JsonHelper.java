/*
 * Maps JSON text onto a class with one shared Gson instance; Gson allows one instance to be used
 * from many threads.
 */
package com.torbedor.iReader.tools;

import com.google.gson.Gson;

/**
 * Turns JSON text into the app's beans, field by field.
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
