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

    /** Robolectric's player has no native side: it knows no media and no playback parameters. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams();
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
        assertTrue(!mate.isFinishing());
    }
}
