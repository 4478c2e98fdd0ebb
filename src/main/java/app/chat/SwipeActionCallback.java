/*
 * Completion callback that, when onDone fires, picks its action by type and uses the activity and
 * user id captured at construction. For type 0 it asks FriendManager for a friend request with a
 * ChatActivityListener. Every other type starts an asynchronous profile request whose results go
 * to a ProfileFieldUpdateHandler.
 */
package app.chat;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import call.DoneListener;
import app.chat.action.ProfileRequest;

import profileui.ProfileFieldUpdateHandler;

public final class SwipeActionCallback implements DoneListener {
    // Type 0 sends a friend request from the chat screen; any other type reloads the other user's profile.
    public final int type;
    public final SwipeActionBarActivity activity;
    public final String userId;
    public SwipeActionCallback(final SwipeActionBarActivity activity, final String userId, final int type) {
        this.type = type;
        this.activity = activity;
        this.userId = userId;
    }
    @Override
    public final void onDone() {
        final int type = this.type;
        final String userId = this.userId;
        final SwipeActionBarActivity swipeActionBarActivity = this.activity;
        switch (type) {
            default: {
                // The cast requires a ProfileOthersNewActivity for every type but 0; it sits
                // outside the try, so a wrong activity throws from onDone.
                final ProfileOthersNewActivity profileOthersNewActivity = (ProfileOthersNewActivity) swipeActionBarActivity;
                try {
                    ProfileRequest.requestProfileAsync(profileOthersNewActivity, new ProfileFieldUpdateHandler(profileOthersNewActivity, userId), userId);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 0: {
                // Type 0 requires a ChatActivity; this case has no break but is last, so nothing
                // falls through.
                final ChatActivity chatActivity = (ChatActivity) swipeActionBarActivity;
                FriendManager.getInstance().requestFriend(chatActivity, new ChatActivityListener(chatActivity), userId);
            }
        }
    }
}
