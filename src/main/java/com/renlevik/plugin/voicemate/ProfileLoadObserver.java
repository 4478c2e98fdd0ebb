/*
 * Observer that, on each profile change, refreshes the mood adapter's custom item on the calling
 * thread. It then queues a DispatchRunnable with action 1 on the shared executor, so the
 * chat-provider query and any resulting loader animation happen off this thread.
 */
package com.renlevik.plugin.voicemate;

import androidx.lifecycle.Observer;

import app.chat.CdnConfig;

public final class ProfileLoadObserver implements Observer {
    public final VoiceMateFragment2 fragment;
    public final VoiceMateFragment2.MoodAdapter moodAdapter;
    public final VoiceMateFragment2.ChatLoader chatLoader;

    public ProfileLoadObserver(VoiceMateFragment2 fragment, VoiceMateFragment2.MoodAdapter moodAdapter, VoiceMateFragment2.ChatLoader chatLoader) {
        this.fragment = fragment;
        this.moodAdapter = moodAdapter;
        this.chatLoader = chatLoader;
    }

    @Override
    public final void onChanged(Object obj) {
        androidx.core.util.Pair pair = (androidx.core.util.Pair) obj;
        int none = VoiceMateFragment2.NONE;
        VoiceMateFragment2 voiceMateFragment2 = this.fragment;
        this.moodAdapter.refreshCustomItem();
        CdnConfig.executor.execute(new DispatchRunnable(1, voiceMateFragment2, this.chatLoader));
    }
}
