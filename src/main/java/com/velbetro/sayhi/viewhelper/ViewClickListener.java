/*
 * Routes a click by kind: 0 sends the smiley holder to the grid adapter's onItemClick, and any
 * other value asks TenorGifFragment.saveGif to save using the GIF picker view model.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

/**
 * 点击监听器：根据 kind 将两个对象 (target, argument) 交给对应的静态处理方法。
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public ViewClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        // Only kind 0 is special here; 1 and every higher value take the save branch, so their
        // target and argument must be the fragment and picker view model.
        switch (kind) {
            case 0:
                ((SmileyPanel.SmileyGridAdapter) target).onItemClick(
                        (SmileyPanel.SmileyIconHolder) argument);
                break;
            default:
                TenorGifViewActivity.TenorGifFragment.saveGif(
                        (TenorGifViewActivity.TenorGifFragment) target,
                        (TenorGifHelper.GifPickerViewModel) argument);
        }
    }
}
