package com.pritatix.sdk.util;

import com.pritatix.sdk.callback.Callable;

import java.util.Map;

/**
 * JSON POST; same threading and answers as HttpUtils.
 */
public class HttpUtilsNew {

    /**
     * POST the map as a JSON body.
     */
    public static void asyncPostJson(String url, Map<String, Object> params, Callable<String> callable) {
        HttpUtils.request(url, JsonUtil.getInstance().toJson(params), "application/json",
                HttpUtils.DEFAULT_TIMEOUT, HttpUtils.DEFAULT_TIMEOUT, callable);
    }
}
