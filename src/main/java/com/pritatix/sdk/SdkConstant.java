package com.pritatix.sdk;

/**
 * SDK 常量。
 */
public class SdkConstant {
    /** 媒体监测插件名 */
    public static final String[] MONITOR_PLUGS = {"TapAd", "Toutiao", "Kuaishou", "Gdt"};
}
