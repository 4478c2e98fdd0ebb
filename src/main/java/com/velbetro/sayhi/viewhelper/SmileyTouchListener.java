/*
 * Starts dragging the bound settings item as soon as a finger touches it, using the drag helper
 * obtained from the adapter.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.MotionEvent;
import android.view.View;

/**
 * 一个 OnTouchListener，当检测到 MotionEvent.ACTION_DOWN（表示用户开始触摸）时，
 * 立即通过 Adapter 的拖动助手开始拖动对应的项。
 */
final class SmileyTouchListener implements View.OnTouchListener {

    final SmileySettingsActivity.SmileyAdapter adapter;
    final SmileySettingsActivity.SmileyHolder holder;

    SmileyTouchListener(SmileySettingsActivity.SmileyAdapter adapter, SmileySettingsActivity.SmileyHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int ACTION_DOWN = android.view.MotionEvent.ACTION_DOWN;

        // Returning true consumes the down so the view's own touch handling does not get it; every
        // other action returns false and is left to the view.
        if (event.getAction() == ACTION_DOWN) {
            SmileySettingsActivity.SmileyAdapter.getTouchHelper(adapter).startDrag(holder);
            return true;
        }
        return false;
    }
}
