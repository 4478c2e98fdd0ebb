/*
 * Runnable that dispatches on kind, with first and second holding the arguments for each case.
 * Kind 0 runs a ReportRequest for an id and saves the id with RegistrationStore when the result is
 * 0. Kind 1 loads a friend into a bubble chat fragment, and kind 2 saves an avatar from a result
 * intent and sends the file with sendPoke. Kind 3 applies user data to a chat activity, kind 4
 * closes a hint view, and any other kind sets a background drawable on a view.
 */
package com.velbetro.sayhi;

import app.effect.UserProfile;
import app.util.AppUtils;
import app.util.RegistrationStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melrabex.chatroulette.request.ReportRequest;

import java.util.HashMap;
import java.util.Timer;

import live.aha.ui.R;

public final class TaskRunnable2 implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // Each case casts first and second to fixed types, so passing other types throws
        // ClassCastException.
        switch (kind) {
            case 0: {
                String id = (String) first;
                Context context = (Context) second;
                ReportRequest reportRequest = new ReportRequest(id);
                // The id is saved only when the request returns 0, so on failure nothing is saved.
                if (reportRequest.getJSONResult() == 0) {
                    RegistrationStore.saveRegistrationId(context, id);
                }
                break;
            }
            case 1:
                BubbleChatActivity.ChatFragment.loadFriend((BubbleChatActivity.ChatFragment) first, (Context) second);
                break;
            case  2: {
                ChatActivity a = (ChatActivity) first;
                Intent data = (Intent) second;
                String fileName = AppUtils.saveAvatarFromIntent(a, data);
                // With a null file name no poke is sent. A failing send is printed and swallowed.
                if (fileName != null) {
                    try {
                        SessionManager.getInstance(a).sendPoke(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case  3: {
                ChatActivity.applyChatDataStatic((ChatActivity) first, (UserProfile) second);
                break;
            }
            case 4: {
                ChatActivity.ChatFragment.closeHint((ChatActivity.ChatFragment) first, (View) second);
                break;
            }
            default: {
                View view = (TextView) first;
                Context activity = (Activity) second;
                final HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                // The drawable is looked up from the Activity passed as second.
                view.setBackground(activity.getDrawable(R.drawable.zwink));

                break;
            }
        }
    }
}
