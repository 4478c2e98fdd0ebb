package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.SessionManager;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** Google sign-in, start-up with a stored login, and logging out by double back. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestBase {

    /** A phone with Play services: the availability check passes (Robolectric has no Play services package). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return 0;
        }
    }

    /** A later start of the process: no session in memory, the stored account is still there. */
    private static void newProcess() {
        SessionManager.getInstance(app()).logout();
        BaseRequest.setSessionId(null);
        SessionManager.userId = "";
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void googleSignInLogsInAndReturnsToMain() throws Exception {
        newProcess();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        FirstTimeLoginActivity screen = next(first, FirstTimeLoginActivity.class);
        // Without the platform's credential service (Android 13 and older), Credential Manager asks Play services.
        ((ShadowContextImpl) Shadow.extract(screen.getBaseContext())).removeSystemService(Context.CREDENTIAL_SERVICE);
        screen.findViewById(R.id.bt_login_google).performClick();
        assertTrue(waitUntil(screen::isFinishing));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(BaseRequest.sSessionId);
        // Login type 4 (Google) is what the next start logs in with.
        assertEquals(4, app.chat.UserPrefs.getLastAgeRange(app()));
    }

    @Test
    public void storedLoginLogsInAgainWithoutSignInScreen() throws Exception {
        signIn();
        String id = me();
        newProcess();
        // A broadcast that wakes the app (here an update of the app) logs in from the stored account.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null && id.equals(me())));

        newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.vp));
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null));
    }

    @Test
    public void doubleBackEndsTheSession() throws Exception {
        MainActivity main = signIn();
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.press_again_to_quit),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertNull(BaseRequest.sSessionId);

        // The stored account stays: the next start logs in again without the sign-in screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null));
    }
}
