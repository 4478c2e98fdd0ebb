/*
 * Tests the rate prompt by editing the prompt's own SharedPreferences keys between starts of
 * MainActivity. The keys hold the first-use date, the reminder date and the use count. tenthStart
 * sets up four days of use and nine starts, so the next login makes the count ten and shows the
 * prompt. One test follows the rate button to the store link. Another declines and follows the
 * notes screen through sending and listing a note, then checks that no later prompt appears. A
 * third checks that no prompt appears below ten uses.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.RateListActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rate-the-app prompt after a login from the main screen, and the screen its other button opens. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends AppTestBase {

    /**
     * The prompt's keys live in the preferences file named after the package, opened in private
     * mode (0).
     */
    private static SharedPreferences rater() {
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    /**
     * Returns the first recorded dialog that is still showing and contains the prompt's title, or
     * null if there is none.
     */
    private static Dialog prompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.appirater_title) != null) {
                return d;
            }
        }
        return null;
    }

    /** Used for four days, nine starts so far: the next start (its login) is the tenth and asks. */
    private static MainActivity tenthStart() throws Exception {
        signIn();
        // The main screen's login checks the prompt once.
        assertTrue(waitUntil(() -> rater().getInt("APPIRATER_USE_COUNT", 0) == 1));
        // 4 * 86_400_000 ms is four days. The reminder date is cleared to -1, and a count of 9
        // makes the next start's login the tenth.
        rater().edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 4 * 86_400_000L)
                .putLong("APPIRATER_REMINDER_REQUEST_DATE", -1).putInt("APPIRATER_USE_COUNT", 9).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> prompt() != null));
        return main;
    }

    @Test
    public void rateButtonOpensTheStoreListing() throws Exception {
        MainActivity main = tenthStart();
        prompt().findViewById(R.id.appirater_rate_button).performClick();
        assertEquals("market://details?id=" + app().getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(rater().getBoolean("APPIRATER_RATED_CURRENT_VERSION", false));
        // Rating also closes the prompt, so no showing dialog carries its title.
        assertTrue(prompt() == null);
    }

    @Test
    public void promptAfterThreeDaysAndTenUsesOpensTheNotesScreen() throws Exception {
        MainActivity main = tenthStart();

        prompt().findViewById(R.id.appirater_cancel_button).performClick();
        assertTrue(rater().getBoolean("APPIRATER_DECLINED_TO_RATE", false));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The cancel button opens the notes screen with 3 under "live.aha.dt". The same intent is
        // reused below to open it again.
        assertEquals(3, open.getIntExtra("live.aha.dt", 0));
        RateListActivity notes = Robolectric.buildActivity(RateListActivity.class, open).setup().get();

        ((EditText) notes.findViewById(R.id.et)).setText("more filters please");
        notes.findViewById(android.R.id.button1).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does. Only the
        // start of its text is checked, because more may follow the note.
        Intent mail = shadowOf(notes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("more filters please"));

        // The note is kept: the screen opened again lists it.
        RateListActivity again = Robolectric.buildActivity(RateListActivity.class, open).setup().get();
        RecyclerView list = again.findViewById(android.R.id.list);
        assertTrue(waitUntil(() -> shows(list, "more filters please")));

        // Declined: later starts don't ask again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> rater().getInt("APPIRATER_USE_COUNT", 0) > 10);
        assertFalse(prompt() != null);
    }

    @Test
    public void noPromptBeforeTenUses() throws Exception {
        signIn();
        // The main screen's login checks the prompt once.
        assertTrue(waitUntil(() -> rater().getInt("APPIRATER_USE_COUNT", 0) == 1));
        // Four days have passed but the count is set to 5, so this start's login makes it 6. That
        // is still under ten, so no prompt.
        rater().edit().putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 4 * 86_400_000L)
                .putInt("APPIRATER_USE_COUNT", 5).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(() -> rater().getInt("APPIRATER_USE_COUNT", 0) == 6));
        assertFalse(prompt() != null);
    }
}
