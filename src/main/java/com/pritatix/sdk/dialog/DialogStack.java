/*
 * Keeps SDK dialogs in a last-in-first-out stack so that only the top one is visible. push hides
 * the current top before showing the new dialog, pop dismisses the top and redisplays the next,
 * and clear dismisses them all. One instance is shared through getInstance.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 弹窗栈：新弹窗压栈时隐藏当前栈顶，出栈时关闭栈顶并重新显示下面的弹窗。
 */
public class DialogStack {

    private static DialogStack sInstance;

    private final Deque<IDialog> mStack = new ArrayDeque<>();

    public static DialogStack getInstance() {
        if (sInstance == null) {
            sInstance = new DialogStack();
        }
        return sInstance;
    }

    /**
     * 隐藏当前栈顶（如有），再显示新弹窗。
     */
    public void push(IDialog dialog, Activity activity) {
        IDialog top = mStack.peek();
        if (top != null) {
            top.hide();
        }
        mStack.push(dialog);
        dialog.show();
    }

    /**
     * 关闭栈顶，再显示它下面的弹窗（如有）。
     */
    public void pop(Activity activity) {
        // poll returns null on an empty stack, so popping when empty does nothing.
        IDialog top = mStack.poll();
        if (top == null) {
            return;
        }
        top.dismiss();
        IDialog below = mStack.peek();
        if (below != null) {
            below.display();
        }
    }

    /**
     * 关闭全部弹窗并清空栈。
     */
    public void clear() {
        while (!mStack.isEmpty()) {
            mStack.pop().dismiss();
        }
    }
}
