/*
 * Builds three kinds of CommonScaleDialog: a phone-number plus code dialog, a remaining-time and
 * account notice, and a support-phone notice. The phone dialog reports two events through one
 * callable, told apart by the "type" key. When the caller learns that a code was sent, it calls
 * setCodeBtn, which counts down on the get-code button captured when the dialog's sub view was
 * created. That button and the running timer live on the shared instance, so only the most
 * recently built phone dialog gets the countdown. Tip dialogs close by popping DialogStack.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 常用弹窗：手机号+验证码、剩余时间提示、客服电话。
 */
public class CommonDialogFactory {

    private static CommonDialogFactory sInstance;

    // 最近一次创建的手机号+验证码弹窗的获取验证码按钮
    private Button mCodeBtn;
    /**
     * The countdown last started by setCodeBtn, kept so that a later call can cancel it before
     * starting another.
     */
    private CountDownTimer mTimer;

    public static CommonDialogFactory getInstance() {
        if (sInstance == null) {
            sInstance = new CommonDialogFactory();
        }
        return sInstance;
    }

    /**
     * 手机号+验证码弹窗。获取验证码回调 {"type":"code","phoneNum"}，确定回调
     * {"type":"submit","phoneNum","code"}。phoneNum 为预填的手机号；showHelp、scene 在这里不用。
     */
    public CommonScaleDialog createPhoneAndCodeDialog(final Activity activity, String title, final String phoneHint,
                                                      final String phoneNum, boolean showHelp, final String reportPrefix,
                                                      int scene, final Callable<Map<String, String>> callable) {
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setLtTitle(title);
        // The back arrow pops the top of DialogStack, which dismisses this dialog and redisplays
        // the one beneath it, if there is one.
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
            }
        });
        dialog.setSubmitText("确定", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported under the caller's prefix plus "确定". For example, prefix
                // "bind_" is reported as "bind_确定".
                ShushuLogHelper.getInstance().clickReport(activity, reportPrefix + "确定");
                // Fields are looked up through the root view at click time and trimmed. An empty
                // code or phone is still sent, so the callable must check it.
                EditText phoneEdit = v.getRootView().findViewById(ResUtil.getResId(activity, "id", "lt_et_phone"));
                EditText codeEdit = v.getRootView().findViewById(ResUtil.getResId(activity, "id", "lt_et_code"));
                Map<String, String> map = new HashMap<>();
                map.put("type", "submit");
                map.put("phoneNum", phoneEdit.getText().toString().trim());
                map.put("code", codeEdit.getText().toString().trim());
                callable.call(map);
            }
        }));
        dialog.setSubContentView("lt_phone_and_code", true);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                final EditText phoneEdit = view.findViewById(ResUtil.getResId(activity, "id", "lt_et_phone"));
                // Stored in the field so that setCodeBtn can reach it later; building another
                // phone dialog replaces it.
                mCodeBtn = view.findViewById(ResUtil.getResId(activity, "id", "lt_btn_get_code"));
                phoneEdit.setHint(phoneHint);
                // The number is pre-filled only when one is given; otherwise the field stays empty
                // and shows phoneHint.
                if (!TextUtils.isEmpty(phoneNum)) {
                    phoneEdit.setText(phoneNum);
                }
                mCodeBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "code");
                        // Sends the number currently typed, not the pre-filled one, so the user's
                        // edits are honoured.
                        map.put("phoneNum", phoneEdit.getText().toString().trim());
                        callable.call(map);
                    }
                }));
            }
        });
        return dialog;
    }

    /** 验证码发送成功（status 0）时获取验证码按钮倒计时 60 秒 */
    public void setCodeBtn(Activity activity, NewBaseBean bean) {
        // Any status other than 0 leaves the button enabled and unchanged, so the user can ask
        // again at once.
        if (bean.getStatus() != 0) {
            return;
        }
        // Cancelling the earlier timer stops two countdowns from writing to a button at the same
        // time.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A local copy keeps the timer updating the button it started on, even if a newer phone
        // dialog replaces mCodeBtn.
        final Button codeBtn = mCodeBtn;
        codeBtn.setEnabled(false);
        // Runs 60000 ms with a tick every 1000 ms. Integer division drops the fraction, so 59998
        // ms left shows as "59s".
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeBtn.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // At the end the label returns to its request text and the button takes clicks
                // again.
                codeBtn.setText("获取验证码");
                codeBtn.setEnabled(true);
            }
        };
        mTimer.start();
    }

    /** 剩余可用时间 / 账号注销提示 */
    public IDialog createTimeLeftTipDialog(Activity activity, UserBean user) {
        StringBuilder tip = new StringBuilder();
        // usableTime is a nullable number; null, zero or negative skips this line. A value of 30
        // gives "剩余可用时间：30分钟".
        if (user.getUsableTime() != null && user.getUsableTime() > 0) {
            tip.append("剩余可用时间：").append(user.getUsableTime()).append("分钟");
        }
        if (!TextUtils.isEmpty(user.getDestroyTip())) {
            // The newline is added only when both parts are present. With neither part, the dialog
            // shows empty text.
            if (tip.length() > 0) {
                tip.append("\n");
            }
            tip.append(user.getDestroyTip());
        }
        return createTipDialog(activity, "提示", tip.toString());
    }

    public IDialog createHelpTelDialog(Activity activity, String phoneNum) {
        return createTipDialog(activity, "联系客服", "客服电话：" + phoneNum);
    }

    /** 一段文字加"确定"（出栈）的弹窗 */
    private CommonScaleDialog createTipDialog(final Activity activity, String title, final String text) {
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setLtTitle(title);
        dialog.setSubmitText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
            }
        });
        dialog.setSubContentView("lt_common_tip", true);
        // The text is applied in the sub-view callback, which receives the content view holding
        // lt_tv_tip.
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                TextView tipText = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_tip"));
                tipText.setText(text);
            }
        });
        return dialog;
    }
}
