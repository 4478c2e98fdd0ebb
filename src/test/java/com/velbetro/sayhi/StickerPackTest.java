/*
 * Drives the sticker-pack screens under Robolectric. openPack signs in, waits for the store list
 * to fill, clicks one pack row and builds the grid activity from the intent that click started for
 * a result. cellAction then opens the first cell's menu and clicks one of its four entries. The
 * tests check the result of each entry (a toast for save, a chooser for share, a dialog for view),
 * and two tests start AnimShowActivity directly with a stamp name. Each test passes its own pack
 * index, from 4 to 7.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import live.aha.AppTestBase;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sticker packs: the store list, a pack downloaded with progress, its grid, saved or shared as a GIF. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackTest extends AppTestBase {

    /**
     * Runs before every test so that static state left by the previous test in the same process is
     * reset through PerTestApp; a reflective failure there fails the test.
     */
    @org.junit.Before
    public void freshStatics() throws ReflectiveOperationException {
        PerTestApp.reset();
    }

    /**
     * Loads the store's pack at index and opens its grid; returns the grid screen once it has
     * cells. (Loaded packs stay cached for the process, so each test loads another.)
     */
    private static AnimListActivity openPack(int index) throws Exception {
        // The store needs a signed-in session, and sign-in can start screens of its own, which the
        // loop below discards.
        signIn();
        ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class).setup().get();
        RecyclerView packs = explore.findViewById(android.R.id.list);
        // The list may fill after setup, so the row must exist before it is clicked; index 4 needs
        // at least five laid-out children.
        assertTrue(waitUntil(() -> packs.getChildCount() > index));
        // Empties the queue of intents started for a result, so that the next one read is the grid
        // the click opens.
        while (shadowOf(explore).getNextStartedActivityForResult() != null) {
            // screens the sign-in started
        }
        packs.getChildAt(index).performClick();
        // Peeks without consuming, so the next line can still take the same intent.
        assertTrue(waitUntil(() -> shadowOf(explore).peekNextStartedActivityForResult() != null));
        Intent grid = shadowOf(explore).getNextStartedActivityForResult().intent;
        assertEquals(AnimListActivity.class.getName(), grid.getComponent().getClassName());
        AnimListActivity list = Robolectric.buildActivity(AnimListActivity.class, grid).setup().get();
        RecyclerView cells = list.findViewById(R.id.rv_anim);
        // More than two cells shows the pack's content arrived; the tests only use the first cell.
        assertTrue(waitUntil(() -> cells.getChildCount() > 2));
        // Leaves the activity's started-intent queue empty, so shareing tests read only what a
        // cell action starts.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // screens started before
        }
        return list;
    }

    /** Taps the first cell and picks item which of its menu (send, view, save, share). */
    private static void cellAction(AnimListActivity list, int which) {
        RecyclerView cells = list.findViewById(R.id.rv_anim);
        cells.getChildAt(0).performClick();
        // The cell click shows an AlertDialog; taking the latest dialog assumes nothing else
        // opened one since the click.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index which is zero-based against these four items: 1 is view, 2 is save, 3 is
        // share.
        assertEquals(4, menu.getAdapter().getCount());
        shadowOf(menu).performItemClick(which);
    }

    @Test
    public void packFromTheStoreIsSavedAsAGif() throws Exception {
        AnimListActivity list = openPack(4);
        cellAction(list, 2);
        String saved = list.getString(R.string.saved);
        // On failure the message shows the toast actually seen, or "null" if none.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void stampIsSharedAsAGif() throws Exception {
        AnimListActivity list = openPack(5);
        cellAction(list, 3);
        assertTrue(waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        // Share goes through a chooser, which wraps the real share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void viewShowsTheStamp() throws Exception {
        AnimListActivity list = openPack(6);
        cellAction(list, 1);
        Dialog view = ShadowDialog.getLatestDialog();
        assertTrue(view.isShowing());
        // The view entry must show a plain Dialog, so an AlertDialog here would mean the menu was
        // still the latest dialog.
        assertTrue(!(view instanceof AlertDialog));
    }

    @Test
    public void animShowPlaysAStampOfADownloadedPack() throws Exception {
        AnimListActivity list = openPack(7);
        // The extra holds a dotted name; the key is the part after the last dot, so for example
        // "a.b.p7" gives "p7".
        String pkg = list.getIntent().getStringExtra("live.aha.dt");
        String key = pkg.substring(pkg.lastIndexOf('.') + 1);
        AnimShowActivity show = Robolectric.buildActivity(AnimShowActivity.class,
                new Intent(list, AnimShowActivity.class).putExtra(Intent.EXTRA_TEMPLATE, key + "_" + key + "_1")).setup().get();
        android.widget.ImageView view = show.findViewById(R.id.iv_anim_show);
        // A playing stamp appears as an AnimationDrawable background; the screen then finishes by
        // itself.
        assertTrue(waitUntil(() -> view.getBackground() instanceof android.graphics.drawable.AnimationDrawable));
        assertTrue(waitUntil(show::isFinishing));
    }

    @Test
    public void animShowClosesOnAnUnknownStamp() throws Exception {
        signIn();
        AnimShowActivity show = Robolectric.buildActivity(AnimShowActivity.class,
                new Intent(app(), AnimShowActivity.class).putExtra(Intent.EXTRA_TEMPLATE, "nosuch_nosuch_1")).setup().get();
        // With no pack behind the name, the screen only has to finish.
        assertTrue(waitUntil(show::isFinishing));
    }
}
