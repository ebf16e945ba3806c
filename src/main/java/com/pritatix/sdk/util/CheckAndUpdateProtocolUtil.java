/*
 * Reads two entries from the SDK config data at call time. supportOversea is reported to a
 * callable as a boolean. version may lead to an update dialog: checkVersion compares it with
 * ApkUtil's version code and, if the user accepts, opens the download link in a viewer.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;

import java.util.Map;

/**
 * Country (overseas) check and app update offer, both from the config.
 */
public class CheckAndUpdateProtocolUtil {

    private static CheckAndUpdateProtocolUtil sInstance;

    public static CheckAndUpdateProtocolUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CheckAndUpdateProtocolUtil();
        }
        return sInstance;
    }

    /**
     * Calls back true when the config's supportOversea is 1 (Gson reads numbers as Double).
     */
    public void checkCountryVersion(Activity activity, Callable<Boolean> callable) {
        Object value = SdkConfigManager.getInstanse().getConfigData().get("supportOversea");
        // A number whose int value is 1, such as 1.0, or the string "1" gives true. Anything else,
        // including a missing key or "0", gives false.
        callable.call(value instanceof Number ? ((Number) value).intValue() == 1 : "1".equals(value));
    }

    /**
     * Offers the config's version.downloadUrl when version.versionCode is above the app's.
     */
    public void checkVersion(final Activity activity) {
        Object version = SdkConfigManager.getInstanse().getConfigData().get("version");
        if (!(version instanceof Map)) {
            return;
        }
        Map<?, ?> info = (Map<?, ?>) version;
        Object versionCode = info.get("versionCode");
        // A missing or non-numeric versionCode ends the check. A remote 12.0 against a local 11
        // shows the dialog; a remote 11 does not.
        if (!(versionCode instanceof Number) || ((Number) versionCode).intValue() <= ApkUtil.getVersionCode(activity)) {
            return;
        }
        Object content = info.get("content");
        final String downloadUrl = String.valueOf(info.get("downloadUrl"));
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content == null ? "有新版本可以更新，是否立即更新？" : String.valueOf(content))
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
