/*
 * Reads the running app's version code, giving 0 when the lookup fails. A failed lookup therefore
 * makes any positive remote version code look newer.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 应用包信息。
 */
public class ApkUtil {

    /** 当前应用的 versionCode，获取失败返回 0 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
