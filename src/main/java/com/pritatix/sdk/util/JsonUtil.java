/*
 * Wraps one shared Gson behind a lazily created singleton, so every caller parses and writes JSON
 * with the same settings. Both fromJson overloads turn blank input and any parse exception into
 * null, so callers check for null rather than catching.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

/**
 * 共用一个 Gson；解析失败或输入为空时返回 null。Map 中的整数保持为整数（3 而非 3.0）。
 */
public class JsonUtil {
    private static JsonUtil sInstance;
    /**
     * Untyped numbers, such as Map values, become Long when integral and Double otherwise, so 3
     * reads back as 3L.
     */
    private final Gson mGson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static JsonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new JsonUtil();
        }
        return sInstance;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        if (PreCheck.isAnyBlank(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T fromJson(String json, Type type) {
        if (PreCheck.isAnyBlank(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson(Object obj) {
        return mGson.toJson(obj);
    }
}
