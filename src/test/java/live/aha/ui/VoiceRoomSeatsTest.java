package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.ChatRoomDynamicActivity;
import com.dorraro.voice.RoomController;

import io.agora.chatroom.R;

import live.aha.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Seed;

/** Seats in another account's room: the server gives each seat's cost, a paid seat asks first and takes points. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceRoomSeatsTest extends AppTestBase {

    @After
    public void leaveRoom() {
        new VoiceRoomTest().leaveRoom();
    }

    /** Another account's open room, entered from its link. */
    private static ChatRoomDynamicActivity enterRoomOf(String account) throws Exception {
        String[] owner = {null};
        ChatRoomDynamicActivity room = VoiceRoomTest.openByLink(account, null, owner);
        assertTrue(waitUntil(() -> VoiceRoomTest.entered(room, "a_" + owner[0])));
        return room;
    }

    /** Confirms the seat's price question once it shows with the given cost. */
    private static void confirmCost(String cost) throws Exception {
        Dialog[] ask = {null};
        assertTrue(waitUntil(() -> (ask[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && ask[0].isShowing()
                && shows(ask[0].getWindow().getDecorView(), cost + " points")));
        ((AlertDialog) ask[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void paidSeatOffersPointsWhenShortAndTakesThemOnceTheySuffice() throws Exception {
        ChatRoomDynamicActivity room = enterRoomOf("skipper");
        RoomController controller = room.getRoomController();
        String me = app.room.UserInfoCache.currentUserId;
        // The first row's seats cost 20 points; with none the server refuses and the points hint shows.
        VoiceRoomTest.seatMenu(room, 1, R.string.to_broadcast);
        confirmCost("20");
        androidx.fragment.app.DialogFragment[] hint = {null};
        assertTrue(waitUntil(() -> (hint[0] = (androidx.fragment.app.DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("phd")) != null));
        assertEquals(-1, controller.getMessages().indexOfSlot(me));
        hint[0].dismiss();
        // With points (as after a purchase) the seat is taken and paid for.
        Seed.credit(server, me(), 30, 0);
        VoiceRoomTest.seatMenu(room, 1, R.string.to_broadcast);
        confirmCost("20");
        assertTrue(waitUntil(() -> controller.getMessages().indexOfSlot(me) == 1));
        assertTrue(String.valueOf(com.velbetro.sayhi.ChatDataHelper.badgeCount),
                waitUntil(() -> com.velbetro.sayhi.ChatDataHelper.badgeCount == 10));
    }

    @Test
    public void freeSeatIsTakenWithoutAsking() throws Exception {
        ChatRoomDynamicActivity room = enterRoomOf("deckhand");
        Dialog before = ShadowDialog.getLatestDialog();
        VoiceRoomTest.seatMenu(room, 7, R.string.to_broadcast);
        assertTrue(waitUntil(() -> room.getRoomController().getMessages().indexOfSlot(app.room.UserInfoCache.currentUserId) == 7));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
