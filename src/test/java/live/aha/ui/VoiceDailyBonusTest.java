package live.aha.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorraro.voice.ChatRoomListAHAActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Voice rooms: the daily bonus offered in the lobby once I have a room (its own server: my room is new). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceDailyBonusTest extends AppTestBase {

    @org.junit.After
    public void leaveRoom() {
        new VoiceLobbyTest().forgetMyRoomProfile();
    }

    @Test
    public void dailyBonusIsClaimedOncePerDay() throws Exception {
        ChatRoomListAHAActivity lobby = VoiceLobbyTest.lobbyWithRoomOf("breeze", "Breeze", new String[1]);
        View header = lobby.findViewById(io.agora.chatroom.R.id.room_me);
        assertTrue(waitUntil(() -> shows(header, "Room")));
        header.performClick();
        // With my room's details in the header, today's bonus is offered.
        androidx.fragment.app.DialogFragment[] daily = {null};
        assertTrue(waitUntil(() -> (daily[0] = (androidx.fragment.app.DialogFragment) lobby.getSupportFragmentManager()
                .findFragmentByTag("ChatRoomDailyDialog")) != null && daily[0].getView() != null));
        androidx.recyclerview.widget.RecyclerView days = daily[0].requireView().findViewById(io.agora.chatroom.R.id.rcy_task);
        assertTrue(waitUntil(() -> days.getChildCount() > 0));
        days.getChildAt(0).performClick();
        // Once claimed, a tap on the days only says today is taken (taps meanwhile send no second claim).
        String signed = lobby.getString(io.agora.chatroom.R.string.ch_error_already_signed);
        assertTrue(waitUntil(() -> {
            days.getChildAt(0).performClick();
            return signed.equals(ShadowToast.getTextOfLatestToast());
        }));
    }
}
