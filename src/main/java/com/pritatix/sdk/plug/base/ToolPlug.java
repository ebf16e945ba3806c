package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Base of the plugs that PlugManager loads by class name: init once, start per use, close.
 */
public class ToolPlug {

    public void init(Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " init");
    }

    public void start(Context context, Callable<Object> callable, String msg) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " start: " + msg);
    }

    public void close() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " close");
    }
}
