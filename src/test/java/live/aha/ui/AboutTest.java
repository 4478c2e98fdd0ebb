/*
 * Opens the about page from the settings screen, then presses each of its four buttons in turn and
 * checks what each one starts. The terms and help buttons both open the web-page activity, told
 * apart by the URL it loaded and its action bar title. Share must start a send intent carrying the
 * promotion text, and feedback must wrap a mail intent addressed to the support address. The test
 * never signs in; it needs only the server replacement that the base class starts for the class.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page from the settings: version, privacy and help pages, share, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsVersionPagesShareAndFeedback() throws Exception {
        // Settings is built directly instead of being reached from the main screen, so no session
        // is needed; the about entry is looked up by its preference key in the fragment held in
        // R.id.content.
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content))
                .findPreference("pre_about").performClick();
        // next asserts that the last started intent names AboutActivity, then builds that activity
        // with the same intent.
        AboutActivity about = next(settings, AboutActivity.class);
        // The name line must read the app name, a space and 1.0 exactly, so the version shown
        // under the test build is pinned here.
        assertEquals(about.getString(R.string.app_name_aha) + " 1.0",
                ((TextView) about.findViewById(R.id.tv_name)).getText().toString());

        about.findViewById(R.id.bt_terms).performClick();
        SafetyTipsActivity terms = next(about, SafetyTipsActivity.class);
        // Only the prefix up to lan= is checked, so any language value passes.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://www.app.example/privacy_policy.html?lan="));
        // The title, not the URL alone, tells that the terms page was opened with the terms
        // button's label.
        assertEquals(about.getString(R.string.sign_up_term_button), terms.getSupportActionBar().getTitle());

        about.findViewById(R.id.bt_help).performClick();
        SafetyTipsActivity help = next(about, SafetyTipsActivity.class);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://www.app.example/help.html?lan="));
        assertEquals(about.getString(R.string.plugin_sayhihelp), help.getSupportActionBar().getTitle());

        about.findViewById(R.id.bt_share).performClick();
        // getNextStartedActivity takes the intent off the queue, so each press is checked against
        // the intent that press started.
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(about.getString(R.string.promption_text_aha)));

        about.findViewById(R.id.bt_feedback).performClick();
        // The started intent only wraps the mail intent in EXTRA_INTENT; the support address must
        // be its first recipient.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
