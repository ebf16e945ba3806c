/*
 * A read-only pair filled only by deserialization; amount is kept as a string like msg.
 */
package com.pritatix.sdk.bean;

/**
 * 支付登录提示：msg 和 amount。
 */
public class PayLoginBean {
    private String msg;
    private String amount;

    public String getMsg() {
        return msg;
    }

    public String getAmount() {
        return amount;
    }
}
