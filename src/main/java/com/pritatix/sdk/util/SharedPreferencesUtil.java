/*
 * Reads and writes SharedPreferences values, choosing the typed getter or putter from the runtime
 * class of the default or the value. The overloads without a file name use one shared default
 * file.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，类型按默认值/写入值的类型决定；不传文件名时用 "pritatix_sdk"。
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "pritatix_sdk";

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, FILE_NAME, key, defaultObject);
    }

    /**
     * The default must be Integer, Boolean, Long, Float or String; any other type fails the String
     * cast. The stored value must also match that type, or the typed getter throws
     * ClassCastException.
     */
    public static Object get(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default reaches this line too and reads the key as a String.
        return sp.getString(key, (String) defaultObject);
    }

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value also lands here; putString with null removes the key.
            editor.putString(key, (String) value);
        }
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
