/*
 * Tests the account settings screen. open signs in, opens the general settings, taps the account
 * entry and builds the account activity from the intent it started for a result. That activity
 * goes into the account field, and open returns its preference fragment. yes confirms whatever
 * alert dialog was shown last, so each step must show its dialog before yes is called. The tests
 * cover deleting the account with a reason and then cancelling, an empty reason, clearing all data
 * after a message from another user arrives, and logging out.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.provider.ChatProvider2;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.MessageRequest;

import live.aha.AppTestBase;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings: delete the account with a reason, cancel the pending delete, clear all data, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends AppTestBase {

    /**
     * Set by open(), so every test must call open() before it reads this field.
     */
    private SettingsAccountNewActivity account;

    private PreferenceFragmentCompat open() throws Exception {
        signIn();
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content))
                .findPreference("pre_account").performClick();
        account = Robolectric.buildActivity(SettingsAccountNewActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        // Lets the account screen's preference fragment attach before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) account.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void yes() {
        // Acts on the most recently shown alert dialog, then runs posted main-thread work so that
        // dialog's effects take place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Yes to "delete account", the first reason in the list; returns the reason dialog. */
    private static AlertDialog reasonDialog(Preference delete) {
        delete.performClick();
        yes();
        // The reason list is an appcompat dialog, so it is fetched as the latest dialog of any
        // kind.
        androidx.appcompat.app.AlertDialog reasons = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list item 0 with no view and id 0.
        reasons.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reason is picked, the latest alert dialog is the one holding the reason text
        // field.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deleteWithReasonThenCancel() throws Exception {
        Preference delete = open().findPreference("pre_delete_account");
        assertEquals(account.getString(R.string.delete_account), delete.getTitle());
        AlertDialog reason = reasonDialog(delete);
        ((EditText) reason.findViewById(R.id.et)).setText("too busy");
        yes();
        // The title is a CharSequence, so contentEquals compares it with the string.
        assertTrue(waitUntil(() -> account.getString(R.string.delete_account_cancel).contentEquals(delete.getTitle())));
        assertEquals(account.getString(R.string.delete_account_done), ShadowToast.getTextOfLatestToast());

        // The entry now cancels the pending delete.
        delete.performClick();
        assertTrue(waitUntil(() -> account.getString(R.string.delete_account).contentEquals(delete.getTitle())));
        assertEquals(account.getString(R.string.delete_account_request_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyReasonSendsNothing() throws Exception {
        Preference delete = open().findPreference("pre_delete_account");
        // The reason field is left empty before confirming.
        reasonDialog(delete);
        yes();
        assertEquals(account.getString(R.string.error_empty_reason), ShadowToast.getTextOfLatestToast());
        // The title is unchanged, so no delete request took effect.
        assertEquals(account.getString(R.string.delete_account), delete.getTitle());
    }

    @Test
    public void clearAllDataDeletesMessages() throws Exception {
        PreferenceFragmentCompat f = open();
        // Takes this user's id first, so the other user's message can be addressed to it.
        String mine = me();
        asOther("fb-erin", "Erin", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hi from erin", null, 7L).getJSONResult()));
        // Waits until the message is stored in the chat provider; otherwise the clear below would
        // prove nothing.
        assertTrue(waitUntil(() -> count() > 0));
        f.findPreference("pre_clear_all_data").performClick();
        yes();
        assertTrue(waitUntil(() -> account.getString(R.string.history_cleared).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, count());
        // The account screen reports 168 to its caller after clearing.
        assertEquals(168, shadowOf(account).getResultCode());
    }

    @Test
    public void logoutClosesWithResultOne() throws Exception {
        open().findPreference("pre_logout").performClick();
        yes();
        assertTrue(waitUntil(account::isFinishing));
        assertEquals(1, shadowOf(account).getResultCode());
        // Logging out clears the shared session id.
        assertNull(BaseRequest.sSessionId);
    }

    private static int count() {
        try (Cursor c = app().getContentResolver().query(ChatProvider2.CONTENT_URI, null, null, null, null)) {
            // A null cursor counts as 0 rows; try-with-resources closes any cursor that was
            // returned.
            return c == null ? 0 : c.getCount();
        }
    }
}
