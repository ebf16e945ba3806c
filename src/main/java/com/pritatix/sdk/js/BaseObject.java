package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Object the SDK web page sees as "pritatix": it reads the user data and closes the page.
 */
public class BaseObject {

    private final Activity mActivity;
    private final String mJsonData;

    public BaseObject(Activity activity, String jsonData) {
        mActivity = activity;
        mJsonData = jsonData;
    }

    @JavascriptInterface
    public String getUserData() {
        return mJsonData;
    }

    @JavascriptInterface
    public void close() {
        mActivity.finish();
    }
}
