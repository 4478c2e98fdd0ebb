/*
 * Update callback that acts on a target chosen by type. Type 0 sends the result string as a
 * message through a bubble chat fragment, and any other type finishes the target chat activity.
 * reqCode is never read.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import call.UpdateCallback;

public final class UpdateListener implements UpdateCallback {
    public final Object target;
    public final int type;

    public UpdateListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onUpdate(int reqCode, Object result) {
        switch (type) {
            case 0 -> {
                BubbleChatActivity.ChatFragment frag = (BubbleChatActivity.ChatFragment) target;
                frag.sendMessage((String) result);
            }
            default -> {
                // The target must be a ChatActivity; any other object throws ClassCastException
                // here.
                Activity activity = (ChatActivity) target;
                activity.finish();
            }
        }
    }
}
