/*
 * Sends action code 1 for a smiley cell through a popup callback, then dismisses the popup window.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.PopupWindow;

import call.UpdateCallback;

/**
 * 弹出菜单第一个操作的点击处理程序：以动作标识 1 调用回调。
 */
public final class PopupFirstClickListener implements View.OnClickListener {

    public final UpdateCallback callback;
    public final SmileyPanel.SmileyIconCell item;
    public final PopupWindow popup;

    /**
     * Only a PopupUpdateCallback is accepted, and its onUpdate forwards the code to the grid
     * adapter's onPopupAction with the item that callback stored itself.
     */
    public PopupFirstClickListener(
            PopupUpdateCallback callback, SmileyPanel.SmileyIconCell item, PopupWindow popup) {
        this.callback = callback;
        this.item = item;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        // 当点击按钮时，使用特定的动作标识符和源 Item 执行回调。
        callback.onUpdate(1, item);
        // 在发送动作后手动关闭弹出窗口
        popup.dismiss();
    }
}
