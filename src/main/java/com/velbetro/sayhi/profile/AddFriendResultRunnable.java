/*
 * Applies an add-friend result to the other user's profile screen on the UI thread. Result 0 may
 * record a local greeting message, shows a success toast, animates the chat layout and relabels
 * the start button. Every other code maps to a toast, and 121 also relabels the button. It reaches
 * the screen's buddy, profile and views through the callback's owner field.
 */
package com.velbetro.sayhi.profile;

import app.effect.UserProfile2;
import app.util.AppUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.view.View;
import android.widget.Button;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.R;

public final class AddFriendResultRunnable implements Runnable {
    public final AddFriendCallback owner;
    public final Activity activity;
    public final String message;
    public final int resultCode;

    public AddFriendResultRunnable(AddFriendCallback owner, int result, Activity activity, String message) {
        this.owner = owner;
        this.resultCode = result;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        AddFriendCallback owner = this.owner;
        ProfileOthersNewActivity pfa = owner.owner;
        int result = this.resultCode;
        Activity act = this.activity;

        // Success path: the greeting text is formatted with the buddy's display name.
        if (result == 0) {
            String message = pfa.getString(R.string.add_friend_msg, pfa.buddy.getDisplayName());
            UserProfile2 profile2 = pfa.userProfile;
            ContentResolver resolver;
            String targetId;
            long currentTime;
            // The greeting is inserted only when no profile is loaded or the loaded profile
            // reports offline. Both branches make the same call with server time, the buddy's user
            // id and (short)2 as the last argument.
            if (profile2 != null) {
                if (!profile2.isOnline()) {
                    currentTime = ChatDataHelper.getServerTime();
                    resolver = pfa.getContentResolver();
                    targetId = pfa.buddy.userId;
                    ChatDataHelper.insertMessageIfAbsent(currentTime, resolver, targetId, message, (short)2);
                }
            } else {
                currentTime = ChatDataHelper.getServerTime();
                resolver = pfa.getContentResolver();
                targetId = pfa.buddy.userId;
                ChatDataHelper.insertMessageIfAbsent(currentTime, resolver, targetId, message, (short)2);
            }
            AppUtils.showLongToast(act, R.string.add_to_friend_list_succeed);
            // The cast needs bt_start_chat to be a Button in the layout, or a ClassCastException
            // is thrown.
            Button startBtn = (Button)pfa.findViewById(R.id.bt_start_chat);
            View chatLayout = pfa.findViewById(R.id.layout_chat);
            ChatDataHelper.animateView(act, chatLayout);
            startBtn.setText(R.string.start_new);
        } else {
            String msg;
            if (result == 19235) {
                AppUtils.showLongToast(act, R.string.error_network_not_available);
            } else if (result == 103) {
                AppUtils.showLongToast(act, R.string.error_not_connected);
            } else if (result == 121) {
                // For 121 the server message is shown only when one was passed, but the button is
                // relabelled as it is on success.
                if ((msg = this.message) != null) {
                    AppUtils.showLongToast(act, msg);
                }
                Button startBtn = (Button)pfa.findViewById(R.id.bt_start_chat);
                startBtn.setText(R.string.start_new);
            } else {
                // Any unlisted code is shown raw, e.g. 500 gives the text ERROR:500.
                msg = "ERROR:" + result;
                AppUtils.showLongToast(act, msg);
            }
        }
    }
}
