package com.renlevik.plugin.voicemate;

import static org.junit.Assert.assertTrue;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Voice mate: it opens with the server's config and shows the mood grid. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMateTest extends AppTestBase {

    @Test
    public void opensAndShowsTheMoodGrid() throws Exception {
        // Robolectric's player knows no media: any audio the voice mate plays lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        String jokes = mate.getString(live.aha.n.voicemate.R.string.voice_mate_jokes);
        assertTrue(text(mate.getWindow().getDecorView()),
                waitUntil(() -> shows(mate.getWindow().getDecorView(), jokes)));
        assertTrue(!mate.isFinishing());
    }
}
