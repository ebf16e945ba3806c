/*
 * Contract for dialogs kept by DialogStack. hide and display toggle a dialog left beneath the top,
 * while show and dismiss start and end it.
 */
package com.pritatix.sdk.dialog;

/**
 * DialogStack 管理的弹窗：显示、关闭、隐藏（压到下面）和重新显示。
 */
public interface IDialog {

    void show();

    void dismiss();

    void hide();

    void display();

    void setIDialogName(String name);

    String getIDialogName();
}
