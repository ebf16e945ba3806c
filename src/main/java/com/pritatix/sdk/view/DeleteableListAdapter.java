/*
 * Backs a ListView of strings with rows inflated from caller-supplied resource ids. Each row's
 * delete icon removes that string, at once or after a confirm dialog when setNeedConfirm(true) was
 * called. delete changes the caller's own list, refreshes the view with notifyDataSetChanged and
 * then tells the OnDeleteListener, so the listener sees a list that already lacks the entry.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * 账号历史列表：每行显示一个账号，行内的删除图标（id lt_iv_delete）删除该行。
 * 删除直接作用于传入的列表，调用方按位置取值时与显示保持一致。
 */
public class DeleteableListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final int mItemLayoutResId;
    private final int mTextViewResId;
    private final List<String> mItems;
    private OnDeleteListener mDeleteListener;
    /**
     * Off by default, so deletes happen on the first tap.
     */
    private boolean mNeedConfirm = false;

    public DeleteableListAdapter(Activity activity, int itemLayoutResId, int textViewResId, List<String> items) {
        mActivity = activity;
        mItemLayoutResId = itemLayoutResId;
        mTextViewResId = textViewResId;
        mItems = items;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    /**
     * 为 true 时删除前先弹窗确认。
     */
    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift for later rows after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused; the text and click listener below are set on every bind, so a
        // reused row never keeps an earlier username.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(mItemLayoutResId, parent, false);
        }
        // The string itself is captured, not the position, so the click still targets this entry
        // if rows shift before it happens.
        final String username = mItems.get(position);
        ((TextView) view.findViewById(mTextViewResId)).setText(username);
        // Looked up by name on each bind; every item layout needs a view named lt_iv_delete, or
        // findViewById returns null here.
        view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNeedConfirm) {
                    confirmDelete(username);
                } else {
                    delete(username);
                }
            }
        });
        return view;
    }

    private void confirmDelete(final String username) {
        CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
        dialog.setMessage("确定删除该账号记录吗？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                delete(username);
            }
        });
        dialog.setNegativeButton("取消", null);
        // Only the positive button deletes; Cancel just closes the dialog.
        dialog.create().show();
    }

    private void delete(String username) {
        // remove(Object) drops the first equal string, so with duplicates the earliest match goes,
        // which may not be the row that was tapped.
        mItems.remove(username);
        notifyDataSetChanged();
        if (mDeleteListener != null) {
            mDeleteListener.delete(username);
        }
    }

    public interface OnDeleteListener {
        void delete(String username);
    }
}
