/*
 * Loads settings from an assets properties file into a static Properties once; later load calls
 * return at once. Reads made before load return null. A missing or unreadable file is logged and
 * leaves an empty Properties, so every key then reads as null instead of failing.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取 assets/pritatix.properties（应用启动时加载一次）。
 */
public class PropertiesUtil {
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channelType";

    private static Properties sProperties;

    /** 由 PritatixApplication.onCreate 调用 */
    public static void load(Context context) {
        if (sProperties != null) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("pritatix.properties")) {
            // Read through a UTF-8 reader so non-ASCII values load correctly; Properties.load on a
            // bare stream would use ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取pritatix.properties失败：" + e);
        }
        sProperties = properties;
    }

    public static String getPropertiesValue(String key) {
        if (sProperties == null) {
            return null;
        }
        return sProperties.getProperty(key);
    }

    /** 按分隔符拆分并去掉空格，值为空时返回 null */
    public static String[] getPropertiesValues(String key, String separator) {
        String value = getPropertiesValue(key);
        if (PreCheck.isAnyBlank(value)) {
            return null;
        }
        // Pattern.quote makes the separator literal, so "a | b" split on "|" gives ["a", "b"]
        // after trimming; String.split drops trailing empty pieces, so "a,b," gives two values.
        String[] values = value.split(java.util.regex.Pattern.quote(separator));
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }
}
