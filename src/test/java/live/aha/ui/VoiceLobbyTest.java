package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import chatroom.join.JoinRoomDialog;

import com.dorraro.voice.ChatRoomListAHAActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Voice rooms: the lobby opens from the app with its tabs; creating my room shows it in my header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceLobbyTest extends AppTestBase {

    /** The JVM has no voice engine libraries to load; the engine itself is the stand-in in stubs/android. */
    @Implements(SplitInstallHelper.class)
    public static class NoNativeLibraries {
        @Implementation
        protected static void loadLibrary(android.content.Context context, String name) {
        }
    }

    /** My room profile is kept for the process; the next test's server knows another me. */
    @org.junit.After
    public void forgetMyRoomProfile() {
        com.dorraro.voice.RoomController.getInstance(app(), false).reset();
        app.chatroom.RoomProfileRequest.invalidateProfile("");
        // The lobby's room pager and follow list are process singletons too.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                org.robolectric.util.ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "com.dorraro.voice.BaseChatRoomListActivity$RoomListLoader"), "instance", null);
        new VoiceRoomTest().leaveRoom();
    }

    /** The voice-room module counts as installed, as after the store has delivered it. */
    static void moduleInstalled() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .splitNames = new String[] {"chatroom"};
    }

    /** The lobby that the given screen starts (the room module installed), once started. */
    static ChatRoomListAHAActivity lobbyFrom(android.app.Activity from) throws Exception {
        Intent[] started = {null};
        assertTrue(waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(ChatRoomListAHAActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(ChatRoomListAHAActivity.class, started[0]).setup().get();
    }

    /** Opens the lobby from the main screen's chat-room button. */
    static ChatRoomListAHAActivity openLobby(MainActivity main) throws Exception {
        moduleInstalled();
        main.findViewById(R.id.bt_chatroom).performClick();
        return lobbyFrom(main);
    }

    /** Signs in and opens the lobby from the main screen's chat-room button; meanwhile another account makes a room. */
    static ChatRoomListAHAActivity lobbyWithRoomOf(String account, String name, String[] ownerId) throws Exception {
        ChatRoomListAHAActivity lobby = openLobby(signIn());
        // The Hot tab's first page has come (rooms or the no-data text) before the room is made.
        tabList(lobby, 0);
        Object loader = org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.util.ReflectionHelpers.loadClass(
                VoiceLobbyTest.class.getClassLoader(), "com.dorraro.voice.BaseChatRoomListActivity$RoomListLoader"), "instance");
        assertTrue(waitUntil(() -> (long) org.robolectric.util.ReflectionHelpers.getField(loader, "lastLoadTime") >= 0));
        ownerId[0] = asOther(account, "Host", login ->
                assertEquals(0, new app.chatroom.CreateRequest(0, "0", "en", name, "", "").getJSONResult()));
        return lobby;
    }

    /** Pulls the list's page down to refresh. */
    private static void pullToRefresh(View list) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getParent();
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** The list of the lobby's tab at the given position, once its page is laid out. */
    private static androidx.recyclerview.widget.RecyclerView tabList(ChatRoomListAHAActivity lobby, int tab) throws Exception {
        ((TabLayout) lobby.findViewById(io.agora.chatroom.R.id.tab_layout)).getTabAt(tab).select();
        androidx.fragment.app.Fragment[] page = {null};
        assertTrue(waitUntil(() -> (page[0] = lobby.getSupportFragmentManager().findFragmentByTag("f" + tab)) != null
                && page[0].getView() != null));
        return page[0].requireView().findViewById(android.R.id.list);
    }

    /** Long-presses the row showing the text and picks the action of the dialog that follows. */
    private static void longPressAndConfirm(View list, String row) {
        View hit = find(list, row);
        while (hit.getParent() != list) {
            hit = (View) hit.getParent();
        }
        hit.performLongClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void hotTabListsRoomsAndReportsOne() throws Exception {
        ChatRoomListAHAActivity lobby = lobbyWithRoomOf("lighthouse", "Lighthouse Cove", new String[1]);
        androidx.recyclerview.widget.RecyclerView hot = tabList(lobby, 0);
        // A refresh within a minute of the last load keeps the list; after it, the new room shows.
        pullToRefresh(hot);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(text(hot), !shows(hot, "Lighthouse Cove"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        pullToRefresh(hot);
        assertTrue(text(hot), waitUntil(() -> shows(hot, "Lighthouse Cove")));
        longPressAndConfirm(hot, "Lighthouse Cove");
        String done = lobby.getString(R.string.action_succeed);
        assertTrue(waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void followingTabUnfollowsARoom() throws Exception {
        String[] owner = {null};
        ChatRoomListAHAActivity lobby = lobbyWithRoomOf("anchor", "Anchor Bay", owner);
        int[] result = {-1};
        app.chatroom.FollowRoomRequest.requestFollow(lobby, "a_" + owner[0], true, (err, data) -> result[0] = err);
        assertTrue(waitUntil(() -> result[0] == 0));
        app.chatroom.MyRoomListRequest.RoomListCache.getInstance(lobby).refresh();
        androidx.recyclerview.widget.RecyclerView following = tabList(lobby, 1);
        assertTrue(text(following), waitUntil(() -> shows(following, "Anchor Bay")));
        longPressAndConfirm(following, "Anchor Bay");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(io.agora.chatroom.R.id.bt_action).performClick();
        assertTrue(text(following), waitUntil(() -> !shows(following, "Anchor Bay")));
        // The emptied list shows its no-data text again.
        View page = following;
        while (page.findViewById(android.R.id.text1) == null) {
            page = (View) page.getParent();
        }
        View emptyPage = page;
        assertTrue(text(page), waitUntil(() -> shows(emptyPage, lobby.getString(io.agora.chatroom.R.string.error_no_data_cry))));
    }

    @Test
    public void lobbyOpensAndCreatesMyRoom() throws Exception {
        MainActivity main = signIn();
        moduleInstalled();
        JoinRoomDialog.showJoinDialog(main, null);
        ChatRoomListAHAActivity lobby = lobbyFrom(main);
        TabLayout tabs = lobby.findViewById(io.agora.chatroom.R.id.tab_layout);
        assertTrue(waitUntil(() -> tabs.getTabCount() >= 2));

        // My header, filled from my room profile: no room yet.
        View header = lobby.findViewById(io.agora.chatroom.R.id.room_me);
        assertTrue(waitUntil(() -> shows(header, "Room")));
        assertTrue(text(header), !shows(header, "Lv "));
        header.performClick();
        // The server creates my room; the lobby enters it and my header shows the room.
        Intent[] room = {null};
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> (room[0] = shadowOf(lobby).getNextStartedActivity()) != null));
        assertEquals("com.dorraro.voice.ChatRoomDynamicActivity", room[0].getComponent().getClassName());
        assertTrue(text(header), waitUntil(() -> shows(header, "Lv 1")));
    }

    @Test
    public void searchFindsARoomByName() throws Exception {
        ChatRoomListAHAActivity lobby = openLobby(signIn());
        asOther("harbour", "Harbour", login ->
                assertEquals(0, new app.chatroom.CreateRequest(0, "0", "en", "Harbour Lights", "", "").getJSONResult()));
        lobby.findViewById(io.agora.chatroom.R.id.iv_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View search = ((androidx.fragment.app.DialogFragment) lobby.getSupportFragmentManager()
                .findFragmentByTag("room_search")).requireView();
        ((android.widget.EditText) search.findViewById(io.agora.chatroom.R.id.et_input)).setText("harbour");
        search.findViewById(io.agora.chatroom.R.id.bt_action).performClick();
        View list = search.findViewById(android.R.id.list);
        assertTrue(text(list), waitUntil(() -> shows(list, "Harbour Lights")));
    }
}
