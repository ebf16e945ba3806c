/*
 * Encrypts text with DES in ECB mode, using the key in BaseConstantUtil, and returns it
 * Base64-encoded on one line, or an empty string when any step fails.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding 加密（Base64 输出），失败返回空串。
 */
public class DesUtil {

    public static String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DES takes an 8-byte key, here the UTF-8 bytes of the constant. PKCS5 padding rounds
            // the output up to a multiple of 8 bytes, so a 5-byte input gives 8 bytes, or 12
            // Base64 characters.
            SecretKeySpec key = new SecretKeySpec(BaseConstantUtil.DES_KEY.getBytes(StandardCharsets.UTF_8), "DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
