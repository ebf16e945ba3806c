/*
 * Shows a real-name ID-card binding dialog and sends the entered name and ID number to the server.
 * show() builds the dialog through getIdCardDialog, pushes it onto the shared DialogStack and logs
 * a view event. The dialog's submit callback calls CommonHttpService.bindIdCard. On status 0 it
 * logs the user in again, reports success and dismisses, which clears the whole dialog stack. The
 * back button either pops only this dialog or runs a listener stored by setBackListener, so that
 * setter must be called before show() to take effect.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialogNew;
import com.pritatix.sdk.dialog.DialogStack;

import java.util.Map;

public class BindIdCardPresenter extends BasePresenter {

    private CommonScaleDialog mIdCardDialog;
    private View.OnClickListener mListener;

    public BindIdCardPresenter(Activity context, UserBean userBean) {
        super(context, userBean);
    }

    @Override
    public void init() {

    }

    /**
     * Builds a new dialog on every call and overwrites mIdCardDialog, so dismiss() acts on the
     * most recently built instance.
     */
    public CommonScaleDialog getIdCardDialog(String title, final View.OnClickListener listener) {
        mIdCardDialog = BindIdCardDialogNew.getInstance().createBindIdCardDialog(mActivity, title, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                // String.valueOf turns a missing key into the text "null" rather than a null
                // reference, so the request is still sent.
                String realName = String.valueOf(map.get("realName"));
                String idCard = String.valueOf(map.get("idCard"));
                CommonHttpService.bindIdCard(mActivity, mUserBean, idCard, realName, new Callable<NewBaseBean>() {
                    @Override
                    public void call(NewBaseBean newBaseBean) {
                        // Status 0 means success. Any other status shows the server message,
                        // reports the failure with that message and leaves the dialog open for
                        // another try.
                        if (newBaseBean.getStatus() == 0) {
                            // login type 13: TapTap CampFire login
                            if (mUserBean.getLoginType() == 13){
                                PritatixUserManager.getInstance().LoginByTapCampFire(mActivity);
                            } else  {
                                PritatixUserManager.getInstance().autoLogin(mUserBean);
                            }
                            ToastUtils.show("绑定身份证成功");
                            dismiss();
                            SdkConfigManager.getInstanse().logmonitorVerified(mActivity, "5");
                            ShushuLogHelper.getInstance().realNameReport(mActivity,"实名认证成功","");
                        } else {
                            ToastUtils.show(newBaseBean.getMessage());
                            ShushuLogHelper.getInstance().realNameReport(mActivity,"实名认证失败",newBaseBean.getMessage());
                        }
                    }
                });

            }
        });

        // With no listener the back button just pops the top entry of DialogStack, which is this
        // dialog when it was pushed by show().
        if(listener == null){
            mIdCardDialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogStack.getInstance().pop(mActivity);
                }
            });

        }else{
            mIdCardDialog.setBackVisible(View.VISIBLE,listener);
        }

        return mIdCardDialog;
    }

    @Override
    public void show() {
        DialogStack.getInstance().push(getIdCardDialog(mUserBean.getUsername(), mListener),mActivity);
        SdkConfigManager.getInstanse().logmonitorVerified(mActivity, "4");
        ShushuLogHelper.getInstance().viewReport(mActivity,"实名认证","");
    }

    /**
     * Only stored here; show() reads it when it builds the dialog.
     */
    public void setBackListener(View.OnClickListener listener){
        this.mListener = listener;
    }

    /**
     * After the base dismiss, the entire DialogStack is cleared, so any dialogs pushed beneath
     * this one close too.
     */
    public void dismiss(){
        super.dismiss();

        DialogStack.getInstance().clear();
    }
}
