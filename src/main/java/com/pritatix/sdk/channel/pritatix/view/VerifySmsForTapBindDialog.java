/*
 * Reuses the SMS verification dialog to bind a phone number to another account, identified by
 * mTapUnionId, instead of logging in. The super call passes false for both agreement flags, so the
 * agreement row is hidden and the confirm button calls goLogin directly. goLogin is overridden to
 * call the bind endpoint and pass the raw result to the caller's callback, which decides what
 * happens next. Resending signs its request with a bind-specific type, and click reports carry a
 * fixed prefix.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VerifySmsForTapBindDialog extends VerifySmsDialog {
    /**
     * The parent's activity field is private, so this class keeps its own copy, set to the same
     * activity.
     */
    private Activity mActivity;
    /**
     * getIDialogName and setIDialogName are overridden to read and write this field instead of the
     * parent's.
     */
    private String mIDialogName = "VerifySmsForTapBindDialog";

    private String mTapUnionId = "";//用于Tap绑定
    private Callable<BaseBean> mCallable;//回调

    public VerifySmsForTapBindDialog(Activity activity, MtCodeBean mtCodeBean, String phoneNum, String tapUnionId, Callable<BaseBean> callable) {
        super(activity, mtCodeBean, phoneNum, false, false);
        this.mActivity = activity;
        mTapUnionId = tapUnionId;
        this.mCallable = callable;
    }

    @Override
    protected void goLogin(String code) {
        try {
            // Every response, including null, goes to mCallable without checks. A failure inside
            // the callback shows "-202", and a failure while starting the request shows "-203", so
            // the suffix tells which stage failed.
            CommonHttpService.otherAccountBindPhone(mActivity, mTapUnionId, mPhoneNum, code, "mo", new Callable<BaseBean>() {
                @Override
                public void call(BaseBean baseBean) {
                    try {
                        mCallable.call(baseBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("绑定账号异常-202");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("绑定账号异常-203");
        }
    }

    //重新获取下行验证码
    @Override
    protected void sendDownCode() {
        try {
            String timestamp = String.valueOf(new Date().getTime());
            //sign：md5(phone、type、timestamp、key)
            String sign = MD5Util.getMD5(mPhoneNum + "TAPTAP_BIND" + timestamp + "SIGN_KEY_PLACEHOLDER").toLowerCase();

            Map params = new HashMap<>();
            params.put("phone", mPhoneNum);
            params.put("type", "TAPTAP_BIND");
            params.put("timestamp", timestamp);
            params.put("sign", sign);
            CommonHttpService.sendPhoneMtCode(mActivity, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
                @Override
                public void call(NewBaseBean<MtCodeBean> newBaseBean) {
                    try {
                        if (newBaseBean == null) {
                            ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                            return;
                        }
                        if (newBaseBean.getStatus() == 70023) {
                            mMtCodeBean = newBaseBean.getData();
                            refreshContent(newBaseBean.getData());//返回验证码重新获取 刷新渲染数据
                            setNegBtn(newBaseBean.getData());
                        } else {
                            // Unlike the parent, a blank or null server message shows no toast at
                            // all.
                            if (!PreCheck.isAnyBlankOrNull(newBaseBean.getMessage())) {//非空
                                Toast.makeText(mActivity, newBaseBean.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg) + "-1");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            ToastUtils.show("操作失败");
            e.printStackTrace();
        }
    }

    @Override
    protected void shushuClickReport(Activity activity, String click_name) {
        // The prefix keeps these clicks apart from those reported by the plain login dialog.
        ShushuLogHelper.getInstance().clickReport(activity, "TapTap绑定短信上行-" + click_name);
    }

    @Override
    public void setIDialogName(String iDialogName) {
        mIDialogName = iDialogName;
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }

}
