/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or "" when
 * anything throws, such as a null content.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5（UTF-8 字节，小写十六进制）。
 */
public class MD5Util {

    public static String getMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as ff,
                // and %02x pads 0x0a to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
