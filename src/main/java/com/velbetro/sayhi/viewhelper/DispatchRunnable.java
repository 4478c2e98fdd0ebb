/*
 * Runs one of four deferred actions picked by kind, casting the stored target and argument to the
 * types that action expects. Kinds 0 to 2 load a smiley cell's frames, save stamp tabs, or
 * initialise the favourite GIF table; any other kind registers a share for a Tenor GIF.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Application;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * 根据 kind 将目标对象 (target) 和参数对象 (argument) 交给对应的静态处理方法执行。
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public final Object argument;

    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((SmileyPanel.SmileyIconCell) target).loadFrames(
                        (ImageView) argument);
                break;
            case 1:
                ((SmileyPanel.SmileyViewModel) target).saveStampTabs(
                        (ArrayList) argument);
                break;
            case 2:
                TenorGifHelper.FavouriteGifViewModel.initTable(
                        (TenorGifHelper.FavouriteGifViewModel) target,
                        (Application) argument);
                break;
            // GifSelectionEditCallback queues this branch with kind 3 on the shared executor; the
            // share is registered with the GIF id and the first entry of the live data's array, or
            // null when the live data holds no array.
            default: {
                TenorGifHelper.TenorGif tenorGif = (TenorGifHelper.TenorGif) target;
                MutableLiveData<String[]> liveData = (MutableLiveData<String[]>) argument;
                int idx = TenorGifHelper.SearchFragment.DEFAULT_INDEX;
                String[] keywords = liveData.getValue() == null ? null : liveData.getValue();
                TenorGifHelper.registerShare(
                        tenorGif.gifId,
                        keywords == null ? null : keywords[0]);
            }
        }
    }
}
