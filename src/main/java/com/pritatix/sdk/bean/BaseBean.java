/*
 * Holds a server reply whose status, message and data are all kept as strings, unlike
 * NewBaseBean's int status and typed data; it has plain getters and setters.
 */
package com.pritatix.sdk.bean;

/**
 * 通用返回：status、message 和 data 都是字符串。
 */
public class BaseBean {
    private String status;
    private String message;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
