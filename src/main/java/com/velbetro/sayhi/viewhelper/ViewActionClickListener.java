/*
 * Routes a click to one of three handlers by kind: 0 selects a smiley tab, 1 closes the GIF panel
 * with the smiley view model, and any other value passes the GIF adapter and view holder to
 * GifAdapter.dispatchClick.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

/**
 * 点击监听器：根据 kind 将两个对象 (target, argument) 交给对应的静态处理方法。
 */
public final class ViewActionClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;
    public final Object argument;

    public ViewActionClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        // The casts are checked only when a click arrives, so target and argument must match the
        // kind chosen at construction.
        switch (kind) {
            case 0:
                ((SmileyPanel.SmileyTabAdapter) target).onTabClicked(
                        (SmileyPanel.TabHolder) argument);
                break;
            case 1:
                ((SmileyPanel) target).closeGifPanel(
                        (SmileyPanel.SmileyViewModel) argument);
                break;
            default:
                TenorGifHelper.GifAdapter.dispatchClick(
                        (TenorGifHelper.GifAdapter) target,
                        (TenorGifHelper.GifViewHolder) argument);
        }
    }
}
