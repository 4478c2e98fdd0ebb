/*
 * Routes a long press on a RecyclerView item to one of two handlers by kind, casting the adapter
 * and view holder it was built with.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 处理 RecyclerView 子项的长按事件。
 * 根据 kind 将 Adapter 和对应的 ViewHolder 交给相应的处理方法。
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    public final RecyclerView.Adapter target;
    public final RecyclerView.ViewHolder argument;

    public final int kind;

    public ItemLongClickListener(RecyclerView.Adapter target, RecyclerView.ViewHolder argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                // Kind 0 returns the smiley adapter's own result, so that method decides whether
                // the press is consumed; every other kind dispatches to the GIF adapter and always
                // reports the press as consumed.
                return ((SmileyPanel.SmileyGridAdapter) target).showPopup(
                        (SmileyPanel.SmileyIconHolder) argument,
                        v);
            default:
                TenorGifHelper.GifAdapter.dispatchLongClick(
                        (TenorGifHelper.GifAdapter) target,
                        (TenorGifHelper.GifViewHolder) argument);
                return true;
        }
    }
}
