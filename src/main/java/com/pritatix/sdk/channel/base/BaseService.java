/*
 * Defines what every channel service provides to the game: login, payment, account and report
 * calls, plus hooks that mirror the activity lifecycle. initSDK must run first, since it stores
 * the activity, the game callback and the init callable, and copies the game and channel number
 * that subclasses read from the protected fields. The lifecycle hooks are empty here, so a
 * subclass overrides only the ones it needs. openSDKActivity is the shared way to show a web page
 * in SdkWebActivity.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.js.SdkWebActivity;

/**
 * Base of the channel services: the state set by initSDK, the game-facing calls each channel
 * implements, and empty lifecycle hooks.
 */
public abstract class BaseService {

    protected Activity mActivity;
    protected String mGame;
    protected String mChannelNo;
    protected IPritaTixCallback mIPritaTixCallback;
    protected Callable<Boolean> mCallback;
    /**
     * Never set in this class; subclasses set it themselves.
     */
    protected boolean isServiceInit;

    /**
     * A subclass that overrides this must call it, or the protected fields stay null.
     */
    public void initSDK(Activity activity, IPritaTixCallback iPritaTixCallback, Callable<Boolean> callable) {
        mActivity = activity;
        mIPritaTixCallback = iPritaTixCallback;
        mCallback = callable;
        // Read from the properties rather than the server config, so these values are ready before
        // initConfig answers.
        mGame = SdkConfigManager.getInstanse().getGame();
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
    }

    public abstract void getChannelExtInfo(String gameName, String type, Callable<String> dataInfo);

    public abstract boolean logout(IPritaTixCallback iPritaTixCallback);

    public abstract void fastRegister(IPritaTixCallback iPritaTixCallback);

    public abstract void login(IPritaTixCallback iPritaTixCallback);

    public abstract void pay(String payJson, IPritaTixCallback iPritaTixCallback);

    public abstract boolean quit(IPritaTixCallback iPritaTixCallback);

    public abstract void protocol(IPritaTixCallback iPritaTixCallback);

    public abstract void accountCenter(IPritaTixCallback iPritaTixCallback);

    public abstract void helper(String channel, String serverName, String userName, IPritaTixCallback iPritaTixCallback);

    public abstract void switchAccount(IPritaTixCallback iPritaTixCallback);

    public abstract void activate(IPritaTixCallback iPritaTixCallback);

    public abstract void createRoleReport(String jsonData, IPritaTixCallback iPritaTixCallback);

    public abstract void levelUpReport(String jsonData, IPritaTixCallback iPritaTixCallback);

    public abstract void loginNotify(String json);

    public abstract void showHelpPage();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    /**
     * Opens the SDK web page at url and exposes an instance of className (built with the activity
     * and jsonData) to it. The page answers through that object, not through the callback.
     */
    protected void openSDKActivity(String className, String url, String jsonData, IPritaTixCallback iPritaTixCallback) {
        // Needs initSDK to have run, since the intent is built and started from mActivity; all
        // three extras are strings.
        Intent intent = new Intent(mActivity, SdkWebActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("url", url);
        intent.putExtra("jsonData", jsonData);
        mActivity.startActivity(intent);
    }
}
