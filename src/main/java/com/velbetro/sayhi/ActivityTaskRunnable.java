/*
 * Runs one of four small actions on an untyped target, chosen by taskId. Each case casts target to
 * its own type, so the caller must pair every id with the matching object or a ClassCastException
 * follows. Case 0 updates the chat screen behind a friend-add callback, case 1 re-checks a
 * SessionManager's network and login state, case 2 reloads a HistoryActivity, and any other id
 * calls onDone on a call.DoneListener.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class ActivityTaskRunnable implements Runnable{



    public final int taskId;
    public final Object target;

    public ActivityTaskRunnable(Object src, int tp) {
        this.taskId = tp;
        this.target = src;
    }

    @Override
    public final void run() {
        switch(taskId){
            // Unlike case 1 and the default, this case is not wrapped in a try, so a failure here
            // reaches the thread running this Runnable.
            case 0:
                ChatActivity activity =  ((ChatActivity.ChatFriendAddCallback) (this.target)).chatActivity;
                activity.updateMenuItems();
                AppUtils.showLongToast(activity, R.string.add_to_friend_list_succeed);
                break;
            case 1:
                final SessionManager it = (SessionManager) this.target;
                // Any exception from the checks, the executor or the handler is printed and
                // swallowed; the offline retry message is posted after 20000 ms.
                try {
                    //CHECKING CONDITIONS
                    if (AppUtils.isNetworkConnected(it.context)) {
                        //checking if it's logged in
                        if (TrackingInstant.isLoggedIn()) {
                            //executing delayed action
                            SessionManager.executor.execute(new DelayedAction(it,0));
                        } else {
                            //resetting session
                            it.resetSession(null);
                        }
                    } else {
                        //if network is not available
                        it.handler.sendEmptyMessageDelayed(1, 20000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                HistoryActivity.reload( (HistoryActivity)(this.target));
                break;
            default:
                call.DoneListener it2 = (call.DoneListener) target;
                try {
                    it2.onDone();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

        }
    }
}
