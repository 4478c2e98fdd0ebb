/*
 * Checks a fresh install: the application object is Tracking, the package manager yields a launch
 * intent for the package, and the main screen built from that intent starts FirstTimeLoginActivity
 * first. The class does not extend AppTestBase, so nothing signs in beforehand.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Tracking);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("live.aha.n");
        assertNotNull(launch);
        // Building from the launch intent starts the main screen as the launcher would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FirstTimeLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
