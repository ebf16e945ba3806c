/*
 * Holds view id names as strings, to be looked up by name at run time instead of through generated
 * R ids.
 */
package com.pritatix.sdk.channel.pritatix.constant;

/**
 * 按名字查找的控件 id 名。
 */
public class ResId {

    public static class id {
        public static final String lt_tv_username = "lt_tv_username";
        public static final String lt_lv_user = "lt_lv_user";
        public static final String lt_item_agreement = "lt_item_agreement";
    }
}
