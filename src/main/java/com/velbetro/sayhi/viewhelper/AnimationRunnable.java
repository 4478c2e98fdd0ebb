/*
 * Runs one of two deferred actions chosen by kind. Kind 0 starts a smiley cell's animation on an
 * image view; any other kind asks the GIF picker view model to load a GIF with an Application and
 * a String.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * 根据 kind 将三个对象 (target, argument, extra) 交给对应的静态处理方法执行。
 */
public final class AnimationRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public AnimationRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Every kind except 0 takes the GIF branch, so target, argument and extra must then be of
        // those three types or the casts throw here.
        switch (kind) {
            case 0:
                ((SmileyPanel.SmileyIconCell) target).startAnimation(
                        (AnimationDrawable) argument,
                        (ImageView) extra);
                break;
            default:
                TenorGifHelper.GifPickerViewModel.loadGif(
                        (TenorGifHelper.GifPickerViewModel) target,
                        (Application) argument,
                        (String) extra);
        }
    }
}
