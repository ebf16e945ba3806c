/*
 * Holds at most one loading dialog in a static field: showTip closes any earlier dialog before
 * showing a new one, and both dismiss methods close it and clear the reference.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 唯一的加载提示框。
 */
public class ProgressUtil {
    private static ProgressDialog sProgressDialog;

    /** 显示提示（先关掉旧的） */
    public static void showTip(Activity activity, String msg) {
        dismiss();
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage(msg);
        sProgressDialog.show();
    }

    public static void dismiss() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second dismiss does nothing.
        sProgressDialog = null;
    }

    /** 支付提示用的是同一个提示框 */
    public static void dismissPayTip() {
        dismiss();
    }

    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can test before showing a dialog.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
