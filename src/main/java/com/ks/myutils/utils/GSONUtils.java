package com.ks.myutils.utils;

import com.google.gson.Gson;

/**
 * JSON conversion of plain objects by their fields.
 */
public class GSONUtils {
    private static final Gson gson = new Gson();

    /**
     * Returns null for null or empty JSON; malformed JSON throws the unchecked JsonSyntaxException.
     */
    public static <T> T getObjectFromString(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String createStringFromObj(Object obj) {
        return gson.toJson(obj);
    }
}
