package com.pritatix.sdk.js;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * SDK web page: loads extra "url" in a WebView and exposes an instance of extra "className"
 * (constructed with this activity and extra "jsonData") as the JavaScript object "pritatix".
 */
public class SdkWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        try {
            Object jsObject = Class.forName(getIntent().getStringExtra("className"))
                    .getConstructor(Activity.class, String.class)
                    .newInstance(this, getIntent().getStringExtra("jsonData"));
            webView.addJavascriptInterface(jsObject, "pritatix");
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "SdkWebActivity js object error: " + e);
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
