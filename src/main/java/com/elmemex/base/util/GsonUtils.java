/*
 * JSON helpers sharing one Gson instance.
 */
package com.elmemex.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /** Returns null for null or malformed JSON. */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Pass an array class such as Foo[].class; "[{..},{..}]" gives a two-item list, while null or
     * malformed input gives an empty list, not null.
     */
    public static <T> List<T> parseArray(String json, Class<T[]> clazz) {
        T[] array = parseObject(json, clazz);
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add and
        // remove.
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }

    public static String parseToJsonString(Object object) {
        return gson.toJson(object);
    }
}
