/*
 * Phone-code login screen for a number whose code has already been sent. It pushes a
 * CommonScaleDialog whose sub-view binding starts a 60-second resend countdown. The resend button
 * calls sendPhoneMtCode and restarts the countdown when that succeeds. The submit button calls
 * phoneCodeLogin and passes the outcome to PritatixUserManager. mCodeBtn and mTimer are shared
 * between the view setup, the resend and the login callbacks.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信下行登录：验证码已发出，输入验证码登录，可重新获取（60 秒倒计时）。
 */
public class PhoneCodeLoginPresenter {

    private Activity mActivity;
    private String mPhoneNum;
    private CommonScaleDialog mDialog;
    /**
     * Assigned in initView; startCountDown uses it, so the countdown can only start after the
     * sub-view exists.
     */
    private Button mCodeBtn;
    /**
     * At most one timer runs at a time; each new countdown cancels the previous one.
     */
    private CountDownTimer mTimer;

    public PhoneCodeLoginPresenter(Activity activity, String phoneNum) {
        mActivity = activity;
        mPhoneNum = phoneNum;
        mDialog = new CommonScaleDialog(activity);
        mDialog.setLtTitle("输入验证码");
        mDialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(mActivity);
            }
        });
        mDialog.setSubmitText("登录", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText codeEdit = v.getRootView().findViewById(ResUtil.getResId(mActivity, "id", "lt_et_code"));
                login(codeEdit.getText().toString().trim());
            }
        }));
        mDialog.setSubContentView("lt_phone_code_login", true);
        // initView runs when the dialog builds its sub-view, not in this constructor.
        mDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initView(view);
            }
        });
    }

    public void show() {
        DialogStack.getInstance().push(mDialog, mActivity);
    }

    private void initView(View view) {
        TextView phoneText = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_phone"));
        mCodeBtn = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_btn_get_code"));
        phoneText.setText("验证码已发送至：" + mPhoneNum);
        // 打开时验证码已经发出
        startCountDown();
        mCodeBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        }));
    }

    private void sendCode() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", mPhoneNum);
        // LOGIN_MT asks for a new downstream login code. showTip true shows a progress tip while
        // the request runs.
        params.put("type", "LOGIN_MT");
        CommonHttpService.sendPhoneMtCode(mActivity, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
            @Override
            public void call(NewBaseBean<MtCodeBean> data) {
                if (data == null) {
                    ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                } else if (data.getStatus() == 0) {
                    ToastUtils.show("验证码已发送");
                    startCountDown();
                } else {
                    ToastUtils.show(data.getMessage());
                }
            }
        });
    }

    private void login(String code) {
        // "mt" marks a downstream code. The code is sent as entered, after trimming.
        CommonHttpService.phoneCodeLogin(mActivity, mPhoneNum, code, "mt", new Callable<NewBaseBean<UserBean>>() {
            @Override
            public void call(NewBaseBean<UserBean> newBaseBean) {
                if (newBaseBean == null) {
                    String networkAbnormalMessage = ResUtil.getString(mActivity, "lt_network_abnormal_msg");
                    // A null reply from post means no usable answer. It is reported as a type 3
                    // login failure with status "-4".
                    PritatixUserManager.getInstance().loginFailNotify("-4", networkAbnormalMessage, false, 3);
                    return;
                }
                int status = newBaseBean.getStatus();
                // Both 0 and 9 count as success. The status is stored as "1" for 0 and "9" for 9.
                // Example: status 9 with user data logs in with status "9".
                if (status == 0 || status == 9) {
                    UserBean userBean = newBaseBean.getData();
                    if (userBean == null) {
                        String msg = ResUtil.getString(mActivity, "lt_data_format_msg");
                        PritatixUserManager.getInstance().loginFailNotify("-4", msg, false, 3);
                        return;
                    }
                    // The username is set to the phone number, so the history entry and the
                    // notified user match the number that was typed.
                    userBean.setUsername(mPhoneNum);
                    userBean.setStatus(status == 0 ? "1" : "9");
                    userBean.setLoginType(3);
                    // The countdown stops on success, so it no longer updates the button of a
                    // screen that is being left.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    PritatixUserManager.getInstance().saveLoginUsername(mActivity, mPhoneNum);
                    PritatixUserManager.getInstance().loginSuccessNotify(userBean, false, false);
                    // Sent after the success notify.
                    SdkConfigManager.getInstanse().firstLoginLog(mActivity, "16");
                } else {
                    // Any other status only shows the server message, and the screen stays open so
                    // the user can try again.
                    ToastUtils.show(newBaseBean.getMessage());
                }
            }
        });
    }

    /** 获取验证码按钮倒计时 60 秒 */
    private void startCountDown() {
        // The old timer is cancelled first; otherwise two timers would both set the button text.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCodeBtn.setEnabled(false);
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, using integer division. Example: 45300 ms shows "45s".
                mCodeBtn.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button gets its original label back and is enabled
                // again.
                mCodeBtn.setText("获取验证码");
                mCodeBtn.setEnabled(true);
            }
        };
        mTimer.start();
    }
}
