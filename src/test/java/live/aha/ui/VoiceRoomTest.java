/*
 * Robolectric tests that drive the voice room screen through the app's own views, with other
 * accounts and a room socket on the local server standing in for other phones. Most tests start
 * from enterMyRoom, which goes from the signed-in main screen through the lobby into my own room;
 * two start from openByLink, which opens another account's room from a deep link instead. The
 * seatMenu, password and followed helpers work the room's seat popup, password dialog and follow
 * button, and waitUntil polls for results that arrive asynchronously. The room controller, the
 * room client, the room list cache and the floating bubble are process singletons, so leaveRoom
 * resets and drops them after each test to keep one test's room from leaking into the next.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import chatroom.join.JoinRoomDialog;

import com.dorraro.voice.ChatRoomDynamicActivity;
import com.dorraro.voice.ChatRoomListAHAActivity;
import com.dorraro.voice.RoomController;

import app.pagelist.GiftDialog;

import io.agora.chatroom.R;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Voice room: entering my room from the lobby, taking a seat, the text chat and gifts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceRoomTest extends AppTestBase {

    /** Signs in, opens the lobby from the app, creates my room and enters it; returns the room screen once entered. */
    static ChatRoomDynamicActivity enterMyRoom() throws Exception {
        // The main screen that signIn returns is the starting point for the overload below.
        return enterMyRoom(signIn());
    }

    /** From the signed-in main screen, opens the lobby, creates my room and enters it. */
    static ChatRoomDynamicActivity enterMyRoom(MainActivity main) throws Exception {
        ChatRoomListAHAActivity lobby = VoiceLobbyTest.openLobby(main);
        View header = lobby.findViewById(R.id.room_me);
        // The header is clicked only once it shows "Room", so the click lands on the loaded header
        // rather than on an empty placeholder.
        assertTrue(waitUntil(() -> shows(header, "Room")));
        header.performClick();
        // A one-element array lets the lambda below store the intent, because a lambda can only
        // capture effectively final locals.
        Intent[] room = {null};
        // getNextStartedActivity consumes the started intent, so the assignment inside the
        // condition keeps the one intent the lobby started.
        assertTrue(waitUntil(() -> (room[0] = shadowOf(lobby).getNextStartedActivity()) != null));
        // The permission is granted before the room screen is built, so its setup already finds
        // RECORD_AUDIO granted.
        shadowOf(lobby.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The screen is built from the lobby's own intent, so it gets whatever extras the lobby
        // put there, and setup() runs it through create, start and resume.
        ChatRoomDynamicActivity screen = Robolectric.buildActivity(ChatRoomDynamicActivity.class, room[0]).setup().get();
        // For my own room the room key is my user id, which is why currentUserId is passed as the
        // key here.
        assertTrue(waitUntil(() -> entered(screen, app.room.UserInfoCache.currentUserId)));
        return screen;
    }

    /** Whether the room screen is in the given room, with its room info loaded. */
    static boolean entered(ChatRoomDynamicActivity room, String key) {
        // The room info is null until it has loaded. The && chain checks it before the cast below,
        // so a screen that has not loaded yet gives false rather than throwing. The key must not
        // be null, because key.equals is called on it.
        Object info = room.getRoomController().getRoomInfoLiveData().getValue();
        return key.equals(room.getRoomController().getSessionKey()) && info != null
                && key.equals(((app.chatroom2.ChatRoomDetail) info).key);
    }

    /**
     * The room manager and the bubble outlive their screens (process singletons): leave the room as
     * the exit does, and drop them as the end of the process would, so the next test's app makes its own.
     */
    @org.junit.After
    public void leaveRoom() {
        // reset runs while the static field still holds the controller the test used; after the
        // field is cleared below, that instance can no longer be reached through the field.
        RoomController.getInstance(app(), false).reset();
        app.chatroom.RoomProfileRequest.invalidateProfile("");
        floatingwindow.FloatingWindowCallbacks.uninstall();
        // ReflectionHelpers finds these private static fields by name, so renaming any of them in
        // the app makes this teardown fail at run time.
        org.robolectric.util.ReflectionHelpers.setStaticField(RoomController.class, "instance", null);
        // A join answered after the leave would set the room key again, and the next screen would
        // take itself to be in that room already.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dorraro.voice.RoomClient.class, "instance", null);
        // Clearing the room list cache keeps the next test from seeing rooms that this test
        // loaded.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.chatroom.MyRoomListRequest.RoomListCache.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(floatingwindow.FloatingWindowCallbacks.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(floatingwindow.FloatingWindowManager.class, "instance", null);
    }

    /** The list item (the row) that holds the view. */
    static View row(View hit) {
        // Climbs until the direct parent is the RecyclerView, so the result is the item view
        // itself. The view must sit inside a RecyclerView item; otherwise the climb passes the
        // root, where the parent is no View and the cast fails.
        while (!(hit.getParent() instanceof RecyclerView)) {
            hit = (View) hit.getParent();
        }
        return hit;
    }

    /** Taps the seat and the popup menu's entry with the given title. */
    static void seatMenu(ChatRoomDynamicActivity room, int seat, int title) throws Exception {
        RecyclerView grid = room.findViewById(R.id.rv_seat_grid);
        // findViewHolderForAdapterPosition stays null until the grid has laid out that position;
        // seat is the 0-based adapter index, so seat 2 is the third cell.
        assertTrue(waitUntil(() -> grid.findViewHolderForAdapterPosition(seat) != null));
        grid.findViewHolderForAdapterPosition(seat).itemView.findViewById(R.id.iv_seat).performClick();
        // No wait comes before this read, so the seat click must show its menu at once; the latest
        // popup is then that menu.
        PopupWindow popup = shadowOf(room.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The entry is looked up by its localized title text, so the same resource id the app uses
        // picks the entry.
        View entry = find(popup.getContentView(), room.getString(title));
        // The failure message is the popup's whole text, which shows which entries were offered
        // when the wanted one is missing.
        assertNotNull(text(popup.getContentView()), entry);
        entry.performClick();
    }

    @Test
    public void entersMyRoomAndTakesAndLeavesASeat() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        RoomController controller = room.getRoomController();
        // Taking seat 2 makes indexOfSlot return 2 for my id; after moving to the audience it
        // returns -1, as the next wait expects.
        seatMenu(room, 2, R.string.to_broadcast);
        assertTrue(waitUntil(() -> controller.getMessages().indexOfSlot(app.room.UserInfoCache.currentUserId) == 2));
        seatMenu(room, 2, R.string.to_audience);
        assertTrue(waitUntil(() -> controller.getMessages().indexOfSlot(app.room.UserInfoCache.currentUserId) == -1));
    }

    /** Another account (another phone) joins the room through the room socket; returns its socket. */
    static okhttp3.WebSocket joinAsOther(String roomKey) throws Exception {
        String[] session = {null};
        // The URL is built from session[0] on the next line, so the callback must have stored the
        // login's "s" value by the time asOther returns.
        asOther("guest", "Guest", login -> session[0] = login.getString("s"));
        // The empty listener ignores everything the server sends; the socket stays open until the
        // caller closes it.
        okhttp3.WebSocket socket = new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder()
                .url("ws://127.0.0.1:" + server.port() + "/chatroom/" + session[0] + "/a").build(),
                new okhttp3.WebSocketListener() { });
        // OkHttp's send only queues the frame and returns, so the join has not reached the server
        // yet; callers wait for its effect, such as the member count.
        socket.send("{\"cmd\":\"join\",\"k\":\"" + roomKey + "\",\"m\":\"j\",\"n\":\"Guest\"}");
        return socket;
    }

    @Test
    public void sendsAGiftOncePointsSuffice() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        okhttp3.WebSocket guest = joinAsOther(app.room.UserInfoCache.currentUserId);
        RoomController controller = room.getRoomController();
        // More than one member means me plus the guest; the gift is only sent once someone else is
        // in the room.
        assertTrue(waitUntil(() -> controller.getMembersLiveData().getValue() != null
                && ((java.util.List<?>) controller.getMembersLiveData().getValue()).size() > 1));
        room.findViewById(R.id.btn_gift).performClick();
        // Idling the main looper runs the posted fragment commit, so the gift dialog can be found
        // by its tag right after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GiftDialog gifts = (GiftDialog) room.getSupportFragmentManager().findFragmentByTag("giftdlg");
        View panel = gifts.requireView();
        RecyclerView[] page = {null};
        // The gift pages fill in asynchronously, so this waits until the first page exists and
        // holds at least one gift.
        assertTrue(waitUntil(() -> (page[0] = firstGiftPage(panel)) != null && page[0].getChildCount() > 0));
        // Clicking the first gift selects it, so the send below has a gift to send.
        page[0].getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No points yet: the server refuses (120) and the app offers points.
        panel.findViewById(R.id.tv_send).performClick();
        // The assertion message carries the latest toast and the panel's text, which shows what
        // the app did instead when the points dialog does not appear.
        String notEnough = room.getString(live.aha.ui.R.string.title_not_enough_points);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + text(panel), waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), notEnough)));
        // With the daily bonus the gift goes out and the dialog closes.
        Robolectric.buildActivity(DailyBonusActivity.class).setup();
        // The second send waits until badgeCount has reached 10, so it does not race the bonus
        // that the daily bonus screen grants.
        assertTrue(waitUntil(() -> com.velbetro.sayhi.ChatDataHelper.badgeCount >= 10));
        panel.findViewById(R.id.tv_send).performClick();
        // A dialog that is gone and one that is only hidden both count as closed.
        assertTrue(waitUntil(() -> gifts.getDialog() == null || !gifts.getDialog().isShowing()));
        // The room's gift ranking lists the giver.
        room.findViewById(R.id.iv_ranking).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling above has committed the ranking dialog, so it can be looked up by its tag
        // "roomRankdlg".
        View ranking = ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("roomRankdlg")).requireView();
        RecyclerView[] rows = {null};
        // find returns a View, so the RecyclerView is cast; a ranking adapter with at least one
        // item means the giver is listed.
        assertTrue(waitUntil(() -> (rows[0] = (RecyclerView) find(ranking, RecyclerView.class)) != null
                && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() > 0));
        // Code 1000 is a normal closure; closing the socket ends the guest's connection before the
        // next test.
        guest.close(1000, "");
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView, its first child. This returns null
     * while no page is laid out, which the caller's wait treats as not ready yet.
     */
    private static RecyclerView firstGiftPage(View panel) {
        androidx.viewpager2.widget.ViewPager2 pager = panel.findViewById(R.id.vp2);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.getChildCount() == 0 ? null : (RecyclerView) find(pages.getChildAt(0), RecyclerView.class);
    }

    /**
     * Another account's room, made meanwhile (locked with the password when given), opened from its
     * link: the app goes through the lobby into the room. Returns the room screen and the owner's id.
     */
    static ChatRoomDynamicActivity openByLink(String account, String password, String[] ownerId) throws Exception {
        // With no callback, asOther's returned id is both kept here and handed back to the caller
        // through ownerId[0].
        String owner = ownerId[0] = asOther(account, "Host", null);
        // The other account is made first so its id is known for the link; signing in afterwards
        // makes the app mine again.
        signIn();
        VoiceLobbyTest.moduleInstalled();
        // The permission is granted before the lobby opens, so the room screen it starts already
        // has RECORD_AUDIO.
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The link's path ends in "a_" plus the owner's id, the same key that entered() checks for
        // that room.
        ChatRoomListAHAActivity lobby = VoiceLobbyTest.lobbyFrom(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://app.site.example/c/a_" + owner))).setup().get());
        // The room is only created after the app has opened the link, so the lobby is already
        // waiting when the room comes into being.
        asOther(account, "Host", login -> {
            // A result of 0 is taken as success for both requests.
            assertEquals(0, new app.chatroom.CreateRequest(0, "0", "en", "Hosted", "", "").getJSONResult());
            if (password != null) {
                // The password goes to the server as its md5 hash, never as plain text.
                assertEquals(0, new app.chatroom.UpdateRequest("a_" + owner, app.util.AppUtils.md5(password)).getJSONResult());
            }
        });
        Intent[] opened = {null};
        assertTrue(waitUntil(() -> (opened[0] = shadowOf(lobby).getNextStartedActivity()) != null));
        // The screen is returned before it has entered, because a locked room first asks for its
        // password and the callers handle that.
        return Robolectric.buildActivity(ChatRoomDynamicActivity.class, opened[0]).setup().get();
    }

    @Test
    public void roomLinkEntersAPasswordRoomWithTheRightPassword() throws Exception {
        String[] owner = {null};
        ChatRoomDynamicActivity room = openByLink("locker", "1234", owner);
        // A wrong password gives the error_wrong_password toast. The second call below relies on
        // the password dialog showing again after the refusal.
        password(room, "wrong");
        assertTrue(waitUntil(() -> room.getString(live.aha.n.R.string.error_wrong_password)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        password(room, "1234");
        // The room key of another account's room is "a_" plus its owner's id.
        assertTrue(waitUntil(() -> entered(room, "a_" + owner[0])));
    }

    @Test
    public void followsAndUnfollowsTheRoom() throws Exception {
        String[] owner = {null};
        ChatRoomDynamicActivity room = openByLink("host", null, owner);
        assertTrue(waitUntil(() -> entered(room, "a_" + owner[0])));
        room.findViewById(R.id.bt_follow).performClick();
        // followed() reads the button's text, so the test tracks what the user sees rather than
        // the controller's state.
        assertTrue(waitUntil(() -> followed(room)));
        room.findViewById(R.id.bt_follow).performClick();
        // Unfollowing asks for confirmation first, and bt_action confirms it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        assertTrue(waitUntil(() -> !followed(room)));
    }

    /** Types the password into the room's password dialog once it shows, and confirms. */
    private static void password(ChatRoomDynamicActivity room, String password) throws Exception {
        View[] input = {null};
        // Polls until the latest dialog is showing and holds an EditText; that field is kept in
        // input[0] for the lines below.
        assertTrue(waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && (input[0] = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)) != null));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input[0]).setText(password);
        // The OK button is found by its localized text, and idling afterwards runs the work the
        // click posted.
        find(dialog.getWindow().getDecorView(), room.getString(live.aha.n.R.string.ok)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean followed(ChatRoomDynamicActivity room) {
        return ((android.widget.Button) room.findViewById(R.id.bt_follow)).getText().toString()
                .equals(room.getString(R.string.followed));
    }

    @Test
    public void closesAndOpensASeat() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        RoomController controller = room.getRoomController();
        seatMenu(room, 5, R.string.close_seat);
        // A closed seat has a slot whose isFlag() is true.
        assertTrue(waitUntil(() -> controller.getMessages().getSlots()[5] != null && controller.getMessages().getSlots()[5].isFlag()));
        seatMenu(room, 5, R.string.open_seat);
        // An open seat may have no slot at all, so a null slot and a cleared flag both pass.
        assertTrue(waitUntil(() -> controller.getMessages().getSlots()[5] == null || !controller.getMessages().getSlots()[5].isFlag()));
    }

    @Test
    public void exitLeavesTheRoom() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        room.findViewById(R.id.btn_exit).performClick();
        // The exit dialog's "exit" entry leaves the room, unlike "keep_chatroom", which the next
        // test uses.
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                room.getString(R.string.exit)).performClick();
        // TextUtils.isEmpty accepts both null and "", so either way of clearing the session key
        // passes.
        assertTrue(waitUntil(() -> room.isFinishing() && android.text.TextUtils.isEmpty(room.getRoomController().getSessionKey())));
    }

    @Test
    public void keptRoomShowsTheBubbleThatReopensIt() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        room.findViewById(R.id.btn_exit).performClick();
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                room.getString(R.string.keep_chatroom)).performClick();
        assertTrue(room.isFinishing());
        // The controller outlives its screen, so the session key is still my id after the screen
        // has finished.
        assertEquals(app.room.UserInfoCache.currentUserId, room.getRoomController().getSessionKey());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh main screen shows the bubble, because the kept room's floating window outlives
        // the room screen.
        View bubble = main.findViewById(R.id.floating_title);
        assertNotNull(bubble);
        View icon = bubble;
        // Climbs from the bubble's title to the FloatingIconView holding it, which is the view
        // that takes the click.
        while (!(icon instanceof floatingwindow.FloatingIconView)) {
            icon = (View) icon.getParent();
        }
        icon.performClick();
        Intent[] back = {null};
        assertTrue(waitUntil(() -> (back[0] = shadowOf(main).getNextStartedActivity()) != null));
        // The bubble's click starts the room screen again.
        assertEquals(ChatRoomDynamicActivity.class.getName(), back[0].getComponent().getClassName());
    }

    @Test
    public void sharesTheRoomLinkOutside() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        room.findViewById(R.id.bt_share).performClick();
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                room.getString(live.aha.n.R.string.share_by_others)).performClick();
        // The share starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(room).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is also the failure message, so a wrong link shows up in the report.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("https://app.example/c/"));
    }

    @Test
    public void mutesAndUnmutesMyMicOnMySeat() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        RoomController controller = room.getRoomController();
        String me = app.room.UserInfoCache.currentUserId;
        // The mic menu entries are used only after my seat is taken, so the take is awaited first.
        seatMenu(room, 0, R.string.to_broadcast);
        assertTrue(waitUntil(() -> controller.getMessages().indexOfSlot(me) == 0));
        seatMenu(room, 0, R.string.turn_off_mic);
        // getFlag(me) is true while my mic is off and false once it is back on.
        assertTrue(waitUntil(() -> controller.getMessages().getFlag(me)));
        seatMenu(room, 0, R.string.turn_on_mic);
        assertTrue(waitUntil(() -> !controller.getMessages().getFlag(me)));
    }

    @Test
    public void renamesMyRoomFromItsManageDialog() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        room.findViewById(R.id.tv_title).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The title opens the manage dialog ("chMDlg"), and its name entry opens the edit dialog
        // ("room_edit"); idling commits each one before the lookup.
        View manage = ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("chMDlg")).requireView();
        manage.findViewById(R.id.tv_name).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View edit = ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("room_edit")).requireView();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Shanty Room");
        edit.findViewById(R.id.bt_action).performClick();
        View title = room.findViewById(R.id.tv_title);
        // The text of the title is the failure message, so a stale name shows in the report.
        assertTrue(text(title), waitUntil(() -> shows(title, "Shanty Room")));
    }

    @Test
    public void memberListShowsWhoIsIn() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        okhttp3.WebSocket guest = joinAsOther(app.room.UserInfoCache.currentUserId);
        room.findViewById(R.id.btn_num).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View members = ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("member_list")).requireView();
        // "Guest" is the name that joinAsOther sent in its join command.
        assertTrue(text(members), waitUntil(() -> shows(members, "Guest")));
        guest.close(1000, "");
    }

    @Test
    public void sendsATextMessage() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        EditText input = room.findViewById(R.id.et_input);
        input.setText("hello room");
        // onEditorAction with IME_ACTION_SEND fires the input's editor action, as a send from the
        // keyboard would.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        View list = room.findViewById(R.id.rv_message_list);
        assertTrue(text(list), waitUntil(() -> shows(list, "hello room")));
        // Sending clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void giftPanelOffersPointsThroughThePointsHint() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        room.findViewById(R.id.btn_gift).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GiftDialog gifts = (GiftDialog) room.getSupportFragmentManager().findFragmentByTag("giftdlg");
        gifts.requireView().findViewById(R.id.tv_get_more).performClick();
        androidx.fragment.app.DialogFragment[] hint = {null};
        // The points hint is a dialog fragment tagged "phd", and its view exists only once it has
        // been created, so both are awaited.
        assertTrue(waitUntil(() -> (hint[0] = (androidx.fragment.app.DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("phd")) != null && hint[0].getView() != null));
        View panel = hint[0].requireView();
        assertTrue(text(panel), shows(panel, room.getString(live.aha.ui.R.string.buy_points)));
        // A rewarded video earns points.
        int before = com.velbetro.sayhi.ChatDataHelper.badgeCount;
        panel.findViewById(R.id.bt_watch_video).performClick();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> com.velbetro.sayhi.ChatDataHelper.badgeCount > before));
    }

    @Test
    public void musicNeedsASeatFirst() throws Exception {
        ChatRoomDynamicActivity room = enterMyRoom();
        room.findViewById(R.id.cb_mixing).performClick();
        // With no seat, the click refuses at once with a toast, so it is read without waiting.
        assertEquals(room.getString(R.string.error_need_take_mic), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        seatMenu(room, 0, R.string.to_broadcast);
        assertTrue(waitUntil(() -> room.getRoomController().getMessages().indexOfSlot(app.room.UserInfoCache.currentUserId) == 0));
        room.findViewById(R.id.cb_mixing).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("music_preset"));
    }
}
