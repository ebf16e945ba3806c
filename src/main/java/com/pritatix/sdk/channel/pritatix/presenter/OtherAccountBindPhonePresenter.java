/*
 * Binds a phone number to a TapTap account and then logs in with the result. The dialog built in
 * the constructor reports two actions through resultMap "type". "code" requests an SMS code with a
 * signed request, and any other value submits the phone and code through otherAccountBindPhone. If
 * the code request returns status 70023, its data is parsed into MtCodeBean and a second
 * verification dialog is pushed. Both bind paths call loginNotify on success. It posts the
 * caller's params map, with extra keys added, to a login URL, decrypts the returned user and
 * passes it to PritatixUserManager.handleLoginResult, while every failure path goes through
 * doTapLoginFailedAfterBind instead.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.VerifySmsForTapBindDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OtherAccountBindPhonePresenter {

    private Activity mActivity;
    private CommonScaleDialog mPhoneAndCodeDialog;

    /**
     * params must carry "unionId" and is captured by every callback. If params is null, reading it
     * in the callback throws, and the outer catch shows the -106 toast.
     */
    public OtherAccountBindPhonePresenter(final Activity context, Map<String, Object> params) {
        mActivity = context;
        mPhoneAndCodeDialog = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(
                context,
                ResUtil.getString(mActivity,"lt_tap_bind_account_title"),
                ResUtil.getString(mActivity,"lt_tap_bind_phone_hint_username"), "", false,
                "TapTap绑定手机号-", 20000, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> resultMap) {
                try{
                    if(resultMap == null){
                        ToastUtils.show("操作失败-101");
                        return;
                    }
                    // A missing unionId becomes the text "null" here rather than failing.
                    String unionId = String.valueOf(params.get("unionId"));
                    if("code".equals(resultMap.get("type"))){
                        //点击获取验证码
                        ShushuLogHelper.getInstance().clickReport(mActivity,"TapTap绑定手机号-获取验证码");
                        String phone = resultMap.get("phoneNum");
                        // The sign is the lower-case MD5 of phone, the bind type literal, the
                        // millisecond timestamp and a fixed suffix. The timestamp is sent as a
                        // string so the same input can be rebuilt. For phone "123" and timestamp
                        // 1000 the hashed text is "123TAPTAP_BIND1000%pritatix".
                        long timestamp = new Date().getTime();
                        String sign = MD5Util.getMD5(phone + "TAPTAP_BIND" + timestamp + "%pritatix").toLowerCase();

                        Map<String, Object> maps = new HashMap<>();
                        maps.put("phone", phone);
                        maps.put("type", "TAPTAP_BIND");
                        maps.put("timestamp", String.valueOf(timestamp));
                        maps.put("sign", sign);
                        CommonHttpService.sendPhoneCode(mActivity, maps, false, new Callable<NewBaseBean>() {
                            @Override
                            public void call(NewBaseBean newBaseBean) {
                                try{
                                    // The numeric status is compared as text, so 0 becomes "0".
                                    String status = String.valueOf(newBaseBean.getStatus());
                                    if ("0".equals(status)) {
                                        //请求发送成功
                                        ToastUtils.show("验证码已发送");
                                        // Passes the response to the factory so it can update the
                                        // code button in the open dialog.
                                        CommonDialogFactory.getInstance().setCodeBtn(mActivity, newBaseBean);
                                    } else if ("70023".equals(status)) {
                                        // If data is null, String.valueOf gives "null", which is
                                        // not blank. Gson then parses "null" to null, so that case
                                        // ends at the data-format toast below instead of this one.
                                        if (PreCheck.isAnyBlankOrNull(String.valueOf(newBaseBean.getData()))) {
                                            ToastUtils.show("绑定账号异常：数据异常-104");
                                            return;
                                        }
                                        MtCodeBean verifyRootBean = new Gson().fromJson(String.valueOf(newBaseBean.getData()),
                                                new TypeToken<MtCodeBean>(){}.getType());
                                        if (null == verifyRootBean) {
                                            ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                                        } else {
                                            // The typed phone and unionId are reused by the
                                            // verification dialog, so it binds the same number and
                                            // account.
                                            showVerifySmsDialog(verifyRootBean, phone, unionId, params);
                                        }
                                    } else {
                                        ToastUtils.show(newBaseBean.getMessage());
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    ToastUtils.show("发送验证码出现异常-105");
                                }
                            }
                        });

                    }else{
                        //绑定手机号
                        final String phoneNum = resultMap.get("phoneNum");
                        final String code = resultMap.get("code");
                        // Here BaseBean status is a string and is compared with "0" directly.
                        CommonHttpService.otherAccountBindPhone(context, unionId, phoneNum, code, "TAPTAP_BIND", new Callable<BaseBean>() {
                            @Override
                            public void call(BaseBean baseBean) {
                                try{
                                    if(baseBean == null){
                                        ToastUtils.show("绑定账号异常：数据异常-102");
                                        return;
                                    }
                                    if ("0".equals(baseBean.getStatus())) {
                                        ToastUtils.show("绑定成功");
                                        // Removes the phone dialog before login starts. On this
                                        // path no verification dialog was pushed, so one pop is
                                        // enough.
                                        DialogStack.getInstance().pop(context);
                                        OtherAccountBindPhonePresenter.this.loginNotify(params);
                                    } else {
                                        ToastUtils.show(baseBean.getMessage());
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                    ToastUtils.show("绑定账号异常-103");
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.show("操作失败-106");
                }

            }
        });

    }

    /**
     * Second bind path, used when the code request returned 70023. The verification dialog sits on
     * top of the phone dialog, so success pops twice to close both before logging in.
     */
    private void showVerifySmsDialog(MtCodeBean verifyRootBean, String phoneNum,
                                     String unionId, Map<String, Object> params) {
        VerifySmsForTapBindDialog verifySMSDialog = new VerifySmsForTapBindDialog(
                mActivity,
                verifyRootBean,
                phoneNum,
                unionId,
                new Callable<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        try{
                            if(baseBean == null){
                                ToastUtils.show("绑定账号异常：数据异常-201");
                                return;
                            }
                            if ("0".equals(baseBean.getStatus())) {
                                ToastUtils.show("绑定成功");
                                //验证码弹窗  手机号弹窗
                                DialogStack.getInstance().pop(mActivity);
                                DialogStack.getInstance().pop(mActivity);
                                loginNotify(params);
                            } else {
                                ToastUtils.show(baseBean.getMessage());
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            ToastUtils.show("绑定账号异常-202");
                        }
                    }
                });
        // Pushed above the phone dialog; the double pop on success depends on this order.
        DialogStack.getInstance().push(verifySMSDialog,mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity,"TapTap绑定手机号，短信上行","");
    }

    private void loginNotify(final Map<String, Object> params){
        try {
            // Without params there is nothing to post, so the flow reports failure -101
            // immediately.
            if(params == null){
                doTapLoginFailedAfterBind("-101","","");
                return;
            }
            // A failure to show the progress tip is only logged, so the login request is still
            // sent.
            try{
                ProgressUtil.showTip(mActivity, "");
            }catch (Exception e){
                e.printStackTrace();
            }
            // Adds channelNo and serial to the caller's map, so the same map object now holds
            // these keys alongside unionId and anything else it carried.
            params.put("channelNo",SdkConfigManager.getInstanse().getChannelNo());
            params.put("serial",PhoneUtil.getSerialno(mActivity));
            String path = "9PbEFiyCAYJSeD/VhXsVPML+9BF2I3HIo9kYDqs889M=";
            // The endpoint is the configured login base URL plus a path stored encrypted and
            // decrypted with AesUtil at call time.
            String url = SdkConfigManager.getInstanse().getLoginUrl() + AesUtil.decrypt(path);
            HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
                @Override
                public void call(String response) {
                    try{
                        // The progress tip is dismissed first, whatever the outcome, so no later
                        // early return leaves it on screen.
                        ProgressUtil.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // A response containing this network-error text fails as -102 before any
                        // JSON parsing. A null response throws here and ends as -106.
                        if (response.contains("您当前网络不佳，请稍后再试")) {
                            doTapLoginFailedAfterBind("-102","","");
                            return;
                        }
                        Type type = new TypeToken<NewBaseBean<String>>() {}.getType();
                        NewBaseBean<String> loginResult = JsonUtil.getInstance().fromJson(response, type);
                        if (loginResult == null) {
                            doTapLoginFailedAfterBind("-103","","");
                        } else {
                            // A non-zero status is forwarded unchanged with its message and data,
                            // and nulls become empty strings so the failure helper can apply its
                            // defaults.
                            if (0 != loginResult.getStatus()) {
                                String message = loginResult.getMessage()==null?"":String.valueOf(loginResult.getMessage());
                                String data = loginResult.getData() == null ? "" : String.valueOf(loginResult.getData());
                                doTapLoginFailedAfterBind(String.valueOf(loginResult.getStatus()),message,data);

                            } else {
                                // Status 0 with blank data fails as -104, because there is no user
                                // to decrypt.
                                if (PreCheck.isAnyBlankOrNull(loginResult.getData())) {
                                    doTapLoginFailedAfterBind("-104","","");
                                } else {
                                    // On success the data field is AES-encrypted JSON of a
                                    // UserBean.
                                    String data = AesUtil.decrypt(loginResult.getData());
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "TapTap登录 解密后的data");
                                    UserBean userBean = new Gson().fromJson(data, new TypeToken<UserBean>(){}.getType());
                                    if (userBean == null) {
                                        doTapLoginFailedAfterBind("-105","","");
                                    } else {
                                        // The user's status is set to "1" and the user is wrapped
                                        // in a BaseBean with status "0" and the user JSON as data,
                                        // the same shape the failure helper builds with an error
                                        // status.
                                        userBean.setStatus("1");
                                        BaseBean baseBean = new BaseBean();
                                        baseBean.setStatus("0");
                                        baseBean.setData(JsonUtil.getInstance().toJson(userBean));
                                        // Same handler and arguments as doTapLoginFailedAfterBind;
                                        // only the BaseBean contents differ between success and
                                        // failure.
                                        PritatixUserManager.getInstance().handleLoginResult(
                                                mActivity,
                                                baseBean,
                                                null,
                                                false,
                                                12);
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any exception while parsing or decrypting the response becomes -106.
                        doTapLoginFailedAfterBind("-106","","");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown before the request is sent, such as while building the URL or
            // adding to params, become -107.
            doTapLoginFailedAfterBind("-107","","");
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed post-bind login through the normal login-result handler. A blank message
     * becomes the default failure text and blank data becomes "". The negative codes show which
     * step failed; for example, a response that parses to null arrives as status "-103" with the
     * default message.
     */
    private void doTapLoginFailedAfterBind(String status, String message,String data){
        message = PreCheck.isAnyBlankOrNull(message)?"Tap绑定后自动登录失败":message;
        data = PreCheck.isAnyBlankOrNull(data)?"":data;
        BaseBean baseBean = new BaseBean();
        baseBean.setStatus(status);
        baseBean.setMessage(message);
        baseBean.setData(data);
        PritatixUserManager.getInstance().handleLoginResult(
                mActivity,
                baseBean,
                null,
                false,
                12);
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap绑定后自动登录失败" + status);
    }

    /**
     * Pushes the dialog built once in the constructor, so calling show() again pushes that same
     * instance again. It also logs a page view and a login-step event.
     */
    public void show(){
        DialogStack.getInstance().push(mPhoneAndCodeDialog,mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity,"TapTap绑定手机号页面","");
        SdkConfigManager.getInstanse().firstLoginLog(mActivity, "19");
    }

}
