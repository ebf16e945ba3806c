package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 账号密码登录弹窗。登录结果由 PritatixSdkUser 交给 PritatixService。
 */
public class LoginDialog implements IDialog {

    private Activity mActivity;
    private CommonScaleDialog mDialog;
    private String mIDialogName = "LoginDialog";

    public LoginDialog(Activity activity) {
        mActivity = activity;
        mDialog = new CommonScaleDialog(activity);
        mDialog.setLtTitle("账号登录");
        mDialog.setBottomBtnVisible(View.GONE);
        mDialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(mActivity);
            }
        });
        mDialog.setSubContentView("lt_account_login", true);
        mDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                final EditText usernameEdit = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_et_username"));
                final EditText passwordEdit = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_et_password"));
                Button loginBtn = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_btn_login"));
                loginBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String username = usernameEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();
                        if (username.isEmpty() || password.isEmpty()) {
                            ToastUtils.show("请输入账号和密码");
                            return;
                        }
                        PritatixUserManager.getInstance().getPritatixSdkUser().doSdkLogin(username, password, 3);
                    }
                }));
            }
        });
    }

    @Override
    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void hide() {
        mDialog.hide();
    }

    @Override
    public void display() {
        mDialog.display();
    }

    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }
}
