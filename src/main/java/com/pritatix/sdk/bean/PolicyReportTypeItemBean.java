/*
 * An immutable pair set only through the constructor; with no getters, its values are read only by
 * serialization.
 */
package com.pritatix.sdk.bean;

/**
 * 协议上报项：协议类型和协议内容的 md5。
 */
public class PolicyReportTypeItemBean {
    private int type;
    private String md5;

    public PolicyReportTypeItemBean(int type, String md5) {
        this.type = type;
        this.md5 = md5;
    }
}
