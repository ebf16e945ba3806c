/*
 * Static wrappers for the SMS code, code login, phone binding and ID-card endpoints. Each builds
 * its own parameters and calls post. post adds game, channel, time and sign fields, shows a
 * progress tip when asked, and parses the reply into the requested type. The callback always runs
 * once, with either the parsed object or null.
 */
package com.pritatix.sdk.channel.pritatix.model;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码、验证码登录、绑定手机号和实名认证的接口。回调拿到解析后的结果；
 * 无应答、网络异常或无法解析时回调 null。
 */
public class CommonHttpService {

    /** 发送登录/绑定验证码：0 下行，70023 上行（data 为 MtCodeBean） */
    public static void sendPhoneMtCode(Activity activity, Map<String, String> params, boolean showTip,
                                       Callable<NewBaseBean<MtCodeBean>> callable) {
        // The anonymous TypeToken keeps the generic MtCodeBean argument, so JsonUtil fills the
        // data as a MtCodeBean and not as a plain map.
        post(activity, SdkConfigManager.getInstanse().getLoginUrl() + "/login/send_mt_code", params, showTip,
                new TypeToken<NewBaseBean<MtCodeBean>>() {
                }.getType(), callable);
    }

    /** 发送短信验证码 */
    public static void sendPhoneCode(Activity activity, Map<String, Object> params, boolean showTip,
                                     Callable<NewBaseBean> callable) {
        // The raw NewBaseBean class is passed, so the data field is not given a specific type.
        post(activity, SdkConfigManager.getInstanse().getLoginUrl() + "/login/send_phone_code", params, showTip,
                NewBaseBean.class, callable);
    }

    /** 第三方账号绑定手机号 */
    public static void otherAccountBindPhone(Activity activity, String unionId, String phone, String code, String type,
                                             Callable<BaseBean> callable) {
        // The login base URL is used here, while bindIdCard uses the account URL.
        Map<String, Object> params = new HashMap<>();
        params.put("unionId", unionId);
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", type);
        post(activity, SdkConfigManager.getInstanse().getLoginUrl() + "/login/bind_phone", params, false,
                BaseBean.class, callable);
    }

    /** 验证码登录，type "mt"（下行）或 "mo"（上行） */
    public static void phoneCodeLogin(Activity activity, String phone, String code, String type,
                                      Callable<NewBaseBean<UserBean>> callable) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", type);
        post(activity, SdkConfigManager.getInstanse().getLoginUrl() + "/login/phone_code_login", params, false,
                new TypeToken<NewBaseBean<UserBean>>() {
                }.getType(), callable);
    }

    /** 实名认证（绑定身份证） */
    public static void bindIdCard(Activity activity, UserBean user, String idCard, String realName,
                                  Callable<NewBaseBean> callable) {
        Map<String, Object> params = new HashMap<>();
        // The session id and username are taken from the given user, which must not be null.
        params.put("sid", user.getSid());
        params.put("username", user.getUsername());
        params.put("idCard", idCard);
        params.put("realName", realName);
        post(activity, SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/bind_id_card", params, false,
                NewBaseBean.class, callable);
    }

    /**
     * 加上 game、channelNo、time 和 sign（md5(phone + game + time + SIGN_SALT)）后 POST，并把应答解析成 type。
     */
    private static <T> void post(Activity activity, String url, Map<String, ?> params, final boolean showTip,
                                 final Type type, final Callable<T> callable) {
        // A new HashMap copies the caller's map before the common fields are added, so the
        // caller's parameters are left unchanged.
        Map<String, Object> body = new HashMap<String, Object>(params);
        String game = SdkConfigManager.getInstanse().getGame();
        String time = String.valueOf(System.currentTimeMillis());
        // Requests without a "phone" entry, such as bindIdCard, sign with an empty phone part, so
        // the sign covers only game, time and the salt.
        String phone = body.get("phone") == null ? "" : String.valueOf(body.get("phone"));
        body.put("game", game);
        body.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        body.put("time", time);
        // The sign depends on the same time value sent in the body, so the two must come from this
        // single call.
        body.put("sign", MD5Util.getMD5(phone + game + time + BaseConstantUtil.SIGN_SALT).toLowerCase());
        if (showTip) {
            ProgressUtil.showTip(activity, "");
        }
        HttpUtils.asyncPost(url, body, new Callable<String>() {
            @Override
            public void call(String result) {
                // The progress tip is closed before parsing, so it is gone even when the callback
                // gets null.
                if (showTip) {
                    ProgressUtil.dismiss();
                }
                T bean = null;
                // A blank reply, or one containing the poor-network text, is not parsed, and the
                // callback receives null.
                if (!PreCheck.isAnyBlank(result) && !result.contains("您当前网络不佳，请稍后再试")) {
                    bean = JsonUtil.getInstance().fromJson(result, type);
                }
                callable.call(bean);
            }
        });
    }
}
