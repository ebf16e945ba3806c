/*
 * Lets SDK code report each kind of outcome as a code string, together with the game callback to
 * notify; each implementer decides how a code becomes a call on that callback.
 */
package com.pritatix.sdk.callback;

/**
 * SDK 内部结果分发（注册、取消、退出、登录、支付、注销）。
 */
public interface CallBackService {
    void registerCallBack(String code, IPritaTixCallback callback);

    void cancelCallBack(String code, IPritaTixCallback callback);

    void quitCallBack(String code, IPritaTixCallback callback);

    void loginCallBack(String code, IPritaTixCallback callback);

    void payCallBack(String code, IPritaTixCallback callback);

    void logoutCallBack(String code, IPritaTixCallback callback);
}
