/*
 * Handles account login, guest registration, payment parameter building and policy-consent
 * reporting for an Android SDK channel. Each request is signed with an MD5 over chosen fields plus
 * BaseConstantUtil.SIGN_SALT. Results go back to the host through the Handler passed in: what 0
 * carries the UserBean on success, what 2 carries a status bundle on failure, 8 signals quit and
 * 12 precedes a pay-login prompt. Manual and automatic login both run through doSdkLogin(UserBean,
 * boolean), which waits for the login URL, builds fields in getLoginParam and posts them in
 * handleLogin. A manual success also runs reportPolicyLog, which keeps SharedPreferences flags
 * keyed by sid and policy version.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.PayLoginBean;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity serves resource lookups, device data, dialogs and preferences, and the Handler
 * receives every notification; both are set once in the constructor and used later inside network
 * callbacks.
 */
public class PritatixSdkUser {
    private Activity mActivity;
    private Handler mHandler;

    public PritatixSdkUser(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Both arguments are trimmed, so neither may be null. An empty result from DesUtil.encrypt
     * counts as an encryption failure. It is reported as a manual failure with "-3" appended to
     * the localized message, and no request is sent.
     */
    public void doSdkLogin(String username, String password, int loginType) {
        final UserBean bean = new UserBean();
        bean.setUsername(username.trim());
        final String pwd = DesUtil.encrypt(password.trim());
        if (TextUtils.isEmpty(pwd)) {
            //加密失败
            String errorCode = "-3";

            dealLoginFail(ResUtil.getString(mActivity, "lt_encrypt_fail_msg") + ":" + errorCode, false);
            return;
        }
        bean.setUserpwd(pwd);
        bean.setLoginType(loginType);
        // The bean now holds the encrypted password, so the request and the signature use the
        // ciphertext, never the typed text.
        doSdkLogin(bean, false);
    }

    /**
     * Entry point for both modes; isAuto picks the endpoint and the signature fields.
     */
    public void doSdkLogin(final UserBean bean, boolean isAuto) {
        // Until SdkConfigManager has a login URL, the call re-posts itself on mHandler every 1000
        // ms, so a login made before configuration arrives waits instead of failing.
        if (SdkConfigManager.getInstanse().getLoginUrl() == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSdkLogin(bean, isAuto);
                }
            }, 1000);
            return;
        }
        String loginUrl = SdkConfigManager.getInstanse().getLoginUrl() + "/login/sdk_login";
        if (isAuto) {
            try {
                // Auto login records the stored uid before the request; a failure here is only
                // printed, so the check-login request still goes out.
                SdkConfigManager.getInstanse().setLoginUid(bean.getUid() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginUrl = SdkConfigManager.getInstanse().getLoginUrl() + "/login/sdk_check_login";
        }
        Map dataMap = getLoginParam(bean, isAuto);
        handleLogin(loginUrl, dataMap, isAuto, bean.getLoginType());
    }

    /**
     * Builds the form fields shared by both endpoints. The timestamp from DateUtil goes only into
     * the signature input and is not added as a field. Manual login signs with the password and
     * auto login signs with the sid; both results are lowercased.
     */
    public Map getLoginParam(UserBean bean, boolean isAuto) {
        Map dataMap = new HashMap();
        String userName = bean.getUsername();
        String pwd = bean.getUserpwd();
        String gameName = SdkConfigManager.getInstanse().getGame();
        String channelNo = SdkConfigManager.getInstanse().getChannelNo();
        String timestamp = DateUtil.getDateStrCompact(new Date());
        dataMap.put("username", userName);
        dataMap.put("userpwd", bean.getUserpwd());
        dataMap.put("game", gameName);
        dataMap.put("channelNo", channelNo);
        dataMap.put("versionCode", ApkUtil.getVersionCode(mActivity));
        dataMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
        dataMap.put("checkAuth", "1");
        dataMap.put("os", "1");

        String content = null;
        String sign = null;
        if (isAuto) {
            String sid = bean.getSid();
            dataMap.put("sid", sid);
            String token = bean.getToken();
            dataMap.put("token", token);
            content = userName + sid + gameName + channelNo + timestamp + BaseConstantUtil.SIGN_SALT;

            // Example: username "abc", sid "S1", game "g", channel "c" and timestamp T give
            // MD5("abcS1gc" + T + salt) in lowercase.
            sign = MD5Util.getMD5(content).toLowerCase();

        } else {
            content = userName + pwd + gameName + channelNo + timestamp + BaseConstantUtil.SIGN_SALT;

            sign = MD5Util.getMD5(content).toLowerCase();

        }
        dataMap.put("sign", sign);
        return dataMap;
    }

    /**
     * Username and password are read back from the map with String.valueOf, so a missing entry
     * becomes the text "null". The progress tip shown here is dismissed first thing in the
     * callback, whatever the outcome.
     */
    private void handleLogin(String purl, Map<String, Object> dataMap, final boolean isAuto, int loginType) {
        final String userName = String.valueOf(dataMap.get("username"));
        final String pwd = String.valueOf(dataMap.get("userpwd"));
        ProgressUtil.showTip(mActivity, "");
        HttpUtils.asyncPost(purl, dataMap, new Callable<String>() {
            @Override
            public void call(String result) {
                ProgressUtil.dismiss();
                // An empty or blank response is treated as a network failure and shown with the
                // suffix -1001.
                if (PreCheck.isAnyBlank(result)) {
                    String fail = ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001";
                    dealLoginFail(fail, isAuto);
                } else {
                    // A body containing the server's poor-network text is passed to the user as
                    // the failure message.
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        dealLoginFail(result, isAuto);
                        return;
                    }
                    Type type = new TypeToken<NewBaseBean<UserBean>>() {
                    }.getType();
                    // A body that JsonUtil cannot turn into NewBaseBean<UserBean> gives the
                    // data-format message.
                    NewBaseBean<UserBean> res = JsonUtil.getInstance().fromJson(result, type);
                    if (res == null) {
                        String msg = ResUtil.getString(mActivity, "lt_data_format_msg");
                        dealLoginFail(msg, isAuto);
                        return;
                    }
                    int status = res.getStatus();
                    // Only statuses 0 and 9 count as success; 10019 opens the pay-login prompt and
                    // every other status fails.
                    if (status == 0
                            || status == 9) {

                        if (!isAuto) {
                            // Only manual logins record the first-login event with code "10".
                            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "10");
                        }

                        UserBean user = res.getData();
                        if (user == null) {
                            String errorCode = "-4";
                            String msg = ResUtil.getString(mActivity, "lt_login_fail_msg") + ":" + errorCode;
                            dealLoginFail(msg, isAuto);
                            return;
                        }
                        // The returned user gets the username and password that were sent in the
                        // request, replacing whatever the server put there.
                        user.setUsername(userName);
                        user.setUserpwd(pwd);
                        if (!isAuto) {//手动登录成功
                            // A manual success marks the password as set, and a guest account
                            // (isFast "1") is also stored as the local guest user.
                            user.setIsSetPwd(1);
                            //游客账号手动登录时保存游客账号
                            if ("1".equals(user.getIsFast())) {
                                PritatixUserManager.getInstance().saveGuestUser(user);
                            }
                        }
                        // Status 0 is stored as "1", and 9 is kept as "9", so a consumer of the
                        // user bean sees only "1" or "9".
                        if (status == 0) {
                            // 返回状态0等同于1
                            user.setStatus("1");
                        } else {
                            user.setStatus(String.valueOf(status));
                        }
                        user.setLoginType(loginType);
                        // Passes isRegister false; only guest registration sends true.
                        loginSuccessNotify(user, false, isAuto);
                    } else if (status == 10019) {
                        UserBean user = res.getData();
                        if (user == null) {
                            String errorCode = "-4";
                            String msg = ResUtil.getString(mActivity, "lt_login_fail_msg") + ":" + errorCode;
                            dealLoginFail(msg, isAuto);
                            return;
                        }
                        mHandler.sendEmptyMessage(12);
                        if (user.getUsername().equals(PritatixUserManager.getInstance().getGuestUserName()) || "1".equals(user.getIsFast())) {
                            PritatixUserManager.getInstance().remindPayLogin(mActivity, user, res.getMessage(), isAuto, true);
                        } else {
                            PritatixUserManager.getInstance().remindPayLogin(mActivity, user, res.getMessage(), isAuto, false);
                        }

                    } else {
                        // Status 10001 also deletes the locally saved account with this username
                        // before the failure is reported.
                        if (status == 10001) {
                            //删除本地存储的帐号
                            PritatixUserManager.getInstance().deleteByUsername(mActivity, userName);
                        }
                        dealLoginFail(res.getMessage(), isAuto);
                    }
                }
            }
        });
    }

    /*登录失败相关处理*/
    private void dealLoginFail(String msg, boolean isAuto) {
        // Login failures are shown as a toast and logged, but no Handler message is sent. An
        // automatic failure (type 5) also logs the user out and reopens the login index dialog for
        // a manual retry; a manual failure is type 4.
        int loginFailType;
        if (isAuto) {
            loginFailType = 5;
            // 自动登录失败
            PritatixUserManager.getInstance().userLogout(mActivity);
            PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
        } else {
            //手动登录失败
            loginFailType = 4;
        }
        //提示
        ToastUtils.show(msg);
        //登录失败日志
        ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, loginFailType, msg);
        //登录错误日志
        SdkConfigManager.getInstanse().loginErrorLog(mActivity, msg);
    }

    /** 支付登录 */
    public void payLogin(String msg, UserBean user, boolean isAuto) {
        // Parses msg into PayLoginBean. A JSONException while building the object is reported
        // through loginFailNotify with status "10019" and the user's own loginType.
        Gson gson = new Gson();
        PayLoginBean bean = gson.fromJson(msg, PayLoginBean.class);
        try {
            String showMsg = bean.getMsg();
            JSONObject jsondata = new JSONObject();
            jsondata.put("game", user.getGame());
            jsondata.put("username", user.getUsername());
            jsondata.put("money", bean.getAmount());
            jsondata.put("isPayLogin", showMsg);
        } catch (JSONException e) {
            loginFailNotify("10019", ResUtil.getString(mActivity, "lt_pay_login_fail"), isAuto, user.getLoginType());
        }
    }

    /**
     * A manual login first runs the policy report; exceptions there are caught, so the what 0
     * message is always sent. The bundle keys are isRegister and isAuto.
     */
    public void loginSuccessNotify(UserBean user, boolean isRegister, boolean isAuto) {
        if (!isAuto) {
            //手动登录成功，上报隐私政策日志
            reportPolicyLog(mActivity, user);
        }

        Message msg = mHandler.obtainMessage();
        msg.obj = user;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegister", isRegister);
        bundle.putBoolean("isAuto", isAuto);

        msg.setData(bundle);
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Bundle keys are status, memo, isAuto and loginType.
     */
    public void loginFailNotify(String loginStatus, String loginMessage, boolean isAuto, int loginType) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("status", loginStatus);
        bundle.putString("memo", loginMessage);
        bundle.putBoolean("isAuto", isAuto);
        bundle.putInt("loginType", loginType);
        msg.what = 2;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public void quitNotify() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "sdk主动回调退出接口");
        mHandler.sendEmptyMessage(8);
    }

    /******** 注册相关接口 *************/
    public void fastRegister(UserBean user) {
        // The url and channel set on the bean are not used by the request below, which builds its
        // own URL. Here the timestamp is epoch milliseconds and is sent as a field.
        user.setUrl(SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/register/guest_register");
        user.setChannelNo(SdkConfigManager.getInstanse().getChannelNo());
        Map dataMap = new HashMap();
        String gameName = SdkConfigManager.getInstanse().getGame();
        String channelNo = SdkConfigManager.getInstanse().getChannelNo();

        String media = PropertiesUtil.getPropertiesValue("media");

        String timestamp = String.valueOf(new Date().getTime());

        dataMap.put("game", gameName);
        dataMap.put("channelNo", channelNo);
        dataMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
        dataMap.put("phoneModel", PhoneUtil.getDeviceMODEL());
        dataMap.put("media", media);
        dataMap.put("versionCode", ApkUtil.getVersionCode(mActivity));
        dataMap.put("timestamp", timestamp);
        dataMap.put("os", "1");

        // Example: game "g", channel "c" and timestamp 1000 sign MD5("gc1000%" + salt) in
        // lowercase; the "%" separates the timestamp from the salt.
        String content = gameName + channelNo + timestamp + "%" + BaseConstantUtil.SIGN_SALT;

        String sign = MD5Util.getMD5(content).toLowerCase();

        dataMap.put("sign", sign);

        register(SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/register/guest_register", dataMap);
    }

    /**
     * 游客注册请求
     */
    public void register(String purl, Map<String, Object> dataMap) {
        // Passes null plus two 5000 values to HttpUtils. Every failure goes to loginFailNotify
        // with loginType 9 and no toast: "-3" for network or parse errors, "-4" for missing data
        // and "2" when the server rejects the request.
        HttpUtils.asyncPost(purl, dataMap, null, 5000, 5000, new Callable<String>() {

            @Override
            public void call(String result) {
                if (PreCheck.isAnyBlank(result)) {
                    String errorCode = "-3";
                    String message = ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001";
                    loginFailNotify(errorCode, message, false, 9);
                } else {
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        String errorCode = "-3";
                        loginFailNotify(errorCode, result, false, 9);
                        return;
                    }
                    Type type = new TypeToken<NewBaseBean<UserBean>>() {
                    }.getType();
                    NewBaseBean<UserBean> res = JsonUtil.getInstance().fromJson(result, type);
                    if (res == null) {
                        String errorCode = "-3";
                        String msg = ResUtil.getString(mActivity, "lt_data_format_msg");
                        loginFailNotify(errorCode, msg, false, 9);
                        return;
                    }
                    int status = res.getStatus();
                    if (status == 0
                            || status == 9) {

                        UserBean user = res.getData();
                        if (user == null) {
                            String errorCode = "-4";
                            String msg = ResUtil.getString(mActivity, "lt_login_fail_msg") + ":" + errorCode;
                            loginFailNotify(errorCode, msg, false, 9);
                            return;
                        }
                        // An account without real-name authentication ("1") is set to adult "2"
                        // and age 0.
                        if (!"1".equals(user.getRealNameAuth())) {
                            user.setAdult("2");
                            user.setAge(0);
                        }
                        if (status == 0) {
                            user.setStatus("1");//返回状态0等同于1
                        } else {
                            // Only 0 and 9 reach this branch, so 9 is written as "9".
                            user.setStatus("9");
                        }
                        // The guest is saved locally before the success message is sent with
                        // isRegister true.
                        user.setLoginType(9);
                        //游客登录需要保存
                        PritatixUserManager.getInstance().saveGuestUser(user);
                        loginSuccessNotify(user, true, false);

                    } else {
                        loginFailNotify("2", res.getMessage(), false, 9);
                    }
                }
            }
        });

    }

    /********* 支付相关接口 **************/
    public void doSdkPay(Map<String, Object> map) {

    }

    //获取支付参数
    public Map<String, Object> getPayParams(String param) {
        // Reads the caller's JSON into a map. The money value goes through String.valueOf and
        // Double.valueOf and is then truncated, so 6.0 and 6.9 both become 6. A missing money
        // value throws NumberFormatException.
        Map<String, Object> map = JsonUtil.getInstance().fromJson(param, Map.class);
        String channelNo = SdkConfigManager.getInstanse().getChannelNo();
        //接口参数
        Map<String, Object> dataMap = new HashMap<String, Object>();

        String gameName = SdkConfigManager.getInstanse().getGame();

        dataMap.put("channelNo", channelNo);//渠道号
        dataMap.put("game", gameName);
        dataMap.put("imei", PhoneUtil.getImei(mActivity));
        String apkSign = "";

        dataMap.put("apkSign", apkSign);
        dataMap.put("apkSize", 1);
        //wd游戏使用固定商品名称
        if ("wd".equals(gameName)) {
            dataMap.put("productName", "金元宝");
        } else {
            //未传商品名称时使用默认名称
            Object name = map.get("productName");
            // A missing or empty productName falls back to the localized lt_product_name string.
            if (name == null || "".equals(name)) {
                dataMap.put("productName", ResUtil.getString(mActivity, "lt_product_name"));
            } else {
                dataMap.put("productName", name);
            }
        }

        String sdkCode = PropertiesUtil.getPropertiesValue("gameName");
        dataMap.put("gameName", sdkCode);
        int money = Double.valueOf(String.valueOf(map.get("money"))).intValue();
        // The truncated int is written back before signing and cookie building, so both use "6"
        // rather than "6.0".
        map.put("money", money);
        String currencyCode;
        //未传币种时默认CNY
        if (map.get("currency") != null) {
            currencyCode = String.valueOf(map.get("currency"));
        } else {
            currencyCode = "CNY";
        }
        //签名规则：渠道号#游戏缩写简称#游戏点单号#金额#密钥
        String sign = channelNo + "#" + gameName + "#" + map.get("orderId") + "#" + map.get("money") + "#" + BaseConstantUtil.SIGN_SALT;
        String jiamiSign = MD5Util.getMD5(sign);
        dataMap.put("sign", jiamiSign);
        // The cookie is built from userId, game code and the truncated money.
        String cookie = CookieUtil.createPayCookie(String.valueOf(map.get("userId")),
                gameName, String.valueOf(map.get("money")));
        dataMap.put("cookie", cookie);
        String username = "";
        // The username of a logged-in user takes priority over the caller's; without one, a
        // missing field becomes the text "null".
        if (PritatixUserManager.getInstance().getLoginUser() != null) {
            username = PritatixUserManager.getInstance().getLoginUser().getUsername();
        } else {
            username = String.valueOf(map.get("username"));
        }

        dataMap.put("username", username);

        // userId is sent as both sid and userId, and money as both money and amount. orderId,
        // zoneId and notifyUri are sent as gameOrderNo, gameArea and notifyUrl.
        dataMap.put("sid", map.get("userId"));
        dataMap.put("userId", map.get("userId"));
        dataMap.put("roleId", map.get("roleId"));
        dataMap.put("money", map.get("money"));
        dataMap.put("amount", map.get("money"));
        dataMap.put("currency", currencyCode);
        dataMap.put("gameOrderNo", map.get("orderId"));
        dataMap.put("gameArea", map.get("zoneId"));
        dataMap.put("notifyUrl", map.get("notifyUri"));
        dataMap.put("extInfo", map.get("extInfo"));
        dataMap.put("showGameArea", map.get("showGameArea"));
        dataMap.put("productId", map.get("productId"));
        dataMap.put("pageMode", map.get("pageMode"));
        dataMap.put("isPayLogin", map.get("isPayLogin"));

        return dataMap;
    }

    //隐私政策上报埋点
    public void reportPrivacyPolicyPermission(Map<String, String> dataMap, final Callable callable) {
        // Adds updateTime, version and sign to the caller's map, so the caller sees those entries
        // afterwards. The signature is MD5 of the formatted time followed by the literal
        // "lt_report_log".
        String nowTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        dataMap.put("updateTime", nowTime);
        dataMap.put("version", "1.0");

        //签名规则：MD5(updateTime+lt_report_log)
        String sign = MD5Util.getMD5(nowTime + "lt_report_log");
        dataMap.put("sign", sign);
        // The body is a single form field, params, holding the map as JSON.
        String params = String.format("params=%s", ObjectUtil.toJson(dataMap));
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/log_report!gdprAgreeLog.action",
                params, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        if (PreCheck.isAnyBlank(result)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                        } else {
                            BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);

                            // Success is logged only when the status field equals "success";
                            // nothing is retried.
                            if (baseBean != null && "success".equals(baseBean.getStatus())) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                            } else {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                            }
                        }
                        // The callback always runs with null, success or not, so it only marks
                        // completion.
                        if (callable != null) {
                            callable.call(null);
                        }
                    }
                });

    }

    //手动登录成功上报隐私政策等日志
    private void reportPolicyLog(final Activity activity, UserBean bean) {
        // Stores uid and sid in SdkConfigManager before reporting. Any exception is printed and
        // swallowed, so login success is not blocked.
        try {
            SdkConfigManager.getInstanse().setLoginUid(bean.getUid() + "");//uid
            SdkConfigManager.getInstanse().setLoginSid(activity, bean.getSid() + "");//sid
            final String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            final String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            List<PolicyReportTypeItemBean> typeArray = new ArrayList<>();

            // Stored policy versions default to "0" and their MD5 values to an empty string.
            final String privacyVersion = (String) SharedPreferencesUtil.get(activity, "privacy_version_code", "0");
            final String licenseVersion = (String) SharedPreferencesUtil.get(activity, "license_version_code", "0");
            final String annexVersion = (String) SharedPreferencesUtil.get(activity, "policy_permission_version_code", "0");

            final String privacyMd5 = (String) SharedPreferencesUtil.get(activity, "policy_privacy_md5", "");//md5
            final String licenseMd5 = (String) SharedPreferencesUtil.get(activity, "policy_license_md5", "");//md5
            final String annexMd5 = (String) SharedPreferencesUtil.get(activity, "policy_privacy_annex_md5", "");

            final String sid = bean.getSid();

            // Each flag is keyed by type, sid and version; for sid "S1" and privacy version "3"
            // the key is "privacyS13". A new version or a new account therefore reports again.
            boolean isPrivacyReport = (Boolean) SharedPreferencesUtil.get(activity, "privacy" + sid + privacyVersion, false);
            boolean isLicenseReport = (Boolean) SharedPreferencesUtil.get(activity, "license" + sid + licenseVersion, false);
            boolean isAnnexReport = (Boolean) SharedPreferencesUtil.get(activity, "annex" + sid + annexVersion, false);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPolicyLog: isPrivacyReport=" + isPrivacyReport + " ,isLicenseReport=" + isLicenseReport + " ,isAnnexReport=" + isAnnexReport);

            // If any one of the three flags is missing, all three entries (types 0, 2 and 5) are
            // sent together.
            if (!isPrivacyReport || !isLicenseReport || !isAnnexReport) {
                typeArray.add(new PolicyReportTypeItemBean(0, privacyMd5));
                typeArray.add(new PolicyReportTypeItemBean(2, licenseMd5));
                typeArray.add(new PolicyReportTypeItemBean(5, annexMd5));
            }

            // Nothing is sent when every flag is already set.
            if (typeArray.size() > 0) {
                String url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                Map reportDatas = PolicyReportUtil.getPolicyReportParams(activity, game, channel, 0, bean, typeArray);
                if (reportDatas != null && reportDatas.size() > 0) {
                    String reportData = new Gson().toJson(reportDatas);
                    PolicyReportUtil.getInstance().report(activity, url, reportData, new Callable<String>() {
                        @Override
                        public void call(String t) {
                            // A blank reply, or one without "success", is handed to
                            // setFailLoginDatas. Only a reply containing "success" sets all three
                            // flags.
                            if (PreCheck.isAnyBlank(t)) {
                                PolicyReportUtil.getInstance().setFailLoginDatas(activity, reportData);
                            } else if (t.contains("success")) {
                                SharedPreferencesUtil.put(activity, "privacy" + sid + privacyVersion, true);
                                SharedPreferencesUtil.put(activity, "license" + sid + licenseVersion, true);
                                SharedPreferencesUtil.put(activity, "annex" + sid + annexVersion, true);
                            } else {
                                PolicyReportUtil.getInstance().setFailLoginDatas(activity, reportData);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
