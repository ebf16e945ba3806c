/*
 * Formats dates with a new SimpleDateFormat on each call. getDateStrCompact gives eight digits:
 * the year, then the month, then the day.
 */
package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化。
 */
public class DateUtil {

    /** yyyyMMdd */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }

    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
