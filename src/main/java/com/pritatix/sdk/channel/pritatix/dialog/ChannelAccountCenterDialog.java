/*
 * Personal center for TapTap channel logins. It wraps a CustomAlertDialog in the IDialog interface
 * so DialogStack can show, hide and pop it. The dialog is built once in the constructor from the
 * current login user, and both of its buttons pop it from the stack.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.view.CustomAlertDialog;

/**
 * TapTap 渠道登录时的个人中心：显示 TapTap 账号，可切换账号或关闭。
 */
public class ChannelAccountCenterDialog implements IDialog {

    private Activity mActivity;
    private AlertDialog mDialog;
    /**
     * The default name is used as the stack identifier unless setIDialogName replaces it.
     */
    private String mIDialogName = "ChannelAccountCenterDialog";

    public ChannelAccountCenterDialog(Activity activity) {
        mActivity = activity;
        // Read once at construction, so the username shown does not follow later login changes,
        // and a logged-in user is required.
        UserBean user = PritatixUserManager.getInstance().getLoginUser();
        CustomAlertDialog builder = new CustomAlertDialog(activity);
        builder.setTitle("个人中心");
        // Not cancelable, so the user can leave only through the two buttons, and each of them
        // pops the stack.
        builder.setCancelable(false);
        builder.setMessage("TapTap账号：" + user.getUsername());
        builder.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogStack.getInstance().pop(mActivity);
                PritatixSDK.getInstance().switchAccount(null);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogStack.getInstance().pop(mActivity);
            }
        });
        // Created once here; every IDialog method below works on this same instance.
        mDialog = builder.create();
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
        // display re-shows the same dialog that hide concealed, the same as show.
        mDialog.show();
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
