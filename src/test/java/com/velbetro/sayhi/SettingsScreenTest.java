/*
 * Drives the settings screen reached from my profile's settings menu item and checks what each
 * preference does. It covers saved switches, the ringtone picker and its result, the per-account
 * blur choice, clearing the message store, the screens and mail the entries open, the silent
 * period summary, and the country code reaching the server profile. Each test calls open() first,
 * which signs in, builds the profile screen, picks its settings item and keeps the started
 * activity in the settings field. Server-side effects are read as another account through asOther,
 * polled with waitUntil.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.chat.UserPrefs;
import app.provider.ChatProvider2;

import com.google.firebase.messaging.RemoteMessage;
import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.MessageRequest;
import com.velbetro.sayhi.profile.MyProfileActivity;

import java.util.function.IntConsumer;

import live.aha.AppTestBase;
import live.aha.ui.AHAFirebaseMessagingService;
import live.aha.ui.AboutActivity;
import live.aha.ui.BlockListActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: each preference does its handler's work. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends AppTestBase {

    /**
     * Set by open(). Started intents, results, dialogs and strings are all read from it, so open()
     * must run before any test uses it.
     */
    private SettingsNewActivity settings;

    /** Signs in, opens my profile from the main screen's route and its settings menu item. */
    private PreferenceFragmentCompat open() throws Exception {
        // Signing in comes before building any screen, so the profile and settings screens start
        // with an account in place.
        signIn();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        settings = next(profile, SettingsNewActivity.class);
        // The fragment is looked up in the R.id.content container. Casting null passes, so a
        // missing fragment only shows later as a NullPointerException.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Robolectric keeps the last dialog shown. This cast holds only for dialogs built with the
     * AppCompat AlertDialog, as the blur and clear-history dialogs are.
     */
    private static androidx.appcompat.app.AlertDialog latestDialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Counts every row of the chat provider by a query with no projection or selection. A null
     * cursor counts as zero, and try-with-resources closes the cursor once it has been counted.
     */
    private static int messageCount() {
        try (Cursor c = app().getContentResolver().query(ChatProvider2.CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void switchesSaveNotificationsAndKeyboard() throws Exception {
        PreferenceFragmentCompat f = open();
        // Notifications start on for a freshly signed-in account, so one click on pre_notify must
        // turn them off.
        assertTrue(UserPrefs.isNotificationsOn(app()));
        f.findPreference("pre_notify").performClick();
        assertFalse(UserPrefs.isNotificationsOn(app()));
        f.findPreference("pre_hide_keyboard").performClick();
        // The keyboard entry's click is checked only through the session flag turning true.
        assertTrue(UserPrefs.isSessionActive());
        // From Android 8 the vibration belongs to the notification channel: the entry is hidden.
        assertFalse(f.findPreference("pre_vibrate").isVisible());
    }

    @Test
    public void soundEntriesOpenTheRingtonePicker() throws Exception {
        PreferenceFragmentCompat f = open();
        f.findPreference("pre_sound_new").performClick();
        // The picker is started for a result, so it appears in the for-result list and not in
        // getNextStartedActivity.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        // The picker is handed the currently saved sound as the existing one, so it opens with
        // that choice marked.
        assertEquals(SettingsNewActivity.getNotificationSound(settings),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // The call ringtone: the picked sound's title becomes the entry's summary.
        Preference solo = f.findPreference("solo_sound");
        solo.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult call = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.TYPE_RINGTONE, call.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult feeds the result back through the activity's result handling. Only a
        // non-null summary is checked afterwards, not its text.
        shadowOf(settings).receiveResult(call.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertTrue(solo.getSummary() != null);
    }

    @Test
    public void blurModeChoiceIsSavedPerAccount() throws Exception {
        PreferenceFragmentCompat f = open();
        Preference blur = f.findPreference("pre_blur_aha");
        blur.performClick();
        android.widget.ListView items = latestDialog().getListView();
        // performItemClick(view, position, id) picks the third row (position 2). The test then
        // expects 2 stored under "v2blur" plus the account's number, where 1 is the default read
        // when nothing is saved.
        items.performItemClick(null, 2, 2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app())
                .getInt("v2blur" + UserPrefs.getHiNo(app()), 1));
        // Position 2 must also switch the entry's summary to the remove_blur_mode text.
        assertEquals(settings.getString(R.string.remove_blur_mode), blur.getSummary());
    }

    @Test
    public void clearHistoryDeletesMessages() throws Exception {
        PreferenceFragmentCompat f = open();
        String mine = me();
        // Dora's account sends one message to me, so the provider has at least one row before the
        // clear. The wait covers the time it takes to arrive.
        asOther("fb-dora", "Dora", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hi from dora", null, 7L).getJSONResult()));
        assertTrue(waitUntil(() -> messageCount() > 0));

        f.findPreference("pre_clear_history").performClick();
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued on the main thread finish, so the deletion,
        // toast and result code are in place before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, messageCount());
        assertEquals(settings.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(168, shadowOf(settings).getResultCode());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        PreferenceFragmentCompat f = open();
        f.findPreference("pre_block_list").performClick();
        assertEquals(BlockListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        f.findPreference("pre_about").performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The account entry is started for a result while the block list and about entries are
        // plain starts, so each is read from the matching Robolectric list.
        f.findPreference("pre_account").performClick();
        assertEquals(SettingsAccountNewActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Feedback: a mail to support, through the chooser.
        f.findPreference("pre_feedback").performClick();
        // Feedback goes through a chooser, so the mail intent is the chooser's EXTRA_INTENT and
        // not the started intent itself.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the first recipient is compared with the support_email string.
        assertEquals(settings.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Suggestions & Feedback: "));
    }

    @Test
    public void silentPeriodEntryShowsTheSavedHours() throws Exception {
        PreferenceFragmentCompat f = open();
        Preference entry = f.findPreference("pre_silent_period");
        entry.performClick();
        // The silent period screen is started for a result. Its intent is reused below as the key
        // for handing that result back.
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        com.velbetro.sayhi.profile.SilentPeriodActivity screen =
                Robolectric.buildActivity(com.velbetro.sayhi.profile.SilentPeriodActivity.class, open).setup().get();
        ((android.widget.CheckBox) screen.findViewById(R.id.cb_enable_silent_period)).setChecked(true);
        ((android.widget.TimePicker) screen.findViewById(R.id.picker_start)).setHour(22);
        ((android.widget.TimePicker) screen.findViewById(R.id.picker_start)).setMinute(0);
        ((android.widget.TimePicker) screen.findViewById(R.id.picker_end)).setHour(6);
        ((android.widget.TimePicker) screen.findViewById(R.id.picker_end)).setMinute(15);
        // The back key, not a save button, makes the screen set its result. The result code and
        // intent are then copied into settings by hand.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(settings).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // 22:00 to 06:15 is shown zero-padded with a spaced dash, and an end earlier than the
        // start is accepted.
        assertEquals("22:00 - 06:15", entry.getSummary());
    }

    @Test
    public void countryCodeGoesToTheProfile() throws Exception {
        open();
        String mine = me();
        // The country-code dialog (id 2) has no entry in the list; it is shown by its id.
        settings.showDialog(2);
        // The country list is a framework AlertDialog, so it is read with getLatestAlertDialog
        // rather than through latestDialog's AppCompat cast.
        android.app.AlertDialog codes = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The test expects row 7 to save the code DE, and polls the profile as another account
        // until its JSON holds "c":"DE".
        shadowOf(codes).clickOnItem(7);
        // String.valueOf turns a null profile into "null", so a failed fetch just keeps the wait
        // going.
        assertTrue(waitUntil(() -> String.valueOf(profileOf(mine)).contains("\"c\":\"DE\"")));
    }

    /** My profile's JSON as another account fetches it, or null. */
    private static String profileOf(String mine) {
        // A one-slot array lets the callback lambda hand its value out. It stays null if the
        // callback never runs or reports a nonzero code.
        String[] seen = new String[1];
        try {
            // Hank's account fetches my profile. Only code 0 keeps the raw JSON, and any other
            // code stores null.
            asOther("fb-hank", "Hank", login -> app.chat.action.ProfileRequest.fetchProfile(app(),
                    (code, p) -> seen[0] = code == 0 ? ((app.effect.UserProfile2) p).rawJson : null,
                    mine));
        } catch (Exception e) {
            // Checked failures are wrapped so this method can be called inside waitUntil lambdas.
            throw new AssertionError(e);
        }
        return seen[0];
    }

    /**
     * Codes picked offline, then GB picked online; a push then makes the app sign in again. That
     * sign-in sent the last offline pick back over GB.
     */
    @Test
    public void lastCountryCodeOutlivesTheNextSignIn() throws Exception {
        open();
        String mine = me();
        // pick shows the country dialog by its id and taps one row. Every pick below goes through
        // it.
        IntConsumer pick = item -> {
            settings.showDialog(2);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        };
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline picks.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the picks of rows 8 and 9 are made offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // FR, then ES: a code equal to the profile's (a failed run's leftover) is not sent.
        pick.accept(8);
        pick.accept(9);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, row 1 is picked, and the test expects it to reach the server as GB.
        pick.accept(1);
        assertTrue(waitUntil(() -> String.valueOf(profileOf(mine)).contains("\"c\":\"GB\"")));
        // The session id before the push. A different, non-null id after it shows the app signed
        // in again.
        String session = BaseRequest.sSessionId;
        Bundle push = new Bundle();
        push.putString("e", "np");
        // Robolectric creates the messaging service, and the push is handed to onMessageReceived
        // directly with "e" set to "np".
        Robolectric.setupService(AHAFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null && !BaseRequest.sSessionId.equals(session)));
        String profile = profileOf(mine);
        // After the new sign-in the profile must still say GB, the last pick, rather than an
        // offline one. The fetched profile text is the failure message.
        assertTrue(profile, String.valueOf(profile).contains("\"c\":\"GB\""));
    }
}
