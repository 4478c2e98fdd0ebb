/*
 * Follows a first sign-in through the Facebook button and then a later start. The main screen,
 * with no session id, starts the sign-in screen; that intent builds the screen, the click runs the
 * login, and waitFor drives the main looper until the screen finishes with RESULT_OK and a session
 * id set. Clearing the id and building the main screen again checks that the stored account is
 * reused.
 */
package live.aha.ui;

import live.aha.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrabex.chatroulette.request.BaseRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign-in from the app's start, through the sign-in screen and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {
    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, so about 5 seconds at most;
     * on timeout it returns quietly and the caller's isFinishing assertion fails.
     */
    private static void waitFor(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void facebookSignInLogsInAndReturnsToMain() throws Exception {
        // With the session id cleared the main screen treats the user as signed out and asks for
        // sign-in.
        BaseRequest.setSessionId(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        ActivityController<FirstTimeLoginActivity> screen =
                Robolectric.buildActivity(FirstTimeLoginActivity.class, signIn).setup();
        screen.get().findViewById(R.id.bt_login_facebook).performClick();
        waitFor(screen.get());
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(BaseRequest.sSessionId != null);

        // The next start logs in again from the stored account and shows the main screen.
        BaseRequest.setSessionId(null);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No started activity means the second start did not ask for the sign-in screen again.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertTrue(again.findViewById(R.id.vp) != null);
    }
}
