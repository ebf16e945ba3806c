/*
 * Names of string resources that are looked up by name at run time; each constant equals its own
 * name.
 */
package com.pritatix.sdk.constant;

/**
 * 按名字查找的资源名。
 */
public class ResId {

    public static class string {
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_data_format_msg = "lt_data_format_msg";
    }
}
