package com.pritatix.sdk.util;

/**
 * 公共常量。
 */
public class ConstantUtil {
    /** 日志标签 */
    public static final String TAG = "PritatixSDK";
}
