/*
 * Builds the real-name verification dialog. It is a CommonScaleDialog with a title, a fixed legal
 * tip and a submit button, and its body comes from the "lt_bind_id_card" layout. On submit, the
 * name and ID-card fields are read from the view tree and passed, trimmed, to the caller's
 * callable. The dialog is returned without being shown, so the caller decides how to display it,
 * and getInstance hands out one shared instance.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证弹窗：真实姓名和身份证号，提交时回调 {"realName","idCard"}。
 */
public class BindIdCardDialogNew {

    private static BindIdCardDialogNew sInstance;

    public static BindIdCardDialogNew getInstance() {
        if (sInstance == null) {
            sInstance = new BindIdCardDialogNew();
        }
        return sInstance;
    }

    public CommonScaleDialog createBindIdCardDialog(final Activity activity, String title,
                                                    final Callable<Map<String, String>> callable) {
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setLtTitle(title);
        dialog.setTopTipVisible("根据国家规定，游戏用户需进行实名认证", null);
        dialog.setSubmitText("提交", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are found through the clicked button's root view at click time, so
                // the layout set below must contain these id names. Values are trimmed, so input
                // of only spaces arrives as an empty string, and the callable has to validate it.
                EditText realNameEdit = v.getRootView().findViewById(ResUtil.getResId(activity, "id", "lt_et_real_name"));
                EditText idCardEdit = v.getRootView().findViewById(ResUtil.getResId(activity, "id", "lt_et_id_card"));
                Map<String, String> map = new HashMap<>();
                map.put("realName", realNameEdit.getText().toString().trim());
                map.put("idCard", idCardEdit.getText().toString().trim());
                callable.call(map);
            }
        }));
        dialog.setSubContentView("lt_bind_id_card", true);
        return dialog;
    }
}
