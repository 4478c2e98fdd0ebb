/*
 * Runs one deferred action chosen by an int kind, using four untyped arguments captured at
 * construction. Kind 2 sends a keyed session request. On success it stores the returned profile
 * and updates the static join time, adds a session record and sync key when the derived bits pass
 * a check, and finally notifies an optional UpdateCallback. Every other kind starts a centred
 * animation. The arguments must have the runtime types that the chosen branch casts them to.
 */
package androidx.work.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import app.chat.action.KeyedSessionRequest;

import call.UpdateCallback;

import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import app.effect.UserProfile;

import app.util.AnimationHelper;

/**
 * Runs one of several captured actions, chosen by its kind. (Kinds 0 and 1, WorkManager's and
 * a report sender's own callbacks that nothing in the app creates, are left out.)
 */
public final class AddFriendOrAnimationRunnable implements Runnable {
    /**
     * b, c, d and e hold the constructor's first to fourth arguments, and only the kind in a
     * decides how each is read.
     */
    public final Object b;
    public final Object c;
    public final Object d;
    public final int a;

    public AddFriendOrAnimationRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
        this.d = third;
        this.e = fourth;
    }

    public final Object e;

    @Override
    public final void run() {
        UserProfile userProfile;
        int kind = this.a;
        Object fourth = this.e;
        Object third = this.d;
        Object second = this.c;
        Object first = this.b;
        switch (kind) {
            // Kinds 0 and 1 were WorkManager's rescheduling and a report sender's lambdas (merged
            // in here); the libraries run their own.
            case 2:
                Context context = (Context) first;
                JsonRequest keyedSessionRequest;
                try {
                    keyedSessionRequest = new KeyedSessionRequest(context, (String) second, (String) third);
                    // getJSONResult() yields a status code: 0 is success, 121 and 122 each get a
                    // dedicated broadcast message, and any other value is reported as an unknown
                    // error.
                    int result = keyedSessionRequest.getJSONResult();
                    if (result == 0) {
                        try {
                            // A profile that fails to parse ends the run before anything is saved.
                            userProfile = UserProfile.fromJson(keyedSessionRequest.response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        ChatDataHelper.saveUser(context.getContentResolver(), userProfile);
                        // The response's "jj" long overwrites the static SessionManager.joinTime,
                        // so the new value is visible process-wide; the message-type bits derived
                        // from it decide whether the session record and sync key are written.
                        SessionManager.joinTime = keyedSessionRequest.response.getLong("jj");
                        result = ChatMessageUtils.getMessageTypeBits(SessionManager.joinTime);
                        // If this check fails, the user is still saved and the callback still
                        // runs; only the session record and sync key are skipped.
                        if (FriendManager.isResultOk(context, result)) {
                            ChatDataHelper.saveSessionRecord(context, userProfile, 0, System.currentTimeMillis());
                            UserPrefs.setSyncKey(context, result);
                        }
                    } else if (result == 122) {
                        // Each error branch returns before the callback, so the UpdateCallback is
                        // only reached on status 0.
                        SessionManager.notifier.broadcastErrorCode(result, "ERROR max limit reached");
                        return;
                    } else if (result == 121) {
                        SessionManager.notifier.broadcastErrorCode(result, "ERROR in");
                        return;
                    } else {
                        SessionManager.notifier.broadcastErrorCode(result, "Unknown error");
                        return;
                    }
                    // The callback is optional, and anything it throws is swallowed so it cannot
                    // reach the outer catch.
                    if (((UpdateCallback) fourth) != null) {
                        try {
                            ((UpdateCallback) fourth).onUpdate(0, null);
                            return;
                        } catch (Exception ignored) {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Any failure in the request or the response, such as a missing "jj" key
                    // (JSONObject.getLong throws JSONException), only prints a trace and ends the
                    // run without a callback.
                    e.getMessage();
                    e.printStackTrace();
                    return;
                }
            // Every kind other than 2 plays an animation.
            default:
                // There is no try block here, so arguments of the wrong type throw
                // ClassCastException out of run().
                Activity activity = (Activity) first;
                ViewGroup viewGroup = (ViewGroup) second;
                AnimationHelper.showCenteredAnimation(activity, viewGroup, (AnimationSet) third, (AnimationDrawable) fourth);
                return;
        }
    }
}
