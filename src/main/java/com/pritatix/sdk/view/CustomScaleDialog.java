/*
 * A DialogFragment whose layout is found by resource name and whose window can be sized as a
 * fraction of the screen. The caller sets the layout name, the optional ratios and the listener
 * before show(activity) adds the fragment, because onCreateView reads the name and listener when
 * the view is built. Each time the fragment starts, onStart reapplies the hidden state and the
 * size for the current orientation. hide and display use the activity stored by newInstance or
 * show.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pritatix.sdk.util.ResUtil;

/**
 * 按名字加载布局的 DialogFragment。布局在 onCreateView 中加载，随后交给
 * IOnCreateViewListener（orientation 1 为竖屏，2 为横屏）。hide/display 通过
 * FragmentTransaction 隐藏和显示，所以 isHidden() 反映当前状态。
 */
public class CustomScaleDialog extends DialogFragment {

    /**
     * Used by hide and display to reach the FragmentManager; show replaces it.
     */
    private Activity mActivity;
    private String mLayoutName;
    private boolean mFromR;
    private IOnCreateViewListener mOnCreateViewListener;

    /** 只有调用过 setLayoutRatio 才按屏幕比例设置窗口大小，比例 <= 0 表示包裹内容 */
    private boolean mCustomRatio = false;
    private float mPortraitWidthRatio, mPortraitHeightRatio;
    private float mLandscapeWidthRatio, mLandscapeHeightRatio;

    /**
     * type：0 为长面板（CommonLongPanelDialog），1 为普通弹窗；两者外观相同。
     */
    public static CustomScaleDialog newInstance(Activity activity, int type) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.mActivity = activity;
        return dialog;
    }

    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
        // Ratios are fractions of the screen: 0.8 of width on a 1080-pixel-wide screen gives 864
        // pixels.
        mCustomRatio = true;
    }

    /**
     * fromR 为 true 时直接使用 layoutName；否则按方向加后缀 "_portrait" / "_landscape"。
     */
    public void setContentView(String layoutName, boolean fromR) {
        mLayoutName = layoutName;
        mFromR = fromR;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title area; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read when the view is built, so a rotation that rebuilds the view picks the other
        // layout.
        int orientation = getResources().getConfiguration().orientation;
        String name = mLayoutName;
        if (!mFromR) {
            // For example "login" in landscape becomes "login_landscape"; any orientation other
            // than portrait takes the landscape name.
            name = mLayoutName + (orientation == Configuration.ORIENTATION_PORTRAIT ? "_portrait" : "_landscape");
        }
        // getIdentifier returns 0 for an unknown name and inflating id 0 throws, so the named
        // layout has to exist.
        View view = inflater.inflate(ResUtil.getResId(getActivity(), "layout", name), container, false);
        if (mOnCreateViewListener != null) {
            // Runs before the view is attached, so the listener can bind widgets but the window is
            // not sized yet.
            mOnCreateViewListener.setViewAction(view, orientation);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog there is no window to hide or size.
        if (getDialog() == null) {
            return;
        }
        // DialogFragment 在 onStart 中总会显示窗口，已隐藏时重新隐藏
        if (isHidden()) {
            getDialog().hide();
        }
        if (mCustomRatio) {
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthRatio = portrait ? mPortraitWidthRatio : mLandscapeWidthRatio;
            float heightRatio = portrait ? mPortraitHeightRatio : mLandscapeHeightRatio;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = widthRatio > 0 ? (int) (dm.widthPixels * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
            // A ratio of 0.5 on a 1920-pixel-tall screen gives 960; the int cast drops any
            // fraction.
            int height = heightRatio > 0 ? (int) (dm.heightPixels * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
            // Set after the dialog is shown, so it replaces the window size taken from the layout.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * Fragment 的 hide/show 只影响内容视图，这里同时隐藏/显示对话框窗口。
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same guard as onStart: without a dialog there is no window to toggle.
        if (getDialog() == null) {
            return;
        }
        if (hidden) {
            getDialog().hide();
        } else {
            getDialog().show();
        }
    }

    public void show(Activity activity) {
        mActivity = activity;
        // commitAllowingStateLoss lets this run after the activity saved its state instead of
        // throwing, but the transaction can be lost if that state is later restored.
        activity.getFragmentManager().beginTransaction()
                .add(this, "CustomScaleDialog")
                .commitAllowingStateLoss();
    }

    public void hide() {
        // The fragment has to be added already for hide to affect anything.
        mActivity.getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    public void display() {
        mActivity.getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
    }

    /**
     * 布局加载后回调，orientation 1 为竖屏。
     */
    public interface IOnCreateViewListener {
        void setViewAction(View view, int orientation);
    }
}
