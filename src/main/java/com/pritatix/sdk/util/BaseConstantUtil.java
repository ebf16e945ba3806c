package com.pritatix.sdk.util;

/**
 * 协议常量：签名盐、成功状态和加解密密钥。
 */
public class BaseConstantUtil {
    /** 签名盐 */
    public static final String SIGN_SALT = "pritatix_sign_salt";
    /** 用户登录成功状态 */
    public static final String STATUS_SUCCESS = "1";
    /** DES 密钥（8 字节，密码加密） */
    public static final String DES_KEY = "pritatix";
    /** AES 密钥（16 字节，服务端数据解密） */
    public static final String AES_KEY = "pritatix_aes_key";
}
