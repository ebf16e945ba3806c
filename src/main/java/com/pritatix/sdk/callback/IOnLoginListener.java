/*
 * Has one method for the login outcome and one for the logout outcome, each taking a string.
 */
package com.pritatix.sdk.callback;

/**
 * 登录提醒弹窗结束后的回调。
 */
public interface IOnLoginListener {
    void onLogin(String obj);

    void onLogout(String obj);
}
