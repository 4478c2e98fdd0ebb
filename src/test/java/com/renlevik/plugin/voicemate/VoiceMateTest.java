/*
 * Checks that the voice-mate screen opens, both directly and from the chats tab of the main
 * screen, and that it finishes with a toast when its config cannot be fetched. Player shadows
 * MediaPlayer for these tests and for VoiceMateMoodTest, and stores playback params in a field so
 * a speed that is set can be read back. The two static helpers, voiceMateRow and openFromChats,
 * are package-visible so other tests can reach the screen from the chats tab.
 */
package com.renlevik.plugin.voicemate;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Voice mate: it opens with the server's config and shows the mood grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceMateTest.Player.class)
public class VoiceMateTest extends AppTestBase {

    /** Robolectric's player has no native side: it knows no media and no playback parameters; it keeps those last set. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Starts at 1x, so a read before any set returns normal speed.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Keeps the caller's object as given; a later getPlaybackParams returns this same
            // instance.
            this.params = params;
        }
    }

    @Test
    public void opensAndShowsTheMoodGrid() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        String jokes = mate.getString(live.aha.n.voicemate.R.string.voice_mate_jokes);
        assertTrue(text(mate.getWindow().getDecorView()),
                waitUntil(() -> shows(mate.getWindow().getDecorView(), jokes)));
        // The screen must stay open once the config has loaded.
        assertTrue(!mate.isFinishing());
    }

    /** Shows the chats tab of the main screen; returns its voice-mate row. */
    static android.view.View voiceMateRow(live.aha.ui.MainActivity main) throws Exception {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(live.aha.ui.R.id.tab_layout);
        // Index 1 is the chats tab; the row is only found after that tab is shown.
        tabs.getTabAt(1).select();
        android.view.View[] row = {null};
        assertTrue(waitUntil(() -> (row[0] = main.findViewById(live.aha.ui.R.id.voice_mate)) != null));
        return row[0];
    }

    /** Taps the chats tab's voice-mate row; returns the voice mate's screen it starts. */
    static org.robolectric.android.controller.ActivityController<VoiceMateActivity> openFromChats(live.aha.ui.MainActivity main)
            throws Exception {
        voiceMateRow(main).performClick();
        // getNextStartedActivity returns null if the tap started nothing, so the next line would
        // then fail.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(VoiceMateActivity.class.getName(), started.getComponent().getClassName());
        // Builds the screen from the intent that was actually started, so whatever the row put
        // into it reaches the activity.
        return Robolectric.buildActivity(VoiceMateActivity.class, started).setup();
    }

    @Test
    public void opensFromTheChatsTab() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceMateActivity mate = openFromChats(signIn()).get();
        String jokes = mate.getString(live.aha.n.voicemate.R.string.voice_mate_jokes);
        assertTrue(text(mate.getWindow().getDecorView()),
                waitUntil(() -> shows(mate.getWindow().getDecorView(), jokes)));
    }

    @Test
    public void configErrorToastsAndFinishes() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        // The server can't be reached while the config is fetched.
        String server = System.getProperty("aha.server");
        // Points aha.server at port 1 on the loopback address, where the config fetch fails. The
        // finally block restores the old value so later tests are not affected.
        System.setProperty("aha.server", "http://127.0.0.1:1");
        try {
            VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
            // The activity finishes on its own after the failure; the toast is checked only after
            // that.
            assertTrue(waitUntil(mate::isFinishing));
            org.junit.Assert.assertEquals(mate.getString(live.aha.ui.R.string.error_try_later),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("aha.server", server);
        }
    }
}
