/*
 * Personal-center panel for the logged-in user. It shows the username and offers a button that
 * closes the panel and starts an account switch.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 个人中心：显示当前账号，可切换账号。
 */
public class AccountCenterDialog extends CommonLongPanelDialog {

    private Activity mContext;

    public AccountCenterDialog(Activity ctx) {
        super(ctx);
        mContext = ctx;
        // Views are bound only when the panel builds its sub-view. That is why the listener is
        // registered before setContentView supplies the layout.
        setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initView(view);
            }
        });
        setLtTitle("个人中心");
        setContentView("lt_account_center", true);
        setBackVisible(View.VISIBLE);
        setHelpVisible(View.VISIBLE);
    }

    private void initView(View view) {
        // Dereferenced without a check, so this panel must only open while a user is logged in.
        UserBean user = PritatixUserManager.getInstance().getLoginUser();
        TextView accountText = view.findViewById(ResUtil.getResId(mContext, "id", "lt_tv_account"));
        accountText.setText("当前账号：" + user.getUsername());
        Button switchBtn = view.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_switch_account"));
        switchBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is popped from the DialogStack before switchAccount, so it does not
                // stay stacked under whatever the switch shows.
                DialogStack.getInstance().pop(mContext);
                PritatixSDK.getInstance().switchAccount(null);
            }
        }));
    }
}
