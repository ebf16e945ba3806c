/*
 * Username and password login panel. The submit button checks that both fields are filled and
 * hands them to PritatixSdkUser as login type 3; the back button pops the panel from the
 * DialogStack.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 账号密码登录弹窗。登录结果由 PritatixSdkUser 交给 PritatixService。
 */
public class LoginDialog extends CommonScaleDialog {

    private Activity mActivity;

    public LoginDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setIDialogName("LoginDialog");
        setLtTitle("账号登录");
        setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(mActivity);
            }
        });
        setSubmitText("登录", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields come from the root view of the clicked button, because the panel
                // keeps no references to its views. The ids must exist in the "lt_account_login"
                // layout.
                EditText usernameEdit = v.getRootView().findViewById(ResUtil.getResId(mActivity, "id", "lt_et_username"));
                EditText passwordEdit = v.getRootView().findViewById(ResUtil.getResId(mActivity, "id", "lt_et_password"));
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // shows a toast.
                if (username.isEmpty() || password.isEmpty()) {
                    ToastUtils.show("请输入账号和密码");
                    return;
                }
                // The result is not handled here; it arrives through PritatixSdkUser's login
                // notify path.
                PritatixUserManager.getInstance().getPritatixSdkUser().doSdkLogin(username, password, 3);
            }
        }));
        setSubContentView("lt_account_login", true);
    }
}
