/*
 * Joins the user id, game and amount with "|" and Base64-encodes the UTF-8 bytes with no line
 * breaks. For example, "7|g1|6" is six bytes, which encode to eight characters.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 支付 cookie：Base64("userId|game|money")。
 */
public class CookieUtil {

    public static String createPayCookie(String userId, String game, String money) {
        String content = userId + "|" + game + "|" + money;
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
