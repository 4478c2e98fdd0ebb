/*
 * Exercises the chat's smiley panel against the live store and message services. It covers loading
 * a stamp pack from the store screen, sending its stamps or a found GIF, word suggestions, the
 * recent tab, the store's sort screen, and how received stamp messages show. Each test signs in,
 * opens a chat with a peer account made by asOther, builds each started screen from its intent
 * with Robolectric, and hands results back with receiveResult. What reaches the peer is read with
 * PerTestApp.peerGets, which polls as that account. Statics outlive each test, so freshStatics
 * resets the shared view-model factory and some tests also clear the pack-loading maps.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.MessageRequest;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The smiley panel's stamps and GIFs: a pack from the store, its stamps, the recent tab, GIF search;
 * stamps received in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SmileyStampTest extends AppTestBase {

    /**
     * Runs before every test, so view models are made for this test's Application rather than a
     * previous one.
     */
    @org.junit.Before
    public void freshStatics() throws ReflectiveOperationException {
        PerTestApp.reset();
    }

    /**
     * Starts the chat the way ProfileNavigator does from a profile, then builds ChatActivity from
     * the intent the main screen started.
     */
    private static ChatActivity openChat(MainActivity main, String peerId) {
        ProfileNavigator.openChat(main, new app.effect.UserProfile(peerId, "", 1));
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    private static ChatActivity chatWithPanel(String peer) throws Exception {
        ChatActivity chat = openChat(signIn(), peer);
        // Clicking android.R.id.custom opens the smiley panel. The panel does not show at once,
        // hence the wait.
        chat.findViewById(android.R.id.custom).performClick();
        assertTrue(waitUntil(() -> chat.inputBar.inputHelper.isPanelShowing()));
        return chat;
    }

    /** Taps the tab at index (negative: from the end) of the panel's tab strip. */
    private static void tapTab(ChatActivity chat, int index) throws Exception {
        RecyclerView tabs = chat.findViewById(R.id.smiley_list);
        // A strip still taking new tabs (an earlier test's pack list) has rows without a position.
        assertTrue(waitUntil(() -> tabs.getChildCount() > 3 && !tabs.hasPendingAdapterUpdates()));
        // A negative index counts from the end: with five tabs, -1 gives child 4, the last tab.
        tabs.getChildAt(index < 0 ? tabs.getChildCount() + index : index).performClick();
    }

    /** The first cell of the pager's page of stamps (one page, fewer than ten cells) once it shows. */
    private static View firstStamp(ChatActivity chat) throws Exception {
        androidx.viewpager2.widget.ViewPager2 pager = chat.findViewById(R.id.pager);
        // ViewPager2's first child is its inner RecyclerView. Its child is a page, and the page's
        // children are the stamp cells.
        ViewGroup pages = (ViewGroup) pager.getChildAt(0);
        // The wait needs exactly one page holding between 1 and 9 cells before the first cell is
        // returned.
        assertTrue(waitUntil(() -> pager.getAdapter().getItemCount() == 1 && pages.getChildCount() == 1
                && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 0
                && ((ViewGroup) pages.getChildAt(0)).getChildCount() < 10));
        return ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
    }

    /**
     * The "+" tab opens the store; its pack at index is loaded and comes back as a new tab.
     * Returns the pack. (Loaded packs stay cached for the process, so each test loads others.)
     */
    private static String loadPackFromStore(ChatActivity chat, int index) throws Exception {
        tapTab(chat, -1);
        // The store is started for a result, so its intent comes from the for-result list and is
        // reused later as the key for receiveResult.
        Intent store = shadowOf(chat).getNextStartedActivityForResult().intent;
        ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class, store).setup().get();
        RecyclerView packs = explore.findViewById(android.R.id.list);
        // Waits until the store list shows more rows than index, so the row at index exists before
        // it is clicked.
        assertTrue(waitUntil(() -> packs.getChildCount() > index));
        packs.getChildAt(index).performClick();
        // The store finishes itself once the pack is loaded. The pack name then comes from its
        // result intent under live.aha.dt.
        assertTrue(waitUntil(explore::isFinishing));
        String pkg = shadowOf(explore).getResultIntent().getStringExtra("live.aha.dt");
        // The pack name doubles as the failure message, and it must carry the plugin package
        // prefix.
        assertTrue(pkg, pkg.startsWith("com.renlevik.plugin."));
        // The store's result is handed to the chat as its own result handling would receive it,
        // which adds the pack's tab.
        shadowOf(chat).receiveResult(store, Activity.RESULT_OK, shadowOf(explore).getResultIntent());
        return pkg;
    }

    @Test
    public void stampFromAPackLoadedInTheStoreIsSent() throws Exception {
        String peer = asOther("fb-stamps", "Stamps", null);
        ChatActivity chat = chatWithPanel(peer);
        String pkg = loadPackFromStore(chat, 1);
        firstStamp(chat).performClick();
        String key = pkg.substring(pkg.lastIndexOf('.') + 1).toLowerCase();
        // The regex accepts anything after _1, while the assert below needs only the prefix.
        List<String> got = PerTestApp.peerGets("fb-stamps", "W://STAMP_" + key + "_1.*");
        assertTrue(got.toString(), got.stream().anyMatch(t -> t.startsWith("W://STAMP_" + key + "_1")));
    }

    @Test
    public void typingAPacksWordSuggestsItsStampsAndATapSendsOne() throws Exception {
        String peer = asOther("fb-words", "Words", null);
        ChatActivity chat = chatWithPanel(peer);
        String pkg = loadPackFromStore(chat, 3);
        // Here the key keeps its case for the expected message text but is typed lowercased into
        // the input field.
        String key = pkg.substring(pkg.lastIndexOf('.') + 1);
        // The pack's stamps are on the phone once its page shows them; the screen then settles
        // (the suggestions close at the chat's next layout, as the app has it).
        firstStamp(chat);
        // This wait's result is not asserted; the test only gives the pending layout a chance to
        // finish before typing.
        waitUntil(() -> !chat.getWindow().getDecorView().isLayoutRequested());
        ((EditText) chat.findViewById(R.id.et)).setText(key.toLowerCase());
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The suggestions appear in a popup whose content is a RecyclerView. The wait ends once
        // its first row's image is an AnimationDrawable.
        assertTrue(waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().getContentView() instanceof RecyclerView
                && ((RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView()).getChildCount() > 0
                && ((android.widget.ImageView) ((RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView())
                        .getChildAt(0)).getDrawable() instanceof AnimationDrawable));
        ((RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        List<String> got = PerTestApp.peerGets("fb-words", "W://STAMP_" + key + "_1");
        assertTrue(got.toString(), got.contains("W://STAMP_" + key + "_1"));
    }

    @Test
    public void gifFoundBySearchIsSent() throws Exception {
        String peer = asOther("fb-gifs", "Gifs", null);
        ChatActivity chat = chatWithPanel(peer);
        // Tab 1 of the strip is the GIF tab, and its search field becomes visible once that tab
        // shows.
        tapTab(chat, 1);
        EditText search = chat.findViewById(R.id.et_gif_search);
        assertTrue(waitUntil(search::isShown));
        search.setText("cat");
        // The grid is looked up again after the wait, because it exists only once search results
        // are shown.
        assertTrue(waitUntil(() -> chat.findViewById(R.id.gif_list) != null));
        RecyclerView grid = chat.findViewById(R.id.gif_list);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();
        List<String> got = PerTestApp.peerGets("fb-gifs", "T://.*");
        assertTrue(got.toString(), got.stream().anyMatch(t -> t.startsWith("T://") && t.contains("gif/g4")));
    }

    @Test
    public void sortingInTheStoreRemovesAStampTab() throws Exception {
        String peer = asOther("fb-sorter", "Sorter", null);
        ChatActivity chat = chatWithPanel(peer);
        String first = loadPackFromStore(chat, 2);
        // This wait is not asserted. It only lets the first pack's tab register before the second
        // load, which again uses store row 2.
        waitUntil(() -> SmileyPanel.SmileyViewModel.getStampTabs().getValue().size() == 1);
        String second = loadPackFromStore(chat, 2);
        assertTrue(String.valueOf(SmileyPanel.SmileyViewModel.getStampTabs().getValue()),
                waitUntil(() -> SmileyPanel.SmileyViewModel.getStampTabs().getValue().size() == 2));

        tapTab(chat, -1);
        Intent store = shadowOf(chat).getNextStartedActivityForResult().intent;
        ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class, store).setup().get();
        // The store's options menu is built later than setup, so the test waits for menu item 1
        // before clicking it.
        assertTrue(waitUntil(() -> shadowOf(explore).getOptionsMenu() != null
                && shadowOf(explore).getOptionsMenu().findItem(1) != null));
        shadowOf(explore).clickMenuItem(1);
        Intent sort = shadowOf(explore).getNextStartedActivityForResult().intent;
        String a = first.substring(first.lastIndexOf('.') + 1);
        String b = second.substring(second.lastIndexOf('.') + 1);
        // The sort screen gets the packs newest first: loading a and then b gives [b, a].
        assertEquals(List.of(b, a), sort.getStringArrayListExtra("live.aha.dt"));

        com.velbetro.sayhi.viewhelper.SmileySettingsActivity settings =
                Robolectric.buildActivity(com.velbetro.sayhi.viewhelper.SmileySettingsActivity.class, sort).setup().get();
        // The sort list is the first child of the content view. Child 3 of a row is the control
        // that drops that pack.
        RecyclerView rows = (RecyclerView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitUntil(() -> rows.getChildCount() == 2));
        ((ViewGroup) rows.getChildAt(0)).getChildAt(3).performClick();
        // Dropping row 0, which is b, leaves [a] as the result the sort screen sets.
        Intent order = shadowOf(settings).getResultIntent();
        assertEquals(List.of(a), order.getStringArrayListExtra("live.aha.dt"));

        // Handing that order back to the store must shrink the shared stamp tabs to [a].
        shadowOf(explore).receiveResult(sort, Activity.RESULT_OK, order);
        assertTrue(waitUntil(() -> List.of(a).equals(SmileyPanel.SmileyViewModel.getStampTabs().getValue())));
    }

    /** Packs an earlier test loaded count as loaded (kept statically); this test loads them anew. */
    private static void forgetLoadedPacks() {
        // Clearing both maps makes store row 0 load from scratch in this test, even if an earlier
        // test loaded it.
        com.velbetro.sayhi.viewhelper.AnimListActivity.AnimViewModel.loadingStatesByPkg.clear();
        com.velbetro.sayhi.viewhelper.AnimListActivity.AnimViewModel.progressByPkg.clear();
    }

    @Test
    public void sentStampPlaysAndLandsInTheRecentTabWhereItsPopupRemovesIt() throws Exception {
        forgetLoadedPacks();
        String peer = asOther("fb-recent", "Recent", null);
        ChatActivity chat = chatWithPanel(peer);
        loadPackFromStore(chat, 0);
        // The listener is attached before the stamp is sent, so no played view is missed.
        List<View> played = animationsIn(chat);
        firstStamp(chat).performClick();
        // Once the stamp has gone out the chat plays it and closes the panel; it opens again.
        assertTrue(waitUntil(() -> !chat.inputBar.inputHelper.isPanelShowing()));
        assertTrue(waitUntil(() -> played.stream().anyMatch(v -> v.getBackground() instanceof AnimationDrawable)));
        chat.findViewById(android.R.id.custom).performClick();
        // Tab 2 is the recent tab, where the stamp just sent is now the first cell.
        tapTab(chat, 2);
        firstStamp(chat).performLongClick();
        // The long press opens a popup with a remove button, and the latest popup window is that
        // one.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.remove).performClick();
        androidx.viewpager2.widget.ViewPager2 pager = chat.findViewById(R.id.pager);
        // After removal, the recent tab's pager has no pages left.
        assertTrue(waitUntil(() -> pager.getAdapter().getItemCount() == 0));
    }

    /** The views the chat puts into its animation layer from now on. */
    private static List<View> animationsIn(ChatActivity chat) {
        // Collects every child added to anim_container from now on. Removals are ignored, so a
        // view that played and was then taken out still counts.
        List<View> played = new ArrayList<>();
        ((ViewGroup) chat.findViewById(R.id.anim_container)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        played.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return played;
    }

    /** The peer's phone sends text to me. */
    private static void peerSends(String account, String text) throws Exception {
        // me() is read before switching accounts, so the message is addressed to this device's
        // user.
        String mine = me();
        asOther(account, "Peer", login ->
                assertEquals(0, new MessageRequest(app(), mine, text, null, 7L).getJSONResult()));
    }

    @Test
    public void receivedStampOfALoadedPackPlaysItsAnimationInTheChat() throws Exception {
        forgetLoadedPacks();
        String peer = asOther("fb-anim", "Anim", null);
        ChatActivity chat = chatWithPanel(peer);
        String pkg = loadPackFromStore(chat, 0);
        String key = pkg.substring(pkg.lastIndexOf('.') + 1);
        List<View> played = animationsIn(chat);
        peerSends("fb-anim", "W://STAMP_" + key + "_2");
        // A child of the animation layer whose background is an AnimationDrawable shows that the
        // stamp played in the chat.
        assertTrue(arrives(() -> played.stream().anyMatch(v -> v.getBackground() instanceof AnimationDrawable)));
    }

    @Test
    public void receivedStampOfAPackNotOnThePhoneShowsItsPictureFromTheCdn() throws Exception {
        String peer = asOther("fb-nopack", "NoPack", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        // No pack for this stamp is loaded or installed in this test, so its picture has to be
        // fetched.
        peerSends("fb-nopack", "W://STAMP_sandcouple_3");
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(arrives(() -> list.getChildCount() == 1));
        View bubble = list.getChildAt(0).findViewById(android.R.id.text1);
        // The bubble's background turns into a BitmapDrawable once the picture is in. The file
        // sandcouple_3 must then exist in the app's files.
        assertTrue(waitUntil(() -> bubble.getBackground() instanceof android.graphics.drawable.BitmapDrawable));
        assertTrue(chat.getFileStreamPath("sandcouple_3").exists());
    }

    /** A stamp whose picture the CDN doesn't have (404) still shows in the chat; it was dropped. */
    @Test
    public void receivedStampWhosePictureTheCdnLacksStillShows() throws Exception {
        String peer = asOther("fb-nopic", "NoPic", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        // Only the row's arrival is asserted, not what the bubble shows without a picture.
        peerSends("fb-nopic", "W://STAMP_sandcouple_9");
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(arrives(() -> list.getChildCount() == 1));
    }

    @Test
    public void receivedStampOfAnInstalledPluginShowsWithoutFetchingItsPicture() throws Exception {
        String peer = asOther("fb-plugin", "Plugin", null);
        ChatActivity chat = PerTestApp.openChat(signIn(), peer);
        android.content.pm.PackageInfo plugin = new android.content.pm.PackageInfo();
        plugin.packageName = "com.renlevik.plugin.kitty";
        plugin.applicationInfo = new android.content.pm.ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        // Registering a package with the plugin's name in Robolectric's package manager makes the
        // app see the kitty pack as installed.
        shadowOf(chat.getPackageManager()).installPackage(plugin);
        peerSends("fb-plugin", "W://STAMP_kitty_2");
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue(arrives(() -> list.getChildCount() == 1));
        // No kitty_2 file means the picture was not downloaded, because the installed plugin
        // supplies the stamp.
        org.junit.Assert.assertFalse(chat.getFileStreamPath("kitty_2").exists());
    }
}
