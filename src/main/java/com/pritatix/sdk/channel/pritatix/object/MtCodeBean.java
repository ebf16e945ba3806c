/*
 * Holds the data of a verification-code reply: the number for sending an upstream SMS, the code,
 * and its timeout in seconds. The fields are filled by JSON parsing and have no setters.
 */
package com.pritatix.sdk.channel.pritatix.object;

/**
 * 验证码信息：上行号码、验证码和有效秒数。
 */
public class MtCodeBean {
    private String moPhone;
    private String code;
    private int timeout;

    public String getMoPhone() {
        return moPhone;
    }

    public String getCode() {
        return code;
    }

    public int getTimeout() {
        return timeout;
    }
}
