/*
 * Runs one of three actions on an untyped target, chosen by taskId. Case 0 blocks the calling
 * thread for 200 ms, then posts a ViewActionRunnable with id 0 to the chat activity's UI thread.
 * Case 1 reloads the ChatActivity avatar, and any other id reloads a RateListActivity.
 */
package com.velbetro.sayhi;

public final class BackgroundTaskRunnable implements Runnable {

    public final int taskId;
    public final Object target;

    public BackgroundTaskRunnable(Object t, int action) {
        this.taskId = action;
        this.target = t;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                ChatActivity.ChatReceiver receiver = (ChatActivity.ChatReceiver) (this.target);
                try {
                    Thread.sleep(200L);
                    receiver.chatActivity.runOnUiThread(new ViewActionRunnable(receiver, 0));
                } catch (Exception e) { /* quiet */ }
                break;
            case 1:
                ChatActivity.reloadAvatar((ChatActivity) (this.target));
                break;
            default:
                RateListActivity.reload((RateListActivity) (this.target));
        }
    }
}
