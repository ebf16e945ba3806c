/*
 * Shows a phone-login dialog in which the user sends a server-issued code by SMS from their own
 * phone to a given number, then taps a confirm button to log in. The constructor builds a
 * CustomScaleDialog, and its view callback finds the widgets and wires them up once the view
 * exists. show adds the dialog through a fragment transaction, and dismiss removes it and cancels
 * both countdown timers. mMtCodeBean holds the current code and target number; it is replaced when
 * a resend succeeds, so later sends and logins read the new values. Subclasses can override
 * goLogin, sendDownCode and shushuClickReport to reuse the same screen for another request.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VerifySmsDialog implements IDialog {

    private CustomScaleDialog mDialog;
    private Activity mActivity;
    /**
     * Protected so subclasses can replace it when a resend returns a new code; the send intent and
     * the confirm button read it at click time.
     */
    protected MtCodeBean mMtCodeBean;
    protected String mPhoneNum;
    private TextView verify_sms_text, verify_sms_content, verify_sms_phone;
    private ImageView verify_sms_send;
    private Button btn_negative, btn_positive;
    /**
     * leftTimer locks the resend button and rightTimer locks the confirm button; each is cancelled
     * before it is replaced and in stopTimer.
     */
    private CountDownTimer leftTimer, rightTimer;
    private ImageView lt_iv_dialog_back;
    private TextView lt_tv_top_tip;
    /**
     * Boxed, but always set from primitive constructor arguments, so it is non-null before any
     * click handler reads it.
     */
    private Boolean mIsAgreement;//是否勾选用户标协
    private Boolean mIsShowAgreement;//是否展示标协

    /**
     * Returned by getIDialogName, and setIDialogName can replace it.
     */
    private String mIDialogName = "VerifySmsDialog";

    public VerifySmsDialog(Activity activity, MtCodeBean mtCodeBean, String phoneNum, boolean isShowAgreement, boolean isAgreement) {
        mActivity = activity;
        mMtCodeBean = mtCodeBean;
        mIsAgreement = isAgreement;
        mIsShowAgreement = isShowAgreement;
        mPhoneNum = phoneNum;
        mDialog = CustomScaleDialog.newInstance(activity, 1);
        mDialog.setContentView("lt_verify_sms_dialog", false);
        // Widgets only exist after the dialog inflates its view, so every lookup and listener is
        // set inside this callback rather than in the constructor.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                initViewAction(view, orientation);
            }

        });
    }

    @Override
    public void show() {
        // With cancel disabled, back and outside taps do nothing; the back icon, which pops the
        // DialogStack, is the way out.
        mDialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(mDialog, "verifySmsDialog");
        // commitAllowingStateLoss lets show run even after the activity has saved its state, at
        // the cost of the transaction being lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing for this dialog, and neither does display.
     */
    @Override
    public void hide() {

    }

    @Override
    public void display() {

    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        // Cancelled after dismissing so that pending onTick or onFinish calls stop updating
        // buttons of a removed view.
        stopTimer();
    }

    @Override
    public void setIDialogName(String iDialogName) {
        mIDialogName = iDialogName;
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }

    private void initViewAction(View viewMain, int orientation) {
        // Ids are resolved by resource name at runtime through ResUtil, using the activity that
        // now hosts the dialog.
        Activity activity = mDialog.getActivity();
        int lt_iv_dialog_back_id = ResUtil.getResId(activity, "id", "lt_iv_dialog_back");
        int verify_sms_text_id = ResUtil.getResId(activity, "id", "verify_sms_text");
        int verify_sms_content_id = ResUtil.getResId(activity, "id", "verify_sms_content");
        int verify_sms_phone_id = ResUtil.getResId(activity, "id", "verify_sms_phone");
        int verify_sms_send_id = ResUtil.getResId(activity, "id", "verify_sms_send");
        int btn_negative_id = ResUtil.getResId(activity, "id", "btn_negative");
        int btn_positive_id = ResUtil.getResId(activity, "id", "btn_positive");
        lt_iv_dialog_back = viewMain.findViewById(lt_iv_dialog_back_id);
        verify_sms_text = viewMain.findViewById(verify_sms_text_id);
        verify_sms_content = viewMain.findViewById(verify_sms_content_id);
        verify_sms_phone = viewMain.findViewById(verify_sms_phone_id);
        verify_sms_send = viewMain.findViewById(verify_sms_send_id);
        btn_negative = viewMain.findViewById(btn_negative_id);
        btn_positive = viewMain.findViewById(btn_positive_id);

        // Order matters: all views must be found first, and setNegBtn starts the resend countdown
        // at once, using the timeout of the initial code.
        setPhoneNumUi();
        setAgreementUi(viewMain);
        refreshContent(mMtCodeBean);
        setNegBtn(mMtCodeBean);
        setAction();
    }

    private void setPhoneNumUi() {
        // Keeps the first three and last four characters: "13812345678" becomes "138****5678". A
        // string shorter than seven characters does not match and is shown unchanged.
        String substitution = mPhoneNum.replaceAll("(.{3}).*(.{4})", "$1****$2");
        String contentPattern = ResUtil.getString(mActivity, "lt_sms_login_phone_num");
        String loginText = String.format(contentPattern, substitution);
        verify_sms_text.setText(loginText);
    }

    private void setAgreementUi(View view) {
        // When the agreement is not shown, the row is hidden if the layout has it, and
        // mIsAgreement keeps its constructor value because no checkbox callback is registered.
        if (!mIsShowAgreement) {
            View agreementView = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.lt_item_agreement));
            if (agreementView != null) {
                agreementView.setVisibility(View.GONE);
            }
            return;
        }
        // The callback keeps mIsAgreement in step with the checkbox, which the confirm button
        // checks before logging in.
        CommonViewUtil.setAgreement(mActivity, view, "VerifySmsDialog", mIsAgreement, new Callable<Boolean>() {
            @Override
            public void call(Boolean ags) {
                if (ags) {
                    mIsAgreement = true;
                } else {
                    mIsAgreement = false;
                }
            }
        });
    }

    private void setAction() {
        //返回
        lt_iv_dialog_back.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(mActivity);
                shushuClickReport(mActivity, "返回");
            }
        }));
        //发送短信提示
        verify_sms_send.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shushuClickReport(mActivity, "发送短信");
                    // ACTION_SENDTO with an smsto: URI opens an SMS app addressed to the target
                    // number, with the code prefilled as the body. If no app can handle it,
                    // startActivity throws, the catch shows a toast, and setPosiBtn is skipped.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + mMtCodeBean.getMoPhone()));
                    intent.putExtra("sms_body", mMtCodeBean.getCode());
                    mActivity.startActivity(intent);
                    setPosiBtn();//我已发送
                } catch (Exception e) {
                    Toast.makeText(mActivity, "该功能不可用", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }));
        //重新获取
        btn_negative.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDownCode();
                shushuClickReport(mActivity, "重新获取");
            }
        }));
        //我已发送
        btn_positive.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shushuClickReport(mActivity, "我已发送");
                // The privacy dialog appears only when the agreement is shown and unchecked. Its
                // callback ticks the checkbox and then logs in with the current code.
                if (!mIsAgreement && mIsShowAgreement) {//未勾选标协且有展示标协选项
                    SdkConfigManager.getInstanse().showAgreePrivacyDialog(mActivity, new Callable() {
                        @Override
                        public void call(Object o) {
                            CommonViewUtil.setAgreementBtn(mActivity, "VerifySmsDialog", true);
                            mIsAgreement = true;
                            goLogin(mMtCodeBean.getCode());//登录
                        }
                    });
                } else {//已勾选标协或未展示标协
                    goLogin(mMtCodeBean.getCode());//登录
                }
            }
        }));
    }

    protected void refreshContent(MtCodeBean mtCodeBean) {
        verify_sms_content.setText(mtCodeBean.getCode());
        verify_sms_phone.setText(mtCodeBean.getMoPhone());
    }

    /**
     * The previous timer is cancelled first so that repeated sends never leave two timers writing
     * the same button's label.
     */
    private void setPosiBtn() {
        if (rightTimer != null) {
            rightTimer.cancel();
        }
        btn_positive.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_btn_bg_gray_solid"));
        btn_positive.setEnabled(false);

        // Locks the confirm button for 8000 ms after the SMS app opens; onFinish restores the
        // label, the blue background and clicks.
        rightTimer = getCountDownTimer(btn_positive, "我已发送", 8000L, new Callable() {
            @Override
            public void call(Object t) {
                btn_positive.setText("我已发送");
                btn_positive.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_common_blue_btn"));
                btn_positive.setEnabled(true);
            }
        });
        rightTimer.start();
    }

    protected void setNegBtn(MtCodeBean mtCodeBean) {
        if (leftTimer != null) {
            leftTimer.cancel();
        }
        btn_negative.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_btn_bg_gray_shape"));
        btn_negative.setTextColor(mActivity.getResources().getColor(ResUtil.getResId(mActivity, "color", "lt_common_text_gray")));
        btn_negative.setEnabled(false);

        // The timeout is in seconds and is converted to milliseconds: a timeout of 60 gives 60000
        // ms. Then the button returns to its themed style.
        leftTimer = getCountDownTimer(btn_negative, "重新获取", mtCodeBean.getTimeout() * 1000, new Callable() {
            @Override
            public void call(Object t) {
                btn_negative.setText("重新获取");
                btn_negative.setTextColor(mActivity.getResources().getColor(ResUtil.getResId(mActivity, "color", "lt_sdk_theme_color")));
                btn_negative.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_btn_bg_blue_stroke"));
                btn_negative.setEnabled(true);
            }
        });
        leftTimer.start();
    }

    //重新获取下行验证码
    protected void sendDownCode() {
        try {
            // The timestamp is epoch milliseconds. The sign is the lowercase MD5 of phone, type,
            // timestamp and a key, joined with no separator, and every value except the key is
            // also sent as a parameter.
            String timestamp = String.valueOf(new Date().getTime());
            //sign：md5(phone、type、timestamp、key)
            String sign = MD5Util.getMD5(mPhoneNum + "LOGIN_MT" + timestamp + "SIGN_KEY_PLACEHOLDER").toLowerCase();

            Map params = new HashMap<>();
            params.put("phone", mPhoneNum);
            params.put("type", "LOGIN_MT");
            params.put("timestamp", timestamp);
            params.put("sign", sign);
            // On a null response a format-error toast is shown. Status 70023 replaces the stored
            // code, refreshes the text and restarts the resend countdown. Any other status shows
            // the server message. The "-1" suffix marks an exception thrown while handling the
            // response, and the outer catch covers errors raised while building the request.
            CommonHttpService.sendPhoneMtCode(mActivity, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
                @Override
                public void call(NewBaseBean<MtCodeBean> newBaseBean) {
                    try {
                        if (newBaseBean == null) {
                            ToastUtils.show(ResUtil.getString(mActivity, com.pritatix.sdk.constant.ResId.string.lt_data_format_msg));
                            return;
                        }
                        if (newBaseBean.getStatus() == 70023) {
                            mMtCodeBean = newBaseBean.getData();
                            refreshContent(newBaseBean.getData());
                            setNegBtn(newBaseBean.getData());
                        } else {
                            Toast.makeText(mActivity, newBaseBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        ToastUtils.show(ResUtil.getString(mActivity, com.pritatix.sdk.constant.ResId.string.lt_data_format_msg) + "-1");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.show("操作失败");
            e.printStackTrace();
        }
    }

    protected void goLogin(String code) {
        // A null response is reported as a network failure with code "-4". Statuses 0 and 9 count
        // as success: 0 becomes user status "1" and 9 stays "9". A success with no data is
        // reported as a "-4" format failure. Otherwise the username is set to the phone number,
        // login type 3 is recorded, the username is saved and success is notified. Any other
        // status shows the server message and writes two error logs.
        CommonHttpService.phoneCodeLogin(mActivity, mPhoneNum, code, "mo", new Callable<NewBaseBean<UserBean>>() {
            @Override
            public void call(NewBaseBean<UserBean> newBaseBean) {
                if (newBaseBean == null) {
                    String networkAbnormalCode = "-4";
                    String networkAbnormalMessage = ResUtil.getString(mActivity, "lt_network_abnormal_msg");
                    PritatixUserManager.getInstance().loginFailNotify(networkAbnormalCode, networkAbnormalMessage, false, 3);
                    return;
                }
                String status = String.valueOf(newBaseBean.getStatus());
                if ("0".equals(status) || "9".equals(status)) {
                    UserBean userBean = newBaseBean.getData();
                    if (userBean == null) {
                        String dataFormatMessage = ResUtil.getString(mActivity, "lt_data_format_msg");
                        PritatixUserManager.getInstance().loginFailNotify("-4", dataFormatMessage, false, 3);
                        return;
                    }
                    userBean.setUsername(mPhoneNum);
                    if (status.equals("0")) {
                        userBean.setStatus("1");
                    } else {
                        userBean.setStatus("9");
                    }
                    userBean.setLoginType(3);
                    PritatixUserManager.getInstance().saveLoginUsername(mActivity, mPhoneNum);
                    PritatixUserManager.getInstance().loginSuccessNotify(userBean, false, false);

                    SdkConfigManager.getInstanse().firstLoginLog(mActivity, "16");
                } else {
                    Toast.makeText(mActivity, newBaseBean.getMessage(), Toast.LENGTH_LONG).show();
                    SdkConfigManager.getInstanse().loginErrorLog(mActivity, newBaseBean.getMessage());
                    ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 12, newBaseBean.getMessage());
                }
            }
        });
    }

    /**
     * 获取倒计时 CountDownTimer
     *
     * @param btn           按钮
     * @param defaultString 默认文本
     */
    private CountDownTimer getCountDownTimer(final Button btn, final String defaultString, final long millisInFuture, final Callable callable) {

        // Ticks every 1000 ms and shows the remaining whole seconds after the label. Integer
        // division truncates, so 7999 ms left shows "(7s)". onFinish hands the callable an empty
        // string, which it does not use here.
        return new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btn.setText(defaultString + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                if (callable != null) {
                    callable.call("");
                }
            }
        };
    }

    //停止计时
    public void stopTimer() {
        if (leftTimer != null) {
            leftTimer.cancel();
        }
        if (rightTimer != null) {
            rightTimer.cancel();
        }
    }

    /**
     * 登录点击登录埋点
     *
     * @param click_name 点击按钮名称
     */
    protected void shushuClickReport(Activity activity, String click_name) {
        // The click name is passed through unchanged here; the subclass overrides this method to
        // prefix it.
        ShushuLogHelper.getInstance().clickReport(activity, click_name);
    }
}
