/*
 * Forwards chained calls to an AlertDialog.Builder and remembers the last dialog it created, so
 * dismiss can close that dialog later without the caller holding a reference.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * AlertDialog.Builder 的简单包装；create() 返回的 AlertDialog 由调用方 show()。
 */
public class CustomAlertDialog {

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        mBuilder = new AlertDialog.Builder(activity);
    }

    public CustomAlertDialog setTitle(String title) {
        // Each setter returns this so calls can be chained before create().
        mBuilder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialog create() {
        // Each call builds a new dialog from the current settings and replaces mDialog; an earlier
        // dialog can then no longer be reached by dismiss.
        mDialog = mBuilder.create();
        return mDialog;
    }

    /**
     * 关闭最近一次 create() 得到的对话框。
     */
    public void dismiss() {
        // Before any create() there is nothing to close, and the call does nothing.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
