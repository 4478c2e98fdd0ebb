/*
 * Receives update callbacks for a chat activity and acts according to the type fixed at
 * construction. Type 0 schedules a background task runnable on the UI thread when reqCode is 0.
 * Any other type sends the result as a chat message.
 */
package com.velbetro.sayhi;

import call.UpdateCallback;

public final class ChatUpdateListener implements UpdateCallback {
    public final int type;
    public final ChatActivity activity;

    public ChatUpdateListener(ChatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int reqCode, Object result) {
        switch (type) {
            case 0 -> {
                ChatActivity a = activity;
                // Other request codes are ignored for type 0.
                if (reqCode == 0) {
                    a.runOnUiThread(new BackgroundTaskRunnable(a, 1));
                }
            }
            // Any type other than 0 lands here; result must be a String, or the cast throws
            // ClassCastException.
            default -> {
                ChatActivity ca = activity;
                String body = (String) result;
                ca.sendMessage(body, false);
            }
        }
    }
}
