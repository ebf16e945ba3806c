/*
 * Logs the device's current network state at debug level. The check is a static method, so callers
 * need not go through the lazily created instance.
 */
package com.pritatix.sdk.plug.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Base network check: logs the active network.
 */
public class AliNetworkHelper {

    private static AliNetworkHelper sInstance;

    public static AliNetworkHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AliNetworkHelper();
        }
        return sInstance;
    }

    /**
     * Logs the active network, or that there is none.
     */
    public static void baseCheck(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, and both cases
        // produce the same log line.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "网络检测：无可用网络");
        } else {
            // An active network may still be disconnected, so both the type name, such as "WIFI",
            // and the connected flag are logged.
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "网络检测：" + info.getTypeName() + "，已连接：" + info.isConnected());
        }
    }
}
