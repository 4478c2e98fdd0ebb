package com.velbetro.sayhi.viewhelper;

import call.UpdateCallback;

/**
 * 辅助回调，用于处理弹出菜单动作并将它们路由到 Adapter 的处理逻辑。
 */
public final class PopupUpdateCallback implements UpdateCallback {

    // 动作被发送回的外部 Adapter 实例。
    public final SmileyPanel.SmileyGridAdapter owner;

    // 弹出菜单源 Item 的数据模型。
    public final SmileyPanel.SmileyIconCell item;

    public PopupUpdateCallback(SmileyPanel.SmileyGridAdapter owner, SmileyPanel.SmileyIconCell item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * extra is ignored and the item fixed at construction is sent instead, so the action always
     * applies to the cell the popup was opened for.
     */
    @Override
    public final void onUpdate(int what, Object extra) {
        // 将动作类型 ('what') 和 Item 模型转发给 Adapter 的处理器。
        this.owner.onPopupAction(this.item, what);
    }
}
