/*
 * A single-method callback used across the SDK, for asynchronous HTTP answers and for dialog
 * results.
 */
package com.pritatix.sdk.callback;

/**
 * 通用回调：把一个结果交给调用方。
 */
public interface Callable<T> {
    void call(T param);
}
