/*
 * Exercises the sign-in screen that the main screen starts for a user with no session. Each test
 * first reaches that screen through signInScreen and then checks one path: the terms link opening
 * a web page whose action bar carries the terms string, the Google button on a device where Play
 * services reports itself unavailable, and the Instant variant built straight from an explicit
 * intent.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen: terms link, Google without Play services, the Instant variant. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest extends AppTestBase {

    /**
     * Building the main screen with no session makes it start FirstTimeLoginActivity, and the
     * sign-in screen is taken from that started activity.
     */
    private static FirstTimeLoginActivity signInScreen() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        return next(first, FirstTimeLoginActivity.class);
    }

    @Test
    public void termsLinkOpensPrivacyPage() throws Exception {
        FirstTimeLoginActivity screen = signInScreen();
        screen.findViewById(R.id.tv_terms).performClick();
        SafetyTipsActivity tips = next(screen, SafetyTipsActivity.class);
        WebView page = tips.findViewById(R.id.webview);
        // startsWith rather than equals, so anything the app appends after the page path still
        // passes.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://privacy.example/privacy_policy.html"));
        assertEquals(tips.getString(R.string.sign_up_term_button), tips.getSupportActionBar().getTitle());
    }

    @Test
    public void googleWithoutPlayServicesShowsError() throws Exception {
        FirstTimeLoginActivity screen = signInScreen();
        // The code is read first so the test knows which error the app should report; Robolectric
        // has no Play services package, so it must be nonzero, or the rest of the test would check
        // nothing.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(screen);
        assertTrue(code != 0);
        screen.findViewById(R.id.bt_login_google).performClick();
        // Running the posted main-thread work lets any toast or dialog from the click exist before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Either outcome passes: a toast carrying the library's error text for that code, or a
        // dialog that is showing; the message prints both so a failure shows what actually
        // appeared.
        assertTrue("toast " + toast + " dialog " + dialog,
                GoogleApiAvailability.getInstance().getErrorString(code).equals(toast)
                        || (dialog != null && dialog.isShowing()));
        // Sign-in cannot go on, so no further screen may start.
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }

    @Test
    public void instantVariantStartsFromItsIntent() throws Exception {
        Intent intent = new Intent().setClassName(app(), FirstTimeLoginActivityInstant.class.getName());
        // Resolving the intent first proves the manifest declares the variant, so the test covers
        // a screen the system could start and not only a class.
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        FirstTimeLoginActivityInstant screen =
                Robolectric.buildActivity(FirstTimeLoginActivityInstant.class, intent).setup().get();
        // The visible logo animation view shows the variant's layout was inflated and set up.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logo_anim_view).getVisibility());
    }
}
