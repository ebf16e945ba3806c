package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowInsets;

import com.pritatix.sdk.callback.Callable;

import java.util.Locale;

/**
 * Device facts from the Android APIs.
 */
public class PhoneUtil {

    private static boolean sHasNotch;

    /**
     * Reads and caches whether the window has a display cutout (notch).
     */
    public static void getNotchInfo(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            sHasNotch = insets != null && insets.getDisplayCutout() != null;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "刘海屏：" + sHasNotch);
    }

    /**
     * True when the system is in night (dark) mode.
     */
    public static boolean isSupportDarkMode(Activity activity) {
        int uiMode = activity.getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Battery level 0..1 from the sticky battery intent; 0 when unknown.
     */
    public static float getBattery(Activity activity) {
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return 0;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        return scale > 0 ? level / (float) scale : 0;
    }

    /**
     * No OAID provider ships here: the callback gets a non-Map.
     */
    public static void getOAID(Context context, Callable<Object> callable) {
        callable.call("unsupported");
    }

    /**
     * The current locale as a language tag, e.g. "zh-CN".
     */
    public static String getLanguage(Activity activity) {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getUniqueSerial(Activity activity) {
        return getAndroidId(activity);
    }

    public static String getSerialno(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    /**
     * No IMEI without a privileged permission on current Android: always "".
     */
    public static String getImei(Activity activity) {
        return "";
    }

    public static int dp2px(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
