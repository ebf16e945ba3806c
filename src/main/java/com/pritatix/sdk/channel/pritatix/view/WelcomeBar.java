/*
 * Shows a top-aligned dialog with a welcome line for the given user name, styled by the theme
 * passed in, and dismisses it after two seconds. Each call to show builds a new dialog, so quick
 * repeated calls put up separate bars.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 登录成功后在屏幕上方显示“欢迎回来，<账号>”，2 秒后自动关闭。
 */
public class WelcomeBar {

    private static final long SHOW_TIME = 2000;

    private final Activity mActivity;
    private final int mThemeResId;

    public WelcomeBar(Activity activity, int themeResId) {
        mActivity = activity;
        mThemeResId = themeResId;
    }

    public void show(String username) {
        TextView textView = new TextView(mActivity);
        textView.setText("欢迎回来，" + username);
        textView.setPadding(40, 24, 40, 24);

        final Dialog dialog = new Dialog(mActivity, mThemeResId);
        dialog.setContentView(textView);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
        // The dismissal is posted to the main looper, so it runs on the UI thread SHOW_TIME ms
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, SHOW_TIME);
    }
}
