/*
 * Builds the main login/register panel. It has a phone-number field with a history dropdown,
 * buttons for SMS login, account login, Tap plugin login and guest login, a help link, and an
 * agreement checkbox. The constructor registers a sub-view listener, so initView and then
 * initAction run once the panel content is inflated: initView finds views and decides what is
 * visible, and initAction wires the click handlers. SMS and Tap login both check mIsAgreement
 * first; without consent they show the privacy dialog and continue only from its callback.
 * doNextStep sends a signed SMS-code request and routes on the returned status, while loginByTap
 * starts the TapOtherLogin plugin and turns its JSON reply into a BaseBean for
 * PritatixUserManager.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.presenter.OtherAccountBindPhonePresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PhoneCodeLoginPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.VerifySmsDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginIndexDialog extends CommonLongPanelDialog {

    private TextView questionBtn;
    /**
     * Host activity, used for every resource lookup, toast, dialog push and report in this class.
     */
    private Activity mContext;
    private EditText mPhoneNumEdit;
    private Button nextStep;
    /**
     * Trimmed phone number captured when the next-step button is clicked. doNextStep and the
     * dialogs it opens read it, so doNextStep relies on that click handler having run first.
     */
    private String mPhoneNum;
    private LinearLayout accountLogin;
    private LinearLayout tapLogin;
    private LinearLayout guestLogin;
    /**
     * Created lazily on the first dropdown request and cleared in dismiss, so the history list is
     * rebuilt from the stored usernames when the panel is used again.
     */
    private PopupWindow mPopupWindow;
    private View usernameItem;
    private ImageView usernameIcon;
    private View blankBetweenLtAndTap;
    /**
     * Mirrors the agreement checkbox. The checkbox callback and the privacy-consent callbacks set
     * it, and SMS and Tap login check it before proceeding. It starts as false, so those unboxing
     * checks never see null.
     */
    private Boolean mIsAgreement = false;
    /**
     * Counts taps on the phone icon. Reaching 8 shows the plugin toast and resets the count, and
     * hide also resets it.
     */
    private int mClickCount;

    public LoginIndexDialog(Activity ctx) {
        super(ctx);
        this.mContext = ctx;
        // initView must run before initAction, because handlers attach only to views initView
        // found; that is why initAction null-checks each view.
        setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initView(view);
                initAction();
            }
        });
        setLtTitle("您好，请登录/注册");
        // The layout is looked up by name, and the sub-view listener above fires once it is
        // inflated.
        setContentView("lt_login_index_panel", true);
        setBackVisible(View.VISIBLE);
        setHelpVisible(View.VISIBLE);
        // Help is shown only when the "sobot" plugin config exists and is non-empty.
        if (SdkConfigManager.getInstanse().getPlugConfig("sobot") != null && SdkConfigManager.getInstanse().getPlugConfig("sobot").size() > 0) {
            setShowHelp(true);
        }
    }

    private void initView(View view) {
        // One try wraps the whole setup, so an exception part way through leaves later view fields
        // null and initAction skips them.
        try {
            ((ImageView) view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"))).setImageResource(ResUtil.getMipmapId(mContext, "lt_ic_close"));

            usernameItem = view.findViewById(ResUtil.getResId(mContext, "id", "item_phone_num"));
            usernameIcon = usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
            mPhoneNumEdit = usernameItem.findViewById(ResUtil.getResId(mContext, "id", "et_content"));
            ImageView optionIcon = usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_option"));

            mPhoneNumEdit.setHint("请输入您的手机号码");
            mPhoneNumEdit.setInputType(InputType.TYPE_CLASS_PHONE);

            // A stored number under TAP_CLOUND_PHONE_SET prefills the field, and the empty default
            // fills nothing. A failed read is logged without aborting the rest of initView.
            try {
                String tapCloudPhoneSet = (String) SharedPreferencesUtil.get(mContext, "TAP_CLOUND_PHONE_SET", "");
                if (!"".equals(tapCloudPhoneSet)){
                    mPhoneNumEdit.setText(tapCloudPhoneSet);
                }
            } catch (Exception e){
                e.printStackTrace();
                BaseUtil.logErrorMsg(ConstantUtil.TAG,String.format("自动填充手机号失败： %s", e.getCause()));
            }

            usernameIcon.setImageResource(ResUtil.getMipmapId(mContext, "lt_ic_phone_black"));
            optionIcon.setVisibility(View.VISIBLE);
            // The option icon toggles the username history dropdown and reports the click.
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserPop();
                    ShushuLogHelper.getInstance().clickReport(mContext, "显示历史账号");
                }
            });

            nextStep = view.findViewById(ResUtil.getResId(mContext, "id", "lt_next_step"));
            accountLogin = view.findViewById(ResUtil.getResId(mContext, "id", "lt_account_login"));
            tapLogin = view.findViewById(ResUtil.getResId(mContext, "id", "lt_tap_login"));
            blankBetweenLtAndTap = view.findViewById(ResUtil.getResId(mContext, "id", "lt_v_blank_between_lt_and_tap"));

            guestLogin = view.findViewById(ResUtil.getResId(mContext, "id", "guest_login"));

            questionBtn =  view.findViewById(ResUtil.getResId(mContext, "id", "login_index_bottom_text"));
            //设置下划线
            questionBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            //抗锯齿
            questionBtn.getPaint().setAntiAlias(true);

            //phoneIcon隐藏按钮，点击8次提示集成插件
            usernameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mClickCount++;
                        // On the 8th tap, lists the configured plugs that appear in
                        // SdkConstant.MONITOR_PLUGS as name_value entries, each followed by a
                        // full-width comma. Example: with plugs a,b where only a is a monitor plug
                        // and a's property is 2, the toast shows a_2.
                        if (mClickCount >= 8){
                            StringBuffer tipStr = new StringBuffer();
                            //集成了的插件
                            String[] plugs = PropertiesUtil.getPropertiesValues("plugs",",");
                            if (plugs != null){
                                for (String item:plugs){
                                    //视频监测+当前版本号
                                    if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(item)){
                                        tipStr.append(item + "_" + PropertiesUtil.getPropertiesValue(item) + "，");
                                    }
                                }
                                String tip = tipStr.toString();
                                if (TextUtils.isEmpty(tip)){
                                    Toast.makeText(mContext,"未集成任何媒体插件",Toast.LENGTH_SHORT).show();
                                } else {
                                    // Drops the separator appended after the last entry.
                                    Toast.makeText(mContext,tip.substring(0,tip.length() - 1),Toast.LENGTH_LONG).show();
                                }
                            }
                            // The count resets even when the plugs property is absent, so another
                            // 8 taps are needed to try again.
                            mClickCount = 0;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // 游客登录入口仅在渠道配置guestLogin为3时展示
            guestLogin.setVisibility(View.GONE);
            // The guest entry is shown only when the channel config's guestLogin, as a string,
            // equals 3. A missing key becomes "null" through String.valueOf, so the entry stays
            // hidden.
            Map<String, Object> channelConfig = SdkConfigManager.getInstanse()
                    .getChannelConfig("pritatix");
            if (channelConfig != null &&
                    "3".equalsIgnoreCase(String.valueOf(channelConfig.get("guestLogin")))) {
                guestLogin.setVisibility(View.VISIBLE);
            }


            // The callback copies the checkbox state into mIsAgreement. The key LoginIndexDialog
            // lets setAgreementBtn tick the same box later from the consent callbacks.
            CommonViewUtil.setAgreement(mContext, view, "LoginIndexDialog", mIsAgreement, new Callable<Boolean>() {
                @Override
                public void call(Boolean data) {
                    if (data) {
                        mIsAgreement = true;
                    } else {
                        mIsAgreement = false;
                    }
                }
            });

            //tap底部的逻辑 从配置中心拿相应数据
            //判断是否集成了TapTap
            if (PlugManager.getInstance().isPlugSupport("TapCollections")){
                Map<String, Object> tapConfigMap = SdkConfigManager.getInstanse().getPlugConfig("tapCollections");
                if (tapConfigMap != null && String.valueOf(tapConfigMap.get("tapLoginIsOpen")).equals("0")) {
                    return;
                } else {
                    showTapLogin();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAction() {
        // 账号登录
        if (null != accountLogin) {
            accountLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Account login pushes LoginDialog on top of this panel on DialogStack rather
                    // than replacing it.
                    DialogStack.getInstance().push(new LoginDialog(mContext), mContext);
                    ShushuLogHelper.getInstance().clickReport(mContext, "账密登录");
                }
            }));
        }

        //TapTap登录
        if (null != tapLogin) {
            tapLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "TapTap登录按钮点击");
                    // Without agreement, the privacy dialog opens. Its callback ticks the
                    // checkbox, sets the flag and then starts the login, so the login only begins
                    // after consent.
                    if (!mIsAgreement){
                        SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                            @Override
                            public void call(Object data) {
                                //同意了协议自动选中勾
                                CommonViewUtil.setAgreementBtn(mContext, "LoginIndexDialog", true);
                                mIsAgreement = true;
                                loginByTap();
                            }
                        });
                    } else {
                        loginByTap();
                    }
                }
            }));
        }

        //下一步
        if (null != nextStep) {
            nextStep.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "短信登录/注册");
                    // The number is validated before the agreement check, so an invalid number
                    // never brings up the privacy dialog.
                    mPhoneNum = mPhoneNumEdit.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(mPhoneNum)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                    if (!mIsAgreement){
                        SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                            @Override
                            public void call(Object data) {
                                //同意了协议自动选中勾
                                CommonViewUtil.setAgreementBtn(mContext, "LoginIndexDialog", true);
                                mIsAgreement = true;
                                doNextStep();
                            }
                        });
                    } else {
                        doNextStep();
                    }


                }
            }));
        }

        //游客登录
        if (null != guestLogin) {
            guestLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guest login pops this panel first, then calls fastRegister with a null
                    // callback.
                    DialogStack.getInstance().pop(mContext);
                    PritatixSDK.getInstance().fastRegister(null);
                }
            }));
        }

        //遇到问题
        if (null != questionBtn){
            questionBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PritatixSDK.getInstance().helper("lt_sdk_helper",null,null,null);
                    ShushuLogHelper.getInstance().clickReport(mContext,"遇到问题");
                }
            }));
        }
    }

    /**
     * 短信登录/注册 下一步逻辑
     */
    public void doNextStep() {
        // The request signature is the lowercased MD5 of phone + type + timestamp + a fixed
        // suffix. Example: phone 13800000000 at timestamp 1234 hashes 13800000000LOGIN_MT1234
        // followed by that suffix.
        String type = "LOGIN_MT";
        // The timestamp is in milliseconds. This one string feeds both the sign and the params, so
        // the two always match.
        String timestamp = String.valueOf(new Date().getTime());
        String signBefore = mPhoneNum + type + timestamp + "SIGN_SALT_PLACEHOLDER";
        String sign = MD5Util.getMD5(signBefore).toLowerCase();

        Map<String, String> params = new HashMap<>();

        params.put("phone", mPhoneNum);
        params.put("type", type);
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        // Routes on status. 0 opens PhoneCodeLoginPresenter for code entry. 70023 pushes
        // VerifySmsDialog with the returned MtCodeBean. 10004 shows a notice that leads to
        // LoginDialog. Any other status toasts the message and logs a failed login.
        CommonHttpService.sendPhoneMtCode(mContext, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
            @Override
            public void call(NewBaseBean<MtCodeBean> data) {
                // A null response shows the data-format message and logs nothing.
                if (data == null) {
                    ToastUtils.show(ResUtil.getString(mContext, ResId.string.lt_data_format_msg));
                    return;
                }
                int status = data.getStatus();
                if (status == 0) {// 下行登陆
                    new PhoneCodeLoginPresenter(mContext, mPhoneNum).show();
                    ShushuLogHelper.getInstance().viewReport(mContext,"短信下行登录-输入验证码","");
                } else if (70023 == status) {// 上行登陆
                    MtCodeBean mtCodeBean = data.getData();
                    VerifySmsDialog verifySmsDialog = new VerifySmsDialog(mContext, mtCodeBean, mPhoneNum, true, false);
                    DialogStack.getInstance().push(verifySmsDialog, mContext);
                    ShushuLogHelper.getInstance().viewReport(mContext,"短信上行登录","");
                } else if (status == 10004) {
                    final CustomAlertDialog builder = new CustomAlertDialog(mContext);
                    builder.setTitle("温馨提示");
                    // The notice is not cancelable, so the button is its only exit, and that
                    // button always goes on to account login.
                    builder.setCancelable(false);
                    builder.setMessage(data.getMessage());
                    builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                            DialogStack.getInstance().push(new LoginDialog(mContext), mContext);
                        }
                    });
                    builder.create().show();
                } else {
                    ToastUtils.show(data.getMessage());
                    // Failures are reported twice: to ShushuLogHelper with type 2 and to the
                    // config manager's login error log.
                    ShushuLogHelper.getInstance().ssLoginResultLog(mContext,
                            false, 2, "验证码发送失败：" + data.getMessage());
                    SdkConfigManager.getInstanse().loginErrorLog(mContext, data.getMessage());
                }
            }
        });
    }

    /**
     * 展示用户列表
     */
    private synchronized void showUserPop() {
        // The first call builds and shows the popup, and later calls toggle it. synchronized keeps
        // overlapping calls on this instance from creating it twice.
        if (mPopupWindow == null) {
            createUserPop();
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                // Drops focus after dismissing; the popup was created focusable.
                mPopupWindow.setFocusable(false);
            } else {
                // Offsets by the icon width so the list lines up under the text field, matching
                // the width set in createUserPop.
                mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
            }
        }
    }

    /**
     * 创建用户弹窗显示列表
     */
    private void createUserPop() {
        // Item clicks read the username by position from this same list that was handed to the
        // adapter.
        final List<String> usernameList = PritatixUserManager.getInstance().getUsernameHistoryList(mContext);

        int layout_user = ResUtil.getResId(mContext, "layout", "lt_pop_user");
        int layout_user_item = ResUtil.getResId(mContext, "layout", "lt_pop_user_item");

        int layout_user_name_id = ResUtil.getResId(mContext, "id", com.pritatix.sdk.channel.pritatix.constant.ResId.id.lt_tv_username);
        int layout_user_listview_id = ResUtil.getResId(mContext, "id", com.pritatix.sdk.channel.pritatix.constant.ResId.id.lt_lv_user);

        View view = LayoutInflater.from(mContext).inflate(layout_user, null);

        ListView listView = view.findViewById(layout_user_listview_id);

        DeleteableListAdapter listadapter = new DeleteableListAdapter(mContext,
                layout_user_item,
                layout_user_name_id,
                usernameList);
        listadapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
            @Override
            public void delete(String username) {
                // Deleting a row also removes the username from stored history.
                // setNeedConfirm(true) below asks the adapter to confirm first.
                PritatixUserManager.getInstance().deleteUsername(mContext, username);
            }
        });
        listadapter.setNeedConfirm(true);
        listView.setAdapter(listadapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedUsername = usernameList.get(position);
                mPhoneNumEdit.setText(selectedUsername);
                mPopupWindow.dismiss();
            }
        });

        // The popup height fits 3 rows, each taken as the field row's height minus 3dp. Example: a
        // 48px row where 3dp converts to 9px gives (48 - 9) * 3 = 117px.
        int showPopMaxItemCount = 3;

        int height = (usernameItem.getHeight() - PhoneUtil.dp2px(mContext, 3)) * showPopMaxItemCount;

        // The width is the field row minus its icon. getWidth and getHeight are only meaningful
        // after layout, and the popup is first built on a click, when the views are already
        // measured. The true flag makes the popup focusable.
        mPopupWindow = new PopupWindow(view,
                usernameItem.getWidth() - usernameIcon.getWidth(), height, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
    }

    /** 展示Tap登录*/
    private void showTapLogin(){
        // Shows the Tap entry and the spacer before it together. Both are null-checked because
        // initView may have failed before finding them.
        if (null != tapLogin){
            tapLogin.setVisibility(View.VISIBLE);
        }

        if (null != blankBetweenLtAndTap){
            blankBetweenLtAndTap.setVisibility(View.VISIBLE);
        }
    }

    private void loginByTap(){
        //调用Tap登录第三方插件的登录
        try {
            // Progress is shown first and dismissed either in the plugin callback or in the outer
            // catch. Errors from showing or dismissing it are swallowed so the login still
            // proceeds.
            ProgressUtil.showTip(mContext,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The plugin request is JSON carrying a decrypted URL under tapLoginUrl and the type
            // tapLogin.
            jsonObject.put("tapLoginUrl", AesUtil.decrypt("9PbEFiyCAYJSeD/VhXsVPML+9BF2I3HIo9kYDqs889M="));
            jsonObject.put("type", "tapLogin");
            //第一次登录--TapTap登录
            SdkConfigManager.getInstanse().firstLoginLog(mContext,"17");
            //跳转TapTap登录unionId获取--开始
            PritatixSDK.getInstance().start("TapOtherLogin", jsonObject.toString(), new Callable<Object>() {
                @Override
                public void call(Object data) {
                    // The plugin replies with a JSON string holding a map with status, msg and
                    // data keys.
                    try {
                        ProgressUtil.dismiss();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Local error codes, each reported to ShushuLogHelper with login type 12:
                        // -201 means the map parsed to null, -202 means 15003 came with empty
                        // data, -203 means success came with empty data, -204 means an exception
                        // here, and -205 means a failure before the plugin call returned.
                        Map<String, Object> dataMap = JsonUtil.getInstance().fromJson(String.valueOf(data),new TypeToken<Map<String,Object>>(){}.getType());
                        if (dataMap == null){
                            ShushuLogHelper.getInstance().ssLoginResultLog(mContext,false,12,"-201");
                            ToastUtils.show("Tap登录失败-201");
                            return;
                        }
                        String status;
                        // A missing status becomes -10001, which falls into the failure branch
                        // below.
                        if (dataMap.get("status") == null) {
                            status = "-10001";
                        } else {
                            status = String.valueOf(dataMap.get("status"));
                        }
                        // Status 15003 hands the parsed data map to OtherAccountBindPhonePresenter
                        // instead of finishing the login here.
                        if (status.equals("15003")) {
                            String dataJson = String.valueOf(dataMap.get("data"));
                            if (!PreCheck.isAnyBlankOrNull(dataJson)) {
                                Map<String, Object> unionData = JsonUtil.getInstance().fromJson(dataJson, new TypeToken<Map<String, Object>>() {
                                }.getType());
                                new OtherAccountBindPhonePresenter(mContext,unionData).show();
                            } else {
                                ShushuLogHelper.getInstance().ssLoginResultLog(mContext,false,12,"-202");
                                ToastUtils.show("Tap登录失败-202");
                                BaseUtil.logErrorMsg(ConstantUtil.TAG,"Tap登录返回unionId为空");
                            }
                            return;
                        }
                        // The plugin reply is repackaged as a BaseBean so handleLoginResult can
                        // treat it like other login results.
                        BaseBean backBaseBean = new BaseBean();
                        backBaseBean.setStatus(status);
                        if (status.equals("0")) {
                            String dataJson = String.valueOf(dataMap.get("data"));
                            if (!PreCheck.isAnyBlankOrNull(dataJson)) {
                                // The data is parsed into a UserBean and serialized again, so the
                                // bean's data keeps only the fields UserBean maps.
                                UserBean anyThirdData = JsonUtil.getInstance().fromJson(dataJson, new TypeToken<UserBean>() {
                                }.getType());
                                backBaseBean.setData(JsonUtil.getInstance().toJson(anyThirdData));
                                PritatixUserManager.getInstance().handleLoginResult(mContext,backBaseBean,anyThirdData,false,12);
                            } else {
                                //status为0,data返回为空显示
                                ShushuLogHelper.getInstance().ssLoginResultLog(mContext,false,12,"-203");
                                ToastUtils.show("Tap登录失败-203");
                                BaseUtil.logErrorMsg(ConstantUtil.TAG,"Tap登录失败：插件返回data为空 " + status);
                            }
                        } else {
                            //调插件失败
                            String msg;
                            // A missing msg or data becomes an empty string rather than "null".
                            // handleLoginResult then gets the plugin status with no user.
                            if (dataMap.get("msg") == null) {
                                msg = "";
                            } else {
                                msg = String.valueOf(dataMap.get("msg"));
                            }
                            String dataJson;
                            if (dataMap.get("data") == null) {
                                dataJson = "";
                            } else {
                                dataJson = String.valueOf(dataMap.get("data"));
                            }
                            backBaseBean.setMessage(msg);
                            backBaseBean.setData(dataJson);
                            PritatixUserManager.getInstance().handleLoginResult(mContext,backBaseBean,null,false,12);
                            BaseUtil.logErrorMsg(ConstantUtil.TAG,"Tap登录失败 " + status + " " + msg);
                        }
                    } catch (Exception e) {
                        //登录失败上报
                        ShushuLogHelper.getInstance().ssLoginResultLog(mContext,false,12,"-204");
                        ToastUtils.show("Tap登录失败-204");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building the request or starting the plugin. Progress is
            // dismissed here because the callback may not have run.
            try {
                ProgressUtil.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ShushuLogHelper.getInstance().ssLoginResultLog(mContext,false,12,"-205");
            ToastUtils.show("Tap登录失败-205");
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Clearing the popup reference makes the next showUserPop rebuild it with fresh history
        // and current view sizes.
        super.dismiss();
        mPopupWindow = null;
    }

    @Override
    public void hide() {
        super.hide();
        // Hiding the panel restarts the 8-tap count.
        mClickCount = 0;
    }
}
