/*
 * Keeps one shared set of SDK settings. initConfig posts the game, channel and version to the URL
 * under the "configUrl" property. saveConfig then parses the answer into a data map and copies the
 * login, account, logmonitor and survey URLs and the recordBattery flag into fields. Channel and
 * plug settings are read as nested maps from that same data map. recordBattery is also stored in
 * SharedPreferences, so loadSavedConfig can restore it on the next launch before the new config
 * arrives. Consent is kept as a SharedPreferences boolean and as a marker file, and consent and
 * log events are posted under the logmonitor URL, which must be set first by the config or by
 * setLogmonitorUrl.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the server config (fetched from the "configUrl" setting), the session state and the
 * privacy-consent records, and posts the log reports to the logmonitor URL.
 */
public class SdkConfigManager {

    /**
     * Created lazily by getInstanse with no locking, and shared by every caller in the process.
     */
    private static SdkConfigManager sInstance;
    /**
     * Name of the SharedPreferences file that carries recordBattery from one launch to the next.
     */
    private static final String SAVED_CONFIG = "sdk_saved_config";

    /**
     * Set only by initConfig, and read by the SharedPreferences write in saveConfig and by the
     * marker-file methods, so initConfig must run before any of them.
     */
    private Activity mActivity;
    /**
     * Starts empty so lookups never meet null before the first config; each successful saveConfig
     * replaces it whole rather than merging into it.
     */
    private Map<String, Object> mConfigData = new HashMap<>();

    /**
     * These URL fields are copies of data entries taken in saveConfig; they stay null until a
     * reply with status 0 and a data object arrives.
     */
    private String mLoginUrl;
    private String mAccountUrl;
    private String mLogmonitorUrl;
    private String mSurveyUrl;
    private String mRecordBattery;

    private boolean mSupportOversea;
    private boolean mDarkMode;
    private Map mAppInfo;
    /**
     * getOaid returns this initial text until setMoaid replaces it.
     */
    private String mOaid = "lt_init_oaid_memory_value";
    private int mOaidCode;
    private String mLoginUid;
    private String mLoginSid;

    public static SdkConfigManager getInstanse() {
        if (sInstance == null) {
            sInstance = new SdkConfigManager();
        }
        return sInstance;
    }

    /**
     * Posts game, channelNo and versionCode to the config URL; the callback gets 1 when the answer
     * is status 0 with data, else 2.
     */
    public void initConfig(Activity activity, final Callable<Integer> callable) {
        mActivity = activity;
        // game and channelNo come from the properties loaded at application start, and versionCode
        // comes from the installed package.
        Map<String, Object> params = new HashMap<>();
        params.put("game", getGame());
        params.put("channelNo", getChannelNo());
        params.put("versionCode", ApkUtil.getVersionCode(activity));
        // The callable gets 1 or 2 only after the asynchronous answer is parsed; on 2 every field
        // keeps its earlier value.
        HttpUtils.asyncPost(PropertiesUtil.getPropertiesValue("configUrl"), params, new Callable<String>() {
            @Override
            public void call(String response) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "config: " + response);
                callable.call(saveConfig(response) ? 1 : 2);
            }
        });
    }

    private boolean saveConfig(String response) {
        // The TypeToken keeps the generic type, so data is parsed into a map instead of a plain
        // object.
        NewBaseBean<Map<String, Object>> bean = JsonUtil.getInstance().fromJson(response,
                new TypeToken<NewBaseBean<Map<String, Object>>>() {
                }.getType());
        // Example: {"status":0,"data":{}} passes and replaces the map with an empty one, while a
        // non-zero status or a missing data field returns false; a missing status reads as the int
        // default 0.
        if (bean == null || bean.getStatus() != 0 || bean.getData() == null) {
            return false;
        }
        mConfigData = bean.getData();
        // getConfigString turns a missing key into null rather than into the text "null".
        mLoginUrl = getConfigString("loginUrl");
        mAccountUrl = getConfigString("accountUrl");
        mLogmonitorUrl = getConfigString("logmonitorUrl");
        mSurveyUrl = getConfigString("surveyUrl");
        mRecordBattery = getConfigString("recordBattery");
        // Saved so that loadSavedConfig can offer this value on the next launch, before that
        // launch's config arrives.
        SharedPreferencesUtil.put(mActivity, SAVED_CONFIG, "recordBattery", mRecordBattery);
        // Writes a static field of PolicyReportUtil, so the policy URL lives in that class and not
        // here.
        PolicyReportUtil.POLICY_REPORT_URL_XIEYI = getConfigString("policyUrl");
        return true;
    }

    private String getConfigString(String key) {
        Object value = mConfigData.get(key);
        // Non-string values such as numbers or nested maps come back as their String.valueOf text.
        return value == null ? null : String.valueOf(value);
    }

    /** The whole config "data" map (empty before the config arrives). */
    public Map<String, Object> getConfigData() {
        return mConfigData;
    }

    public Map<String, Object> getChannelConfig(String key) {
        return getNestedConfig("channelConfig", key);
    }

    public Map<String, Object> getPlugConfig(String key) {
        return getNestedConfig("plugConfig", key);
    }

    /** data[group][key] as a map, or an empty map when missing. */
    private Map<String, Object> getNestedConfig(String group, String key) {
        // Both levels are type-checked, so a missing group, a missing key or a value that is not a
        // map all give a new empty map. Otherwise the map returned is the one inside mConfigData,
        // so changing it changes the config.
        Object groupValue = mConfigData.get(group);
        if (groupValue instanceof Map) {
            Object value = ((Map) groupValue).get(key);
            if (value instanceof Map) {
                return (Map<String, Object>) value;
            }
        }
        return new HashMap<>();
    }

    public String getGame() {
        // Read from the properties, not from the server config, so it is known before initConfig
        // answers.
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }

    public String getChannelNo() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    public String getLoginUrl() {
        return mLoginUrl;
    }

    public String getAccountUrl() {
        return mAccountUrl;
    }

    public String getLogmonitorUrl() {
        return mLogmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        mLogmonitorUrl = logmonitorUrl;
    }

    public String getSurveyUrl() {
        return mSurveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        mSurveyUrl = surveyUrl;
    }

    /**
     * Reads the recordBattery that the last config left: the service checks it at initSDK, before
     * this launch's config arrives.
     */
    public void loadSavedConfig(Context context) {
        // The default "" applies on the first launch; the cast expects the stored value to be a
        // String.
        mRecordBattery = (String) SharedPreferencesUtil.get(context, SAVED_CONFIG, "recordBattery", "");
    }

    public String getRecordBattery() {
        return mRecordBattery;
    }

    public void setSupportOversea(boolean supportOversea) {
        mSupportOversea = supportOversea;
    }

    public void setDarkMode(boolean darkMode) {
        mDarkMode = darkMode;
    }

    public void setAppInfo(Map appInfo) {
        mAppInfo = appInfo;
    }

    public void setMoaid(String oaid) {
        mOaid = oaid;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaidCode(int oaidCode) {
        mOaidCode = oaidCode;
    }

    public void setLoginUid(String uid) {
        mLoginUid = uid;
    }

    public void setLoginSid(Activity activity, String sid) {
        mLoginSid = sid;
    }

    /** Whether the user agreed to the privacy policy on this device (SharedPreferences file/key). */
    public boolean isPrivacyPolicyExist(Activity activity, String file, String key) {
        // The default is false, so a missing file or key counts as no consent.
        return activity.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void addAgreePrivacyPolicy(Activity activity, String file, String key) {
        // apply writes to disk asynchronously, but later reads in this process already see true.
        activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }

    /** Whether the consent was reported: a marker file in the app's files dir. */
    public boolean isPrivacyPolicyReport(String fileName) {
        // Uses mActivity, so initConfig must have run before this is called.
        return new File(mActivity.getFilesDir(), fileName).exists();
    }

    public void addAgreePrivacyPolicyRecord(String fileName) {
        try {
            // createNewFile returns false when the file already exists, so recording twice has no
            // effect. An IOException is only printed, and the record then stays missing.
            new File(mActivity.getFilesDir(), fileName).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a consent (type, action) to the logmonitor; the callback always gets the answer.
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isRegister, String type, String action,
            final Callable callable) {
        // userBean must not be null, since sid and username come from it; time is the current
        // epoch in milliseconds.
        Map<String, Object> params = new HashMap<>();
        params.put("sid", userBean.getSid());
        params.put("username", userBean.getUsername());
        params.put("type", type);
        params.put("action", action);
        params.put("isRegister", isRegister);
        params.put("game", getGame());
        params.put("channelNo", getChannelNo());
        params.put("time", System.currentTimeMillis());
        // The endpoint path is appended to the logmonitor URL, and the callable gets the raw
        // answer string.
        HttpUtils.asyncPost(mLogmonitorUrl + "/api/log_report!gdprAgreeLog.action", params, new Callable<String>() {
            @Override
            public void call(String answer) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission: " + answer);
                callable.call(answer);
            }
        });
    }

    public void loginErrorLog(Activity activity, String msg) {
        // The three log methods differ only in the fixed type string they pass to postLog.
        postLog("loginError", msg);
    }

    public void firstLoginLog(Activity activity, String step) {
        postLog("firstLogin", step);
    }

    public void logmonitorVerified(Activity activity, String step) {
        postLog("verified", step);
    }

    private void postLog(final String type, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("value", value);
        // The answer is only logged; nothing is passed back to the caller.
        HttpUtils.asyncPost(mLogmonitorUrl + "/api/log", params, new Callable<String>() {
            @Override
            public void call(String answer) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "log " + type + ": " + answer);
            }
        });
    }

    /**
     * Asks the user to agree to the user agreement and privacy policy; agree calls back true.
     */
    public void showAgreePrivacyDialog(Activity activity, final Callable callable) {
        // Only the agree button calls the callable. Disagree dismisses the dialog, and the
        // callable is never called for that dialog.
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("用户协议与隐私政策");
        dialog.setMessage("请阅读并同意《用户协议》和《隐私政策》");
        dialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callable.call(true);
            }
        });
        dialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
}
