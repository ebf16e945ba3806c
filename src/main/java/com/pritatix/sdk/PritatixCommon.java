/*
 * Runs the SDK's startup sequence and routes plugin events by code. initSDk stores the activity
 * and channel, requests remote configuration, starts loading the device OAID and caches notch
 * info. When the config callback reports success, afterGetConfig sets up helpers, plugins, the
 * violation app list and the IP check, then notifies observers unless an urgent notice is showing.
 * A failed config reports false through the constructor's Callable and shows a blocking dialog
 * that ends the process.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pritatix.sdk.business.helper.DeviceIpHelper;
import com.pritatix.sdk.business.helper.UrgentNoticeHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.helper.AliNetworkHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {

    /**
     * The init-result Callable given to the constructor. In this class it is only ever called with
     * false, when config fails.
     */
    private Callable<Boolean> mCallback;

    private Activity mActivity;

    private String mChannelNo;
    private String mGame;

    public PritatixCommon(Callable<Boolean> callback) {
        mCallback =callback;
    }

    /**
     * mActivity must be set before handleConfig and setOaid run, because they and their later
     * callbacks use it. mChannelNo must not be null, because later checks call startsWith on it.
     */
    public void initSDk(Activity activity) {
        mActivity=activity;

        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();

        mGame = SdkConfigManager.getInstanse().getGame();

        handleConfig();
        //获取设备oaid
        setOaid(mActivity);

        //先获取刘海屏信息并缓存
        PhoneUtil.getNotchInfo(activity);
    }

    private void handleConfig() {
        // Official channels also compare the country and protocol version and store whether
        // overseas play is supported. Channels whose number starts with "31" skip the
        // version-update check.
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(Integer result) {
                /**
                 * flag 1 成功 2 失败
                 */
                if (BaseUtil.isOfficial(mChannelNo)){
                    //对比国家及协议版本
                    CheckAndUpdateProtocolUtil.getInstance().checkCountryVersion(mActivity, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            SdkConfigManager.getInstanse().setSupportOversea(result);
                        }
                    });
                }
                onConfigSDK(result);
                if (!mChannelNo.startsWith("31")) {
                    //检查版本更新
                    CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                }
            }
        });
        //存个临时的preConfig
        savePreConfig();
    }

    //处理初始化配置结果
    public void onConfigSDK(int flag) {
        // Posted to the UI thread because this branch may show a dialog and is reached from the
        // config callback. A flag other than 1 or 2 does nothing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1 == flag) {
                    //1 成功
                    //设置当前系统深色模式开关
                    SdkConfigManager.getInstanse().setDarkMode(
                            PhoneUtil.isSupportDarkMode(mActivity)
                    );
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "深色模式开关：" + PhoneUtil.isSupportDarkMode(mActivity));

                    afterGetConfig();
                } else if (2 == flag) {
                    //2 失败
                    if (null != mCallback) {
                        mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
                    new AlertDialog.Builder(mActivity).setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
                            .setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
                            .setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is not cancellable, so the back button does not
                                    // dismiss it. Confirming kills the app's own process.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                }
            }
        });
    }



    /**
     * The order at the end matters. When an urgent notice is shown, the method returns before
     * observers are notified and before the network base check runs. Observers therefore hear of a
     * finished startup only when no notice is active.
     */
    private void afterGetConfig() {
        //获取deviceip
        DeviceIpHelper.getInstance().initDeviceIp(mActivity);

        //初始化请求前置链接
        initUrl();

        //初始化数数
        ShushuLogHelper.getInstance().initShushu(mActivity);

        //插件
        PlugManager.getInstance().initOnActivity(mActivity);

        //获取本地应用列表（用于辨别应用是否违规）
        getAppInfoConfig();

        //检测是否需要检测IP
        checkIp();

        //若存在紧急公告
        if (UrgentNoticeHelper.getInstance().urgentNotice(mActivity)) {
            //若存在，结束函数
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "开启了紧急公告");
            return;
        }

        //如果不存在，通知观察者
        setChanged();
        // java.util.Observable notifies nobody unless setChanged was called first. No argument
        // object is passed to observers.
        notifyObservers();

        //基础检测
        AliNetworkHelper.getInstance();
        AliNetworkHelper.baseCheck(mActivity);
    }

    //请求前置链接
    private void initUrl() {
        //logmonitor域名
        if (null == SdkConfigManager.getInstanse().getLogmonitorUrl()) {
            //采用默认域名
            SdkConfigManager.getInstanse().setLogmonitorUrl(
                    AesUtil.decrypt("ODg6Cj290jF/9jyHyIBlUAGueup2F6kMRBqfDMdcwLI=")
            );
        }
        //监测域名
        if (null == SdkConfigManager.getInstanse().getSurveyUrl()) {
            // A default is filled in only when config left that URL null; an empty string from
            // config is kept. The two defaults are decoded with different methods, decrypt and
            // aesDecrypt.
            SdkConfigManager.getInstanse().setSurveyUrl(
                    AesUtil.aesDecrypt("Jm9tBPZ2%2BQKWqkIxXFGz6aQqe/FaeRGahni3zrM4KEAPb%2Ba8CUSwnF85m5ws3yO9")
            );
        }
    }


    /**
     * 检查是否需要IP检测
     */
    private void checkIp() {
        // String.valueOf turns a missing key into the text "null". That text is neither blank nor
        // "1", so no check starts. The socket helper runs only for "1" on channels not starting
        // with "31".
        String isNeedCheck = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("ipCheck").get("isNeedCheck"));
        if (PreCheck.isAnyBlankOrNull(isNeedCheck)) {
            return;
        }

        // 是否需要检测（1 为需要）
        if ("1".equals(isNeedCheck) && !mChannelNo.startsWith("31")) {
            SocketHelper.getInstance();
            SocketHelper.Run();
        }
    }


    /**
     * 获取本地应用列表（用于辨别应用是否违规）
     */
    private void getAppInfoConfig() {
        try {
            // The list is cached per day. If the stored compact date equals today's, the cached
            // JSON is loaded and no request is made. A blank or older date falls through to an
            // async GET.
            String date = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_date", ""));
            if (!PreCheck.isAnyBlank(date)) {
                //判断是否当天
                String dateStr = DateUtil.getDateStrCompact(new Date());
                if (dateStr.equals(date)) {
                    //读取当天缓存的数据
                    String appInfoList = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_list", ""));
                    Map map = JsonUtil.getInstance().fromJson(appInfoList, Map.class);
                    SdkConfigManager.getInstanse().setAppInfo(map);
                    return;
                }
            }
            HttpUtils.asyncGet(AesUtil.decrypt("QeXKdtKzTKeb5IW5sq72gWXZN8vEMZ8C8sXIWevxuhx3eSFNKvGIOrEwOjTP+PytEHp9+u5OKXUHY1CLZJkOMw=="), "", new Callable<String>() {
                @Override
                public void call(String param) {
                    // A response that is blank or contains the network-error text is not cached. A
                    // body that fails to parse leaves map null and also caches nothing, so the
                    // next start requests the list again.
                    if (!PreCheck.isAnyBlank(param) && !param.contains("您当前网络不佳，请稍后再试")) {
                        Map map = null;
                        try {
                            map = JsonUtil.getInstance().fromJson(param, Map.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (map == null) return;
                        String dateStr = DateUtil.getDateStrCompact(new Date());
                        SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_list", param);
                        SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_date", dateStr);
                        //设置进list
                        SdkConfigManager.getInstanse().setAppInfo(map);
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置失败");
                    }
                }
            });
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置异常");
            e.printStackTrace();
        }
    }


    /**
     * Called from handleConfig right after initConfig is requested, without waiting for its
     * callback. The language is stored whatever the config result turns out to be.
     */
    public void savePreConfig() {
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", PhoneUtil.getLanguage(mActivity));
    }



    /**
     * The IPritaTixCallback argument is unused, and only the code reaches PlugManager. Cancel and
     * quit do nothing.
     */
    @Override
    public void registerCallBack(String code, IPritaTixCallback msg) {
        PlugManager.getInstance().register(code);
    }

    @Override
    public void cancelCallBack(String code, IPritaTixCallback msg) {

    }

    @Override
    public void quitCallBack(String code, IPritaTixCallback msg) {

    }

    @Override
    public void loginCallBack(String code, IPritaTixCallback msg) {
        // Login, pay and logout follow the same pattern as register: only the code reaches
        // PlugManager.
        PlugManager.getInstance().login(code);
    }

    @Override
    public void payCallBack(String code, IPritaTixCallback msg) {
        PlugManager.getInstance().pay(code);
    }

    @Override
    public void logoutCallBack(String code, IPritaTixCallback msg) {
        PlugManager.getInstance().logout(code);
    }



    /**
     * Only official channels and the three listed channel types load an OAID; every other type
     * gets an empty OAID at once. Otherwise the value is taken from memory, then from the
     * device_id_cache file, then from an async PhoneUtil.getOAID request. The search stops at the
     * first level whose value differs from its sentinel default.
     */
    private static void setOaid(Context context){
        try{
            String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            if (!BaseUtil.isOfficial(channelType) && !"130061".equals(channelType) &&
                    !"130065".equals(channelType) && !"130005".equals(channelType)){
                SdkConfigManager.getInstanse().setMoaid("");
                return;
            }

            //如果oiad已经从内存中获取到了值，不进行文件内获取动作
            if (!SdkConfigManager.getInstanse().getOaid().equals("lt_init_oaid_memory_value")){
                return;
            }

            //2.1获取本地缓存
            String localOaid = String.valueOf(SharedPreferencesUtil.get(context, "device_id_cache_file", "device_id_cache_oaid", "lt_init_oaid_file_value"));
            //2.2 如果本地缓存存在，则直接加载
            if (!localOaid.equals("lt_init_oaid_file_value")){
                SdkConfigManager.getInstanse().setMoaid(localOaid);
                return;
            }

            //3.获取
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object param) {
                    try{
                        if (param instanceof Map) {
                            Map deviceId = (Map) param;
                            String oaid = String.valueOf(deviceId.get("oaid"));
                            // The Integer cast throws if oaidCode is missing or is not an Integer.
                            // The catch then skips the following steps, leaving the OAID neither
                            // set nor cached.
                            int oaidCode = (Integer) deviceId.get("oaidCode");
                            SdkConfigManager.getInstanse().setMoaid(oaid);
                            SdkConfigManager.getInstanse().setOaidCode(oaidCode);
                            //缓存oaid到本地
                            SharedPreferencesUtil.put(context,"device_id_cache_file","device_id_cache_oaid",oaid);
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
                        } else {
                            SdkConfigManager.getInstanse().setMoaid("");
                            //存储数值
                            SharedPreferencesUtil.put(context,"device_id_cache_file","device_id_cache_oaid","");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }



    }
}
