/*
 * Looks up resource ids by type and name in the app's own package at run time. getIdentifier
 * returns 0 when nothing matches, and getString turns that into "".
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按名字查找资源（不经过 R）。
 */
public class ResUtil {

    /** 字符串资源，找不到时返回空串 */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        // Returns 0 when no such mipmap exists, so callers check before using it.
        return getResId(context, "mipmap", name);
    }
}
