/*
 * Builds an AlertDialog around a WebView that loads addresses taken from the SDK config map. show
 * chooses the page or pages from type and wires the buttons, createTab adds buttons that reload
 * that same WebView, and getUrl does the config lookup. Each show call makes a fresh WebView and
 * dialog, so calls share only the activity and the two flags fixed at construction.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;

/**
 * 用户协议/隐私政策页：在 WebView 中打开配置里的 privacyUrl / licenseUrl。
 * type 1 隐私政策，2 用户协议，3 两者（上方两个按钮切换页面）。
 * 带按钮时“同意”回调 "agree"、“不同意”回调 "cancel"；不带按钮时只有“关闭”。
 */
public class PrivacyPolicyDialog {

    private final Activity mActivity;
    private final boolean mWithButtons;
    private final boolean mCancelable;

    public PrivacyPolicyDialog(Activity activity, boolean withButtons, boolean cancelable) {
        mActivity = activity;
        mWithButtons = withButtons;
        mCancelable = cancelable;
    }

    /**
     * Any type other than 1 or 2, including 0 or a negative value, takes the combined branch with
     * tabs.
     */
    public void show(int type, final Callable callback) {
        final WebView webView = new WebView(mActivity);
        // Setting a plain WebViewClient makes link navigation load inside this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());

        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        String title;
        if (type == 1) {
            title = "隐私政策";
            webView.loadUrl(getUrl("privacyUrl"));
        } else if (type == 2) {
            title = "用户协议";
            webView.loadUrl(getUrl("licenseUrl"));
        } else {
            title = "用户协议和隐私政策";
            LinearLayout tabs = new LinearLayout(mActivity);
            tabs.addView(createTab("用户协议", "licenseUrl", webView), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.addView(createTab("隐私政策", "privacyUrl", webView), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            content.addView(tabs);
            // The combined view opens on the privacy address, although its first tab is the
            // licence.
            webView.loadUrl(getUrl("privacyUrl"));
        }
        // The page area is three fifths of the screen height in pixels; for example, 1920 px tall
        // gives 1920 * 3 / 5 = 1152 px. Multiplying before dividing keeps integer truncation from
        // losing the fraction.
        int webHeight = mActivity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webHeight));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setView(content);
        builder.setCancelable(mCancelable);
        if (mWithButtons) {
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.call("agree");
                    }
                }
            });
            builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.call("cancel");
                    }
                }
            });
        } else {
            // In this mode the callback is never called; 关闭 only dismisses the dialog.
            builder.setNegativeButton("关闭", null);
        }
        builder.create().show();
    }

    private Button createTab(String text, final String urlKey, final WebView webView) {
        Button tab = new Button(mActivity);
        tab.setText(text);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is looked up again at click time, so a config change made after show
                // is picked up.
                webView.loadUrl(getUrl(urlKey));
            }
        });
        return tab;
    }

    /** 配置中的地址，未配置时为空串 */
    private String getUrl(String key) {
        Object url = SdkConfigManager.getInstanse().getConfigData().get(key);
        // Non-string config values are turned into text with String.valueOf.
        return url == null ? "" : String.valueOf(url);
    }
}
