/*
 * A generic reply wrapper that has only getters, so it is filled by parsing, as saveConfig does
 * through a TypeToken.
 */
package com.pritatix.sdk.bean;

/**
 * 接口返回：int status、message 和任意类型的 data。
 */
public class NewBaseBean<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
