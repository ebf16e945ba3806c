/*
 * Base class for presenters that drive a dialog flow for one user. Subclasses set up in init and
 * open the dialog in show.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.pritatix.sdk.bean.UserBean;

/**
 * 弹窗流程的基类：持有 Activity 和当前用户。
 */
public abstract class BasePresenter {

    protected Activity mActivity;
    protected UserBean mUserBean;

    public BasePresenter(Activity activity, UserBean userBean) {
        mActivity = activity;
        mUserBean = userBean;
    }

    public abstract void init();

    public abstract void show();

    /**
     * Does nothing by default; subclasses that need cleanup override it.
     */
    public void dismiss() {
    }
}
