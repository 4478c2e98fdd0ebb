/*
 * Posted task whose kind picks one room action. Kind 0 refreshes a room background holder. Kind 1
 * advances the gift animation queue after a video completes. Kind 2 refreshes the points label on
 * a reward callback's activity, kind 3 makes the RTC manager leave, and any other kind resumes
 * audio mixing. The target is cast to the type its kind expects, so a mismatched pair throws
 * ClassCastException.
 */
package com.dorraro.voice;

import android.widget.TextView;

import androidx.core.util.Pair;

import java.io.File;
import java.util.concurrent.ExecutorService;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

// Runs one of several deferred room actions, chosen by kind.
public final class RoomActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RoomActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BaseChatRoomActivity.RoomBackgroundHolder.refresh((BaseChatRoomActivity.RoomBackgroundHolder) target);
                return;
            case 1: {
                // The queue is marked idle first. If gifts are waiting, the one at index 0 is
                // removed and played; if the list is empty, the queue just stays idle.
                BaseChatRoomActivity.GiftAnimQueue queue = ((RoomAudioCallback) target).owner;
                BaseChatRoomActivity.GiftAnimQueue.setIdle(queue);
                if (BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(queue).size() != 0) {
                    Pair gift = (Pair) BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(queue).remove(0);
                    // Each pending entry is a Pair of a String and a File, cast back here.
                    BaseChatRoomActivity.GiftAnimQueue.play(queue, (String) gift.first, (File) gift.second);
                }
                return;
            }
            case 2: {
                RewardAdCallback callback = (RewardAdCallback) target;
                try {
                    // Any failure in this branch is printed and skipped, including a
                    // ClassCastException if the view isn't a TextView.
                    TextView view = (TextView) RewardedVideoHelper.getActivity(callback.owner.owner).findViewById(R.id.tv_points);
                    if (view != null) {
                        ExecutorService executorService = SessionManager.executor;
                        if (TrackingInstant.isLoggedIn()) {
                            FriendManager.getInstance();
                            // The label changes only when the view exists and the user is logged
                            // in. It shows ChatDataHelper.badgeCount as decimal text, so 12
                            // becomes "12".
                            view.setText(String.valueOf(ChatDataHelper.badgeCount));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 3:
                RoomRtcManager.leaveNow((RoomRtcManager) target);
                return;
            default:
                // Every kind other than 0 to 3 lands here, so the target must be an AudioMixer.
                RoomRtcManager.AudioMixer.resumeMixing((RoomRtcManager.AudioMixer) target);
                return;
        }
    }
}
