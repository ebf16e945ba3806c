/*
 * Carries the payment result to the game: setters fill it, and objToStr turns it into JSON with a
 * new Gson, using field names as keys.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 回调给游戏的支付结果（只有字符串字段，没有嵌套对象）。
 */
public class PayBackBean {
    private String status;
    private String pritatixNo;
    private String money;
    private String currency;
    /**
     * Gson's default settings drop null fields, so an unset resultMsg or resultCode is simply
     * absent from the JSON.
     */
    private String resultMsg;
    private String resultCode;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String objToStr() {
        return new Gson().toJson(this);
    }
}
