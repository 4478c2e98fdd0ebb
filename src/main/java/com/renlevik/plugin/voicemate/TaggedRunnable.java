/*
 * Runnable whose kind picks the task. Kind 0 asks a VoiceMateFragment2.ChatLoader to load the
 * latest record with the given context; any other kind shows a popup at the top-left of the anchor
 * view's window.
 */
package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public final class TaggedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaggedRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (this.kind != 0) {
            PopupWindow popupWindow = (PopupWindow) target;
            View view = (View) argument;
            // showAtLocation needs a window token, so the popup is shown only when the anchor is
            // attached to a window and the popup is not already showing; otherwise nothing
            // happens.
            if(!popupWindow.isShowing() && view.getWindowToken()!=null) {
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            }
            return;
        }

        /// Kind 0
        VoiceMateFragment2.ChatLoader loader = (VoiceMateFragment2.ChatLoader) target;
        Context context = (Context) argument;
        VoiceMateFragment2.ChatLoader.loadLatestRecord(loader, context);
    }
}
