/*
 * Returns the login callback JSON unchanged; callers reach it through a lazily created shared
 * instance.
 */
package com.pritatix.sdk.filter;

/**
 * 回调给游戏前的结果过滤，目前原样返回。
 */
public class CommonFilter {
    private static CommonFilter sInstance;

    public static CommonFilter getInstanse() {
        if (sInstance == null) {
            sInstance = new CommonFilter();
        }
        return sInstance;
    }

    public String loginCallBackFilter(String json) {
        return json;
    }
}
