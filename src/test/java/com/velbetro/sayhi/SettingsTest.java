/*
 * Checks two settings flows in Robolectric. The first is logging out from the settings fragment,
 * after which a fresh main screen sends the user to first-time sign-in. The second is the silent
 * period screen saving its checkbox and times so that a new instance of the screen reads them
 * back. Both tests sign in first and leave each step the way a user would, through a dialog button
 * or the back key.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.preference.PreferenceFragmentCompat;

import com.velbetro.sayhi.profile.SilentPeriodActivity;

import live.aha.AppTestBase;
import live.aha.ui.FirstTimeLoginActivity;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: log out, and the silent period. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void logoutEndsSessionAndNextStartShowsSignIn() throws Exception {
        signIn();
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        // The fragment is taken as the first one the manager holds, not looked up by container id.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .getFragments().get(0);
        fragment.findPreference("pre_logout").performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout finishes the activity only after some delay, so the test waits for
        // isFinishing before checking the result code of 1.
        assertTrue(waitUntil(settings::isFinishing));
        assertEquals(1, shadowOf(settings).getResultCode());

        // A new MainActivity with the session gone must start FirstTimeLoginActivity as its next
        // started intent.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(FirstTimeLoginActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void silentPeriodIsSavedAndReadBack() throws Exception {
        signIn();
        SilentPeriodActivity screen = Robolectric.buildActivity(SilentPeriodActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.cb_enable_silent_period)).setChecked(true);
        ((TimePicker) screen.findViewById(R.id.picker_start)).setHour(23);
        ((TimePicker) screen.findViewById(R.id.picker_end)).setHour(7);
        ((TimePicker) screen.findViewById(R.id.picker_end)).setMinute(30);
        // Back is what saves the choices. The start minute is left as the picker had it, so only
        // 23, 7 and 30 are checked on the new screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        SilentPeriodActivity again = Robolectric.buildActivity(SilentPeriodActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_enable_silent_period)).isChecked());
        assertEquals(23, ((TimePicker) again.findViewById(R.id.picker_start)).getHour());
        assertEquals(7, ((TimePicker) again.findViewById(R.id.picker_end)).getHour());
        assertEquals(30, ((TimePicker) again.findViewById(R.id.picker_end)).getMinute());
    }
}
