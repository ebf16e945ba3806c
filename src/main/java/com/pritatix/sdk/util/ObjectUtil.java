/*
 * Serializes a string map to JSON, using a new default Gson on each call.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 对象转 JSON。
 */
public class ObjectUtil {

    public static String toJson(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
