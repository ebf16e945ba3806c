/*
 * Keeps the SDK's account state: the logged-in user in memory, plus saved users, the auto-login
 * user, the guest user and the username history, all held as JSON strings in the "pritatix_users"
 * preferences file. The private read and write helpers do every preference access, and each call
 * also records the application context in mContext. The guest methods have no Context parameter
 * and depend on that recorded context, so they return nothing until some other read or write has
 * run. Login outcomes from the dialogs, TapTap and the HTTP results all go through
 * loginSuccessNotify or loginFailNotify on the PritatixSdkUser, which must be set before any of
 * them runs. The remind methods build alert dialogs; several take extra parameters that they do
 * not read.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.presenter.BindIdCardPresenter;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户管理：当前登录用户、本地保存的用户（SharedPreferences "pritatix_users"）、游客、历史账号和各种提醒弹窗。
 * 登录结果都交给 PritatixSdkUser，由它发到 PritatixService 的 mHandler。
 */
public class PritatixUserManager {

    /**
     * Every key below lives in this one preferences file; the values are JSON written by JsonUtil.
     */
    private static final String FILE = "pritatix_users";
    private static final String KEY_USERS = "users";
    private static final String KEY_LOGIN_USER = "login_user";
    private static final String KEY_GUEST_USER = "guest_user";
    private static final String KEY_USERNAME_HISTORY = "username_history";

    private static PritatixUserManager sInstance;

    /**
     * Set through setPritatixSdkUser; the login notify methods and autoLogin call it without a
     * null check.
     */
    private PritatixSdkUser mPritatixSdkUser;
    /**
     * Only this in-memory field decides isUserLogin; it is not loaded from preferences on its own.
     */
    private UserBean mLoginUser;
    private boolean mChannelLogin = false;
    // 游客相关方法没有 Context 参数，用最近一次读写时的 ApplicationContext
    private Context mContext;

    /**
     * Lazily creates the single shared instance, so every caller sees the same login state.
     */
    public static PritatixUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new PritatixUserManager();
        }
        return sInstance;
    }

    public void setPritatixSdkUser(PritatixSdkUser pritatixSdkUser) {
        mPritatixSdkUser = pritatixSdkUser;
    }

    /** 账密登录弹窗用它发起登录 */
    public PritatixSdkUser getPritatixSdkUser() {
        return mPritatixSdkUser;
    }

    public void setChannelLogin(boolean channelLogin) {
        mChannelLogin = channelLogin;
    }

    public boolean isChannelLogin() {
        return mChannelLogin;
    }

    /********* 当前登录用户 *********/

    public boolean isUserLogin() {
        return mLoginUser != null;
    }

    public UserBean getLoginUser() {
        return mLoginUser;
    }

    public void setUserBean(UserBean userBean) {
        mLoginUser = userBean;
    }

    /** 注销：清掉当前用户和自动登录用户，下次登录显示登录弹窗 */
    public void userLogout(Activity activity) {
        // Blanking KEY_LOGIN_USER removes the stored auto-login user as well as the in-memory one;
        // the saved-users list and the history are kept.
        mLoginUser = null;
        write(activity, KEY_LOGIN_USER, "");
    }

    /********* 本地保存的用户 *********/

    /** 按用户名新增或替换 */
    public void saveNewUser(Activity activity, UserBean user) {
        // readUsers returns a modifiable list even when nothing is stored, so the add below always
        // works.
        List<UserBean> users = readUsers(activity);
        // Removing by username before inserting at index 0 keeps one entry per name, with the
        // newest first. Example: stored [a, b], saving a new b gives [b, a].
        removeUser(users, user.getUsername());
        users.add(0, user);
        write(activity, KEY_USERS, JsonUtil.getInstance().toJson(users));
    }

    /** 保存为自动登录用户并设为当前用户，用户名记入历史 */
    public void saveLoginUser(Activity activity, UserBean user) {
        // Sets the in-memory user, persists it for auto-login and moves the name to the front of
        // the history, so one call updates all three.
        mLoginUser = user;
        write(activity, KEY_LOGIN_USER, JsonUtil.getInstance().toJson(user));
        saveLoginUsername(activity, user.getUsername());
    }

    public UserBean getAutoLoginUser(Activity activity) {
        // Parses whatever saveLoginUser last wrote.
        return JsonUtil.getInstance().fromJson(read(activity, KEY_LOGIN_USER), UserBean.class);
    }

    /** 从保存的用户和历史账号中删除 */
    public void deleteByUsername(Activity activity, String username) {
        // Clears the name from both the saved users and the history list; the auto-login user and
        // the guest entry stay as they are.
        List<UserBean> users = readUsers(activity);
        removeUser(users, username);
        write(activity, KEY_USERS, JsonUtil.getInstance().toJson(users));
        deleteUsername(activity, username);
    }

    /********* 游客 *********/

    public void saveGuestUser(UserBean user) {
        // Without a recorded context the guest is silently not saved.
        if (mContext != null) {
            write(mContext, KEY_GUEST_USER, JsonUtil.getInstance().toJson(user));
        }
    }

    public UserBean loadGuestUser() {
        // Returns null until some read or write has recorded a context.
        if (mContext == null) {
            return null;
        }
        return JsonUtil.getInstance().fromJson(read(mContext, KEY_GUEST_USER), UserBean.class);
    }

    /** 没有游客时返回 null */
    public String getGuestUserName() {
        UserBean guest = loadGuestUser();
        return guest == null ? null : guest.getUsername();
    }

    public boolean isGuestUser(String username) {
        // A null username is never a guest. When no guest is loaded, getGuestUserName returns
        // null, and equals(null) is false.
        return username != null && username.equals(getGuestUserName());
    }

    /** 游客注册用的新用户 */
    public UserBean createGuestUser(Activity activity) {
        // Only the fast-registration flag is set; the username and other fields stay empty until
        // the server fills them in.
        UserBean user = new UserBean();
        user.setIsFast("1");
        return user;
    }

    /********* 历史账号 *********/

    /** 加到最前面，不重复 */
    public void saveLoginUsername(Activity activity, String username) {
        List<String> history = getUsernameHistoryList(activity);
        // remove(Object) drops the first match. Since this method never adds a duplicate, that is
        // the only match. Example: [a, b] with b saved gives [b, a].
        history.remove(username);
        history.add(0, username);
        write(activity, KEY_USERNAME_HISTORY, JsonUtil.getInstance().toJson(history));
    }

    public List<String> getUsernameHistoryList(Activity activity) {
        List<String> history = JsonUtil.getInstance().fromJson(read(activity, KEY_USERNAME_HISTORY),
                new TypeToken<List<String>>() {
                }.getType());
        // A missing or unparsable entry gives a new empty list, so callers can modify the result
        // without a null check.
        return history == null ? new ArrayList<String>() : history;
    }

    public void deleteUsername(Activity activity, String username) {
        List<String> history = getUsernameHistoryList(activity);
        history.remove(username);
        write(activity, KEY_USERNAME_HISTORY, JsonUtil.getInstance().toJson(history));
    }

    /********* 登录 *********/

    public void loginSuccessNotify(UserBean user, boolean isRegister, boolean isAuto) {
        mPritatixSdkUser.loginSuccessNotify(user, isRegister, isAuto);
    }

    public void loginFailNotify(String status, String msg, boolean isAuto, int loginType) {
        mPritatixSdkUser.loginFailNotify(status, msg, isAuto, loginType);
    }

    /** 用保存的 sid/token 重新登录（如实名认证之后） */
    public void autoLogin(UserBean user) {
        // Login type 5 marks a re-login from the stored sid and token; true passes the auto flag.
        user.setLoginType(5);
        mPritatixSdkUser.doSdkLogin(user, true);
    }

    /**
     * 第三方登录结果：status "0"/"1" 时 data 是用户 JSON，登录成功；否则登录失败。
     */
    public void handleLoginResult(Activity activity, BaseBean bean, UserBean user, boolean isAuto, int loginType) {
        // Example: status "1" with valid user JSON logs in as type loginType with status "1".
        // Status "1" with data that does not parse fails with "-3". Status "2" fails and passes on
        // the server's status and message.
        if ("0".equals(bean.getStatus()) || "1".equals(bean.getStatus())) {
            UserBean loginUser = JsonUtil.getInstance().fromJson(bean.getData(), UserBean.class);
            if (loginUser == null) {
                loginFailNotify("-3", ResUtil.getString(activity, "lt_data_format_msg"), isAuto, loginType);
                return;
            }
            loginUser.setStatus("1");
            loginUser.setLoginType(loginType);
            // isRegister is always false here, because these results come from a login and not a
            // registration.
            loginSuccessNotify(loginUser, false, isAuto);
        } else {
            loginFailNotify(bean.getStatus(), bean.getMessage(), isAuto, loginType);
        }
    }

    public void showLoginIndexDialog(Activity activity) {
        DialogStack.getInstance().push(new LoginIndexDialog(activity), activity);
    }

    /** TapTap 登录插件：回调 JSON 有 data（用户 JSON）时成功，否则 error/cancel 为失败原因 */
    public void LoginByTapCampFire(final Activity activity) {
        // Uses the "TapLogin" tool plugin. The callback gets a JSON string, parsed here as a map
        // of strings.
        PlugManager.getInstance().getToolPlug("TapLogin", activity).start(activity, new Callable<Object>() {
            @Override
            public void call(Object result) {
                Map<String, String> map = JsonUtil.getInstance().fromJson(String.valueOf(result),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                // A non-null map with user JSON under "data" counts as success, with login type
                // 13.
                UserBean user = map == null ? null : JsonUtil.getInstance().fromJson(map.get("data"), UserBean.class);
                if (user != null) {
                    user.setLoginType(13);
                    loginSuccessNotify(user, false, false);
                    return;
                }
                // The failure text is chosen in order: "error", then "cancel", then the generic
                // login-fail string. Example: a result with only a "cancel" key reports its value
                // with status "2".
                String msg = ResUtil.getString(activity, "lt_login_fail_msg");
                if (map != null && map.get("error") != null) {
                    msg = map.get("error");
                } else if (map != null && map.get("cancel") != null) {
                    msg = map.get("cancel");
                }
                // 失败提示由 mHandler 的登录失败处理弹出
                loginFailNotify("2", msg, false, 13);
            }
        }, null);
    }

    /** 查询是否成年，原样回调服务端的 {"adult":"0"|"1"} */
    public void isAdult(Activity activity, String sid, Callable<String> callable) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        // The server response is handed to the callable unparsed.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/adult_check", params, callable);
    }

    /********* 提醒弹窗 *********/

    public void remindFastRegister(Activity activity, final IOnLoginListener listener, UserBean user, boolean isAuto, Handler handler) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("温馨提示");
        dialog.setCancelable(false);
        dialog.setMessage("您当前为游客账号，建议绑定手机号，以免账号丢失");
        dialog.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // "Continue" only tells the listener to carry on, with an empty string; nothing is
                // bound here.
                listener.onLogin("");
            }
        });
        dialog.create().show();
    }

    public void remindSetPwdAuth(Activity activity, final IOnLoginListener listener, UserBean user, boolean isAuto) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("温馨提示");
        dialog.setCancelable(false);
        dialog.setMessage("您的账号尚未设置密码，为了账号安全，建议尽快设置密码");
        dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onLogin("");
            }
        });
        dialog.create().show();
    }

    /** 实名认证提醒：去认证打开身份证绑定，绑定后自动重新登录 */
    public void remindRealNameAuth(final Activity activity, IOnLoginListener listener, final UserBean user, boolean isAuto) {
        // Falls back to the built-in wording when the server's reAuthTip is blank.
        String msg = PreCheck.isAnyBlank(user.getReAuthTip()) ? "根据国家规定，游戏用户需进行实名认证" : user.getReAuthTip();
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("实名认证");
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog is not cancelable, so the only way out is the ID-card binding flow
                // for this same user.
                new BindIdCardPresenter(activity, user).show();
            }
        });
        dialog.create().show();
    }

    public void remindGuestUserPay(Activity activity, Handler handler) {
        showTip(activity, "温馨提示", "游客账号暂不支持充值，请绑定手机号后再试");
    }

    public void remindUnAuthUserPay(Activity activity, Handler handler) {
        showTip(activity, "温馨提示", "根据国家规定，未实名认证的用户暂不支持充值，请先完成实名认证");
    }

    public void remindPayWallow(Activity activity, String msg, boolean isGuest, UserBean user, Handler handler) {
        showTip(activity, "防沉迷提醒", msg);
    }

    public void remindPayLogin(Activity activity, UserBean user, String msg, boolean isAuto, boolean isGuest) {
        showTip(activity, "温馨提示", msg);
    }

    /** 公告：用户信息里只有公告编号；确定后继续登录 */
    public void checkNotice(Activity activity, UserBean user, final Callable callable) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("公告");
        dialog.setCancelable(false);
        // Only the notice id is shown, because the user bean carries no notice text.
        dialog.setMessage("公告：" + user.getNoticeId());
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The callable receives null. The login flow continues only when the user taps OK,
                // because the dialog cannot be cancelled.
                callable.call(null);
            }
        });
        dialog.create().show();
    }

    public void passwordLeakReminder(Activity activity, String username, String warnEndDate) {
        showTip(activity, "账号安全提醒", "您的账号" + username + "存在密码泄露风险，请在" + warnEndDate + "前修改密码");
    }

    /** 游客个人中心 */
    public void showGuestCenterDialog(Activity activity, UserBean user) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("个人中心");
        dialog.setMessage("游客账号：" + user.getUsername());
        dialog.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Switches account through the SDK with a null argument; this dialog is not on the
                // DialogStack.
                PritatixSDK.getInstance().switchAccount(null);
            }
        });
        dialog.setNegativeButton("关闭", null);
        dialog.create().show();
    }

    /********* 私有方法 *********/

    /** 只有一个"确定"（关闭）的提示框 */
    private void showTip(Activity activity, String title, String msg) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // A null listener means the button only closes the dialog.
        dialog.setPositiveButton("确定", null);
        dialog.create().show();
    }

    private List<UserBean> readUsers(Context context) {
        List<UserBean> users = JsonUtil.getInstance().fromJson(read(context, KEY_USERS),
                new TypeToken<List<UserBean>>() {
                }.getType());
        return users == null ? new ArrayList<UserBean>() : users;
    }

    /**
     * Removes every entry with a matching name, not just the first. Entries with a null name are
     * skipped, and a null username removes nothing.
     */
    private void removeUser(List<UserBean> users, String username) {
        Iterator<UserBean> it = users.iterator();
        while (it.hasNext()) {
            String name = it.next().getUsername();
            if (name != null && name.equals(username)) {
                it.remove();
            }
        }
    }

    private String read(Context context, String key) {
        // Recording the application context here is what enables the guest methods; the
        // application context is used rather than the Activity itself.
        mContext = context.getApplicationContext();
        // Any key that was never written comes back as the empty-string default.
        return (String) SharedPreferencesUtil.get(context, FILE, key, "");
    }

    private void write(Context context, String key, String value) {
        // Every write goes through put on the same file, so each key is overwritten as a whole
        // JSON value.
        mContext = context.getApplicationContext();
        SharedPreferencesUtil.put(context, FILE, key, value);
    }
}
