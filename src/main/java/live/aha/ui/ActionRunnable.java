/*
 * Runs one of four UI actions, chosen by checkFlag, using two untyped objects whose real types
 * depend on that flag. Case 0 updates a block list from a load result, case 1 finishes an activity
 * with an OK result intent, case 2 reports a match error to a VideoChatViewHelper, and any other
 * flag posts a chat message as the current user. Callers must pair each flag with matching object
 * types, or the casts in run throw ClassCastException.
 */
package live.aha.ui;

import android.app.Activity;
import android.content.Intent;

import call.ChatPanel;

import java.util.ArrayList;

import app.effect.UserProfile;

public final class ActionRunnable implements Runnable {
    public final int checkFlag;


    public final Object context;
    public final Object realUrl;


    public ActionRunnable(int $cf, Object context, Object realUrl) {
        super();
        checkFlag = $cf;
        this.context = context;
        this.realUrl = realUrl;
    }

    @Override
    public final void run() {
        // Case 0: context is a BlockListActivity.LoadListener. A null or String realUrl only
        // refreshes the adapter. An ArrayList is appended to the blocked users before the refresh.
        // Loading is cleared only when that list has at least one element, so an empty result
        // leaves the loading state in place.
        switch (checkFlag) {
            case 0: {
                final BlockListActivity.LoadListener listener = (BlockListActivity.LoadListener) context;
                BlockListActivity blockList = listener.outer;
                try {
                    if (realUrl == null || realUrl instanceof String) {
                        BlockListActivity.getAdapter(blockList).notifyDataSetChanged();
                    } else {
                        final ArrayList users = (ArrayList) realUrl;
                        BlockListActivity.getBlockedUsers(blockList).addAll(users);
                        BlockListActivity.getAdapter(blockList).notifyDataSetChanged();
                        if ( users.size() > 0 ) {
                            BlockListActivity.clearLoading(blockList);
                        }

                    }
                } catch ( Exception ignored ) {
                    // Exceptions in the block-list update are printed and swallowed, so they never
                    // reach the thread that runs this Runnable.
                    ignored.printStackTrace();

                }
                return;

            }
            case 1: {
                Activity $this = (Activity) context;
                // realUrl is the Intent handed back to the caller. setResult must come before
                // finish for the caller to receive it.
                $this.setResult(Activity.RESULT_OK, ((Intent)realUrl));
                $this.finish();
                return;

            }
            case 2: {
                VideoChatViewHelper.notifyMatchError((VideoChatViewHelper) context, (String) realUrl);

                return;


            }
            // Every flag other than 0, 1 and 2 lands here, including negatives. The message is
            // added only when a current user with a non-null userId exists; otherwise it is
            // dropped silently.
            default: {
                final ChatPanel $this = (CallMatchController) this.context;
                final String text = (String) realUrl;
                final UserProfile user = $this.currentUser;
                if ( user != null && user.userId != null) {
                    $this.addMessage(user, text, false);
                }
                return;
            }
        }

    }
}
