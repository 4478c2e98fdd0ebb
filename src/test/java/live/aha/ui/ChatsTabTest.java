/*
 * Robolectric tests drive the main screen's pager tabs against the stub server and check what they
 * show against the content providers. Another user sends a message through asOther, the
 * recent-chats list picks it up, and clicks, long clicks and edit-menu items are checked against
 * rows in ChatProvider2, StatusProvider and SnapshotProvider. tab switches the pager and waits for
 * a list to be shown, rows counts provider rows, and editMenu fires one item of the edit bar's
 * menu. The tests of this class share the signed-in account, so the chat test finds its row by
 * item id rather than by position.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.provider.ChatProvider2;
import app.provider.SnapshotProvider;
import app.provider.StatusProvider;

import com.melrabex.chatroulette.request.MessageRequest;
import com.velbetro.sayhi.ChatActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's chats tab (recent chats, edit mode) and history tab (grid, multi-select delete). */
@RunWith(RobolectricTestRunner.class)
public class ChatsTabTest extends AppTestBase {

    /**
     * Jumps the pager without smooth scrolling, then polls until the list with listId exists and
     * is shown; the one-element array lets the lambda hand the found view out to the return.
     */
    private static RecyclerView tab(MainActivity main, int page, int listId) throws Exception {
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        RecyclerView[] list = {null};
        // The lookup runs inside the wait because the page's view may not be attached yet right
        // after setCurrentItem.
        assertTrue(waitUntil(() -> (list[0] = main.findViewById(listId)) != null && list[0].isShown()));
        return list[0];
    }

    private static int rows(android.net.Uri uri, String where) {
        // try-with-resources closes the cursor; a null where counts every row of the table.
        try (Cursor c = app().getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private static void editMenu(MainActivity main, int item) {
        main.findViewById(R.id.bt_edit_more).performClick();
        // performIdentifierAction runs the item's handler directly, so the popup never needs to be
        // drawn.
        MainBottomController.getEditMenu(main.getController()).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void recentChatIsListedAndOpens() throws Exception {
        MainActivity main = signIn();
        String mine = me();
        String dora = asOther("fb-dora", "Dora", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hi from dora", null, 9L).getJSONResult()));
        // Page 1 of the pager holds the recent-chats list.
        RecyclerView list = tab(main, 1, R.id.list_recent);
        // (The poll may bring back chats of this class's earlier tests too.)
        long id = Long.parseLong(dora);
        // Rows are keyed by the peer's id parsed as a long, so the wait is for that exact chat's
        // view holder.
        assertTrue(waitUntil(() -> list.findViewHolderForItemId(id) != null));
        list.findViewHolderForItemId(id).itemView.performClick();
        // getNextStartedActivity takes the intent the row click started off the queue.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(dora, open.getStringExtra("live.aha.dt"));
    }

    @Test
    public void editModeMarksUnreadAndRemovesAll() throws Exception {
        MainActivity main = signIn();
        String mine = me();
        String ed = asOther("fb-ed", "Ed", login ->
                assertEquals(0, new MessageRequest(app(), mine, "hi from ed", null, 11L).getJSONResult()));
        RecyclerView list = tab(main, 1, R.id.list_recent);
        long id = Long.parseLong(ed);
        assertTrue(waitUntil(() -> list.findViewHolderForItemId(id) != null));
        // The last message of the chat is mine (sent, myself=1): marking unread clears that flag.
        ContentValues sent = new ContentValues();
        // The chat's rows in ChatProvider2 are keyed by the hash of the peer id, the same key the
        // count below queries.
        sent.put("title", ed.hashCode());
        sent.put("note", "my reply");
        sent.put("myself", 1);
        sent.put("created", System.currentTimeMillis());
        app().getContentResolver().insert(ChatProvider2.CONTENT_URI, sent);

        // A long click on the row enters edit mode, which shows the layout_edit bar.
        list.findViewHolderForItemId(id).itemView.performLongClick();
        View bar = main.findViewById(R.id.layout_edit);
        assertTrue(bar.isShown());
        editMenu(main, R.id.menu_mark_as_unread);
        // After mark-as-unread, no row of this chat still has a non-zero myself.
        assertEquals(0, rows(ChatProvider2.CONTENT_URI, "title=" + ed.hashCode() + " AND myself<>0"));

        // The first visible row is long-clicked before select-all, and removal is then checked to
        // empty the whole StatusProvider table, not just this chat.
        list.getChildAt(0).performLongClick();
        editMenu(main, R.id.menu_select_all);
        editMenu(main, R.id.menu_remove_selected);
        assertEquals(0, rows(StatusProvider.CONTENT_URI, null));
        // The list empties and the edit bar hides asynchronously, so both are awaited together.
        assertTrue(waitUntil(() -> list.getChildCount() == 0 && !bar.isShown()));
    }

    @Test
    public void historyGridDeletesTheSelectedMatch() throws Exception {
        MainActivity main = signIn();
        // A match that ends stores its partner's snapshot, as VideoChatViewHelper does.
        for (String id : new String[] {"20000051", "20000052"}) {
            com.velbetro.sayhi.ChatDataHelper.insertMessage(app().getContentResolver(),
                    new app.effect.ItemSnapshot(new app.effect.UserProfile(id, "", 1), 30));
        }
        // Page 0 of the pager holds the history grid.
        RecyclerView grid = tab(main, 0, R.id.list_history);
        assertTrue(waitUntil(() -> grid.getChildCount() == 2));
        // The long click selects only the first cell, so removal leaves one cell and one
        // SnapshotProvider row.
        grid.getChildAt(0).performLongClick();
        editMenu(main, R.id.menu_remove_selected);
        assertTrue(waitUntil(() -> grid.getChildCount() == 1));
        assertEquals(1, rows(SnapshotProvider.CONTENT_URI, null));
    }
}
