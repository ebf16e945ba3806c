package com.pritatix.sdk;

import android.app.Application;

import com.pritatix.sdk.util.PropertiesUtil;

/**
 * SDK application base. Loads assets/pritatix.properties once, before any activity runs.
 */
public class PritatixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PropertiesUtil.load(this);
    }
}
