/*
 * Decrypts Base64 server data with AES in ECB mode, using the key in BaseConstantUtil. aesDecrypt
 * URL-decodes the text first. Both methods return null instead of throwing.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 解密（Base64 输入），失败返回 null。
 */
public class AesUtil {

    public static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of the constant. AES accepts only 16, 24 or 32 bytes, and
            // any other length makes init throw, so decrypt returns null.
            SecretKeySpec key = new SecretKeySpec(BaseConstantUtil.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** 先做 URL 解码（%2B 等），再解密 */
    public static String aesDecrypt(String data) {
        try {
            // A literal "+" must arrive percent-encoded, because URLDecoder turns a bare "+" into
            // a space, which breaks the Base64 input.
            return decrypt(URLDecoder.decode(data, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
