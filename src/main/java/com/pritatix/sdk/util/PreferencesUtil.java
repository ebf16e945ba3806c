/*
 * Writes one string into a named private SharedPreferences file; apply() queues the disk write and
 * returns at once.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * 保存一项 SharedPreferences 字符串。
 */
public class PreferencesUtil {

    public static void savePreferences(Activity activity, String file, String key, String value) {
        activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
