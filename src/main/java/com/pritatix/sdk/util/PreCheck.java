/*
 * String checks used before parsing and form input.
 */
package com.pritatix.sdk.util;

/**
 * 字符串检查。
 */
public class PreCheck {

    public static boolean isAnyBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** 空白或文字 "null"（String.valueOf(null) 的结果） */
    public static boolean isAnyBlankOrNull(String s) {
        // Trimmed before comparing, so " NULL " also matches; isAnyBlank runs first, so s is not
        // null here.
        return isAnyBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    /** 大陆手机号 */
    public static boolean isPhoneNum(String s) {
        // Eleven digits: a 1, then a digit from 3 to 9, then nine more; a number starting 12
        // fails.
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }
}
