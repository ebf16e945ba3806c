/*
 * Builds a dialog around a fixed frame layout, fills in its common controls and inflates a
 * caller-named content layout inside it. Setters only store values and listeners;
 * setSubContentView creates the CustomScaleDialog and registers a callback, and whenever that
 * callback fires, initCommonView applies the stored values to the frame and initSubView inflates
 * the content and passes it to the sub-view listener. Layout ratios reach the dialog only if
 * setLayoutRatio is called before setSubContentView. Show, hide and display do nothing until
 * setSubContentView has run, and dismiss also empties the content and bottom containers.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonScaleDialog implements IDialog {

    private String mIDialogName = "CommonScaleDialog";

    private String mTitle;
    private String mTopTipText;
    private String mSubmitText;
    private String mSubContentView;
    private String mVersion;
    private String mBottomView;


    /**
     * Visibility constants from View applied in initCommonView; of these, only the bottom button
     * row starts visible.
     */
    private int closeVisible = View.GONE;
    private int backVisible = View.GONE;
    private int helpVisible = View.GONE;
    private int versionVisible = View.GONE;
    private int bottomBtnVisible = View.VISIBLE;
    private int topTipVisible = View.GONE;
    private int bindAccountVisible = View.GONE;

    private ImageView iv_back, iv_close, iv_help;
    private Button btn_submit;
    private TextView tv_bind_account;

    private IOnCreateSubViewListener mOnCreateSubViewListener;
    private IBottomViewListener mBottomViewListener;

    /**
     * True means the content layout name is used as given; false means initSubView adds an
     * orientation suffix.
     */
    private boolean mSubContentAuto = true;

    private LinearLayout contentViewGroup;
    private LinearLayout ltBottomBtnLy;
    private LinearLayout ly_bottom_view;

    private CustomScaleDialog mDialog;
    private Activity mActivity;

    private View.OnClickListener mCloseListener, mBackListener,
            mHelpListener, mSubmitListener, mTopTipListener, mBindAccountListener;

    /**
     * Default width ratios; they are passed to the dialog only when isCustomize is true, which
     * setLayoutRatio sets.
     */
    private float mPortraitWidthRatio = 0.85f, mPortraitHeightRatio = -1;
    private float mLandscapeWidthRatio = 0.5f, mLandscapeHeightRatio = -1;
    private boolean isCustomize = false;

    public CommonScaleDialog(Activity activity) {
        // Default submit label, replaced by setSubmitText.
        mSubmitText = "确认";
        mActivity = activity;
        isCustomize = false;
    }

    public void setBottomBtnVisible(int visible) {
        bottomBtnVisible = visible;
    }

    public void setBackVisible(int valid, View.OnClickListener listener) {
        backVisible = valid;
        mBackListener = listener;
    }

    public void setCloseVisible(int valid, View.OnClickListener listener) {
        closeVisible = valid;
        mCloseListener = listener;
    }

    public void setHelpVisible(int valid, View.OnClickListener listener) {
        helpVisible = valid;
        mHelpListener = listener;
    }

    public void setVersionVisible(int valid, String version) {
        versionVisible = valid;
        mVersion = version;
    }

    /**
     * Unlike the other visibility setters this takes no visibility value, so calling it always
     * makes the top tip visible.
     */
    public void setTopTipVisible(String text, View.OnClickListener listener) {
        topTipVisible = View.VISIBLE;
        mTopTipText = text;
        mTopTipListener = listener;
    }

    public void setBindAccountVisible(int valid, View.OnClickListener listener) {
        bindAccountVisible = valid;
        mBindAccountListener = listener;
    }

    public void setBottomView(String bottomview) {
        mBottomView = bottomview;
    }

    public void setLtTitle(String title) {
        mTitle = title;
    }

    public void setSubmitText(String text, View.OnClickListener listener) {
        mSubmitText = text;
        mSubmitListener = listener;
    }

    /**
     * Creates a new CustomScaleDialog on each call, so ratios set through setLayoutRatio
     * afterwards are not applied to the dialog made here.
     */
    public void setSubContentView(String resourceId, boolean from_R) {

        mSubContentView = resourceId;
        mSubContentAuto = from_R;

        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        // Without an earlier setLayoutRatio call no ratios are passed to the dialog at all.
        if (isCustomize) {
            mDialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        }
        // The frame layout name is fixed; the caller's layout is placed inside it later by
        // initSubView.
        mDialog.setContentView("lt_common_scale_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                initCommonView(view, mActivity);
                initSubView(view, orientation);
            }
        });
    }

    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
        isCustomize = true;
    }

    public void setBottomViewListener(IBottomViewListener listener) {
        this.mBottomViewListener = listener;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mOnCreateSubViewListener = listener;
    }

    /**
     * Reads every stored field at the moment it runs, so setter values only show up in the view
     * when this is called from the view callback.
     */
    public void initCommonView(View view, Activity activity) {

        iv_back = view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_back"));
        iv_close = view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_close"));
        iv_help = view.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_help"));
        ltBottomBtnLy = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_scale_btn_ly"));
        TextView tv_top_tip = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_top_tip"));
        tv_top_tip.setVisibility(topTipVisible);
        tv_top_tip.setText(mTopTipText);
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on in the next line.
        tv_top_tip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_top_tip.getPaint().setAntiAlias(true);

        iv_back.setVisibility(backVisible);
        iv_close.setVisibility(closeVisible);
        iv_help.setVisibility(helpVisible);
        ltBottomBtnLy.setVisibility(bottomBtnVisible);

        TextView tv_title = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_title"));
        // An empty or null title hides the whole title row through CommonViewUtil instead of
        // showing blank text.
        if (TextUtils.isEmpty(mTitle)) {
            CommonViewUtil.setViewVisibility(activity, view, "lt_common_title_ly", View.GONE);
        } else {
            tv_title.setText(mTitle);
        }

        TextView tv_version = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_dialog_version"));
        tv_version.setVisibility(versionVisible);
        tv_version.setText(mVersion);

        btn_submit = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_submit"));
        btn_submit.setText(mSubmitText);

        tv_bind_account = view.findViewById(ResUtil.getResId(activity, "id", "tv_bind_account"));
        tv_bind_account.setVisibility(bindAccountVisible);
        tv_bind_account.setOnClickListener(mBindAccountListener);

        ly_bottom_view = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_bottom_view"));

        // The bottom layout is inflated only when a name was set; the listener then receives
        // whatever inflate returned, including null, even when nothing was added.
        if (!TextUtils.isEmpty(mBottomView)) {
            ly_bottom_view.setVisibility(View.VISIBLE);

            View bottom = View.inflate(activity, ResUtil.getResId(activity, "layout", mBottomView), null);
            if (bottom != null) {
                ly_bottom_view.addView(bottom);
            }
            if (mBottomViewListener != null) {
                mBottomViewListener.setBottomView(bottom);
            }
        }

        // Listeners are attached last; a setter that stored null leaves that view without a click
        // handler.
        iv_back.setOnClickListener(mBackListener);
        iv_close.setOnClickListener(mCloseListener);
        iv_help.setOnClickListener(mHelpListener);
        btn_submit.setOnClickListener(mSubmitListener);
        tv_top_tip.setOnClickListener(mTopTipListener);
    }

    private void initSubView(View subView, int orientation) {

        int resID_sub_content;
        // Example: with mSubContentView "abc" and auto false, portrait loads layout "abc_portrait"
        // and any other orientation loads "abc_landscape".
        if (mSubContentAuto) {
            resID_sub_content = ResUtil.getResId(mActivity, "layout", mSubContentView);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                resID_sub_content = ResUtil.getResId(mActivity, "layout", mSubContentView + "_portrait");
            } else {
                resID_sub_content = ResUtil.getResId(mActivity, "layout", mSubContentView + "_landscape");
            }
        }
        View view = View.inflate(mActivity, resID_sub_content, null);

        // Kept in a field so dismiss can empty this container later.
        contentViewGroup = subView.findViewById(ResUtil.getResId(mActivity, "id", "lt_view_dialog_content"));

        if (view != null) {
            contentViewGroup.addView(view);
        }
        // Unlike CommonLongPanelDialog, the listener here receives the inflated content view, not
        // the frame root.
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.setSubViewAction(view, orientation);
        }

    }


    @Override
    public void show() {

        if (mDialog == null) {
            return;
        }
        mDialog.show(mActivity);
    }

    @Override
    public void dismiss() {

        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Empties the containers that initSubView and initCommonView added views to, after the
        // dialog itself is dismissed.
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }

        if (ly_bottom_view != null) {
            ly_bottom_view.removeAllViews();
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


    /**
     * Called from initSubView with the inflated content layout and the orientation passed to the
     * view callback.
     */
    public interface IOnCreateSubViewListener {
        void setSubViewAction(View view, int orientation);
    }

    /**
     * Receives the inflated bottom view after it is added to its container, so callers can look up
     * controls in it.
     */
    public interface IBottomViewListener {
        void setBottomView(View view);
    }

}
