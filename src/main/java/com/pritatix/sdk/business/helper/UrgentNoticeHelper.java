package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.pritatix.sdk.SdkConfigManager;

import java.util.Map;

/**
 * Shows the config's urgent notice.
 */
public class UrgentNoticeHelper {

    private static UrgentNoticeHelper sInstance;

    public static UrgentNoticeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UrgentNoticeHelper();
        }
        return sInstance;
    }

    /**
     * Shows the config's urgentNotice (title, content) in an alert that can't be cancelled.
     * Returns true when a notice is shown, else false.
     */
    public boolean urgentNotice(Activity activity) {
        Object notice = SdkConfigManager.getInstanse().getConfigData().get("urgentNotice");
        if (!(notice instanceof Map) || ((Map<?, ?>) notice).isEmpty()) {
            return false;
        }
        Map<?, ?> info = (Map<?, ?>) notice;
        new AlertDialog.Builder(activity)
                .setTitle(String.valueOf(info.get("title")))
                .setMessage(String.valueOf(info.get("content")))
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
        return true;
    }
}
