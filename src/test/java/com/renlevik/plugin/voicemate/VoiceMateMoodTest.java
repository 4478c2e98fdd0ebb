/*
 * Robolectric tests drive the voice-mate screen through a shown mood reply. Each test starts with
 * moodReply, which signs in, builds the activity, waits for the state and the first grid cell,
 * taps that cell and waits for the reply text. The test then taps one child of the bottom bar,
 * picked by index, and checks the result: 0 plays, pauses and replays, 1 copies, 2 sets the speed,
 * 3 marks a favourite, 4 saves to Music and 5 shares. Bar icons are identified by the resource id
 * each drawable was created from. VoiceMateTest.Player is installed so that the playback speed set
 * on the player can be read back.
 */
package com.renlevik.plugin.voicemate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Voice mate: a mood's reply and the bottom bar under it (copy for VIP only, favourite). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceMateTest.Player.class)
public class VoiceMateMoodTest extends AppTestBase {

    /** Signs in, opens the voice mate and picks the first mood; returns the screen once the reply shows. */
    private static VoiceMateActivity moodReply() throws Exception {
        // Gives every media source a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare the reply's audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn();
        VoiceMateActivity mate = Robolectric.buildActivity(VoiceMateActivity.class).setup().get();
        RecyclerView grid = mate.findViewById(android.R.id.list);
        // Both conditions are needed: the state must be loaded, and the grid must have laid out a
        // holder at position 0, or the click below would hit a null holder.
        assertTrue(waitUntil(() -> VoiceMateHelper.stateLiveData.getValue() != null
                && grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        View reply = mate.findViewById(android.R.id.summary);
        // The failure message is the reply view's text, so a failing wait shows what was on
        // screen.
        assertTrue(text(reply), waitUntil(() -> shows(reply, "means a lot")));
        return mate;
    }

    private static View bottomBar(VoiceMateActivity mate, int index) {
        // The bar's children are found by position only, so reordering them in the layout changes
        // which action every index in this class means.
        return ((ViewGroup) mate.findViewById(live.aha.n.voicemate.R.id.layout_bottom)).getChildAt(index);
    }

    @Test
    public void copyingTheReplyNeedsVip() throws Exception {
        VoiceMateActivity mate = moodReply();
        bottomBar(mate, 1).performClick();
        // Runs the main looper's pending work so the dialog fragment's transaction is committed
        // before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(mate.getSupportFragmentManager().findFragmentByTag("VipDlg"));
    }

    /** Marks the shown reply a favourite and opens the favourites dialog; returns its view once it lists the reply. */
    private static View favourites(VoiceMateActivity mate) throws Exception {
        bottomBar(mate, 3).performClick();
        // Waits until the icon is the full heart before opening the menu, so the favourite is
        // recorded by the time the dialog lists favourites.
        assertTrue(waitUntil(() -> icon(mate, 3) == live.aha.n.voicemate.R.drawable.voice_mate_favourite_full));
        // Clicks the options menu item whose id is 1, which opens the favourites dialog under the
        // tag checked below.
        shadowOf(mate).clickMenuItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment favourites = (DialogFragment) mate.getSupportFragmentManager().findFragmentByTag("vmfavdlg");
        assertNotNull(favourites);
        // requireView throws if the dialog has no view yet, which fails the test early.
        View list = favourites.requireView();
        assertTrue(text(list), waitUntil(() -> shows(list, "means a lot")));
        return list;
    }

    @Test
    public void favouriteReplyIsInTheFavourites() throws Exception {
        favourites(moodReply());
    }

    @Test
    public void favouritePlaysAndIsRemoved() throws Exception {
        VoiceMateActivity mate = moodReply();
        RecyclerView list = favourites(mate).findViewById(live.aha.n.voicemate.R.id.list_hotlist);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Taps the row's text and then its play button on the first listed favourite.
        row.findViewById(android.R.id.text1).performClick();
        row.findViewById(android.R.id.button1).performClick();
        // The play button's drawable turning into an AnimationDrawable is the sign that this
        // favourite is playing.
        assertTrue(waitUntil(() -> ((android.widget.ImageView) row.findViewById(android.R.id.button1)).getDrawable()
                instanceof android.graphics.drawable.AnimationDrawable));
        // button2 removes the favourite. The wait needs both an empty list and a bottom-bar heart
        // that is no longer full.
        row.findViewById(android.R.id.button2).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 0
                && icon(mate, 3) != live.aha.n.voicemate.R.drawable.voice_mate_favourite_full));
    }

    private static int icon(VoiceMateActivity mate, int index) {
        // The bar child is cast to ImageView, so each index passed here must point to an image,
        // not a text view.
        return shadowOf(((android.widget.ImageView) bottomBar(mate, index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseAndReplay() throws Exception {
        VoiceMateActivity mate = moodReply();
        // The reply plays by itself to its end: the button offers a replay.
        assertTrue(waitUntil(() -> icon(mate, 0) == live.aha.n.voicemate.R.drawable.voice_mate_replay));
        bottomBar(mate, 0).performClick();
        assertTrue(waitUntil(() -> icon(mate, 0) == live.aha.n.voicemate.R.drawable.voice_mate_pause));
        bottomBar(mate, 0).performClick();
        assertTrue(waitUntil(() -> icon(mate, 0) == live.aha.n.voicemate.R.drawable.voice_mate_play));
        bottomBar(mate, 0).performClick();
        assertTrue(waitUntil(() -> icon(mate, 0) == live.aha.n.voicemate.R.drawable.voice_mate_pause));
    }

    @Test
    public void speedSliderSetsTheVoiceSpeed() throws Exception {
        VoiceMateActivity mate = moodReply();
        bottomBar(mate, 2).performClick();
        View slider = mate.findViewById(live.aha.n.voicemate.R.id.seekbar);
        // The touch coordinates come from the slider's width, so it must be visible and laid out.
        // With a width of 0 the touch would land at the left end.
        assertTrue(waitUntil(() -> slider.getVisibility() == View.VISIBLE && slider.getWidth() > 0));
        // A touch at the slider's right end picks the last step, 2x.
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP arrive at the same time and place: x at the full width, y at mid-height.
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, slider.getWidth(), slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, slider.getWidth(), slider.getHeight() / 2f, 0));
        // The speed is read back for the voice of the current state, which is kept in the pair's
        // second value.
        int voice = VoiceMateHelper.stateLiveData.getValue().second.voiceId;
        org.junit.Assert.assertEquals(2f, VoiceMateHelper.getSpeed(mate, voice), 0.01f);
    }

    @Test
    public void savesTheReplyToMusic() throws Exception {
        VoiceMateActivity mate = moodReply();
        bottomBar(mate, 4).performClick();
        // A one-element array lets the lambda store the intent it found for use after the wait.
        android.content.Intent[] next = {null};
        assertTrue(waitUntil(() -> (next[0] = shadowOf(mate).getNextStartedActivity()) != null));
        org.junit.Assert.assertEquals("android.intent.action.RINGTONE_PICKER", next[0].getAction());
        // The mp3 went into the Music folder through MediaStore, and is no longer pending.
        org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(mate.getContentResolver());
        // get() throws if no insert was made into external audio, so a missing save fails here.
        android.content.ContentValues saved = resolver.getInsertStatements().stream()
                .filter(i -> android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(i.getUri()))
                .findFirst().get().getContentValues();
        org.junit.Assert.assertEquals(android.os.Environment.DIRECTORY_MUSIC, saved.getAsString(android.provider.MediaStore.MediaColumns.RELATIVE_PATH));
        // Only the last update statement is checked. It must clear IS_PENDING to 0, which
        // publishes the file.
        org.junit.Assert.assertEquals(Integer.valueOf(0), resolver.getUpdateStatements().get(resolver.getUpdateStatements().size() - 1)
                .getContentValues().getAsInteger(android.provider.MediaStore.MediaColumns.IS_PENDING));
    }

    @Test
    public void sharesTheReply() throws Exception {
        VoiceMateActivity mate = moodReply();
        bottomBar(mate, 5).performClick();
        android.content.Intent[] next = {null};
        assertTrue(waitUntil(() -> (next[0] = shadowOf(mate).getNextStartedActivity()) != null));
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, and that inner intent
        // holds the audio stream.
        android.content.Intent send = next[0].getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
    }

    @Test
    public void dailyFreeLimitOpensTheVipDialog() throws Exception {
        VoiceMateActivity mate = moodReply();
        // The free replies of the day are used up.
        while (VoiceMateHelper.getDailyCount(mate, 1, 0) < VoiceMateHelper.fastLimit) {
            VoiceMateHelper.recordDailyCount(mate, 1, 0);
        }
        RecyclerView grid = mate.findViewById(android.R.id.list);
        // Taps the second mood, position 1, after the limit is reached.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(waitUntil(() -> mate.getSupportFragmentManager().findFragmentByTag("VipDlg") != null));
    }
}
