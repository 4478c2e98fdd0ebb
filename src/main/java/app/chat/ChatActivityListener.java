/*
 * When the user update reports result 0, this posts a ShowToastQuietTask with code 8 and the
 * received profile onto the activity's UI thread; any other result is ignored.
 */
package app.chat;

import com.velbetro.sayhi.ChatActivity;

import app.dispatch.ShowToastQuietTask;

import app.effect.UserProfile;

import call.UserUpdateListener;

public final class ChatActivityListener implements UserUpdateListener {

    public final ChatActivity activity;

    public ChatActivityListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserUpdate(int result, UserProfile profile) {
        final ChatActivity a = this.activity;
        if (result == 0) {
            a.runOnUiThread(new ShowToastQuietTask(8, a, profile));
        }
    }
}
