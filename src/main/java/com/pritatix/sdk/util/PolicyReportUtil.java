/*
 * Builds and posts policy reports and keeps failed ones in their own private SharedPreferences
 * file, each list stored as one JSON array string under its own key. getPolicyReportParams gathers
 * the fields, and report URL-encodes the data into a single params form field. Lists are read
 * through readList; clean methods store "", which reads back as an empty list because JsonUtil
 * returns null for blank input.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Policy (agreement) reports and the cache of reports that failed.
 */
public class PolicyReportUtil {

    /** Base URL of the policy server; SdkConfigManager sets it from the config's policyUrl. */
    public static String POLICY_REPORT_URL_XIEYI;

    /**
     * A separate file, so these lists never mix with keys in the default preferences file.
     */
    private static final String FILE = "policy_report_fail";
    private static final String KEY_FAIL_DATAS = "fail_datas";
    private static final String KEY_FAIL_LOGIN_DATAS = "fail_login_datas";

    private static PolicyReportUtil sInstance;

    public static PolicyReportUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PolicyReportUtil();
        }
        return sInstance;
    }

    /**
     * The report fields for the user; null without a user.
     */
    public static Map<String, Object> getPolicyReportParams(Activity activity, String game, String channel, int type,
                                                            UserBean user, List<PolicyReportTypeItemBean> items) {
        if (user == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("game", game);
        params.put("channel", channel);
        params.put("type", type);
        params.put("sid", user.getSid());
        params.put("username", user.getUsername());
        // Stored as a List object; it becomes a nested JSON array only when the map is serialized.
        params.put("items", items);
        params.put("time", System.currentTimeMillis());
        return params;
    }

    /**
     * Posts "params=<data>" to url.
     */
    public void report(Activity activity, String url, String data, Callable<String> callable) {
        // Encoding keeps & or = inside data from splitting the form body into extra fields.
        HttpUtils.asyncPost(url, "params=" + HttpUtils.encode(data), callable);
    }

    public List<String> getFailDatas(Activity activity) {
        return readList(activity, KEY_FAIL_DATAS);
    }

    public void cleanFailDatas(Activity activity) {
        SharedPreferencesUtil.put(activity, FILE, KEY_FAIL_DATAS, "");
    }

    public List<String> getFailLoginDatas(Activity activity) {
        return readList(activity, KEY_FAIL_LOGIN_DATAS);
    }

    /**
     * Appends one failed login report.
     */
    public void setFailLoginDatas(Activity activity, String data) {
        // The whole list is rewritten on every append, so the stored value is always a full JSON
        // array; an identical data string is added again, not merged.
        List<String> datas = getFailLoginDatas(activity);
        datas.add(data);
        SharedPreferencesUtil.put(activity, FILE, KEY_FAIL_LOGIN_DATAS, JsonUtil.getInstance().toJson(datas));
    }

    public void cleanFailLoginDatas(Activity activity) {
        SharedPreferencesUtil.put(activity, FILE, KEY_FAIL_LOGIN_DATAS, "");
    }

    private List<String> readList(Activity activity, String key) {
        // The "" default makes get read the key as a String, and a missing key reads as blank.
        String json = String.valueOf(SharedPreferencesUtil.get(activity, FILE, key, ""));
        // The TypeToken carries the generic List<String> type, which a plain class literal cannot
        // express.
        List<String> list = JsonUtil.getInstance().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        // Never null, so callers can iterate or add without checking.
        return list == null ? new ArrayList<String>() : list;
    }
}
