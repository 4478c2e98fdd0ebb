/*
 * Checks that a boot broadcast restores a server session, and that ChatDataHelper's writes land in
 * the app's content providers. The provider test runs as one account and walks buddies, chat
 * messages with their status row, the chat list, contacts and the BlockPad provider in that order.
 * It ends by switching to another account, where none of the data may be visible. count queries
 * any provider URI with selection arguments and closes the cursor.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.effect.ItemSnapshot;
import app.effect.UserProfile;
import app.provider.StatusProvider;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;

import live.aha.AppTestBase;
import live.aha.ui.TrackingInstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot logs in again; the providers through the app's own helpers. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersBootTest extends AppTestBase {

    @Test
    public void bootLogsInAgain() throws Exception {
        signIn();
        // Kept so the new session can be shown to differ from it.
        String before = BaseRequest.sSessionId;
        // A process started at boot has no session yet.
        BaseRequest.setSessionId(null);
        // A boot broadcast sent only to the app's own package must bring back a session id.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null));
        // A different id shows a new login happened, not the old value restored.
        assertNotEquals(before, BaseRequest.sSessionId);
    }

    private static int count(Uri uri, String where, String... args) {
        try (Cursor c = app().getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void providersStoreWhatTheAppKeeps() {
        TrackingInstant.switchAccount(app(), "333");
        ContentResolver cr = app().getContentResolver();
        UserProfile bea = new UserProfile("20000501", "Bea", 1);
        // Buddies: saved, read back, saved again with a new name.
        ChatDataHelper.saveUser(cr, bea);
        bea.setDisplayName("Beatrix");
        ChatDataHelper.saveUser(cr, bea);
        assertEquals("Beatrix", ChatDataHelper.loadUser(cr, "20000501").getDisplayName());

        // Chat notes and the recent status they keep.
        assertTrue(ChatDataHelper.insertMessageIfAbsent(10L, cr, "20000501", "hi", (short) 0));
        assertFalse(ChatDataHelper.insertMessageIfAbsent(10L, cr, "20000501", "hi", (short) 0));
        // Changes the text of the time-10 message; the chat provider keeps the text in column tm.
        ChatDataHelper.updateContent(10L, cr, "20000501", "salut");
        assertEquals(1, count(app.provider.ChatProvider2.CONTENT_URI, "tm=?", "salut"));
        // The status provider keeps one row for the user whose created value is the message's
        // time.
        assertEquals(1, count(StatusProvider.CONTENT_URI, "_id=? AND created=10", "20000501"));
        // Removes the chat's messages and its status row together.
        ChatDataHelper.deleteMessages(app(), "20000501");
        assertEquals(0, count(app.provider.ChatProvider2.CONTENT_URI, "tm=?", "salut"));
        assertEquals(0, count(StatusProvider.CONTENT_URI, "_id=?", "20000501"));

        // The chat list (phonebook) and the match history.
        ChatDataHelper.saveSessionRecord(app(), bea, 1, 1000L);
        ChatDataHelper.saveSessionRecord(app(), bea, -1, 2000L);
        assertEquals(1, count(app.provider.ChatListProvider.CONTENT_URI, "_id=? AND lu=2000", "20000501"));
        ChatDataHelper.deleteRecord(app(), "20000501");
        assertFalse(ChatDataHelper.hasRecord(app(), "20000501"));
        // Inserting a message from a snapshot makes the user count as a contact.
        ChatDataHelper.insertMessage(cr, new ItemSnapshot(bea, 1));
        assertTrue(ChatDataHelper.hasContact(cr, "20000501"));

        // Blocks, which nothing but the provider reads.
        Uri blocks = Uri.parse("content://live.aha.nprovider.BlockPad/notes");
        ContentValues row = new ContentValues();
        // _id is stored as a number, yet the query below matches it with the string argument
        // "20000501".
        row.put("_id", 20000501L);
        row.put("created", 5L);
        cr.insert(blocks, row);
        assertEquals(1, count(blocks, "_id=?", "20000501"));
        assertEquals(1, cr.delete(blocks, "_id=?", new String[]{"20000501"}));

        // Another account sees none of it.
        TrackingInstant.switchAccount(app(), "444");
        assertFalse(ChatDataHelper.hasContact(cr, "20000501"));
        assertEquals(null, ChatDataHelper.loadUser(cr, "20000501"));
    }
}
