package com.renlevik.plugin.voicemate;

import androidx.lifecycle.Observer;

import hearsilent.discreteslider.DiscreteSlider;

/**
 * Two observers chosen by kind.
 * <ul>
 * <li>0: the favourites' player state (Integer) moves the playing mark in the list to the
 * controller's current item (none while idle).</li>
 * <li>1: the speed the mood screen's player runs at (float[] {speed}, posted when the speed slider
 * opens) puts the slider on that speed: 0.5x is position 0, 2.0x position 3.</li>
 * </ul>
 */
public final class CounterUpdater implements Observer {
    public final int kind;
    public final Object owner;
    public final Object target;

    public CounterUpdater(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        if (kind == 0) {
            FavouriteListDialog.FavouriteAdapter adapter = (FavouriteListDialog.FavouriteAdapter) owner;
            FavouriteListDialog.PlaybackController controller = (FavouriteListDialog.PlaybackController) target;
            adapter.updateSelection(controller.currentItem, (Integer) value);
            return;
        }
        float[] speed = (float[]) value;
        if (speed == null || speed.length == 0) {
            return;
        }
        int position = Math.round(speed[0] / 0.5f) - 1;
        ((DiscreteSlider) target).setProgress(Math.max(0, Math.min(position, 3)));
    }
}
