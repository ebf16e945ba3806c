/*
 * Plug that signs in through TapTap and exchanges the resulting token at the SDK's union-login
 * endpoint. init must run before start: it reads the TapTap client id from the "tapCollections"
 * plug config and initialises the TapTap helper with it. That id is later sent with each request.
 * start picks the URL, then either reuses a saved TapTap token or runs the TapTap sign-in. Every
 * outcome reaches the callback as a JSON string built by result.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * TapTap union login: signs in with TapTap, posts the token to the union-login URL and calls back
 * {"status","msg","data"}: 0 with the user JSON, 15003 with {"unionId"} when no phone is bound,
 * "-1" when TapTap sign-in or the request fails.
 */
public class TapOtherLogin extends ToolPlug {

    private Context mCtx;
    /**
     * Starts empty and is filled by init; unionLogin sends it as client_id.
     */
    private String mClientId = "";

    @Override
    public void init(Context context) {
        super.init(context);
        mCtx = context;
        mClientId = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("tapCollections").get("clientId"));
        TapLoginHelper.init(mCtx, mClientId);
    }

    /**
     * msg may carry "tapLoginUrl"; without it the login URL + the tapCollections "loginApi" is used.
     */
    @Override
    public void start(Context context, final Callable<Object> callback, String msg) {
        super.start(context, callback, msg);
        String url = "";
        // A msg that is not valid JSON is logged and treated like one without tapLoginUrl.
        try {
            url = new JSONObject(msg).optString("tapLoginUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // optString returns "" when the key is missing, so a missing URL falls through to the
        // configured login URL with loginApi appended.
        if (PreCheck.isAnyBlankOrNull(url)) {
            url = SdkConfigManager.getInstanse().getLoginUrl()
                    + SdkConfigManager.getInstanse().getPlugConfig("tapCollections").get("loginApi");
        }
        // A final copy, so the anonymous login callback can use it.
        final String loginUrl = url;

        // A saved TapTap session is reused, as TapLogin does.
        AccessToken currentAccessToken = TapLoginHelper.getCurrentAccessToken();
        // With a token already stored, no TapTap screen is shown, and start returns before any
        // login callback is registered.
        if (currentAccessToken != null) {
            unionLogin(loginUrl, currentAccessToken, callback);
            return;
        }
        // The callback is registered before the sign-in starts, so the result of startTapLogin
        // reaches it.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                unionLogin(loginUrl, accessToken, callback);
            }

            @Override
            public void onLoginCancel() {
                // Cancel and error both report status "-1" with empty data; only msg tells them
                // apart.
                callback.call(result("-1", "取消TapTap登录", ""));
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapTap authorization failed: " + error.getMessage());
                callback.call(result("-1", "TapTap登录失败：" + error.getMessage(), ""));
            }
        });
        // The cast means start must be given an Activity whenever no saved token exists.
        TapLoginHelper.startTapLogin((Activity) context, "public_profile");
    }

    /**
     * Posts the TapTap token fields together with the client id, game, channel and device serial,
     * then maps the server reply onto result.
     */
    private void unionLogin(String url, AccessToken accessToken, final Callable<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("kid", accessToken.kid);
        params.put("access_token", accessToken.access_token);
        params.put("mac_key", accessToken.mac_key);
        params.put("client_id", mClientId);
        params.put("game", SdkConfigManager.getInstanse().getGame());
        params.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        params.put("serial", PhoneUtil.getSerialno(mCtx));
        HttpUtils.asyncPost(url, params, new Callable<String>() {
            @Override
            public void call(String response) {
                NewBaseBean<String> model = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<NewBaseBean<String>>() {
                        }.getType());
                if (model == null) {
                    // With no parsed model, the raw reply becomes the message, or a fixed failure
                    // text if the reply is blank, under status "-1".
                    String msg = PreCheck.isAnyBlank(response) ? "TapTap登录失败" : response;
                    callback.call(result("-1", msg, ""));
                    return;
                }
                // Null data becomes "" so the "data" key always holds a string. The numeric status
                // is turned into text, so 15003 becomes "15003".
                String data = model.getData() == null ? "" : model.getData();
                callback.call(result(String.valueOf(model.getStatus()), model.getMessage(), data));
            }
        });
    }

    /**
     * Puts the three values into a JSON object with the string keys status, msg and data. For
     * example, result("-1", "x", "") gives an object with status "-1" and empty data.
     */
    private String result(String status, String msg, String data) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("msg", msg);
        map.put("data", data);
        return JsonUtil.getInstance().toJson(map);
    }
}
