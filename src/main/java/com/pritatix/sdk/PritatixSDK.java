package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.PritatixService;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

/**
 * Entry point for the game. initSDK builds the common object and the channel service; every other
 * call is forwarded to that service.
 */
public class PritatixSDK {

    private static PritatixSDK sInstance;

    private Activity mActivity;
    private BaseService mService;

    public static PritatixSDK getInstance() {
        if (sInstance == null) {
            sInstance = new PritatixSDK();
        }
        return sInstance;
    }

    /**
     * The common object is both the config Observable and the CallBackService of the service.
     */
    public static void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> callable) {
        PritatixSDK sdk = getInstance();
        sdk.mActivity = activity;
        PritatixCommon common = new PritatixCommon(callable);
        sdk.mService = new PritatixService(common, common);
        SdkConfigManager.getInstanse().loadSavedConfig(activity);
        sdk.mService.initSDK(activity, callback, callable);
        common.initSDk(activity);
    }

    public void login(IPritaTixCallback callback) {
        mService.login(callback);
    }

    public boolean logout(IPritaTixCallback callback) {
        return mService.logout(callback);
    }

    public void accountCenter(IPritaTixCallback callback) {
        mService.accountCenter(callback);
    }

    public void switchAccount(IPritaTixCallback callback) {
        mService.switchAccount(callback);
    }

    public void fastRegister(IPritaTixCallback callback) {
        mService.fastRegister(callback);
    }

    public void helper(String channel, String serverName, String userName, IPritaTixCallback callback) {
        mService.helper(channel, serverName, userName, callback);
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    /**
     * "1" the device serial, "5" the device model, "" for any other key.
     */
    public String getDeviceInfo(String key) {
        if ("1".equals(key)) {
            return String.valueOf(PhoneUtil.getUniqueSerial(mActivity));
        } else if ("5".equals(key)) {
            return String.valueOf(PhoneUtil.getDeviceMODEL());
        }
        return "";
    }

    /**
     * Starts a plug with a JSON message; nothing happens when the plug is not shipped.
     */
    public void start(String plugName, String json, Callable<Object> callable) {
        ToolPlug plug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (plug != null) {
            plug.start(mActivity, callable, json);
        }
    }

    /**
     * Opens the privacy ("Privacy") or licence ("License") page, without agree buttons.
     */
    public void start(String name, Callable<Object> callable, String msg) {
        if ("Privacy".equals(name)) {
            new PrivacyPolicyDialog(mActivity, false, true).show(1, callable);
        } else if ("License".equals(name)) {
            new PrivacyPolicyDialog(mActivity, false, true).show(2, callable);
        }
    }

    // Lifecycle calls may come before initSDK (the host finishes an extra instance in onCreate).

    public void onStart() {
        if (mService != null) mService.onStart();
    }

    public void onResume() {
        if (mService != null) mService.onResume();
    }

    public void onPause() {
        if (mService != null) mService.onPause();
    }

    public void onStop() {
        if (mService != null) mService.onStop();
    }

    public void onRestart() {
        if (mService != null) mService.onRestart();
    }

    public void onDestroy() {
        if (mService != null) mService.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mService != null) mService.onActivityResult(requestCode, resultCode, data);
    }

    /** The service has no use for new intents; only logged. */
    public void onNewIntent(Intent intent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "onNewIntent: " + intent);
    }

    /** The service asks for no permissions; only logged. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "onRequestPermissionsResult: " + requestCode);
    }
}
