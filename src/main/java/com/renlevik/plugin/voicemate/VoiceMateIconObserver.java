/*
 * Watches the loader's status arrays and keeps three things in step with them: the play-button
 * icon, the message LiveData and the progress LiveData. Only values[0] and, in one case, values[1]
 * are read.
 */
package com.renlevik.plugin.voicemate;

import android.app.Activity;
import android.widget.ImageView;

import live.aha.n.voicemate.R;

public final class VoiceMateIconObserver implements androidx.lifecycle.Observer {
    public final VoiceMateFragment2 owner;
    public final androidx.lifecycle.MutableLiveData stateData;
    public final VoiceMateFragment2.ChatLoader player;
    public final androidx.lifecycle.MutableLiveData progressData;
    public final ImageView icon;

    public VoiceMateIconObserver(VoiceMateFragment2 voiceMateFragment2, androidx.lifecycle.MutableLiveData stateData, VoiceMateFragment2.ChatLoader chatLoader, androidx.lifecycle.MutableLiveData progressData, ImageView imageView) {
        this.owner = voiceMateFragment2;
        this.stateData = stateData;
        this.player = chatLoader;
        this.progressData = progressData;
        this.icon = imageView;
    }

    @Override
    public final void onChanged(Object data) {
        final int[] values = (int[]) data;
        int none = VoiceMateFragment2.NONE;
        VoiceMateFragment2 voiceMateFragment2 = this.owner;
        voiceMateFragment2.getClass();
        // Null or empty arrays are ignored.
        if (values == null || values.length == 0) {
            return;
        }
        int userStatus = values[0];
        VoiceMateFragment2.ChatLoader chatLoader = this.player;
        // For status 5 or 4 with a second value of 1, such as {5, 1}, the loader's current message
        // is republished to stateData. Arrays such as {5} or {4, 0} skip this step.
        if ((userStatus == 5 || userStatus == 4) && values.length > 1 && values[1] == 1) {
            this.stateData.postValue(chatLoader.getCurrent());
        }
        androidx.lifecycle.MutableLiveData progressData = this.progressData;
        // Status 5 posts the current message's mood with 2 as progress. Other statuses post {-1,
        // 0} only when the loader is not busy; otherwise progress is left as it is.
        if (userStatus == 5) {
            progressData.postValue(new int[]{chatLoader.getCurrent().mood, 2});
        } else if (!chatLoader.isBusy()) {
            progressData.postValue(new int[]{-1, 0});
        }
        ImageView imageView = this.icon;
        // Icon mapping: 6 shows replay, 5 shows pause, 4 shows play, and any other status shows
        // replay.
        if (userStatus == 6) {
            imageView.setImageResource(R.drawable.voice_mate_replay);
            return;
        }
        if (userStatus == 5) {
            // On status 5, sound is switched on if it was off, and the options menu is invalidated
            // so its items are rebuilt.
            Activity activity = voiceMateFragment2.getActivity();
            if (activity != null && !VoiceMateHelper.isSoundEnabled(activity)) {
                VoiceMateHelper.setSoundEnabled(activity, true);
                activity.invalidateOptionsMenu();
            }
            imageView.setImageResource(R.drawable.voice_mate_pause);
            return;
        }
        if (userStatus == 4) {
            imageView.setImageResource(R.drawable.voice_mate_play);
        } else {
            imageView.setImageResource(R.drawable.voice_mate_replay);
        }
    }
}
