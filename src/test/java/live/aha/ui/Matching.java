package live.aha.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import app.chat.CdnConfig;
import app.chat.action.CallRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import live.aha.AppTestBase;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/** A random match for the match tests: I am paired with a waiting account, whose side of the call is played here. */
final class Matching extends AppTestBase {
    private Matching() {
    }

    /** The partner's call client: it answers the offer and keeps the app events it hears. */
    static final class Partner implements AppRTCClient.SignalingEvents {
        final List<JSONObject> heard = new CopyOnWriteArrayList<>();
        final WebSocketRTCClient client = new WebSocketRTCClient(this);

        public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
            client.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, "answer"));
        }

        public void onRemoteDescription(SessionDescription sdp) {
        }

        public void onRemoteIceCandidate(IceCandidate candidate) {
        }

        public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        public void onChannelClose() {
        }

        public void onChannelError(String description) {
        }

        public void onWebSocketMessage(String event, JSONObject message) {
            heard.add(message);
        }

        boolean heard(String event) {
            return heard.stream().anyMatch(m -> event.equals(m.optString("e")));
        }
    }

    static Partner partner;
    /** The partner's account id. */
    static String partnerId;
    static org.robolectric.android.controller.ActivityController<MatchFlipActivityApp> screen;

    /** Ends the match: the partner leaves, nobody is left waiting for later tests' matches, the screen goes. */
    static void leave() throws Exception {
        if (partner != null) {
            partner.client.disconnectFromRoom();
            partner = null;
        }
        if (screen != null) {
            String[] room = {null};
            waitAlone("fb-sweep", "Sweep", screen.get(), room);
            asOther("fb-sweep", "Sweep", login -> app.network.call.EndCallRequest.endCall(screen.get(), room[0], 0, false, false, null));
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    /**
     * The account asks for a match until it waits in a room of its own (returned in room[0]): an
     * account an earlier test left waiting (me, after a flip) is paired first. Returns its id.
     */
    static String waitAlone(String account, String name, android.app.Activity a, String[] room) throws Exception {
        boolean[] paired = {true};
        String id = null;
        while (paired[0]) {
            id = asOther(account, name, login -> CallRequest.requestCall(a, 0, "", false, false, true,
                    (code, r) -> paired[0] = (room[0] = ((JSONObject) r).optString("d")) != null && ((JSONObject) r).has("u")));
        }
        return id;
    }

    /** Signs in (with the points given), pairs me with the given waiting account, opens the match screen and lets the partner join the call. */
    static MatchFlipActivityApp match(String account, String name, int points) throws Exception {
        MainActivity main = signIn();
        if (points > 0) {
            stubs.server.Seed.credit(server, me(), points, 0);
            main = signIn();
        }
        MainActivity home = main;
        Ringing.onWifi();
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.CAMERA);
        String[] room = {null};
        partnerId = waitAlone(account, name, home, room);
        // Matching starts once the chat session is up again (its poll paused while the partner stood in).
        assertTrue(waitUntil(() -> com.velbetro.sayhi.FriendManager.hasUnreadItems(home)));
        ((ViewPager2) home.findViewById(R.id.vp)).setCurrentItem(1, false);
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent[] started = {null};
        assertTrue(waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && MatchFlipActivityApp.class.getName().equals(started[0].getComponent().getClassName())));
        screen = Robolectric.buildActivity(MatchFlipActivityApp.class, started[0]).setup();
        partner = new Partner();
        partner.client.connectToRoom(new AppRTCClient.RoomConnectionParameters(CdnConfig.euServerUrl, room[0], false));
        MatchFlipActivityApp a = screen.get();
        assertTrue(arrives(() -> a.getPanel().currentUser != null));
        return a;
    }
}
