package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.chat.action.KeyedSessionRequest;
import app.network.call.FriendCallRequest;

import com.melrabex.chatroulette.request.Poll;

import java.util.ArrayList;
import java.util.List;

import live.aha.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Friend calls, for the call tests: a caller in my friend list rings me; I call a friend who keeps me in theirs, and hang up. */
final class Ringing extends AppTestBase {
    private Ringing() {
    }

    static org.robolectric.android.controller.ActivityController<SoloReceivingActivity> screen;

    /** The ringing screen goes away as the system would take it once finished (it holds the app suspended till then). */
    static void closeRingingScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    /** Signs in, keeps the caller in my friend list, lets the caller ring me; returns the ringing screen. */
    static SoloReceivingActivity ring(String account, String name) throws Exception {
        signIn();
        onWifi();
        String mine = me();
        String caller = asOther(account, name, null);
        assertEquals(0, new KeyedSessionRequest(app(), caller, "").getJSONResult());
        asOther(account, name, login -> FriendCallRequest.send(app(), mine, true,
                (code, r) -> assertEquals(0, code)));
        Intent[] incoming = {null};
        java.util.function.BooleanSupplier rings = () -> (incoming[0] = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null
                && SoloReceivingActivity.class.getName().equals(incoming[0].getComponent().getClassName());
        assertTrue(waitUntil(rings));
        assertEquals(caller, incoming[0].getStringExtra("live.aha.dt"));
        screen = Robolectric.buildActivity(SoloReceivingActivity.class, incoming[0]).setup();
        return screen.get();
    }

    /** Signs in; the friend (account) keeps me in their friend list, so I may call them. Returns my main screen. */
    static MainActivity callable(String account, String name) throws Exception {
        MainActivity main = signIn();
        String mine = me();
        onWifi();
        asOther(account, name, login -> assertEquals(0, new KeyedSessionRequest(app(), mine, "").getJSONResult()));
        return main;
    }

    /** Opens the calling screen that the intent starts and hangs up; the friend hears that the call ended. */
    static void hangUp(Intent call, String account, String name) throws Exception {
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        org.robolectric.android.controller.ActivityController<SoloCallingActivityApp> screen =
                Robolectric.buildActivity(SoloCallingActivityApp.class, call).setup();
        SoloCallingActivityApp calling = screen.get();
        calling.findViewById(R.id.bt_end_call).performClick();
        assertTrue(waitUntil(calling::isFinishing));
        // Gone, as the system takes a finished screen (it holds the app suspended till then).
        screen.pause().stop().destroy();
        List<String> heard = new ArrayList<>();
        assertTrue(waitUntil(() -> polled(account, name, heard).contains("friendendcall")));
    }

    /** What the account's poll hears, added to heard; returns heard. */
    static List<String> polled(String account, String name, List<String> heard) {
        try {
            asOther(account, name, login -> heard.addAll(Poll.kinds(login)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return heard;
    }

    static void onWifi() {
        // On a slow mobile network (Robolectric's default, EDGE) the app declines calls.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

}
