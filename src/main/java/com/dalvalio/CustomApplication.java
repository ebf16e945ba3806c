package com.dalvalio;

import android.util.Log;

import com.pritatix.sdk.PritatixApplication;

/**
 * 继承SDK中的PritatixApplication
 * 添加自己的自定义代码
 */
public class CustomApplication extends PritatixApplication {

    @Override
    public void onCreate() {
        // Calls super first so PritatixApplication setup runs before custom code.
        super.onCreate();
        Log.i("unity_with_android_plus", "自定义的Application");
    }
}
