/*
 * Static helpers for channel checks, a click throttle shared by all buttons, and Android logging.
 */
package com.pritatix.sdk.util;

import android.util.Log;

/**
 * 渠道判断、防重复点击和日志。
 */
public class BaseUtil {
    /**
     * Time of the last accepted click, shared by every caller; 0 means no click yet.
     */
    private static long sLastClickTime;

    /** 官方渠道号以 "11" 开头 */
    public static boolean isOfficial(String channel) {
        return channel != null && channel.startsWith("11");
    }

    /** 距上次点击不到 500 毫秒时返回 true */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Rejected clicks do not move the stamp. Clicks at 1000 and 1300 ms give false then true,
        // and a click at 1600 ms is accepted because it is 600 ms after 1000.
        if (sLastClickTime != 0 && now - sLastClickTime < 500) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, msg);
    }
}
