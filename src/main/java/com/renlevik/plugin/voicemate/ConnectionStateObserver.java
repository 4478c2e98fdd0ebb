/*
 * Observer that ignores the emitted value and re-reads UserPrefs.isVoicemailNew for the fragment's
 * context on every change. It turns the mood adapter's loading state on when that returns true and
 * off otherwise.
 */
package com.renlevik.plugin.voicemate;

import androidx.lifecycle.Observer;

import app.chat.UserPrefs;

public final class ConnectionStateObserver implements Observer {
    public final VoiceMateFragment2 fragment;
    public final VoiceMateFragment2.MoodAdapter moodAdapter;

    public ConnectionStateObserver(VoiceMateFragment2 fragment, VoiceMateFragment2.MoodAdapter moodAdapter) {
        this.fragment = fragment;
        this.moodAdapter = moodAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        int none = VoiceMateFragment2.NONE;
        if (UserPrefs.isVoicemailNew(this.fragment.getContext())) {
            this.moodAdapter.setLoading(true);
        } else {
            this.moodAdapter.setLoading(false);
        }
    }
}
