package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.room.RoomIdUtil;

import com.dorraro.voice.ChatRoomDynamicActivity;
import com.dorraro.voice.ChatRoomListAHAActivity;
import com.melrabex.chatroulette.request.MessageRequest;
import com.velbetro.sayhi.ChatActivity;

import io.agora.chatroom.R;

import live.aha.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A room invite in a chat: shared in the app from the room to a chat partner, and opened from the chat on the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceRoomInviteTest extends AppTestBase {

    @After
    public void leaveRoom() {
        // Runs on a fresh VoiceLobbyTest instance after every case, so a room profile made in one
        // case does not carry into the next.
        new VoiceLobbyTest().forgetMyRoomProfile();
    }

    @Test
    public void inAppShareSendsMyRoomToAChatPartner() throws Exception {
        MainActivity main = signIn();
        String mine = me();
        // The partner writes first, and the send must return code 0, so that a chat with me exists
        // on the partner's side.
        String mate = asOther("shipmate", "Shipmate", login ->
                assertEquals(0, new MessageRequest(app(), mine, "ahoy", null, 5L).getJSONResult()));
        // The buddy picker is opened only after the partner is found in the local friend table, so
        // the row searched for below can appear.
        assertTrue(arrives(() -> com.velbetro.sayhi.FriendManager.getFriendFromDb(app(), mate) != null));
        ChatRoomDynamicActivity room = VoiceRoomTest.enterMyRoom(main);
        room.findViewById(R.id.bt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        // Runs the pending fragment transaction, so the "selBuddyDlg" fragment is attached before
        // it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View buddies = ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("selBuddyDlg")).requireView().findViewById(android.R.id.list);
        assertTrue(text(buddies), waitUntil(() -> shows(buddies, "Shipma")));
        VoiceRoomTest.row(find(buddies, "Shipma")).performClick();
        // The server takes the invite (the app marks it sent), and the chat with the partner opens with it.
        assertTrue(waitUntil(() -> shadowOf((android.app.Application) app()).getBroadcastIntents().stream()
                .anyMatch(i -> "aha.sdr".equals(i.getAction()) && mate.equals(i.getStringExtra("live.aha.dt2")))));
        // Robolectric only records started activities, so the chat is built by hand from the
        // recorded intent.
        Intent open = shadowOf(room).getNextStartedActivity();
        assertEquals(mate, open.getStringExtra("live.aha.dt"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        View list = chat.findViewById(android.R.id.list);
        String shared = chat.getString(R.string.ch_share_chatroom);
        assertTrue(text(list), waitUntil(() -> shows(list, shared)));
    }

    @Test
    public void inviteInAChatOpensTheRoom() throws Exception {
        signIn();
        String mine = me();
        // The invite comes while I am away; the app takes it when I am back.
        signOut();
        // With no action, asOther is used here only for the host's account id, which names the
        // room as "a_" plus that id.
        String host = asOther("captain", "Captain", null);
        String invite = "C://" + RoomIdUtil.displayName("a_" + host) + ",";
        asOther("captain", "Captain", login -> {
            assertEquals(0, new MessageRequest(app(), mine, "ahoy there", null, 5L).getJSONResult());
            assertEquals(0, new MessageRequest(app(), mine, invite, null, 6L).getJSONResult());
        });
        MainActivity main = signIn();
        // With the room module marked installed, tapping the invite goes to the lobby rather than
        // elsewhere.
        VoiceLobbyTest.moduleInstalled();
        app.util.ProfileNavigator.openChat(main, new app.effect.UserProfile(host, "", 1));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = chat.findViewById(android.R.id.list);
        String shared = chat.getString(R.string.ch_share_chatroom);
        assertTrue(text(list), arrives(() -> shows(list, shared)));
        // Drains the queue, so the next started activity read after the tap is the one that tap
        // caused.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // screens started before
        }
        VoiceRoomTest.row(find(list, shared)).performClick();
        // The room module is there: the lobby opens and goes on into the room.
        ChatRoomListAHAActivity lobby = VoiceLobbyTest.lobbyFrom(chat);
        // A one-slot array lets the polling lambda keep the intent it found.
        Intent[] opened = {null};
        assertTrue(waitUntil(() -> (opened[0] = shadowOf(lobby).getNextStartedActivity()) != null));
        assertEquals(ChatRoomDynamicActivity.class.getName(), opened[0].getComponent().getClassName());
        // The room opened must carry the host's room id in the "rid" extra.
        assertEquals("a_" + host, opened[0].getStringExtra("rid"));
    }
}
