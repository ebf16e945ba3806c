/*
 * Runs the Pritatix channel for a game: it registers itself with the config Observable, and
 * update() applies the channel config, marks the service ready and replays any login the game
 * asked for too early. Login, pay, logout and quit outcomes arrive as Message objects on mHandler,
 * posted by PritatixSdkUser (built in initSDK with that handler) or by this class. The login path
 * runs case 0, then guest, real-name and password reminders, then doAfterLoginSuccess, then the
 * privacy dialog, then finalAfterLoginSuccess for notices, then loginComplete. initSDK must run
 * before login, fastRegister or loginNotify, because mPritatixSdkUser is only created there. A
 * second handler samples battery level every 15 minutes and reports it after one hour when the
 * level has not risen by 5 points.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.ChannelAccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonLongPanelDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Pritatix channel service. It waits for the config Observable before it accepts login, and it
 * sends login, pay, logout and quit results to the game through mHandler.
 */
public class PritatixService extends BaseService implements Observer {

    //充值等级：0、游客和未认证用户都支持充值 1、游客不支持充值，未认证用户支持充值 其他、游客和未认证用户都不支持充值
    private String mPayLevel = "1";
    /**
     * Default help number, shown by showHelpPage until update() replaces it with the config's
     * gmPhoneNum.
     */
    private String mGmPhoneNum = "0000-0000000";
    /**
     * Set when login() is called before update() has marked the service ready; update() then runs
     * the login itself and clears the flag.
     */
    private boolean unInitLogin = false;
    /**
     * Created in initSDK and bound to mHandler, so the login and pay results it posts reach the
     * switch below.
     */
    private PritatixSdkUser mPritatixSdkUser;

    /**
     * Battery percentage (0 to 100) at the start of the current hour; the case 2 check compares
     * the latest sample against it.
     */
    private float mPowerLastHour; // 电池的上一个小时电量数据
    private List<Float> mPowerRecords; // 电池的当前小时内记录的电量数据
    /**
     * Interval between battery samples (15 minutes, in ms).
     */
    private static final long POWER_TIME_MIN = 15 * 60 * 1000;
    /**
     * Delay before the battery comparison (one hour, in ms); at 15-minute sampling that gives
     * about five samples.
     */
    private static final long POWER_TIME_HOUR = 60 * 60 * 1000;
    /**
     * Path appended to the log monitor URL when battery records are reported.
     */
    public static final String LOG_MONITOR_ACTIVATE = "/api/sdk_log!addScreenLog.action";

    /**
     * Battery monitor. what 1 takes a sample and schedules the next one; what 2 is the hourly
     * check that may report the samples. initSDK posts 1 at once and 2 after an hour, so at least
     * one sample exists before case 2 reads the last one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops any pending sample, so a repeated what 1 cannot create a second
                    // 15-minute chain.
                    removeMessages(1);
                    if (mPowerRecords == null) {
                        mPowerRecords = new ArrayList<>();
                    }
                    mPowerRecords.add(PhoneUtil.getBattery(mActivity) * 100.0F);
                    BaseUtil.logErrorMsg("com.pritatix.sdk", ">>>>>>>>>>>>>>>>>电量:" + mPowerRecords.get(mPowerRecords.size() - 1));
                    sendEmptyMessageDelayed(1, POWER_TIME_MIN);
                    break;
                case 2:
                    // Cancels both pending messages, and nothing in this class posts either one
                    // again, so sampling stops after this check.
                    removeMessages(1);
                    removeMessages(2);
                    float currPower = mPowerRecords.get(mPowerRecords.size() - 1);
                    // 当前电量不大于1小时前的电量 5%
                    if ((currPower - mPowerLastHour) < 5) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mPowerRecords.size(); i++) {
                            sb.append(mPowerRecords.get(i));
                            if (i < mPowerRecords.size() - 1) {
                                sb.append(",");
                            }
                        }
                        BaseUtil.logErrorMsg("com.pritatix.sdk", ">>>>>>>>>>>>>>>【battery】:" + sb.toString());
                        reportPower(mActivity, sb.toString());
                        mPowerRecords.clear();
                    }
                    // Takes the latest sample as the new baseline whether or not a report was
                    // sent.
                    mPowerLastHour = currPower;
                    break;
            }
        }
    };


    /**
     * Sends one battery log entry of comma-joined samples. It skips silently when the SDK
     * parameter map cannot be built, and posts the map as JSON to the log monitor URL plus
     * LOG_MONITOR_ACTIVATE.
     */
    private void reportPower(Context ctx, String batteryRecord) {
        Map paramsMap = LogReportHttpUtils.getSDKParams(ctx, mGame, mGame, mChannelNo);
        if (paramsMap == null) return;
        paramsMap.put("type", "battery");
        paramsMap.put("error", "battery");
        paramsMap.put("battery", batteryRecord);
        String json = new Gson().toJson(paramsMap);
        LogReportHttpUtils.doReport(ctx, SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ACTIVATE, json, mGame);
    }

    /**
     * Main result dispatcher. what 0 is login success, 2 login failure, 5 pay success, 6 pay
     * failure, 7 logout and 8 quit. Each case turns the message into a JSON bean for the game
     * callback, and any exception becomes a toast or a failure callback instead of being thrown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //登录回调
                    try {
                        Bundle extras = msg.getData();
                        boolean isAuto = extras.getBoolean("isAuto");
                        boolean isRegister = extras.getBoolean("isRegister");
                        UserBean userBean = (UserBean) msg.obj;
                        // A message without a UserBean is answered as a failed login with code
                        // -2011.
                        if (userBean == null) {
                            failCallback("登录失败，请重试(-2011)");
                            return;
                        }
                        // Status "9" means the account needs an activation code; dealActivate
                        // reports it to the game and skips every reminder below.
                        if ("9".equals(userBean.getStatus())) {
                            dealActivate(userBean);
                            return;
                        }
                        // New registrations are passed to the plug manager as JSON before any
                        // reminder dialog appears, so this happens even if the user later stops at
                        // a dialog.
                        if (userBean.getIsRegister() == 1) {
                            String regJson = userBean.objToStr();
                            PlugManager.getInstance().register(regJson);
                        }
                        // Continuation given to the reminder dialogs: once the user finishes the
                        // dialog, login completes with the welcome bar shown. onLogout is empty,
                        // so leaving a dialog that way does nothing further here.
                        IOnLoginListener onLoginListener = new IOnLoginListener() {
                            @Override
                            public void onLogin(String obj1) {
                                doAfterLoginSuccess(userBean, isRegister, true);
                            }

                            @Override
                            public void onLogout(String obj1) {

                            }
                        };
                        // An account counts as a guest if its username matches the stored guest
                        // name or it already has isFast "1". The flag is forced to "1" so the
                        // result reports isGuest correctly.
                        if (userBean.getUsername() != null && (userBean.getUsername().equals(PritatixUserManager.getInstance().getGuestUserName()) || "1".equals(userBean.getIsFast()))) {
                            userBean.setIsFast("1");
                            String visitorRemind = PropertiesUtil.getPropertiesValue("visitorRemind");
                            // With the visitorRemind property set to "1", the fast-register prompt
                            // is skipped and login completes at once, without the welcome bar
                            // (isEmit false).
                            if (!TextUtils.isEmpty(visitorRemind) && "1".equals(visitorRemind)) {
                                doAfterLoginSuccess(userBean, isRegister, false);
                            } else {
                                PritatixUserManager.getInstance().remindFastRegister(mActivity, onLoginListener, userBean, isAuto, mHandler);
                            }
                            return;
                        }
                        // Only official channels get the real-name and password checks. Other
                        // channels fall through to plain success.
                        if (BaseUtil.isOfficial(mChannelNo)) {
                            if ("1".equals(userBean.getRealNameAuth())) {
                                // Real-name verified and no re-auth tip: go on to the password
                                // check. Any re-auth tip sends the user back through the real-name
                                // reminder.
                                if (PreCheck.isAnyBlank(userBean.getReAuthTip())) {
                                    if (userBean.getIsSetPwd() == 1) {
                                        doAfterLoginSuccess(userBean, isRegister, true);
                                        return;
                                    } else {
                                        int num = updateLoginNum(userBean);
                                        // updateLoginNum returns the count from before this login.
                                        // The reminder shows only when that count is 5, and never
                                        // for login types 12 and 13. Traced: logins 1 to 5 return
                                        // 0 to 4, login 6 returns 5 and shows the reminder, and
                                        // the count resets to 1, so it shows again on login 11.
                                        if (num != 5 || userBean.getLoginType() == 13 || userBean.getLoginType() == 12) {
                                            doAfterLoginSuccess(userBean, isRegister, true);
                                            return;
                                        }
                                        PritatixUserManager.getInstance().remindSetPwdAuth(mActivity, onLoginListener, userBean, isAuto);
                                        return;
                                    }
                                } else {
                                    PritatixUserManager.getInstance().remindRealNameAuth(mActivity, onLoginListener, userBean, isAuto);
                                    return;
                                }
                            } else {
                                PritatixUserManager.getInstance().remindRealNameAuth(mActivity, onLoginListener, userBean, isAuto);
                                return;
                            }
                        }
                        doAfterLoginSuccess(userBean, isRegister, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions from any step above, such as a bad registTime in the bean
                        // builders, end here as a -2012 failure callback.
                        failCallback("登录失败，请重试(-2012)");
                    }
                    break;
                case 2:
                    //登录失败
                    try {
                        Bundle extras = msg.getData();
                        // status defaults to "2" (failure) when the sender gave none.
                        String status = extras.getString("status", "2");
                        String memo = extras.getString("memo");
                        int loginType = extras.getInt("loginType");
                        boolean isAuto = extras.getBoolean("isAuto");
                        LoginBackBean loginBackBean = new LoginBackBean();
                        loginBackBean.setStatus(status);
                        loginBackBean.setMemo(memo);
                        String loginResult = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, loginResult);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(loginResult);
                        }
                        ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, loginType, memo);
                        ToastUtils.show(memo);
                        // A failed automatic (saved-token) login drops the saved user, opens the
                        // login dialog and clears the stored uid and sid, so the next attempt
                        // starts clean.
                        if (isAuto) {
                            PritatixUserManager.getInstance().userLogout(mActivity);
                            PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                            SdkConfigManager.getInstanse().setLoginUid("");
                            SdkConfigManager.getInstanse().setLoginSid(mActivity, "");
                        }
                        SdkConfigManager.getInstanse().loginErrorLog(mActivity, memo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("登录失败，请重试(-2013)");
                    }
                    break;
                case 5:
                    //充值成功回调
                    try {
                        // Hides the pay progress tip before the callbacks, so it is also hidden
                        // when building the result throws.
                        ProgressUtil.dismissPayTip();
                        Bundle extras = msg.getData();
                        PayBackBean payBackBean = new PayBackBean();
                        payBackBean.setStatus("1");
                        payBackBean.setPritatixNo(extras.getString("pritatixNo"));
                        payBackBean.setMoney(extras.getString("money"));
                        payBackBean.setCurrency(extras.getString("currency"));
                        payBackBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
                        String payResult = payBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, payResult);
                        if (mCallBackService != null) {
                            String payReportJson = extras.getString("reportData");
                            if (TextUtils.isEmpty(payReportJson)) {
                                payReportJson = payResult;
                            } else {
                                // Merges two flat JSON objects by turning payResult's closing
                                // brace into a comma and dropping reportData's opening brace.
                                // Example: {"status":"1"} with {"a":1} gives {"status":"1","a":1}.
                                // Every "}" in payResult is replaced, so this only works when
                                // payResult has just the one closing brace at its end.
                                payReportJson = payResult.replace("}", ",") + payReportJson.substring(1);
                            }
                            // The callback service gets the merged report JSON, while the game
                            // callback below gets only payResult.
                            mCallBackService.payCallBack(payReportJson, mIPritaTixCallback);
                        }
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.payCallBack(payResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "充值已完成(-1041)", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    //充值失败
                    try {
                        ProgressUtil.dismissPayTip();
                        Bundle extras = msg.getData();
                        String resultMsg = "";
                        // A missing or empty resultMsg falls back to the string resource
                        // lt_pay_fail_msg.
                        if (extras != null && !TextUtils.isEmpty(extras.getString("resultMsg"))) {
                            resultMsg = extras.getString("resultMsg");
                        } else {
                            resultMsg = ResUtil.getString(mActivity, "lt_pay_fail_msg");
                        }
                        PayBackBean payBackBean = new PayBackBean();
                        payBackBean.setStatus("2");
                        payBackBean.setResultMsg(resultMsg);
                        if (extras != null && extras.getString("resultCode") != null) {
                            payBackBean.setResultCode(extras.getString("resultCode"));
                        }
                        // These two cancel messages get result code "-1". Every other failure
                        // keeps the code it was sent with, or the default code.
                        if ("支付取消".equals(resultMsg) || "用户取消".equals(resultMsg)) {
                            payBackBean.setResultCode("-1");
                        }
                        String payResult = payBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, payResult);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.payCallBack(payResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1040)", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    // 注销
                    try {
                        Bundle extras = msg.getData();
                        LoginBackBean logoutBackBean = new LoginBackBean();
                        // status defaults to "1" and memo to lt_logout_success_msg, so an empty
                        // logout message from logout() still reads as success.
                        if (extras != null && !TextUtils.isEmpty(extras.getString("status"))) {
                            logoutBackBean.setStatus(extras.getString("status"));
                        } else {
                            logoutBackBean.setStatus("1");
                        }
                        if (extras != null && !TextUtils.isEmpty(extras.getString("memo"))) {
                            logoutBackBean.setMemo(extras.getString("memo"));
                        } else {
                            logoutBackBean.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
                        }
                        String logoutResult = logoutBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutResult);
                        // Clears the analytics user and the stored uid and sid before callbacks
                        // run, so the game never sees the old session after logout.
                        ShushuLogHelper.getInstance().userUnset(mActivity);
                        SdkConfigManager.getInstanse().setLoginUid("");
                        SdkConfigManager.getInstanse().setLoginSid(mActivity, "");
                        if (mCallBackService != null) {
                            mCallBackService.logoutCallBack(logoutResult, mIPritaTixCallback);
                        }
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginOutCallBack(logoutResult);
                        }
                        // Closes whichever account center accountCenter() last opened, so it does
                        // not stay on screen for a logged-out user.
                        if (accountCenterDialog != null) {
                            accountCenterDialog.dismiss();
                        }
                        if (channelAccountCenterDialog != null) {
                            channelAccountCenterDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("注销结果处理异常，请重试");
                    }
                    break;
                case 8:
                    // 退出回调
                    try {
                        Bundle extras = msg.getData();
                        LoginBackBean quitBackBean = new LoginBackBean();
                        // Same defaults as logout: status "1" and the lt_quit_success_msg text.
                        if (extras != null && !TextUtils.isEmpty(extras.getString("status"))) {
                            quitBackBean.setStatus(extras.getString("status"));
                        } else {
                            quitBackBean.setStatus("1");
                        }
                        if (extras != null && !TextUtils.isEmpty(extras.getString("memo"))) {
                            quitBackBean.setMemo(extras.getString("memo"));
                        } else {
                            quitBackBean.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
                        }
                        String quitResult = quitBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, quitResult);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.quitCallBack(quitResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("退出结果处理异常，请重试");
                    }
                    break;
            }
        }
    };
    /**
     * Created on the first activate() call and reused after that, keeping the callback passed that
     * first time.
     */
    private ActivateDialog activateDialog;
    /**
     * Account center views kept by accountCenter() so that logout (case 7) can dismiss them.
     */
    private ChannelAccountCenterDialog channelAccountCenterDialog;

    private CommonLongPanelDialog accountCenterDialog;
    private CallBackService mCallBackService;

    /**
     * Registering as observer means update() runs each time the config Observable notifies. Login
     * stays deferred until that first happens.
     */
    public PritatixService(Observable observable, CallBackService callBackService) {
        observable.addObserver(this);
        mCallBackService = callBackService;
    }

    /**
     * Reports a login failure (status "2") with the given memo to the game. With no callback set
     * there is no one to tell, so it only shows a toast.
     */
    private void failCallback(String msg) {
        if (mIPritaTixCallback != null) {
            LoginBackBean loginBackBean = new LoginBackBean();
            loginBackBean.setStatus("2");
            loginBackBean.setMemo(msg);
            String loginResult = loginBackBean.objToStr();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, loginResult);
            mIPritaTixCallback.loginCallBack(loginResult);
        } else {
            ToastUtils.show("数据解析失败");
        }
    }

    /**
     * 更新未设置密码用户登录的次数（每5次登录提醒一次）
     *
     * @return 返回更新前的登录次数
     */
    private int updateLoginNum(UserBean userBean) {
        // Count is stored per user id in the no_pwd_data preferences, starting at 0 for an unknown
        // user.
        int num = (int) SharedPreferencesUtil.get(mActivity, "no_pwd_data", userBean.getUserId(), 0);
        int newNum;
        // Counts 1 to 5 and then wraps to 1. Example: stored 5 becomes 1, and 5 is returned.
        if (num < 5) {
            newNum = num + 1;
        } else {
            newNum = 1;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "更新未设置密码用户登录的次数：" + newNum);
        SharedPreferencesUtil.put(mActivity, "no_pwd_data", userBean.getUserId(), newNum);
        return num;
    }

    /**
     * Builds the success JSON for the game, then gates completion behind the privacy-policy
     * dialog. isEmit decides whether loginComplete shows the welcome bar.
     */
    private void doAfterLoginSuccess(final UserBean userBean, final boolean isRegister, final boolean isEmit) {
        // Closes any stacked login dialogs before results or new dialogs appear.
        DialogStack.getInstance().clear();
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setUserId(userBean.getSid());
        loginBackBean.setChannelNo(mChannelNo);
        loginBackBean.setGame(mGame);
        loginBackBean.setUserName(userBean.getUsername());
        loginBackBean.setStatus(userBean.getStatus());
        loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
        loginBackBean.setStatusCode("0");
        loginBackBean.setBind(userBean.getBind());
        loginBackBean.setToken(userBean.getToken());
        loginBackBean.setTimestamp(userBean.getTimestamp());
        loginBackBean.setAdult(userBean.getAdult());
        loginBackBean.setAge(String.valueOf(userBean.getAge()));
        String registTime = userBean.getRegistTime();
        // registTime with 10 or more digits is divided by 1000, e.g. "1234567890123" becomes
        // "1234567890". Shorter or non-numeric values are left out. More than 19 digits makes
        // parseLong throw, which case 0 reports as -2012.
        if (!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$")) {
            loginBackBean.setRegistTime(String.valueOf(Long.parseLong(registTime) / 1000));
        }
        loginBackBean.setIsGuest(userBean.getIsFast());
        String loginResult = loginBackBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, loginResult);
        String fileName = "protocol_exist_file";
        String key = "protocol_exist_type";
        // Only users who have not yet accepted the policy on this device see the dialog; agreement
        // is saved under fileName/key.
        if (!SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, fileName, key)) {
            // showProtocol "2" skips the dialog but does not record agreement, so the check runs
            // again on the next login.
            if (!PreCheck.isAnyBlank(userBean.getShowProtocol()) && userBean.getShowProtocol().equals("2")) {
                finalAfterLoginSuccess(userBean, loginResult, isRegister, isEmit);
                return;
            }
            PrivacyPolicyDialog ppDialog = new PrivacyPolicyDialog(mActivity, true, false);
            ppDialog.show(3, new Callable() {
                @Override
                public void call(Object obj) {
                    String str = String.valueOf(obj);
                    if ("cancel".equals(str)) {
                        // Declining reports the refusal and then finishes the activity and exits
                        // the process, so login never completes.
                        SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, false, "2", "1", new Callable() {
                            @Override
                            public void call(Object obj) {
                                mActivity.finish();
                                System.exit(0);
                            }
                        });
                    } else {
                        SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, fileName, key);
                        finalAfterLoginSuccess(userBean, loginResult, isRegister, isEmit);
                    }
                }
            });
            return;
        }
        finalAfterLoginSuccess(userBean, loginResult, isRegister, isEmit);
    }

    /**
     * When the user has a noticeId, login completes only after the notice has been handled;
     * otherwise it completes at once.
     */
    private void finalAfterLoginSuccess(final UserBean userBean, final String loginResult, final boolean isRegister,
            final boolean isEmit) {
        if (TextUtils.isEmpty(userBean.getNoticeId())) {
            loginComplete(userBean, loginResult, isRegister, isEmit);
        } else {
            PritatixUserManager.getInstance().checkNotice(mActivity, userBean, new Callable() {
                @Override
                public void call(Object obj) {
                    loginComplete(userBean, loginResult, isRegister, isEmit);
                }
            });
        }
    }

    /**
     * Last login step: it stores the user and session, reports consent once, retries failed
     * consent logs, then notifies the callback service and the game and shows post-login views.
     */
    private void loginComplete(UserBean userBean, String loginResult, boolean isRegister, boolean isEmit) {
        PritatixUserManager.getInstance().saveNewUser(mActivity, userBean);
        PritatixUserManager.getInstance().saveLoginUser(mActivity, userBean);
        // Stores uid and sid in the config manager; case 7 and a failed auto login clear them.
        SdkConfigManager.getInstanse().setLoginUid(userBean.getUid() + "");
        SdkConfigManager.getInstanse().setLoginSid(mActivity, userBean.getSid() + "");
        // Each consent report is sent until it succeeds once; the record file is written only in
        // the success callback, so a failed report is sent again on the next login.
        if (!SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt")) {
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, isRegister, "1", "2", new Callable() {
                @Override
                public void call(Object obj) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        }
        if (!SdkConfigManager.getInstanse().isPrivacyPolicyReport("ProtocolData.txt")) {
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, isRegister, "1", "1", new Callable() {
                @Override
                public void call(Object obj) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("ProtocolData.txt");
                }
            });
        }

        reportFailedPolicyLog();
        reportFailedLoginPolicyLog();

        // A registration goes to registerCallBack and a plain login to loginCallBack. This gets
        // the unfiltered JSON, while the game gets the filtered version below.
        if (mCallBackService != null) {
            if (isRegister) {
                mCallBackService.registerCallBack(loginResult, mIPritaTixCallback);
            } else {
                mCallBackService.loginCallBack(loginResult, mIPritaTixCallback);
            }
        }
        if (mIPritaTixCallback != null) {
            loginResult = CommonFilter.getInstanse().loginCallBackFilter(loginResult);
            mIPritaTixCallback.loginCallBack(loginResult);
            ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, true, userBean.getLoginType(), "回调成功给游戏");
            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "12");
        }
        if (userBean.getWarnEndDate() != null) {
            PritatixUserManager.getInstance().passwordLeakReminder(mActivity, userBean.getUsername(), userBean.getWarnEndDate());
        }
        // The welcome bar needs a live activity; a destroyed one is skipped to avoid showing a
        // window on it.
        if (isEmit) {
            int resId = ResUtil.getResId(mActivity, "style", "CustomDialog");
            if (!ProgressUtil.isDestroyed(mActivity)) {
                WelcomeBar bar = new WelcomeBar(mActivity, resId);
                bar.show(userBean.getUsername());
            }
        }

        // A positive usable time or any destroy tip queues the time-left dialog after the login
        // dialogs were cleared.
        if ((userBean.getUsableTime() != null && userBean.getUsableTime() > 0) || !TextUtils.isEmpty(userBean.getDestroyTip())) {
            DialogStack.getInstance().push(CommonDialogFactory.getInstance().createTimeLeftTipDialog(mActivity, userBean), mActivity);
            ShushuLogHelper.getInstance().viewReport(mActivity, "提示", "");
        }
        ShushuLogHelper.getInstance().userSet(mActivity, userBean);
    }

    /**
     * Handles status "9" logins. It builds the same bean as a success with an activation memo and
     * saves the user as new, but unlike loginComplete it does not save the login user or set
     * uid/sid. Only the game callback is told.
     */
    private void dealActivate(UserBean userBean) {
        // 登录失败去激活
        DialogStack.getInstance().clear();
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setUserId(userBean.getSid());
        loginBackBean.setChannelNo(mChannelNo);
        loginBackBean.setGame(mGame);
        loginBackBean.setUserName(userBean.getUsername());
        loginBackBean.setStatus(userBean.getStatus());
        loginBackBean.setMemo("需要激活码激活");
        loginBackBean.setStatusCode("0");
        loginBackBean.setBind(userBean.getBind());
        loginBackBean.setToken(userBean.getToken());
        loginBackBean.setTimestamp(userBean.getTimestamp());
        loginBackBean.setAdult(userBean.getAdult());
        loginBackBean.setAge(String.valueOf(userBean.getAge()));
        String registTime = userBean.getRegistTime();
        if (!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$")) {
            loginBackBean.setRegistTime(String.valueOf(Long.parseLong(registTime) / 1000));
        }
        loginBackBean.setIsGuest(userBean.getIsFast());
        String loginResult = loginBackBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, loginResult);
        PritatixUserManager.getInstance().saveNewUser(mActivity, userBean);
        if (mIPritaTixCallback != null) {
            loginResult = CommonFilter.getInstanse().loginCallBackFilter(loginResult);
            mIPritaTixCallback.loginCallBack(loginResult);
        }
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback iPritaTixCallback, Callable<Boolean> callable) {
        super.initSDK(activity, iPritaTixCallback, callable);
        // The SDK user posts its results to mHandler, which ties it to the switch above.
        mPritatixSdkUser = new PritatixSdkUser(mActivity, mHandler);
        PritatixUserManager.getInstance().setPritatixSdkUser(mPritatixSdkUser);
        // Battery monitoring runs only when the config has a non-blank recordBattery value. The
        // first sample is taken at once and the comparison is made after one hour.
        if (!PreCheck.isAnyBlank(SdkConfigManager.getInstanse().getRecordBattery())) {
            mPowerLastHour = PhoneUtil.getBattery(mActivity) * 100.0F;
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, POWER_TIME_HOUR);
        }
    }

    @Override
    public void update(Observable observable, final Object arg) {
        // Applies the channel config: payLevel and gmPhoneNum replace the defaults only when
        // present, and a TapLogin plug switches login to the channel flow.
        Map<String, Object> map = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        if (map.get("payLevel") != null) {
            mPayLevel = map.get("payLevel") + "";
        }
        if (map.get("gmPhoneNum") != null) {
            mGmPhoneNum = String.valueOf(map.get("gmPhoneNum"));
        }
        if (PlugManager.getInstance().isPlugSupport("TapLogin")) {
            PritatixUserManager.getInstance().setChannelLogin(true);
        }
        // From here login() stops deferring; mCallback tells the game that init succeeded.
        isServiceInit = true;
        if (mCallback != null) {
            mCallback.call(true);
        }
        ShushuLogHelper.getInstance().initReport(mActivity);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成");
        // unInitLogin is cleared only after login(), so firstLoginReport inside login() still sees
        // true and can tell a deferred login apart.
        if (unInitLogin) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化完成时自动执行login");
            login(mIPritaTixCallback);
            unInitLogin = false;
        }
    }

    @Override
    public void getChannelExtInfo(String gameName, String type, Callable<String> dataInfo) {
        // Only the "adult" type is answered; any other type never calls dataInfo. When nobody is
        // logged in the answer is adult "-1" with no server request.
        if ("adult".equals(type)) {
            if (PritatixUserManager.getInstance().isUserLogin()) {
                PritatixUserManager.getInstance().isAdult(mActivity, PritatixUserManager.getInstance().getLoginUser().getSid(), dataInfo);
            } else {
                String data = "{\"adult\":\"-1\"}";
                dataInfo.call(data);
            }
        }
    }

    /**
     * Closes the Tap session if channel login is used; a failure there is only logged. It then
     * clears the local user and posts case 7, so the game's logout callback arrives later on the
     * handler, not before this returns true.
     */
    @Override
    public boolean logout(IPritaTixCallback iPritaTixCallback) {
        if (PritatixUserManager.getInstance().isChannelLogin()) {
            try {
                PlugManager.getInstance().getToolPlug("TapLogin", mActivity).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PritatixUserManager.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(7);
        return true;
    }

    /**
     * 快速注册入口
     */
    @Override
    public void fastRegister(IPritaTixCallback iPritaTixCallback) {
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        // A guest stored on this device logs in again (loginType 5, not automatic). Otherwise a
        // new guest is created and registered, and if creation returns null nothing is sent.
        UserBean userBean = PritatixUserManager.getInstance().loadGuestUser();
        if (userBean != null) {
            userBean.setLoginType(5);
            mPritatixSdkUser.doSdkLogin(userBean, false);
        } else {
            userBean = PritatixUserManager.getInstance().createGuestUser(mActivity);
            if (userBean != null) {
                mPritatixSdkUser.fastRegister(userBean);
            }
        }
    }

    @Override
    public void login(IPritaTixCallback iPritaTixCallback) {
        // The callback is stored before the init check, so a deferred login still reports to this
        // game callback.
        mIPritaTixCallback = iPritaTixCallback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login");

        if (!isServiceInit) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成时调用了登录==============");
            unInitLogin = true;
            return;
        }
        // Repeated calls within the fast-click window are dropped without any callback.
        if (BaseUtil.isFastClick()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用login");
            return;
        }
        ShushuLogHelper.getInstance().firstLoginReport(mActivity, unInitLogin);
        if (PritatixUserManager.getInstance().isChannelLogin()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login  触发tap登录");
            PritatixUserManager.getInstance().LoginByTapCampFire(mActivity);
            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "8");
            return;
        }
        // 自动登录
        UserBean loginUser = PritatixUserManager.getInstance().getAutoLoginUser(mActivity);
        // A saved user with a token logs in automatically (isAuto true), so a failure goes through
        // the isAuto branch of case 2. Without a token the login dialog opens.
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getToken())) {
            loginUser.setLoginType(5);
            mPritatixSdkUser.doSdkLogin(loginUser, true);
        } else {
            PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "8");
        }
    }

    @Override
    public void pay(String payJson, IPritaTixCallback iPritaTixCallback) {
        mIPritaTixCallback = iPritaTixCallback;
        ToastUtils.show("起航sdk暂未开通充值功能");
    }

    /**
     * Routes a pay request under the mPayLevel rules. The guest check runs first, so a guest
     * blocked by the level sees the guest reminder even when also unverified. Example: mPayLevel
     * "2" blocks both groups and only verified non-guests reach doSdkPay.
     */
    private void doPay(String username, Map<String, Object> paramsMap) {
        boolean isPayGuest = false;
        boolean isPayUnAuthUser = true;
        if ("0".equals(mPayLevel)) {
            isPayGuest = true;
        } else if (!"1".equals(mPayLevel)) {
            isPayUnAuthUser = false;
        }
        if (!isPayGuest && PritatixUserManager.getInstance().isGuestUser(username)) {
            PritatixUserManager.getInstance().remindGuestUserPay(mActivity, mHandler);
        } else if (!isPayUnAuthUser && !"1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth())) {
            PritatixUserManager.getInstance().remindUnAuthUserPay(mActivity, mHandler);
        } else {
            mPritatixSdkUser.doSdkPay(paramsMap);
        }
    }


    /**
     * 用户充值健康检查（防沉迷）
     */
    private void payCheckWallowAccess(UserBean loginUser, final Map<String, Object> paramsMap,
        boolean isGuestUser, final int merchantPrice, String url) {
        final String username = loginUser.getUsername();
        // Request token: lowercase MD5 of username, game, price and BaseConstantUtil.SIGN_SALT
        // joined in that order.
        String token = MD5Util.getMD5(username + mGame + merchantPrice + BaseConstantUtil.SIGN_SALT).toLowerCase();
        Map<String, Object> postMap = new HashMap<String, Object>();
        postMap.put("username", username);
        postMap.put("game", mGame);
        postMap.put("isFast", isGuestUser ? 1 : 0);
        postMap.put("amount", merchantPrice);
        postMap.put("token", token);
        // Async POST with two 5000 ms timeouts. Every failure path answers through payFailNotify
        // with code -13, so the game sees a normal pay failure.
        HttpUtils.asyncPost(url, postMap, null, 5000, 5000, new Callable<String>() {

            @Override
            public void call(String msg) {
                if (PreCheck.isAnyBlank(msg)) {
                    String errorMsg = ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001";
                    payFailNotify("-13", errorMsg);
                    return;
                }
                // The server text for a poor network is shown to the user as is, not replaced with
                // the generic message.
                if (msg.contains("您当前网络不佳，请稍后再试")){
                    payFailNotify("-13", msg);
                    return;
                }
                BaseBean baseBean = JsonUtil.getInstance().fromJson(msg, BaseBean.class);
                if (baseBean == null) {
                    String errorMsg = ResUtil.getString(mActivity, "lt_data_format_msg");
                    payFailNotify("-13", errorMsg);
                } else {
                    // Status "1" lets payment go on under the pay-level rules. Any other status
                    // shows the anti-addiction reminder with the server's message.
                    if ("1".equals(baseBean.getStatus())) {
                        doPay(username, paramsMap);
                    } else {
                        PritatixUserManager.getInstance().remindPayWallow(mActivity, baseBean.getMessage(), isGuestUser, loginUser, mHandler);
                    }
                }
            }
        });
    }

    /**
     * Posts a what-6 message so the failure reaches the game on the handler thread through the
     * same pay-failure case as other failures.
     */
    public void payFailNotify(String code, String info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 6;
        Bundle extras = new Bundle();
        extras.putString("resultCode", code);
        extras.putString("resultMsg", info);
        msg.setData(extras);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean quit(IPritaTixCallback iPritaTixCallback) {
        mIPritaTixCallback = iPritaTixCallback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  quit 接口");
        // Quit only posts case 8, which reports success unless extras say otherwise. Nothing here
        // closes the app.
        mHandler.sendEmptyMessage(8);
        return true;
    }

    @Override
    public void protocol(IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 protocol 接口");
        // Opens the protocol web page with the current user's JSON, or an empty UserBean when
        // nobody is logged in.
        openSDKActivity("protocol.html");
    }

    @Override
    public void accountCenter(IPritaTixCallback iPritaTixCallback) {
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        if (PritatixUserManager.getInstance().isUserLogin()) {
            UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
            // Guests get the guest center, channel logins the channel account center, and others
            // the full account center. The last two are kept in fields so logout can close them.
            if ("1".equals(loginUser.getIsFast())) {
                PritatixUserManager.getInstance().showGuestCenterDialog(mActivity, loginUser);
            } else {
                if (PritatixUserManager.getInstance().isChannelLogin()) {
                    channelAccountCenterDialog = new ChannelAccountCenterDialog(mActivity);
                    DialogStack.getInstance().push(channelAccountCenterDialog, mActivity);
                } else {
                    accountCenterDialog = new AccountCenterDialog(mActivity);
                    DialogStack.getInstance().push(accountCenterDialog, mActivity);
                    ShushuLogHelper.getInstance().viewReport(mActivity, "个人中心", "");
                }
            }
        } else {
            // With no logged-in user it logs out (posting case 7) and then starts a new login.
            logout(iPritaTixCallback);
            login(iPritaTixCallback);
        }
    }

    @Override
    public void helper(String channel, String serverName, String userName, IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helper 接口");
        // Sobot is used when its plug is available, and opens only when its config has entries.
        // When the Sobot plug exists but has no config, Aihelp is not tried.
        if (PlugManager.getInstance().isPlugSupport("Sobot") && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
            if (SdkConfigManager.getInstanse().getPlugConfig("sobot") != null && SdkConfigManager.getInstanse().getPlugConfig("sobot").size() > 0) {
                PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
            } else {
                ToastUtils.show("游戏暂未开放客服功能");
            }
        } else if (PlugManager.getInstance().isPlugSupport("Aihelp") && PlugManager.getInstance().getToolPlug("Aihelp", mActivity) != null) {
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        } else {
            ToastUtils.show("游戏暂不支持客服功能");
        }
    }

    @Override
    public void switchAccount(IPritaTixCallback iPritaTixCallback) {
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        // Logging out first posts case 7, so the game receives a logout callback before the new
        // login UI appears.
        logout(mIPritaTixCallback);

        if (PritatixUserManager.getInstance().isChannelLogin()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 switchAccount  触发tap登录");
            PritatixUserManager.getInstance().LoginByTapCampFire(mActivity);
        } else {
            PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
        }
    }

    @Override
    public void activate(IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 activate 接口");
        UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
        // The dialog is built once; later calls only give it the current login user and show the
        // page again.
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, iPritaTixCallback);
        }
        activateDialog.setUserBean(loginUser);
        activateDialog.showActivatePage();
    }

    @Override
    public void createRoleReport(String jsonData, IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + jsonData);
    }

    @Override
    public void levelUpReport(String jsonData, IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + jsonData);
    }

    private void openSDKActivity(String route) {
        UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
        openSDKActivity(loginUser == null ? new UserBean().objToStr() : loginUser.objToStr(), route);
    }

    private void openSDKActivity(String jsonData, String route) {
        // Page URL is the account URL plus "/mobile/sdk/" plus the route, e.g. "protocol.html".
        String accountCenterMobileUrl = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/";
        String webUrl = accountCenterMobileUrl + route;
        openSDKActivity(BaseObject.class.getName(), webUrl, jsonData, null);
    }

    /**
     * Accepts a login result as JSON from outside the SDK's own flow and passes it to the SDK
     * user, which posts to mHandler. Parse errors and a missing SDK user are swallowed.
     */
    @Override
    public void loginNotify(String json) {
        try {
            if (mPritatixSdkUser == null) {
                return;
            }
            Gson gson = new Gson();
            UserBean ub = gson.fromJson(json, UserBean.class);
            if (ub == null) {
                String msg = ResUtil.getString(mActivity, "lt_data_format_msg");
                // Unparsable JSON is reported as code -3 with loginType 4.
                mPritatixSdkUser.loginFailNotify("-3", msg, false, 4);
                return;
            }
            if (BaseConstantUtil.STATUS_SUCCESS.equals(ub.getStatus())) {
                // A success status goes through the normal success path, so the case 0 reminders
                // still apply.
                mPritatixSdkUser.loginSuccessNotify(ub, false, false);
            } else {
                String msg = "登录失败";
                mPritatixSdkUser.loginFailNotify(ub.getStatus(), msg, false, ub.getLoginType());
                // A failed result also clears the user bean held by the user manager.
                PritatixUserManager.getInstance().setUserBean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHelpPage() {
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createHelpTelDialog(mActivity, mGmPhoneNum), mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // The battery handler is nulled as well, so it gets no more messages. mHandler is only
        // emptied and stays usable.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * push缓存的上报失败历史协议日志
     */
    private void reportFailedPolicyLog() {
        try {
            final List datas = PolicyReportUtil.getInstance().getFailDatas(mActivity);
            if (datas != null && datas.size() > 0) {
                String url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                for (int i = 0; i < datas.size(); i++) {
                    final String param = (String) datas.get(i);
                    PolicyReportUtil.getInstance().report(mActivity, url, param, new Callable<String>() {
                        @Override
                        public void call(String response) {
                            if (!PreCheck.isAnyBlank(response) && response.contains("success")) {
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    PolicyReportUtil.getInstance().cleanFailDatas(mActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same resend-and-clear flow as reportFailedPolicyLog, for the cached failed login-policy
     * reports.
     */
    private void reportFailedLoginPolicyLog() {
        try {
            final List datas = PolicyReportUtil.getInstance().getFailLoginDatas(mActivity);
            if (datas != null && datas.size() > 0) {
                String url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                for (int i = 0; i < datas.size(); i++) {
                    final String param = (String) datas.get(i);
                    PolicyReportUtil.getInstance().report(mActivity, url, param, new Callable<String>() {
                        @Override
                        public void call(String response) {
                            if (!PreCheck.isAnyBlank(response) && response.contains("success")) {
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    PolicyReportUtil.getInstance().cleanFailLoginDatas(mActivity);
                                }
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
