/*
 * Builds and sends log reports. getSDKParams collects the common fields into a new map each call.
 * doReport posts an already serialized JSON string as one form field named params, and logs
 * whatever answer HttpUtils passes back on the main thread.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

import java.util.HashMap;
import java.util.Map;

/**
 * Log reports to the logmonitor server.
 */
public class LogReportHttpUtils {

    /**
     * The common fields of a log report.
     */
    public static Map<String, Object> getSDKParams(Context context, String game, String game2, String channelNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("game", game);
        params.put("gameName", game2);
        params.put("channelNo", channelNo);
        params.put("versionCode", ApkUtil.getVersionCode(context));
        params.put("serial", PhoneUtil.getSerialno(context));
        params.put("model", PhoneUtil.getDeviceMODEL());
        // Epoch milliseconds at the moment the map is built, not when it is sent.
        params.put("time", System.currentTimeMillis());
        return params;
    }

    /**
     * Posts "params=<json>" to url and logs the answer.
     */
    public static void doReport(Context context, String url, String json, final String game) {
        // The JSON is URL-encoded so any & or = inside it cannot split the body; the server sees
        // exactly one field.
        HttpUtils.asyncPost(url, "params=" + HttpUtils.encode(json), new Callable<String>() {
            @Override
            public void call(String result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "日志上报(" + game + ")结果：" + result);
            }
        });
    }
}
