/*
 * Helpers that dialogs call on their content views: wiring the agreement checkbox and its text,
 * later changing that checkbox by tag, and showing or hiding a view by its id name. setAgreement
 * must run first for a tag, because it records the checkbox in a static map that setAgreementBtn
 * reads. Each entry stays until the same tag is set again.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗里共用的视图操作：协议勾选框（lt_cb_agreement）与协议文字（lt_tv_agreement），
 * 以及按 id 名设置可见性。
 */
public class CommonViewUtil {

    /** 每个弹窗（tag）最近一次设置的协议勾选框 */
    private static final Map<String, CheckBox> sAgreementBoxes = new HashMap<>();

    /**
     * 设置勾选状态并按 tag 记下勾选框；每次勾选变化回调新状态。点击协议文字打开协议页。
     */
    public static void setAgreement(final Activity activity, View root, String tag, Boolean checked, final Callable<Boolean> callable) {
        CheckBox checkBox = root.findViewById(ResUtil.getResId(activity, "id", "lt_cb_agreement"));
        View agreementText = root.findViewById(ResUtil.getResId(activity, "id", "lt_tv_agreement"));
        // Without a checkbox in this layout, nothing is wired or recorded, and setAgreementBtn for
        // this tag then does nothing.
        if (checkBox == null) {
            return;
        }
        // The state is set before the listener is attached, so this starting value is not reported
        // to the callable.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callable.call(isChecked);
            }
        });
        // A later call with the same tag replaces the recorded checkbox.
        sAgreementBoxes.put(tag, checkBox);
        if (agreementText != null) {
            agreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PrivacyPolicyDialog(activity, false, true).show(3, null);
                }
            });
        }
    }

    /**
     * 设置 tag 对应弹窗的协议勾选状态（会触发 setAgreement 的回调）。
     */
    public static void setAgreementBtn(Activity activity, String tag, boolean checked) {
        CheckBox checkBox = sAgreementBoxes.get(tag);
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public static void setViewVisibility(Activity activity, View root, String idName, int visibility) {
        // An id name with no matching view under root is ignored.
        View view = root.findViewById(ResUtil.getResId(activity, "id", idName));
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
