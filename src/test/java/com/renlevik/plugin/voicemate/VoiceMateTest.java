package com.renlevik.plugin.voicemate;

import static org.junit.Assert.assertTrue;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Voice mate: it opens with the server's config and shows the mood grid. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMateTest extends AppTestBase {

    @Test
    public void opensAndShowsTheMoodGrid() throws Exception {
        signIn();
        VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        String jokes = mate.getString(live.aha.n.voicemate.R.string.voice_mate_jokes);
        assertTrue(text(mate.getWindow().getDecorView()),
                waitUntil(() -> shows(mate.getWindow().getDecorView(), jokes)));
        assertTrue(!mate.isFinishing());
    }
}
