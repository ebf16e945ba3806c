/*
 * Accepts analytics events from the SDK and writes each one as a single debug log line: the word
 * shushu, the event name, then each argument, separated by spaces. No event is sent anywhere or
 * kept.
 */
package com.pritatix.sdk.business.shushu;

import android.app.Activity;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Analytics: every event is written as one debug log line.
 */
public class ShushuLogHelper {

    private static ShushuLogHelper sInstance;

    public static ShushuLogHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ShushuLogHelper();
        }
        return sInstance;
    }

    public void initShushu(Activity activity) {
        log("initShushu");
    }

    public void initReport(Activity activity) {
        log("initReport");
    }

    public void firstLoginReport(Activity activity, boolean isFirst) {
        log("firstLoginReport", isFirst);
    }

    public void ssLoginResultLog(Activity activity, boolean success, int loginType, String msg) {
        log("ssLoginResultLog", success, loginType, msg);
    }

    public void userSet(Activity activity, UserBean user) {
        // A null user is logged as the text null instead of throwing.
        log("userSet", user == null ? null : user.getUsername());
    }

    public void userUnset(Activity activity) {
        log("userUnset");
    }

    public void viewReport(Activity activity, String name, String extra) {
        log("viewReport", name, extra);
    }

    public void clickReport(Activity activity, String name) {
        log("clickReport", name);
    }

    public void realNameReport(Activity activity, String name, String msg) {
        log("realNameReport", name, msg);
    }

    /**
     * Arguments go through StringBuilder.append(Object), so nulls show as null. Example:
     * log("firstLoginReport", true) writes "shushu firstLoginReport true".
     */
    private void log(String event, Object... args) {
        StringBuilder sb = new StringBuilder("shushu ").append(event);
        for (Object arg : args) {
            sb.append(" ").append(arg);
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, sb.toString());
    }
}
