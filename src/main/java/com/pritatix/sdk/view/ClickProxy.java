/*
 * Throttles a click listener by remembering the uptime of the last click it passed on.
 */
package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次生效的点击不足 500 ms 的点击被丢弃，其余交给被包装的监听器。
 */
public class ClickProxy implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private final View.OnClickListener mOrigin;
    /**
     * Starting at minus the interval lets the very first click through, even when uptime is still
     * near 0.
     */
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        // uptimeMillis only moves forward, so changing the wall clock cannot block or release
        // clicks.
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only forwarded clicks reset the timer, so clicks at 0, 300 and 600 ms forward the first
        // and the third.
        mLastClickTime = now;
        mOrigin.onClick(v);
    }
}
