/*
 * Builds and controls a dialog whose content layout is named by the caller, with an optional
 * title, a back icon and a help icon. Callers set the title, icon visibility, back listener and
 * sub-view listener before the dialog builds its view, and call setContentView, which creates the
 * CustomScaleDialog and registers a view callback; show, hide, display and dismiss do nothing
 * until that has happened. When the view is built, the callback applies the stored title and
 * visibilities, passes the root view and orientation to the sub-view listener, and then wires the
 * icon clicks. A back click pops the DialogStack for the activity, notifies the back listener and
 * reports the click.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonLongPanelDialog implements IDialog {

    private Activity mContext;

    private CustomScaleDialog mDialog;
    private String mTitle;
    /**
     * Default name returned by getIDialogName until setIDialogName replaces it.
     */
    private String mIDialogName = "CommonLongPanelDialog";

    private ImageView iv_back, iv_help;
    /**
     * Visibility constants from View, applied to the icons when the view is built; both icons
     * start hidden.
     */
    private int helpVisible = View.GONE;
    private int backVisible = View.GONE;
    private boolean mShowHelp = false;

    private CommonScaleDialog.IOnCreateSubViewListener mOnCreateSubViewListener;
    private Listener backListener;

    /**
     * Only stores the activity; no dialog exists until setContentView runs.
     */
    CommonLongPanelDialog(Activity context) {

        mContext = context;

    }

    public void setContentView(String content_resource, boolean resource_from_store) {

        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        mDialog.setContentView(content_resource, resource_from_store);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                // A blank or null title leaves the layout's title text as it is rather than
                // clearing it.
                if (!PreCheck.isAnyBlankOrNull(mTitle)) {
                    TextView tv_title = view.findViewById(ResUtil.getResId(mContext, "id", "tv_dialog_title"));
                    tv_title.setText(mTitle);
                }


                // The back icon is looked up by the close icon's id, so the layout's close icon
                // serves as the back button.
                iv_back = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));
                iv_help = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_help"));
                iv_back.setVisibility(backVisible);
                iv_help.setVisibility(helpVisible);

                // The listener receives the whole root view, not a separately inflated sub layout.
                if (mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(view, orientation);
                }

                // Click listeners are attached only after the lookups above, because they use the
                // iv_back and iv_help fields assigned there.
                initAction();

            }
        });
    }

    void setOnCreateSubViewListener(CommonScaleDialog.IOnCreateSubViewListener listener) {
        mOnCreateSubViewListener = listener;
    }

    void setBackVisible(int backVisible_) {
        backVisible = backVisible_;
    }

    void setLogo(String url, boolean resource_from_store) {
    }

    void setHelpVisible(int helpVisible_) {
        helpVisible = helpVisible_;
    }

    public void setBackListener(Listener listener) {
        this.backListener = listener;
    }

    public void setShowHelp(boolean isShow) {
        this.mShowHelp = isShow;
    }

    private void initAction() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stack is popped before the back listener runs, so the listener sees the
                // stack after the pop.
                DialogStack.getInstance().pop(mContext);
                if (backListener != null) {
                    backListener.onBack();
                }

                ShushuLogHelper.getInstance().clickReport(mContext, "返回");
            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);

                ShushuLogHelper.getInstance().clickReport(mContext, "联系客服");

            }
        });
    }

    public void setLtTitle(String title) {
        mTitle = title;
    }

    @Override
    public void show() {

        if (mDialog != null) {

            mDialog.show(mContext);
        }

    }

    @Override
    public void dismiss() {

        if (mDialog != null) {

            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the dialog is already hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }


    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }

    public interface Listener {
        void onBack();
    }
}
