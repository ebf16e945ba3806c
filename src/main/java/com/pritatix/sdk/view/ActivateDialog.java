/*
 * Builds an activation dialog in code: the current account name above an input box for the code.
 * The positive button is given null at build time and its listener is replaced after show(),
 * because AlertDialog's own handling would close the dialog on click; the replacement only shows a
 * toast and leaves the dialog open. A blank entry asks for a code and any other entry is reported
 * invalid. Back and outside touches do not close it; only Cancel does.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * 激活码页：显示当前账号和激活码输入框。没有激活接口，任何非空激活码都提示无效，
 * 所以回调 mCallback 不会被调用。
 */
public class ActivateDialog {

    private final Activity mActivity;
    private final IPritaTixCallback mCallback;
    private UserBean mUserBean;

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /** 可以为 null（未登录） */
    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public void showActivatePage() {
        TextView usernameView = new TextView(mActivity);
        // A null user shows an empty account name instead of failing.
        usernameView.setText("账号：" + (mUserBean == null ? "" : mUserBean.getUsername()));
        final EditText codeEdit = new EditText(mActivity);
        codeEdit.setHint("请输入激活码");

        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(usernameView);
        content.addView(codeEdit);

        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("激活")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("激活", null)
                .setNegativeButton("取消", null)
                .create();
        // getButton returns null until the dialog is shown, so show() has to come before the
        // listener is replaced.
        dialog.show();
        // 自己处理“激活”点击，提示后对话框保持打开
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                if (codeEdit.getText().toString().trim().isEmpty()) {
                    ToastUtils.show("请输入激活码");
                } else {
                    ToastUtils.show("激活码无效");
                }
            }
        });
    }
}
